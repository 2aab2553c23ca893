/*
 * Base class for the app's activities, tying device messaging to each screen's UI. onCreate
 * connects a main-looper UIHandler to the subclass's handler(Message), pushes the activity onto
 * ActivityTask, registers an MSGBroadcastReceiver guarded by the app's own permission, and gives
 * msgHandler to MessageService for MQTT events. State is static and shared by every activity:
 * phoneInfo for the logged-in phone, devices keyed by serial, and mUUIDSERIAL mapping device uuid
 * to serial. Outgoing commands go R2D → sendMsg, which sends locally when an IP is known, binds
 * through BindingThread when the uuid is missing, or sends remotely. Incoming D2R broadcasts are
 * parsed by d2r into a Bundle and posted to the UI handler.
 */
package com.tw.jalvafen.frontialarm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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

/**
 * 所有的activity的基类。
 */
public abstract class BaseActivity extends Activity {
    /**
     * 当前登录手机信息
     */
    public static PhoneInfo phoneInfo = new PhoneInfo();
    /**
     * UDP查找设备时候返回到主线程HANDLER的标志
     */
    public static final int PHONE_FIND_DEVICE = 10000;
    /**
     * D2R返回到主线程HANDLER的标志
     */
    public static final int DEVICE_D2R = 10001;
    public static final String TAG = "BaseActivity_TAG";
    /**
     * 静态的与后台注册服务连接的链接
     */
    public static HTTPManagementAPI httpManagementAPI = null;


    /**
     * 当前重新连接服务器的次数
     */
    public static int reConnectMqttNum = 3;
    /**
     * 所有的设备(serial,DeviceInfo)
     */
    public static Map<String, DeviceInfo> devices = new ConcurrentSkipListMap<String, DeviceInfo>();
    /**
     * Device uuid → serial. BindingThread fills it after subscribing to the device's "_bc" topic,
     * and d2r reads it to resolve fromUuid. msgHandler clears it when MQTT fails or is lost, so
     * the next binding subscribes again.
     */
    public static Map<String, String> mUUIDSERIAL = new ConcurrentHashMap<String, String>();

    long network_change_time = 0;
    /**
     * Each activity instance has its own receiver, registered in onCreate and unregistered in
     * onDestroy, so every live activity gets the broadcasts.
     */
    public MSGBroadcastReceiver receiver = new MSGBroadcastReceiver();


    /**
     * Fixed pool of ten threads that runs the MQTT reconnect tasks posted by msgHandler.
     */
    protected ExecutorService singleThreadExecutor = Executors.newFixedThreadPool(10);
    /**
     * Fixed pool of ten threads that runs BindingThread tasks, so HTTP binding never blocks the
     * main thread.
     */
    ExecutorService pool = Executors.newFixedThreadPool(10);

    /**
     * Bound to the main looper, so messages posted from the receiver or from worker threads reach
     * handler(Message) on the UI thread.
     */
    protected UIHandler handler = new UIHandler(Looper.getMainLooper());

    /**
     * 各个activity可以重写handler(Message msg)方法来响应相关的消息
     */
    protected abstract void handler(Message msg);

    /**
     * Called from onCreate after the UI handler is wired and before the receiver is registered, so
     * no broadcast can arrive before the content is set up.
     */
    protected abstract void initContentView(Bundle savedInstanceState);

