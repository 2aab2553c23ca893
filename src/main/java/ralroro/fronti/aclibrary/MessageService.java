/*
 * Keeps the phone's links to its modules on several threads. A discovery thread broadcasts UDP
 * find packets and reports answers and dropouts. Each module's TCP socket is opened and written on
 * the single sender thread and read by a thread of its own. One MQTT client publishes and relays
 * arriving messages. Activities start work through the public methods or through the subscribe and
 * disconnect broadcasts, and they learn results from broadcasts or from the what codes sent to the
 * registered Handler. The static instance is set in onCreate and cleared in onDestroy, so
 * getInstance returns null whenever the service is not running.
 */
package ralroro.fronti.aclibrary;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's link to its Wi-Fi modules: UDP discovery and TCP on the LAN, MQTT through the cloud's
 * broker otherwise. What comes back is broadcast (action, extra "json") to the activities.
 * Settings: system properties mqtt.server, module.host and module.port.
 */
public class MessageService extends Service {
    /**
     * 10000 means no connected network; otherwise it holds ConnectivityManager's type value for
     * the active network, refreshed on each connectivity broadcast.
     */
    public static int CURRENT_NETWORK_TYPE = 10000;
    private static final String PREFIX = "FRONTI_ACCOUNT";
    private static MessageService instance;
    private static Handler messageHandler;

    /**
     * Serial to open socket, shared by the sender thread, the per-socket reader threads and
     * onDestroy on the main thread.
     */
    private final Map<String, Socket> sockets = new ConcurrentHashMap<String, Socket>();
    /**
     * Serial to the time of its last UDP answer; only entries in this map can be reported as
     * dropped.
     */
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<String, Long>();
    /**
     * One worker runs every connect, write, publish and subscribe request in the order submitted,
     * so two connects for the same serial never race.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private MqttClient mqtt;
    private String phoneUuid;
    private volatile boolean running;
    private DatagramSocket udp;
    /**
     * Volatile because setMessageHandler writes it from another thread while discover polls it.
     */
    private volatile long nextFind;

    public static MessageService getInstance() {
        return instance;
    }

