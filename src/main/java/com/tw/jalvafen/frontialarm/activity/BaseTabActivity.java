/*
 * Base for tab screens that keeps the app-wide device registry and routes device messages either
 * over a local connection or through a remote MQTT path. onCreate wires the main-thread UIHandler
 * to the subclass's handler(Message), builds the content and pushes the activity onto
 * ActivityTask. onStart fetches the HTTP API and registers the broadcast receiver and the MQTT
 * status handler, and onStop unregisters the receiver. Incoming broadcasts either update the
 * static devices and mUUIDSERIAL maps or become PHONE_FIND_DEVICE or DEVICE_D2R messages for the
 * subclass. Outgoing text goes through sendMsg, which uses the device's IP when known, otherwise
 * its uuid, and otherwise starts a background claim that assigns a uuid, subscribes to its topic
 * and then sends the pending message.
 */
package com.tw.jalvafen.frontialarm.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.entities.PhoneInfo;
import com.tw.jalvafen.frontialarm.util.ActivityTask;
import com.tw.jalvafen.frontialarm.util.JSONUtils;
import com.tw.jalvafen.frontialarm.util.SharePreferenceUtils;
import com.tw.jalvafen.frontialarm.util.StringConstant;

import ralroro.fronti.aclibrary.BuildConfig;
import ralroro.fronti.aclibrary.HTTPManagementAPI;
import ralroro.fronti.aclibrary.MessageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTabActivity extends TabActivity{
	/**
	 * Static, so every subclass instance shares it; its uuid and token authenticate both the claim
	 * request and the MQTT connect.
	 */
	public static PhoneInfo phoneInfo = new PhoneInfo();
	public static HTTPManagementAPI httpManagementAPI;

	protected abstract void initContentView(Bundle savedInstanceState) ;
	protected abstract void handler(Message msg) ;
	public static final int PHONE_FIND_DEVICE = 10000;
	public static final int DEVICE_D2R = 10001;

	/**
	 * Keyed by serial and read and written from the receiver, pool threads and the UI, hence a
	 * concurrent map; values iterate in serial order.
	 */
	public static Map<String, DeviceInfo> devices = new ConcurrentSkipListMap<String, DeviceInfo>();
	/**
	 * Maps a device uuid to its serial and also records which uuids already have a subscribed
	 * topic; clearing it on MQTT failure or loss makes connMQTTServer resubscribe every known
	 * uuid.
	 */
	public static Map<String, String> mUUIDSERIAL = new ConcurrentHashMap<String, String>();//多使用于接收mqtt消息时

	public static final String TAG = "BaseActivity_TAG";

	/**
	 * Retry budget for failed connections: reset to 3 on success and decremented per retry on
	 * failure, while a lost connection reconnects without spending it.
	 */
	public static int reConnectMqttNum = 3;

	long network_change_time = 0;

	public MSGBroadcastReceiver receiver = new MSGBroadcastReceiver();
	protected ExecutorService singleThreadExecutor = Executors.newFixedThreadPool(10);
	ExecutorService pool = Executors.newFixedThreadPool(10);
	/**
	 * Bound to the main looper, so handler(Message) runs on the UI thread even though the receiver
	 * posts to it.
	 */
	protected UIHandler handler = new UIHandler(Looper.getMainLooper());

	public static interface IHandler {
		public void handleMessage(Message message);
	}

	class UIHandler extends Handler {
		private IHandler handler;
		public UIHandler(Looper looper) {
			super(looper);
		}

		public void setHandler(IHandler handler) {
			this.handler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving before setHandler has run are dropped here.
			if (handler != null) {
				this.handler.handleMessage(msg);
			}
		}
	}

	private void setHandler() {
		handler.setHandler(new IHandler() {

			@Override
			public void handleMessage(Message msg) {
				// Stops messages from reaching the subclass once the activity is finishing.
				if (!isFinishing()) {
					handler(msg);
				}
			}
		});
	}

	/**
	 * Claims a device that has no uuid with an HTTP PUT; run is synchronized on this runnable
	 * only, and each call gets a new runnable, so claims for different devices are not serialized.
	 */
	class BindingThread implements Runnable {
		DeviceInfo info;
		public BindingThread(DeviceInfo info) {
			this.info = info;
		}
		@Override
		public synchronized void run() {
			try {
				if(phoneInfo != null && !TextUtils.isEmpty(phoneInfo.getUuid())) {
					String bindInfo = null;
					Map<String, String> head = new HashMap<String, String>();
					head.put("wislink_auth_uuid", phoneInfo.getUuid());
					head.put("wislink_auth_token", phoneInfo.getToken());
					Map<String, String> map = new HashMap<String, String>();
					map.put("uuid", phoneInfo.getUuid());
					map.put("devsn", info.getSerial());
					map.put("serial", info.getSerial());
					map.put("name", info.getName());
					map.put("devtype", info.getDevsn() + info.getDevtype());
					// 最多尝试注册3次
					for (int num = 0; num < 3; num++) {
						Log.e(TAG, info.getSerial() + "注册次数num = " + num);
						bindInfo = httpManagementAPI.getMethodPUT("https://claim-server.example:8080/v1/mbclaimdevice", head, map);
						if (bindInfo != null) {
							Log.e(TAG, "BD  ->   " + bindInfo);
							JSONObject obj = new JSONObject(bindInfo);
							info.setUuid(obj.getString("uuid"));
							// Subscribes only when the uuid is not already mapped, so repeated
							// claims send no duplicate subscribe broadcast; the put then marks it
							// subscribed.
							if(mUUIDSERIAL.get(info.getUuid()) == null) {
								Intent mIntent = new Intent("FRONTI_ACCOUNT_PHONE_SUBSCRIBE_MQTT_MESSAGE");
								mIntent.setPackage(getPackageName());
								mIntent.putExtra("PHONEUUID", phoneInfo.getUuid());
								mIntent.putExtra("PHONETOKEN", phoneInfo.getToken());
								mIntent.putExtra("TOPICS", new String[] { info.getUuid() + "_bc" });
								sendBroadcast(mIntent);
								mUUIDSERIAL.put(info.getUuid(), info.getSerial());
							}
							// the message that asked for the binding goes out now
							if (info.getIP() == null && info.msg != null) {
								MessageService.getInstance().sendRemoteMessage(info.msg, info.getUuid(), info.getSerial());
							}
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ignores devices that already have a uuid or lack a serial; every call queues its own
	 * runnable, so repeated calls can run concurrent claims for one device.
	 */
	protected void bindingDevice(DeviceInfo info) {
		if (info != null && info.getUuid() == null && info.getSerial() != null) {
			pool.execute(new BindingThread(info));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "------------------>onCreate");
		setHandler();
		// The handler is linked before initContentView, so messages posted during content setup
		// reach the subclass.
		initContentView(savedInstanceState);
		ActivityTask.push(this);
	}
	/**
	 * Given to MessageService in registerMessageReceiver; reports MQTT connect, failure, loss and
	 * subscribe results.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 200001:
				Log.e(TAG, "MQTT 服务器连接成功......    ");
				reConnectMqttNum = 3;
				break;
			case 200002:
				Log.e(TAG, "MQTT 服务器连接失败......    ");
				mUUIDSERIAL.clear();
				// Reconnection is skipped while the network type equals 10000.
				if (10000 != MessageService.CURRENT_NETWORK_TYPE) {
					singleThreadExecutor.execute(new Runnable() {
						public void run() {
							// Locking the class makes concurrent retries check and decrement the
							// shared counter one at a time: three failures take it 3, 2, 1, 0, and
							// a fourth does nothing until a success resets it.
							synchronized (BaseTabActivity.class) {
								if(reConnectMqttNum > 0) {
									connMQTTServer();
									reConnectMqttNum--;
								}
							}
						}
					});
				}
				break;
			case 200003:
				Log.e(TAG, "MQTT 服务器连接丢失......    ");
				mUUIDSERIAL.clear();
				if (10000 != MessageService.CURRENT_NETWORK_TYPE) {
					singleThreadExecutor.execute(new Runnable() {
						public void run() {
							connMQTTServer();
						}
					});
				}
				break;
			case 200005:
				Log.e(TAG, "MQTT :订阅成功");
				break;
			}
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "------------------>onStart");
		httpManagementAPI = HTTPManagementAPI.getInstance();
		registerMessageReceiver();
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "------------------>onStop");
		if (receiver != null) {
			// Paired with the registration in onStart; the MQTT handler stays set on
			// MessageService.
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "------------------>onDestroy");
		ActivityTask.pop(this);
	}

	private void registerMessageReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory("receiver");
		intentFilter.addAction("FRONTI_ACCOUNT_PHONE_FIND_DEVICE_UDP");
		intentFilter.addAction("FRONTI_ACCOUNT_PHONE_FIND_DEVICE_DROPPED");
		intentFilter.addAction("FRONTI_ACCOUNT_PHONE_TCP_DROPPED");
		intentFilter.addAction("FRONTI_ACCOUNT_PHONE_TCP_CONNECT");
		intentFilter.addAction("FRONTI_ACCOUNT_PHONE_CONN_MQTT_SUCCESS");
		intentFilter.addAction("DEVICE_REMOTE_OFFLINE");
		intentFilter.addAction("PHONE_REMOTE_D2R");
		intentFilter.addAction("PHONE_LOCAL_D2R");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(receiver, intentFilter, getPackageName() + ".permission.MESSAGE", null);
		MessageService.setMessageHandler(msgHandler);
	}

	class MSGBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String serial;
			// For drop actions the "json" extra carries a plain serial; clearing the IP sends
			// later sendMsg calls down the remote path.
			if(action.equals("FRONTI_ACCOUNT_PHONE_FIND_DEVICE_DROPPED")) {
				serial = intent.getStringExtra("json");
				Log.e(TAG, "本地模式掉线:  " + serial);
				if(devices.get(serial) != null) {
					devices.get(serial).setIP(null);
				}
			} else if(action.equals("DEVICE_REMOTE_OFFLINE")) {
				try {
					JSONObject obj = new JSONObject(intent.getStringExtra("json"));
					// The serial is resolved only for the debug log; no state changes.
					serial = mUUIDSERIAL.get(obj.getJSONObject("data").getString("fromUuid"));
					if(serial != null && BuildConfig.DEBUG) Log.e(TAG, serial + "远程模式掉线:  " + obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(action.equals("FRONTI_ACCOUNT_PHONE_TCP_DROPPED")) {
				serial = intent.getStringExtra("json");
				Log.e(TAG, "TCP掉线:  " + serial);
				if(devices.get(serial) != null) {
					devices.get(serial).setIP(null);
				}
			}  else if(action.equals("FRONTI_ACCOUNT_PHONE_TCP_CONNECT")) {
				serial = intent.getStringExtra("json");
				Log.e(TAG, "TCP上线:  " + serial);
			} else {
				// Remaining actions are dispatched only when the "json" extra is present.
				Message message = handler.obtainMessage();
				String sendmsg = intent.getStringExtra("json");
				if(null != sendmsg) {
					if(action.equals("FRONTI_ACCOUNT_PHONE_FIND_DEVICE_UDP")) {
						message.what = PHONE_FIND_DEVICE;
						message.obj = sendmsg;
						handler.sendMessage(message);
					}else if(action.equals("PHONE_LOCAL_D2R")) {
						// Local D2R is delivered whatever d2r returns.
						d2r(message, sendmsg);
						handler.sendMessage(message);
					}else if(action.equals("PHONE_REMOTE_D2R")) {
						// Remote D2R is dropped when d2r reports that the device currently has a
						// local IP.
						if(d2r(message, sendmsg)) {
							handler.sendMessage(message);
						}
					}
				}
			}
		}
	}

	/**
	 * Marks the message DEVICE_D2R and attaches a Bundle of D2R text and serial; returns false
	 * only when the serial maps to a device with a non-null IP, and true otherwise, including
	 * after a JSON error. Example: {"topic":…,"data":{"fromUuid":"u1","payload":{"D2R":"x"}}} with
	 * u1 mapped to S1 yields D2R=x, serial=S1.
	 */
	private boolean d2r(Message message, String json) {
		message.what = DEVICE_D2R;
		try {
			JSONObject obj = new JSONObject(json);
			String sn = "";
			if(obj != null) {
				if(obj.has("topic")) {
					obj = obj.getJSONObject("data"); // 获得远程数据
					if(obj != null) {
						sn = mUUIDSERIAL.get(obj.getString("fromUuid"));
						if(sn == null) {
							// Falls back to scanning devices when the uuid was never recorded,
							// such as after the map was cleared.
							for (DeviceInfo d : devices.values()) {
								if(d != null && d.getUuid() != null && d.getUuid().equals(obj.getString("fromUuid"))) {
									sn = d.getSerial();
									break;
								}
							}
						}
					}
				} else {
					sn = obj.getString("devices");
				}
				// Read from the inner data for remote messages and from the top level for local
				// ones; without a payload, message.obj stays null.
				JSONObject que = JSONUtils.getJSONObject(obj, "payload");
				if (que != null) {
					String data = JSONUtils.getString(que, "D2R", "");
					Bundle bundle = new Bundle();
					bundle.putString("D2R", data);
					bundle.putString("serial", sn);
					message.obj = bundle;
				}
				// sn is null when the uuid is unknown in both maps; the guard avoids get(null),
				// which a ConcurrentSkipListMap rejects.
				DeviceInfo info = sn == null ? null : devices.get(sn);
				if(info != null) {
					String ip = info.getIP();
					if(ip != null) {
						return false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 连接mqtt服务器
	 */
	public void connMQTTServer() {
		// Only uuids not yet in mUUIDSERIAL become topics, which after a failure or loss means
		// every claimed device; this method does not refill the map.
		List<String> mytopics = new ArrayList<String>();
		for (DeviceInfo d : devices.values()) {
			if(d != null && d.getUuid() != null && mUUIDSERIAL.get(d.getUuid()) == null) {
				mytopics.add(d.getUuid() + "_bc");
			}
		}
		String arr[] = new String[mytopics.size()];
		for (int i = 0; i < mytopics.size(); i++) {
			arr[i] = mytopics.get(i);
			Log.e(TAG, arr[i]);
		}
		Log.e(TAG, (phoneInfo.getUuid() == null) + "," + (phoneInfo.getToken() == null));
		MessageService.getInstance().mqttConnect(phoneInfo.getUuid(), phoneInfo.getToken(), arr);
		Log.e(TAG, "请求连接MQTT服务器   " + Arrays.toString(arr));
	}

	public void R2D(String serial, String msg) {
		DeviceInfo info = devices.get(serial);
		if (info != null) {
			// quote escapes msg into a JSON string, so a"b becomes {"R2D":"a\"b"}; msgtype -127 is
			// what the local send receives.
			final String json = "{\"R2D\":" + JSONObject.quote(msg) + "}";
			info.msgtype = -127;
			sendMsg(info, json);
		}
	}

	// 发送信息，按 info.msgtype 发送
	public void sendMsg(DeviceInfo info, String json) {
		// Stored on info so a later claim can send it; with no uuid, {"R2D":"on"} becomes
		// {"devices":"*","payload":{"R2D":"on"}}.
		info.msg = "{\"devices\":\"" + (info.getUuid() == null ? "*" : info.getUuid()) + "\",\"payload\":" + json + "}";
		if (info.getIP() != null) {
			MessageService.getInstance().sendLocalMessage(info.msg, info.msgtype, info.getSerial(), info.getIP(), info.getPORT());
		} else {
			// With neither IP nor uuid nothing is sent now; the message waits on info.msg and goes
			// out only if the claim succeeds.
			if (TextUtils.isEmpty(info.getUuid())) {
				bindingDevice(info);
			} else {
				MessageService.getInstance().sendRemoteMessage(info.msg, info.getUuid(), info.getSerial());
			}
		}
	}

	protected void logout() {
		SharePreferenceUtils.putBoolean(this, StringConstant.LOGIN_TAG, false);
		SharePreferenceUtils.putString(this, StringConstant.LOGIN_PSW, "");
		Intent mIntent = new Intent("FRONTI_ACCOUNT_PHONE_DISCONN_MQTT_SERVER");
		sendBroadcast(mIntent);
		// Only devices is emptied; mUUIDSERIAL and phoneInfo keep their contents.
		devices.clear();
	}

}
