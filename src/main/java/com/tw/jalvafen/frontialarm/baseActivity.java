/*
 * Hosts the remote-control screen as four tabs and works in one of two ways, chosen by the "mode"
 * extra of the launching intent. In network mode it loads the account's stored settings from the
 * local SQLite file. Through pingHost it can start socketService and register a receiver that
 * finishes this screen. In SMS mode it registers an SMS receiver and texts a password-prefixed
 * command to the stored phone. Many fields are static so tab activities and services share the
 * same connection values, passwords and database handle. Footer buttons switch tabs, reset
 * socketService's timing fields and wake its thread.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class baseActivity extends TabActivity {
    String phoneNumber;
    private Cursor cursor;
    private Bundle bundle;
    /**
     * Connection settings kept static for other screens and services; onCreate and operSMS fill
     * them from the intent extras, so they hold the values of the last account opened.
     */
    static String ip = "";
    static String ssid;
    static String serial;
    static String phone = "";
    static int port = 0;
    static String appID;
    static String account = "";
    private String[] nameAlarm = {"AWAY", "HOME", "DISARM", "ALARM OFF", "S.L PANIC", "PANIC", "FIRE", "MEDICAL"};
    private String[] nameSwitch = {"SWITCH-1 ON", "SWITCH-1 OFF", "SWITCH-2 ON", "SWITCH-2 OFF", "SWITCH-3 ON", "SWITCH-3 OFF", "SWITCH-4 ON", "SWITCH-4 OFF", "SWITCH-5 ON", "SWITCH-5 OFF", "SWITCH ON", "SWITCH OFF"};
    TelephonyManager tmgr;
    private SmsReceiver smsReceiver;
    static ImageButton button2;
    static ImageButton button3;
    static ImageButton button4;
    static ImageButton button5;
    static SQLiteDatabase database;
    static TabHost tabHost;
    int vWidth;
    int vHeight;
    /**
     * True selects network operation and false selects SMS; it also decides which receiver
     * onDestroy unregisters.
     */
    static Boolean mode = true;
    static String mpw = "";
    static String upw = "";
    /**
     * Filled by openServer from mpw and upw; sendPW reads exactly the first four characters of
     * such an array.
     */
    static char[] mpwArray = new char[4];
    static char[] upwArray = new char[4];
    /**
     * Read from the extras in SMS mode; when true, operSMS and the phone dialog close the shared
     * database instead of sending the extra 99 command.
     */
    static boolean version = false;

    //setting data value

    public void getSettingData(String account) {
        // Opens a separate handle on the same file, so the static database field is left
        // untouched; each matching DATA value goes to code.getClientData, and a row that throws is
        // logged and skipped rather than ending the loop.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
        Cursor cursor = database.query("SETTING", new String[]{"DATA"}, "NAME=?", new String[]{String.valueOf(account)}, null, null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            try {
                code.getClientData(cursor.getString(0), this);
            } catch (Exception e) {
                Log.e("SettingData", cursor.getString(0));
                e.printStackTrace();
            }
        }
        // With no saved row for this account, code.resetvalue is called instead.
        if (cursor.getCount() == 0) {
            code.resetvalue();
        }
        cursor.close();
        database.close();
    }

    /**
     * getExtras() is used without a null check, so the launching intent must carry extras
     * including mode, name, mpw, upw and module.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_activity);
        tabHost = this.getTabHost();
        bundle = this.getIntent().getExtras();
        mode = bundle.getBoolean("mode");
        account = bundle.getString("name");
        code.console = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vWidth = dm.widthPixels;
        vHeight = dm.heightPixels;
        mpw = bundle.getString("mpw");
        upw = bundle.getString("upw");
        serial = bundle.getString("module");
        addNewTab(this, setupActivity.class, "Setup");
        addNewTab(this, alarmActivity.class, "Security");
        addNewTab(this, swichActivity.class, "Swich");
        addNewTab(this, minitorActivity.class, "Minitor");
        // Selecting each tab once makes the TabHost start all four child activities now, so their
        // static views exist before later code uses them (operSMS touches
        // setupActivity.setButton39); the last selection leaves Security showing.
        getTabHost().setCurrentTab(0);
        getTabHost().setCurrentTab(2);
        getTabHost().setCurrentTab(3);
        getTabHost().setCurrentTab(1);
        getTabHost().requestFocus();
        // The static handle stays open for the screen; the BUTTON query is closed at once without
        // reading any rows.
        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
        cursor = database.query("BUTTON", new String[]{"BUTTON", "NAME", "TYPE"}, "TYPE=1", null, null, null, null);
        cursor.close();
        button2 = (ImageButton) findViewById(R.id.button2);
        button3 = (ImageButton) findViewById(R.id.button3);
        button4 = (ImageButton) findViewById(R.id.button4);
        button5 = (ImageButton) findViewById(R.id.button5);
        setbuttonParams(button2, R.drawable.setting);
        setbuttonParams(button3, R.drawable.alarm_2014);
        setbuttonParams(button4, R.drawable.swich_2014);
        setbuttonParams(button5, R.drawable.eventlist_2014);
        // Network mode takes host, port and Wi-Fi name from the extras and loads settings; SMS
        // mode sends its registration text instead.
        if (mode) {
            ip = bundle.getString("ip");
            port = bundle.getInt("port");
            appID = bundle.getString("appid");
            appID = "";
            ssid = bundle.getString("wifiSSID");
            getSettingData(account);
        } else {
            operSMS();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void operSMS() {
        phone = bundle.getString("phone");
        version = bundle.getBoolean("version");
        // SmsReceiver handles incoming texts while the activity lives; onDestroy unregisters it
        // when mode is false.
        smsReceiver = new SmsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);
        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
        if (tmgr == null) {
            tmgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (tmgr == null) {
            Log.i("", "null");
        }
        // The SIM's own number is preferred; when it reports none, the first row of the PHONE
        // table is used.
        phoneNumber = tmgr.getLine1Number();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            Log.i("phoneNumber", "null");
            Cursor cursor = database.query("PHONE", new String[]{"PHONE"}, null, null, null, null, null);
            try {
                // On an empty PHONE table getString throws, and the catch shows phoneDialog so the
                // user can type the number.
                cursor.moveToFirst();
                phoneNumber = cursor.getString(0);
                if (version) {
                    database.close();
                }
                // The text is the master password, the code 91 and this phone's number; e.g. mpw
                // "1234" and number "0912" give "1234910912".
                sendSMS(mpw + "91" + phoneNumber, this);
            } catch (Exception e) {
                phoneDialog().show();
            }
            cursor.close();
        } else {
            if (!version) {
                database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
            }
            sendSMS(mpw + "91" + phoneNumber, this);
        }
        // Requires setupActivity to be created already, which the tab cycling in onCreate
        // arranges.
        setupActivity.setButton39.setEnabled(false);
    }

    /**
     * Puts "003" before each of the first four characters; {'1','2','3','4'} gives
     * "0031003200330034". Fewer than four characters throws.
     */
    static String sendPW(char[] pwarray) {
        return "003" + pwarray[0] + "003" + pwarray[1] + "003" + pwarray[2] + "003" + pwarray[3];
    }


    /**
     * Copies the passwords into the static arrays before starting socketService, so they are ready
     * when the service reads them; the shared database handle is also reopened.
     */
    private void openServer() {
        mpwArray = mpw.toCharArray();
        upwArray = upw.toCharArray();
        Intent intent = new Intent(this, socketService.class);
        startService(intent);
        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
    }

    /**
     * Sizes footer buttons from the screen size captured in onCreate: height is one eighth of the
     * screen height, outer buttons get a margin of width/20 and inner ones width/50; e.g.
     * 1080x1920 gives height 240, outer 54 and inner 21 pixels.
     */
    public void setbuttonParams(ImageButton button, int resource) {
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        buttonParams.height = vHeight / 8;
        if (button.getId() == R.id.button2) {
            buttonParams.leftMargin = vWidth / 20;
        } else if (button.getId() == R.id.button5) {
            buttonParams.rightMargin = vWidth / 20;
        } else if (button.getId() == R.id.button3) {
            buttonParams.leftMargin = vWidth / 50;
        } else if (button.getId() == R.id.button4) {
            buttonParams.rightMargin = vWidth / 50;
        }

    }

    /**
     * The tab name serves as both tag and indicator label, and the child activity is launched into
     * the tab by intent; every tab shows the same setting icon.
     */
    public void addNewTab(Context context, Class<?> cls, String tabName) {
        Resources res = getResources();
        Intent intent = new Intent().setClass(this, cls);
        TabHost.TabSpec spec = this.getTabHost().newTabSpec(tabName)
                .setIndicator(tabName, res.getDrawable(R.drawable.setting))
                .setContent(intent);
        this.getTabHost().addTab(spec);
    }

    /**
     * Footer handler that asks before closing; YES finishes the activity and NO just dismisses.
     */
    public void list(View view) {
        alertDialog().show();
    }

    /**
     * Each footer handler switches tab, then zeroes socketService.cTime, sets flag to 1 and
     * interrupts its thread so the change takes effect at once; exceptions are ignored so the tab
     * switch still happens.
     */
    public void setup(View view) {
        this.getTabHost().setCurrentTab(0);
        try {
            socketService.cTime = 0;
            socketService.flag = 1;
            if (socketService.thread != null) socketService.thread.interrupt();
        } catch (Exception e) {
        }
    }

    public void alarm(View view) {
        this.getTabHost().setCurrentTab(1);
        try {
            socketService.cTime = 0;
            socketService.flag = 1;
            if (socketService.thread != null) socketService.thread.interrupt();
        } catch (Exception e) {
        }
    }

    public void Switch(View view) {
        this.getTabHost().setCurrentTab(2);
        try {
            socketService.cTime = 0;
            socketService.flag = 1;
            if (socketService.thread != null) socketService.thread.interrupt();
        } catch (Exception e) {
        }
    }

    public void event(View view) {
        this.getTabHost().setCurrentTab(3);
        // Refreshes the event list adapter before it is seen; minitorActivity must already have
        // been created.
        minitorActivity.minitorAdapter.notifyDataSetChanged();
        try {
            socketService.cTime = 0;
            socketService.flag = 1;
            if (socketService.thread != null) socketService.thread.interrupt();
        } catch (Exception e) {
        }
    }

    private AlertDialog alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.checkexit);     // Title for AlertDialog
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {  // Button for AlertDialog
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    /**
     * On return, flag 1 and an interrupt wake the service thread; in network mode, or whenever the
     * static socket is missing or disconnected, the socketService action is broadcast.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("restart", "restart");
        socketService.flag = 1;
        if (socketService.thread != null) socketService.thread.interrupt();
        if (mode || (socketService.socket == null || !socketService.socket.isConnected())) {
            Log.i("send", "reopen");
            Intent intent = new Intent();
            intent.setAction("com.tw.jalvafen.socketService");
            sendBroadcast(intent);
        }
    }


    /**
     * Drops keep-screen-on and sets socketService.flag to 10 before interrupting its thread;
     * onRestart later sets it back to 1.
     */
    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        socketService.flag = 10;
        if (socketService.thread != null) socketService.thread.interrupt();
        super.onStop();
    }

    /**
     * Only the receiver belonging to the current mode is unregistered, and any failure there is
     * ignored; network mode also stops socketService.
     */
    @Override
    public void onDestroy() {
        if (mode) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
            closeSocket();
        } else {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    private void closeSocket() {
        Intent intent = new Intent(this, socketService.class);
        stopService(intent);
    }

    /**
     * Finishes this screen when the socketService action arrives; pingHost registers it on the
     * application context.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Static so other screens can send commands; the destination is always the static phone, not a
     * parameter. Both PendingIntents use request code 0 and fixed actions, so each send reuses the
     * same sent and delivered broadcasts.
     */
    public static void sendSMS(String msg, Context context) {
        SmsManager smsManager = SmsManager.getDefault();
        Toast.makeText(context, "Send SMS", Toast.LENGTH_SHORT).show();
        Intent itSend = new Intent("SMS_SEND_ACTION");
        Intent itDeliver = new Intent("SMS_DELIVERED_ACTION");
        PendingIntent mSendPI = PendingIntent.getBroadcast(context, 0, itSend, 0);
        PendingIntent mDeliverPI = PendingIntent.getBroadcast(context, 0, itDeliver, 0);
        smsManager.sendTextMessage(phone, null, msg, mSendPI, mDeliverPI);

    }

    /**
     * Asks for the number when neither the SIM nor the PHONE table supplies one; the typed text is
     * inserted into PHONE even when empty.
     */
    private AlertDialog phoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Phone not found,please insert your phone number");     // Title for AlertDialog
        View view = getLayoutInflater().inflate(R.layout.edittext, null);
        final EditText editText = (EditText) view.findViewById(R.id.editTextSample);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(view);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {  // Button for AlertDialog
            public void onClick(DialogInterface dialog, int which) {
                if (editText.getText().toString().length() == 0) {
                    phoneNumber = "";
                } else {
                    phoneNumber = editText.getText().toString();
                }
                String sql = "INSERT INTO PHONE VALUES(?)";
                database.execSQL(sql, new Object[]{editText.getText().toString()});
                // Without version, code 99 with the number is sent before the 91 text; with
                // version set, the shared database is closed first.
                if (!version) {
                    sendSMS(mpw + "99" + phoneNumber, baseActivity.this);
                } else {
                    database.close();
                }
                sendSMS(mpw + "91" + phoneNumber, baseActivity.this);
            }
        });
        return builder.create();
    }

    /**
     * Network calls here run on the calling thread; the thread policy only logs them, but the VM
     * policy kills the process if a SQLite object is leaked.
     */
    public void pingHost(String ip1, Context context) {
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                        .detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());

        try {
            // isReachable waits up to 2000 ms, and a reachable host is then tested by a TCP
            // connect to port. The outcome is only logged: openServer runs unless the address is
            // empty and Wi-Fi is down.
            boolean reachable = InetAddress.getByName(ip1).isReachable(2000);
            if (ip1.equals("") && !wifiCheck()) {
                Toast.makeText(context, "Connection Failed", Toast.LENGTH_LONG).show();
            } else {
                if (reachable) {
                    reachable = portTest(ip1, port);
                }
                Log.i("ping", reachable + " " + ip1);
                Log.i("ping", "");
                openServer();

                getApplicationContext().registerReceiver(broadcastReceiver, new IntentFilter("com.tw.jalvafen.socketService"));

            }
        } catch (UnknownHostException e) {
            System.out.println(e.getMessage());
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Opens and at once closes a TCP socket with the system's default connect timeout; returns
     * true only if the connect succeeded.
     */
    public boolean portTest(String ipAddress, int port) {
        boolean socket = false;
        try {
            Socket s = new Socket(ipAddress, port);
            s.close();
            socket = true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    /**
     * Builds but does not show a spinner dialog; callers show and dismiss it.
     */
    static AlertDialog dataDialog(Context context1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context1);
        final ProgressBar pbar = new ProgressBar(context1);
        builder.setTitle("Loading...");
        builder.setView(pbar);
        return builder.create();
    }

    /**
     * True only when the Wi-Fi network reports itself connected.
     */
    public boolean wifiCheck() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }
}