    /** A screen that registers asks for the modules on the LAN at once. */
    public static void setMessageHandler(Handler handler) {
        messageHandler = handler;
        // Zero is earlier than any clock time, so the next discovery pass sends find; given the
        // receive timeout, that pass comes within about 200 ms.
        if (instance != null) instance.nextFind = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before the discovery thread starts so that its loop runs; onDestroy clears it to
        // stop the loop.
        running = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(PREFIX + "_PHONE_SUBSCRIBE_MQTT_MESSAGE");
        filter.addAction(PREFIX + "_PHONE_DISCONN_MQTT_SERVER");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver runs on the main thread, and its subscribe branch hands the work to sender.
        registerReceiver(receiver, filter);
        updateNetworkType();
        new Thread(new Runnable() {
            @Override
            public void run() {
                discover();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(receiver);
        // Closing the UDP socket makes a blocked receive throw, so the discovery thread leaves
        // through its outer catch.
        if (udp != null) udp.close();
        for (Socket s : sockets.values()) close(s);
        disconnectMqtt();
        instance = null;
        super.onDestroy();
    }

    private void updateNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        CURRENT_NETWORK_TYPE = info == null || !info.isConnected() ? 10000 : info.getType();
    }

    private void broadcast(String action, String json) {
        Intent intent = new Intent(action);
        intent.putExtra("json", json);
        sendBroadcast(intent);
    }

    private void notifyHandler(int what) {
        Handler h = messageHandler;
        if (h != null) h.sendEmptyMessage(what);
    }

    /** Sends "find" every two seconds; a module that misses three rounds is reported dropped. */
    private void discover() {
        try {
            udp = new DatagramSocket();
            // The 200 ms timeout bounds each receive, so the loop can recheck running and the
            // two-second schedule.
            udp.setSoTimeout(200);
            udp.setBroadcast(true);
            byte[] buf = new byte[1024];
            while (running) {
                long now = System.currentTimeMillis();
                if (now >= nextFind) {
                    byte[] find = "find".getBytes("UTF-8");
                    // Host and port are read on every round, so a change to module.host or
                    // module.port takes effect at the next find.
                    InetAddress host = InetAddress.getByName(System.getProperty("module.host", "255.255.255.255"));
                    int port = Integer.parseInt(System.getProperty("module.port", "48899"));
                    udp.send(new DatagramPacket(find, find.length, host, port));
                    nextFind = now + 2000;
                    for (Map.Entry<String, Long> e : lastSeen.entrySet()) {
                        // Worked example: a module last heard at 10000 ms is reported at the first
                        // round whose clock passes 16000 ms; it is removed before the broadcast,
                        // so it is reported only once.
                        if (now - e.getValue() > 6000) {
                            lastSeen.remove(e.getKey());
                            broadcast(PREFIX + "_PHONE_FIND_DEVICE_DROPPED", e.getKey());
                        }
                    }
                }
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    String json = new String(p.getData(), 0, p.getLength(), "UTF-8");
                    JSONObject obj = new JSONObject(json);
                    // An answer that is not JSON or has no SERIAL throws JSONException and is
                    // skipped without a broadcast.
                    lastSeen.put(obj.getString("SERIAL"), System.currentTimeMillis());
                    broadcast(PREFIX + "_PHONE_FIND_DEVICE_UDP", json);
                } catch (java.net.SocketTimeoutException e) {
                } catch (org.json.JSONException e) {
                }
            }
        } catch (Exception e) {
            // Any other failure, including the socket closed by onDestroy, ends discovery; nothing
            // restarts it.
            Log.e("MessageService", "discovery stopped: " + e);
        }
    }

    public void tcpConnect(final String serial, final String ip, final int port) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                connect(serial, ip, port);
            }
        });
    }

    private Socket connect(final String serial, String ip, int port) {
        Socket old = sockets.get(serial);
        // An open socket is reused, so repeated tcpConnect or sendLocalMessage calls for one
        // serial share one connection.
        if (old != null && !old.isClosed()) return old;
        try {
            final Socket s = new Socket();
            // The connect waits at most five seconds; on failure the catch broadcasts TCP_DROPPED,
            // the same action a lost connection sends.
            s.connect(new InetSocketAddress(ip, port), 5000);
            sockets.put(serial, s);
            broadcast(PREFIX + "_PHONE_TCP_CONNECT", serial);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                        String line;
                        // Each newline-terminated line from the module is broadcast as it is.
                        while ((line = in.readLine()) != null) {
                            broadcast("PHONE_LOCAL_D2R", line);
                        }
                    } catch (Exception e) {
                    }
                    close(s);
                    // The two-argument remove deletes the entry only while it still maps to this
                    // socket, so a newer connection for the serial is left alone.
                    sockets.remove(serial, s);
                    broadcast(PREFIX + "_PHONE_TCP_DROPPED", serial);
                }
            }).start();
            return s;
        } catch (Exception e) {
            broadcast(PREFIX + "_PHONE_TCP_DROPPED", serial);
            return null;
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (Exception e) {
        }
    }

    /** Writes the msgtype byte, the envelope and a newline to the module's TCP connection. */
    public void sendLocalMessage(final String msg, final byte msgtype, final String serial, final String ip, final int port) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Connects on demand; a failed connect has already broadcast TCP_DROPPED, so the
                // message is simply dropped.
                Socket s = connect(serial, ip, port);
                if (s == null) return;
                try {
                    OutputStream os = s.getOutputStream();
                    os.write(msgtype);
                    os.write((msg + "\n").getBytes("UTF-8"));
                    os.flush();
                } catch (Exception e) {
                    // Closing ends the reader thread's readLine, and that thread then removes the
                    // entry and broadcasts the drop.
                    close(s);
                }
            }
        });
    }

    public void mqttConnect(String uuid, String token, String[] topics) {
        synchronized (this) {
            try {
                // A new client is built only when there is none, when it lost the connection, or
                // when the uuid changed; otherwise only the subscribe below runs again.
                if (mqtt == null || !mqtt.isConnected() || !uuid.equals(phoneUuid)) {
                    disconnectMqtt();
                    // The uuid serves as both the MQTT client id and the user name, and the token
                    // as the password; a null token sends an empty password.
                    MqttClient client = new MqttClient(System.getProperty("mqtt.server", "tcp://iot.cloud.example:1883"), uuid, new MemoryPersistence());
                    client.setCallback(callback);
                    MqttConnectOptions options = new MqttConnectOptions();
                    options.setUserName(uuid);
                    options.setPassword(token == null ? new char[0] : token.toCharArray());
                    // Clean sessions keep no subscriptions between connections, so subscribe runs
                    // after every call.
                    options.setCleanSession(true);
                    options.setConnectionTimeout(5);
                    client.connect(options);
                    mqtt = client;
                    phoneUuid = uuid;
                    notifyHandler(200001);
                }
            } catch (Exception e) {
                Log.e("MessageService", "mqtt connect failed: " + e);
                notifyHandler(200002);
                // Returning here skips the subscribe, after the handler has received 200002.
                return;
            }
        }
        subscribe(topics);
    }

    private void subscribe(String[] topics) {
        try {
            // Null or empty topics subscribe nothing and send no 200005.
            if (topics != null && topics.length > 0) {
                mqtt.subscribe(topics);
                notifyHandler(200005);
            }
        } catch (Exception e) {
            Log.e("MessageService", "subscribe failed: " + e);
        }
    }

    private synchronized void disconnectMqtt() {
        if (mqtt != null) {
            try {
                // The callback is detached first, so this client's messages stop reaching the
                // broadcasts while it shuts down.
                mqtt.setCallback(null);
                if (mqtt.isConnected()) mqtt.disconnect();
                mqtt.close();
            } catch (Exception e) {
            }
            mqtt = null;
        }
    }

    /** Publishes msg, with the phone's uuid added as "fromUuid", to the module's topic (its uuid). */
    public void sendRemoteMessage(final String msg, final String uuid, String serial) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(msg);
                    // phoneUuid is the uuid from the last successful mqttConnect; if msg is not
                    // JSON object text, the publish is skipped and the error logged.
                    obj.put("fromUuid", phoneUuid);
                    // The topic is the module's uuid; any failure, including a publish before any
                    // connect, is logged and the message is lost.
                    mqtt.publish(uuid, new MqttMessage(obj.toString().getBytes("UTF-8")));
                } catch (Exception e) {
                    Log.e("MessageService", "publish failed: " + e);
                }
            }
        });
    }

    private final MqttCallback callback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            notifyHandler(200003);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            try {
                JSONObject data = new JSONObject(new String(message.getPayload(), "UTF-8"));
                JSONObject json = new JSONObject();
                json.put("topic", topic);
                json.put("data", data);
                // Example: payload {"online":false} on a topic ending in _bc gives
                // DEVICE_REMOTE_OFFLINE; the same payload on another topic, or online true, gives
                // PHONE_REMOTE_D2R, both carrying {topic, data}.
                boolean offline = topic.endsWith("_bc") && data.has("online") && !data.getBoolean("online");
                broadcast(offline ? "DEVICE_REMOTE_OFFLINE" : "PHONE_REMOTE_D2R", json.toString());
            } catch (Exception e) {
                // A payload that is not a JSON object is logged and not broadcast.
                Log.e("MessageService", "bad message on " + topic);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateNetworkType();
            } else if (action.endsWith("_PHONE_SUBSCRIBE_MQTT_MESSAGE")) {
                // Connecting blocks on the network, so it runs on sender rather than on the main
                // thread that delivers broadcasts.
                sender.execute(new Runnable() {
                    @Override
                    public void run() {
                        mqttConnect(intent.getStringExtra("PHONEUUID"), intent.getStringExtra("PHONETOKEN"),
                                intent.getStringArrayExtra("TOPICS"));
                    }
                });
            } else if (action.endsWith("_PHONE_DISCONN_MQTT_SERVER")) {
                // Runs directly on the main thread; disconnectMqtt locks the same monitor as
                // mqttConnect, so it waits for a connect already in progress.
                disconnectMqtt();
            }
        }
    };
}