    /**
     * The wrapper drops messages that arrive once the activity is finishing, so subclasses never
     * update a closing screen.
     */
    private void setHandler() {
        handler.setHandler(new IHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    handler(msg);
                }
            }
        });
    }

    /**
     * Binds only devices that have a serial but no uuid yet. A device that already has a uuid, or
     * has no serial, is ignored.
     */
    protected void bindingDevice(final DeviceInfo info) {
        if (info != null && info.getUuid() == null && info.getSerial() != null) {
            pool.execute(new BindingThread(info));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the handler first, then content, then the task stack, then the
        // receiver and MQTT handler.
        super.onCreate(savedInstanceState);
        Log.e(TAG, "------------------>onCreate");
        setHandler();
        initContentView(savedInstanceState);
        ActivityTask.push(this);
        registerMessageReceiver();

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
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // only this app (and the system) may send these: the permission is the app's own, signature level
        registerReceiver(receiver, intentFilter, getPackageName() + ".permission.MESSAGE", null);

        // Runs on every onCreate, so each newly created activity passes its own msgHandler to
        // MessageService.
        MessageService.setMessageHandler(msgHandler);//建立连接，处理MQTT的消息回调
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "------------------>onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "------------------>onDestroy");
        if (receiver != null) {
            // Pairs with the registerReceiver call in onCreate. The field is set at construction,
            // so this always runs.
            unregisterReceiver(receiver);
        }
        ActivityTask.pop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "------------------>onStart");
        // BindingThread uses this static reference, so bindings need some activity to have reached
        // onStart first.
        httpManagementAPI = HTTPManagementAPI.getInstance();
    }

    /**
     * Registers a serial-only device with the server to get its uuid, subscribes to the device's
     * topic, and then sends any command that was waiting for the binding.
     */
    class BindingThread implements Runnable {
        DeviceInfo info;

        public BindingThread(DeviceInfo info) {
            this.info = info;
        }


        @Override
        public synchronized void run() {
            try {
                // Nothing happens unless the phone is logged in with a non-empty uuid.
                if (phoneInfo != null && !TextUtils.isEmpty(phoneInfo.getUuid())) {
                    Map<String, String> head = new HashMap<String, String>();
                    head.put("wislink_auth_uuid", phoneInfo.getUuid());
                    head.put("wislink_auth_token", phoneInfo.getToken());
                    Map<String, String> map2 = new HashMap<String, String>();
                    map2.put("uuid", phoneInfo.getUuid());
                    map2.put("devsn", info.getSerial());
                    map2.put("serial", info.getSerial());
                    map2.put("name", info.getName());
                    // The server's devtype is the device's devsn and devtype joined, e.g. "A1" +
                    // "07" → "A107".
                    map2.put("devtype", info.getDevsn() + info.getDevtype());

                    String urlWIS = "https://iot.example:8080/v1/mbclaimdevice";

                    // 最多尝试注册3次
                    for (int num = 0; num < 3; num++) {
                        Log.e(TAG, info.getSerial() + "注册次数num = " + num);
                        String bindInfo = httpManagementAPI.getMethodPUT(urlWIS, head, map2);

                        if (bindInfo != null) {
                            Log.e(TAG, "BD  ->   " + bindInfo);
                            JSONObject obj = new JSONObject(bindInfo);
                            info.setUuid(obj.getString("uuid"));
                            // Subscribes only once per uuid. The entry is written after the
                            // broadcast, and MQTT failure clears the map, so after a reconnect the
                            // topic is subscribed again.
                            if (mUUIDSERIAL.get(info.getUuid()) == null) {
                                Intent mIntent = new Intent("FRONTI_ACCOUNT_PHONE_SUBSCRIBE_MQTT_MESSAGE");
                                mIntent.setPackage(getPackageName());
                                mIntent.putExtra("PHONEUUID", phoneInfo.getUuid());
                                mIntent.putExtra("PHONETOKEN", phoneInfo.getToken());
                                mIntent.putExtra("TOPICS", new String[]{info.getUuid() + "_bc"});
                                sendBroadcast(mIntent);
                                mUUIDSERIAL.put(info.getUuid(), info.getSerial());
                            }
                            // the message that asked for the binding goes out now
                            if (info.getIP() == null && info.msg != null) {
                                // info.msg was wrapped by sendMsg while the uuid was still null,
                                // so its devices field is "*". It goes out remotely only when no
                                // local IP has appeared meanwhile.
                                MessageService.getInstance().sendRemoteMessage(info.msg, info.getUuid(), info.getSerial());
                            }
                            return;
                        }


                    }
                }
            } catch (Exception e) {
                // Network and JSON failures end the binding silently. Nothing retries until
                // sendMsg calls bindingDevice again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribes only to the phone's own uuid. Device topics are added per device by
     * BindingThread. Nothing happens while the phone uuid is null.
     */
    public void connMQTTServer() {
        if (phoneInfo.getUuid() != null) {
            List<String> mytopics = new ArrayList();
            mytopics.add(phoneInfo.getUuid());   //添加当前手机的uuid 到订阅主题mytopics
            String[] topics = new String[mytopics.size()];
            for (int i = 0; i < mytopics.size(); i++) {
                topics[i] = mytopics.get(i);
                Log.e(TAG, topics[i]);
            }
            //建立mqtt 连接 以及订阅mytopics
            MessageService.getInstance().mqttConnect(phoneInfo.getUuid(), phoneInfo.getToken(), topics);
            Log.e(TAG, "请求连接MQTT服务器   " + Arrays.toString(topics));

        }
    }

    //与设备的关联数据交换，根据UUID去判断对应的serial
    private boolean d2r(Message message, String sendmsg) {
        // Set first, so even a parse failure posts a DEVICE_D2R message, with obj left null. The
        // return value is true when the device has no known local IP, and false when it is
        // reachable on the LAN.
        message.what = DEVICE_D2R;
        try {
            JSONObject obj = new JSONObject(sendmsg);
            String serial = "";
            String d2r;
            String from = "";
            if (obj != null) {
                if (obj.has("topic")) {
                    // Remote form: {"topic":…, "data":{"fromUuid":"u1", "devices":…,
                    // "payload":{"D2R":…}}}. From here on obj is the data object, so payload and
                    // devices are read inside it.
                    obj = obj.getJSONObject("data");
                    if (obj != null) {
                        from = obj.getString("fromUuid");
                        serial = mUUIDSERIAL.get(from);
                        if (serial == null) {
                            // Falls back to scanning devices when the map has no entry, e.g. after
                            // msgHandler cleared mUUIDSERIAL.
                            for (DeviceInfo d : devices.values()) {
                                if (d != null && d.getUuid() != null && d.getUuid().equals(obj.getString("fromUuid"))) {
                                    serial = d.getSerial();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Local form: the top-level "devices" field holds the serial directly.
                    serial = obj.getString("devices");
                }
                Log.e("obj", obj.toString());
                JSONObject payload = JSONUtils.getJSONObject(obj, "payload");
                if (payload != null) {
                    d2r = JSONUtils.getString(payload, "D2R", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("D2R", d2r);
                    bundle.putString("serial", serial);
                    // If "devices" is missing this throws before message.obj is set. The catch
                    // then returns true, so the caller posts a message with no bundle.
                    bundle.putString("devices", obj.getString("devices"));
                    message.obj = bundle;
                }
                DeviceInfo info = serial == null ? null : devices.get(serial);
                if (info == null || info.getIP() == null) {
                    return true;
                } else {
                    //局域网本地，直接与指定设备通信。局域网唯一
                    return false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return true;
    }


    /**
     * The no-argument Handler attaches to the looper of the thread building the activity, which is
     * the main thread, so MQTT callbacks are handled there.
     */
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200001:
                    Log.e(TAG, "MQTT 服务器连接成功......    ");
                    // A successful connection restores the full budget of three reconnect
                    // attempts.
                    reConnectMqttNum = 3;
                    break;
                case 200002:
                    Log.e(TAG, "MQTT 服务器连接失败......    ");
                    // Cleared so that later bindings subscribe to their device topics again on the
                    // new connection.
                    mUUIDSERIAL.clear();
                    // Skips reconnecting while CURRENT_NETWORK_TYPE equals 10000.
                    if (10000 != MessageService.CURRENT_NETWORK_TYPE) {
                        singleThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is static and shared by all activities, so it is
                                // guarded by the class lock. Three failures in a row give three
                                // reconnects. A fourth failure does nothing until a success resets
                                // the count.
                                synchronized (BaseActivity.class) {
                                    if (reConnectMqttNum > 0) {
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
                            @Override
                            public void run() {
                                // This path reconnects without checking or using reConnectMqttNum.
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

    /**
     * Does nothing for an unknown serial. For example, type "on" becomes {"R2D":"on"}. quote
     * escapes quotes and backslashes in type. msgtype -127 is what sendLocalMessage receives.
     */
    public void R2D(String serial, String type) {
        DeviceInfo info = devices.get(serial);
        if (info != null) {
            String msg = "{\"R2D\":" + JSONObject.quote(type) + "}";
            info.msgtype = -127;
            sendMsg(info, msg);
        }
    }

    public void sendMsg(DeviceInfo info, String msg) {
        // Example: uuid "abc" and msg {"R2D":"on"} give {"devices":"abc","payload":{"R2D":"on"}}.
        // A null uuid gives "*". msg is spliced in raw, so it must already be valid JSON. The uuid
        // is not escaped.
        msg = "{\"devices\":\"" + (info.getUuid() == null ? "*" : info.getUuid()) + "\",\"payload\":" + msg + "}";
        Log.e("json", msg);
        // Stored so that BindingThread can send the same message once binding supplies the uuid.
        info.msg = msg;
        // The order is local IP first, then binding when the uuid is empty, then remote MQTT.
        if (info.getIP() != null) {
            MessageService.getInstance().sendLocalMessage(msg, info.msgtype, info.getSerial(), info.getIP(), info.getPORT());
        } else if (TextUtils.isEmpty(info.getUuid())) {
            bindingDevice(info);

        } else {
            MessageService.getInstance().sendRemoteMessage(info.msg, info.getUuid(), info.getSerial());
        }
    }


    class MSGBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A local drop clears the IP, so later sendMsg calls go remote or to binding instead
            // of the LAN.
            if (action.equals("FRONTI_ACCOUNT_PHONE_FIND_DEVICE_DROPPED")) {

                String serial = intent.getStringExtra("json");
                Log.e(TAG, "本地模式掉线:  " + serial);
                if (devices.get(serial) != null) {
                    devices.get(serial).setIP(null);
                }

            } else if (action.equals("DEVICE_REMOTE_OFFLINE")) {
                try {
                    JSONObject obj = new JSONObject(intent.getStringExtra("json"));
                    // Only resolves and logs the serial. Device state is left unchanged.
                    String serial = mUUIDSERIAL.get(obj.getJSONObject("data").getString("fromUuid"));
                    if (serial != null && BuildConfig.DEBUG) {
                        Log.e(TAG, serial + "远程模式掉线:  " + obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("FRONTI_ACCOUNT_PHONE_TCP_DROPPED")) {
                String serial = intent.getStringExtra("json");
                Log.e(TAG, "TCP掉线:  " + serial);
                if (devices.get(serial) != null) {
                    devices.get(serial).setIP(null);
                }

            } else if (action.equals("FRONTI_ACCOUNT_PHONE_TCP_CONNECT")) {
                String serial = intent.getStringExtra("json");
                // Only logs. The device's IP is not set here.
                Log.e(TAG, "TCP上线:  " + serial);

            } else {
                final Message message = handler.obtainMessage();
                final String sendmsg = intent.getStringExtra("json");
                // Every remaining action needs a "json" extra. Without one, nothing is posted.
                if (sendmsg == null) {
                    return;
                } else if (action.equals("FRONTI_ACCOUNT_PHONE_FIND_DEVICE_UDP")) {
                    message.what = PHONE_FIND_DEVICE;
                    message.obj = sendmsg;
                    handler.sendMessage(message);
                } else if (action.equals("PHONE_LOCAL_D2R")) {
                    // Local D2R is always posted, whatever d2r returns.
                    d2r(message, sendmsg);
                    handler.sendMessage(message);
                } else if (action.equals("PHONE_REMOTE_D2R")) {
                    // A remote copy is dropped when the device has a local IP, so such a device is
                    // handled only through PHONE_LOCAL_D2R.
                    if (d2r(message, sendmsg)) {
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }


    /**
     * 登出
     */
    protected void logout() {
        // Clears the saved login flag and password, asks for the MQTT disconnect by broadcast, and
        // empties devices. phoneInfo and mUUIDSERIAL are left as they are.
        SharePreferenceUtils.putBoolean(this, StringConstant.LOGIN_TAG, false);
        SharePreferenceUtils.putString(this, StringConstant.LOGIN_PSW, "");
        Intent mIntent = new Intent("FRONTI_ACCOUNT_PHONE_DISCONN_MQTT_SERVER");
        sendBroadcast(mIntent);
        devices.clear();

    }


    /**
     * Callback that UIHandler forwards each main-thread message to. setHandler installs one that
     * calls handler(Message).
     */
    public interface IHandler {
        public void handleMessage(Message msg);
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
            // Messages that arrive before setHandler are dropped. onCreate calls setHandler first,
            // so this applies only to messages posted during construction.
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }


}
