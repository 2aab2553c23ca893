/*
 * Runs the login and sign-up screen. It sizes its views from the display metrics, reads the saved
 * email and password from shared values, and uses the LOGIN flag in a one-row SQLite table to
 * decide whether to prefill the fields and log in automatically. Login goes through register: it
 * posts the credentials on singleThreadExecutor, stores the returned uuid and token on phoneInfo,
 * queues a device-list fetch, and then posts LOGIN_SUCCESS to the UI thread. That handler writes
 * the auto-login flag, saves the credentials and opens SiteList. The handler uses the cursor and
 * database that onStart opens and onStop closes, so it only works while the activity is started.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.util.JSONUtils;
import com.tw.jalvafen.frontialarm.util.Utils;

import ralroro.fronti.aclibrary.MessageService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The register button's result is shown through the String overload of runOnUIthread, and every
 * login result goes through the int overload.
 */
public class MainActivity extends BaseActivity {
    /**
     * This cursor holds the PASSWORD query that onStart reopens; the LOGIN_SUCCESS handler reads
     * column 1 (LOGIN) from it.
     */
    private Cursor cursor;
    /**
     * onCreate opens this connection and closes it before returning; onStart reopens it and onStop
     * closes it again.
     */
    private SQLiteDatabase database;
    private ImageButton setting, close;
    private Button buttonScan, buttonNew;
    Button buttonLogin;
    int vWidth, vHeight;
    /**
     * These hold whatever LOGIN_SUCCESS will save to shared values. onCreate loads them from
     * storage, and the login button replaces them with the trimmed field contents.
     */
    String email, password;
    private TextView textTitle, textAccount, textPw, textEmail, title, textFW;
    private CheckBox auto;
    private ImageView titleLogo;
    private RelativeLayout bar;
    private LinearLayout accountLayout;
    private EditText editID, editPW;
    EditText editEmail;
    Button buttonRegister;
    /**
     * These codes are passed to runOnUIthread(int), which chooses the toast and, for
     * LOGIN_SUCCESS, does the follow-up work.
     */
    private final int WRONG_USER_OR_PSW = 100;
    private final int USER_NOT_EXIST = 101;
    private final int LOGIN_FAILED = 102;
    private final int CONFIRM_EMAIL = 103;
    private final int LOGIN_SUCCESS = 104;

    /**
     * The spinner is shown only on the automatic-login path, and every branch of
     * runOnUIthread(int) cancels it.
     */
    ProgressDialog loadingProgress;


    /**
     * Messages from the base class are ignored here.
     */
    @Override
    protected void handler(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The dialog is cancelable, so the user can dismiss it while the background request keeps
        // running.
        loadingProgress = new ProgressDialog(this);
        loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgress.setMessage("Please wait...");
        loadingProgress.setIndeterminate(false);
        loadingProgress.setCancelable(true);

        Log.e("333","onCreate: 33333333");
        // The message service is started on every onCreate, before any login is attempted.
        startService(new Intent(MainActivity.this, MessageService.class));
        email = com.tw.jalvafen.frontialarm.util.Tools.GetValueShare(this, "EMAIL");
        password = com.tw.jalvafen.frontialarm.util.Tools.GetValueShare(MainActivity.this, "PASSWORD");

        editPW = (EditText) findViewById(R.id.editPW);
        bar = (RelativeLayout) findViewById(R.id.bar);
        titleLogo = (ImageView) findViewById(R.id.imageTitle);
        title = (TextView) findViewById(R.id.title);
        setting = (ImageButton) findViewById(R.id.buttonSetting);
        textTitle = (TextView) findViewById(R.id.textTitle);
        accountLayout = (LinearLayout) findViewById(R.id.layputAccount);
        textPw = (TextView) findViewById(R.id.textPW);
        textEmail = (TextView) findViewById(R.id.textEmail);
        auto = (CheckBox) findViewById(R.id.checkBox1);
        close = (ImageButton) findViewById(R.id.imageButtonClose);
        textFW = (TextView) findViewById(R.id.textFW);
        editEmail = (EditText) findViewById(R.id.editEmail);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonRegister = (Button) findViewById(R.id.buttonRegister);

        // mode starts as true. When the intent has no extras, getExtras returns null, the call
        // throws and the catch keeps true. When extras exist but lack "mode", Bundle.getBoolean
        // returns false, which blocks the automatic login.
        Boolean mode = true;
        try {
            mode = this.getIntent().getExtras().getBoolean("mode");
        } catch (Exception e) {

        }

        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//窗口大小
        vWidth = dm.widthPixels;
        vHeight = dm.heightPixels;

        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        // The bar is one twelfth of the screen height, and the title text is 60% of that. For
        // example, 1920 px gives a 160 px bar and 96 px text.
        barParams.height = vHeight / 12;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (barParams.height * 6) / 10);


        RelativeLayout.LayoutParams setParams = (RelativeLayout.LayoutParams) setting.getLayoutParams();
        // The settings and close buttons are squares 80% of the bar height, 128 px for a 160 px
        // bar. The close width reuses the settings height, which is the same value.
        setParams.height = (barParams.height * 8) / 10;
        setParams.width = setParams.height;
        RelativeLayout.LayoutParams exitParams = (RelativeLayout.LayoutParams) close.getLayoutParams();
        exitParams.height = (barParams.height * 8) / 10;
        exitParams.width = setParams.height;

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) titleLogo.getLayoutParams();
        // The logo takes 60% of the screen width, and its height keeps a 258:100 ratio. For
        // example, 1080 px gives 648 px wide and 648*100/258 = 251 px high after integer division.
        imageParams.width = vWidth * 6 / 10;
        imageParams.height = imageParams.width * 100 / 258;
        imageParams.topMargin = vHeight / 32;

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) textTitle.getLayoutParams();
        titleParams.topMargin = vHeight / 20;
        // All text sizes are set in raw pixels as fractions of the screen height, so they follow
        // the display and not the user's font scale.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);

        RelativeLayout.LayoutParams accountParams = (RelativeLayout.LayoutParams) accountLayout.getLayoutParams();
        accountParams.topMargin = vHeight / 20;
        accountParams.width = vWidth * 8 / 10;

        LinearLayout.LayoutParams tpwParams = (LinearLayout.LayoutParams) textPw.getLayoutParams();
        tpwParams.topMargin = vHeight / 30;

        LinearLayout.LayoutParams epwParams = (LinearLayout.LayoutParams) editPW.getLayoutParams();

        epwParams.topMargin = vHeight / 30;
        // The password field is one twelfth of the screen height, and its text is 40% of that. For
        // example, 1920 px gives a 160 px field and 64 px text.
        epwParams.height = vHeight / 12;

        editPW.setTextSize(TypedValue.COMPLEX_UNIT_PX, epwParams.height * 4 / 10);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) auto.getLayoutParams();

        textPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);
        textEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);
        auto.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);
        textFW.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);

        RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) buttonLogin.getLayoutParams();
        // Each action button is a third of the screen width, with a height 60% of its width. For
        // example, 1080 px gives 360 x 216 px, inset by 135 px from its side.
        loginParams.width = vWidth / 3;
        loginParams.height = loginParams.width * 6 / 10;
        loginParams.bottomMargin = vHeight / 20;
        loginParams.leftMargin = vWidth / 8;
        buttonLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);

        RelativeLayout.LayoutParams registerParams = (RelativeLayout.LayoutParams) buttonRegister.getLayoutParams();
        registerParams.width = vWidth / 3;
        registerParams.height = registerParams.width * 6 / 10;
        registerParams.rightMargin = vWidth / 8;
        buttonRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);
        buttonRegister.setText(R.string.Register);
        // The login button writes into the email and password fields, not into locals, because
        // LOGIN_SUCCESS later saves those fields. It calls register directly, which both
        // authenticates and registers the device.
        buttonLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    email = editEmail.getText().toString().trim();
                    password = editPW.getText().toString().trim();
                register(email, password);
            }
        });


        // Locals are used here so that a sign-up attempt does not replace the credentials
        // LOGIN_SUCCESS would save.
        buttonRegister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String reEmail = editEmail.getText().toString().trim();
                String rePassword = editPW.getText().toString().trim();
                registerEmail(reEmail, rePassword);
            }
        });

        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, optionActivuty.class));
            }
        });

        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new confirmation dialog is built on every click.
                alertDialog().show();
            }
        });

        textFW.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, ForgetPasswordActivity.class));

            }
        });

        // All three tables are created only when missing, so the statements are harmless on later
        // launches. Only PASSWORD is read or written in this class.
        String createTable = "CREATE TABLE IF NOT EXISTS PHONE(PHONE CHAR(40) PRIMARY KEY)";
        String createTable2 = "CREATE TABLE IF NOT EXISTS PASSWORD(PASSWORD CHAR(4) PRIMARY KEY,LOGIN CHAR(1))";
        String createTable3 = "CREATE TABLE IF NOT EXISTS AUTO(AUTO INTEGER PRIMARY KEY)";

        database.execSQL(createTable);
        database.execSQL(createTable2);
        database.execSQL(createTable3);

        cursor = database.query("PASSWORD", new String[]{"PASSWORD", "LOGIN"}, null, null, null, null, null);

        // An empty PASSWORD table gets one seed row with LOGIN '0'. Later updates match on the
        // current LOGIN value, so they need this row to exist.
        if (cursor.getCount() < 1) {
            String createPw = "INSERT INTO PASSWORD VALUES('1234','0')";
            database.execSQL(createPw);
        } else {
            cursor.moveToFirst();
            Log.i("test", "stored password loaded");
            // A LOGIN value of "1" means auto-login was chosen at the last successful login: both
            // fields are prefilled and the box is ticked.
            if (cursor.getString(1).equals("1")) {
                editPW.setText(password);
                editEmail.setText(email);
                auto.setChecked(true);
                if (mode) {
                    // The thread only adds a one-second delay, because register itself queues the
                    // request. It reads the credentials from shared values again rather than from
                    // the fields.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                register(com.tw.jalvafen.frontialarm.util.Tools.GetValueShare(MainActivity.this, "EMAIL"), com.tw.jalvafen.frontialarm.util.Tools.GetValueShare(MainActivity.this, "PASSWORD"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The spinner is shown on the UI thread right after the thread starts, and a
                    // result handler cancels it.
                    loadingProgress.show();
                }
            } else {
                // Without auto-login, only the email is restored and the password field is
                // cleared.
                editEmail.setText(email);
                editPW.setText("");
            }
        }
        // onStart opens both again
        cursor.close();
        database.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This reopens the connection and cursor that onCreate closed. The LOGIN_SUCCESS handler
        // depends on both being open.
        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
        cursor = database.query("PASSWORD", new String[]{"PASSWORD", "LOGIN"}, null, null, null, null, null);
    }

    @Override
    protected void initContentView(Bundle savedInstance) {

    }


    @Override
    public void onStop() {
        // This pairs with onStart, so every visible period opens and closes exactly one connection
        // and one cursor.
        cursor.close();
        database.close();
        super.onStop();
    }

    /**
     * Builds the exit confirmation: YES finishes this activity, and NO only dismisses the dialog.
     */
    private AlertDialog alertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.checkexit);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * Checks the credentials against the userlogin endpoint on singleThreadExecutor. A ResultCode
     * of 201 or 202 chains into register with the same values, so success costs two requests. A
     * missing key defaults to "" and lands in the LOGIN_FAILED branch, as do a null response and
     * any exception.
     */
    protected void login(String email, String psw) {

        // 登陆请求
        final String email2 = email;
        final String psw2 = psw;
        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("email", email2);
                map2.put("userkey", psw2);
                try {
                    String info = httpManagementAPI.getMethodPOST(
                            "https://api.example:8080/v1/userlogin"
                            , map2, null);
                    if (info != null) {
                        JSONObject data = new JSONObject(info);
                        String resultCode = JSONUtils.getString(data, "ResultCode", "");
                        if (resultCode.equals("201")) {
                            // 登陆成功
                            register(email2, psw2);
                        } else if (resultCode.equals("202")) {
                            // 登陆成功
                            register(email2, psw2);
                        } else if (resultCode.equals("404")) {
                            // 用户不存在
                            runOnUIthread(USER_NOT_EXIST);
                        } else if (resultCode.equals("401")) {
                            // 用户名，密码错误
                            runOnUIthread(WRONG_USER_OR_PSW);
                        } else if (resultCode.equals("200")) {
                            // 未验证邮箱
                            runOnUIthread(CONFIRM_EMAIL);
                        } else {
                            // 登陆失败
                            runOnUIthread(LOGIN_FAILED);
                        }
                    } else {
                        runOnUIthread(LOGIN_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUIthread(LOGIN_FAILED);
                }

            }
        });

    }


    /**
     * Every branch runs on the UI thread because the callers are executor tasks. Each result
     * cancels the spinner, whether or not it was shown.
     */
    private void runOnUIthread(final int type) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (type) {
                    case WRONG_USER_OR_PSW:
                        // 用户名，密码错误
                        Toast.makeText(MainActivity.this, R.string.wrong_username_or_password, Toast.LENGTH_SHORT).show();
                        loadingProgress.cancel();
                        break;

                    case USER_NOT_EXIST:
                        // 用户不存在
                        Toast.makeText(MainActivity.this, R.string.the_user_does_not_exist, Toast.LENGTH_SHORT).show();
                        loadingProgress.cancel();
                        break;

                    case LOGIN_FAILED:
                        // 登陆失败
                        Toast.makeText(MainActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                        loadingProgress.cancel();
                        break;

                    case CONFIRM_EMAIL:
                        // 未验证邮箱
                        Toast.makeText(MainActivity.this, R.string.confirm_your_email, Toast.LENGTH_SHORT).show();
                        loadingProgress.cancel();
                        break;

                    case LOGIN_SUCCESS:
                        // 登陆成功
                        Toast.makeText(MainActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                        loadingProgress.cancel();


                        // The update flips the single row's LOGIN to match the checkbox, filtering
                        // on its current value. For example, a stored '0' with the box ticked runs
                        // SET LOGIN='1' WHERE LOGIN='0', and the next onCreate then auto-logs in.
                        if (auto.isChecked()) {
                            cursor.moveToFirst();
                            String autosql = "UPDATE PASSWORD SET LOGIN='1' WHERE LOGIN='" + cursor.getString(1) + "'";

                            database.execSQL(autosql);
                        } else {
                            cursor.moveToFirst();
                            String autosql = "UPDATE PASSWORD SET LOGIN='0' WHERE LOGIN='" + cursor.getString(1) + "'";
                            database.execSQL(autosql);
                        }
                        // This saves the email and password fields: the values typed at the last
                        // login click, or on the automatic path the values onCreate loaded.
                        com.tw.jalvafen.frontialarm.util.Tools.SetValueShare(MainActivity.this, "EMAIL", email);
                        com.tw.jalvafen.frontialarm.util.Tools.SetValueShare(MainActivity.this, "PASSWORD", password);
                        // SiteList opens on top of this screen, and this activity is not finished.
                        startActivity(new Intent(MainActivity.this, SiteList.class));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Authenticates and registers this phone as an android device in one POST. The result code is
     * read from the "code" key, not "ResultCode" as in login. A null response or any exception
     * reports LOGIN_FAILED.
     */
    protected void register(String email, String psw) {
        // register to server
        final String umail = email;
        final String ukey = psw;

        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("umail", umail);
                map2.put("ukey", ukey);
                map2.put("devtype", "android");

                try {
                    String info = httpManagementAPI.getMethodPOST("https://api.example:8080/v1/emaildevices", map2, null);
                    if (info != null) {
                        JSONObject data = new JSONObject(info);
                        if (data != null) {
                            String resultCode = JSONUtils.getString(data, "code", "");
                            if (resultCode.equals("201") || resultCode.equals("202")) {
                                JSONObject result = JSONUtils.getJSONObject(data, "result");
                                // The uuid and token are stored on phoneInfo before getDeviceList
                                // is queued, because that task reads them as auth headers.
                                phoneInfo.setUuid(JSONUtils.getString(result, "uuid", ""));
                                phoneInfo.setToken(JSONUtils.getString(result, "token", ""));

                                // 获取设备列表
                                getDeviceList();

                                runOnUIthread(LOGIN_SUCCESS);
                            } else if (resultCode.equals("404")) {
                                // 没找到--用户不存在
                                runOnUIthread(USER_NOT_EXIST);
                            } else if (resultCode.equals("401")) {
                                // 用户名密码错误
                                runOnUIthread(WRONG_USER_OR_PSW);
                            } else if (resultCode.equals("200")) {
                                //请验证邮箱
                                runOnUIthread(CONFIRM_EMAIL);
                            } else {
                                // 登陆失败
                                runOnUIthread(LOGIN_FAILED);
                            }
                        }
                    } else {
                        runOnUIthread(LOGIN_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUIthread(LOGIN_FAILED);
                }
            }
        });
    }


    /**
     * Fetches the account's devices with the uuid and token as headers and adds new ones to the
     * shared BaseActivity.devices map keyed by serial. It does nothing when no uuid has been
     * stored.
     */
    private void getDeviceList() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(phoneInfo.getUuid())) {
                    Map<String, String> head = new HashMap<String, String>();
                    head.put("wislink_auth_uuid", phoneInfo.getUuid());
                    head.put("wislink_auth_token", phoneInfo.getToken());
                    try {
                        // The GET returns the raw body. When it is null, parsing is skipped but
                        // connMQTTServer still runs.
                        String info = httpManagementAPI.getMethodGET("https://api.example:8080/v1/mydevices"
                                , head, null);
                        Log.e(TAG, "info = " + info);
                        if (info != null) {
                            JSONObject jsonObject = new JSONObject(info);
                            JSONArray devices = JSONUtils.getJSONArray(jsonObject, "devices");
                            if (devices != null) {
                                for (int i = 0; i < devices.length(); i++) {
                                    // An array entry that is not an object throws on the cast. The
                                    // outer catch then stops the loop and skips connMQTTServer.
                                    JSONObject device = (JSONObject) devices.get(i);
                                    if (device != null) {
                                        String serial = JSONUtils.getString(device, "serial", "");
                                        // A serial already in the map is left untouched, so
                                        // repeated logins never overwrite or duplicate an entry.
                                        DeviceInfo tagInfos = BaseActivity.devices.get(serial);
                                        if (tagInfos == null) {
                                            DeviceInfo deviceInfo = new DeviceInfo();
                                            String product = JSONUtils.getString(device, "devtype", "");
                                            // devtype holds the 6-character firm prefix followed by the type
                                            String type = product.substring(6);
                                            String firm = product.substring(0, 6);
                                            String uuid = JSONUtils.getString(device, "uuid", "");
                                            String name = JSONUtils.getString(device, "name", "");

                                            deviceInfo.setDevsn(firm);
                                            deviceInfo.setDevtype(type);
                                            deviceInfo.setSerial(serial);
                                            Log.e("serial", "serial - " + serial);
                                            deviceInfo.setUuid(uuid);
                                            deviceInfo.setName(name);

                                            // Devices that Utils.isDevices rejects are parsed but
                                            // never stored.
                                            if (Utils.isDevices(type, firm)) {
                                                BaseActivity.devices.put(serial, deviceInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // This runs after the loop whenever no exception occurred, even when the
                        // device list was empty or missing.
                        connMQTTServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a sign-up request that uses the email as both umail and uname. The status string from
     * getMethodPOST2 is passed as-is to runOnUIthread(String), and a null status or any exception
     * becomes "500".
     */
    protected void registerEmail(String umail, String ukey) {
        // register to server
        singleThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("umail", umail);
                map2.put("uname", umail);
                map2.put("ukey", ukey);
                try {
                    String status = httpManagementAPI.getMethodPOST2("https://api.example:8080/v1/mailregister",
                            map2, null);
                    if (status != null) {
                        runOnUIthread(status);
                    } else {
                        runOnUIthread("500");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUIthread("500");
                }
            }
        });
    }

    /**
     * Statuses 410 to 414 and 500 each show their own failure tip. Every other status, including
     * unexpected ones, shows the success message asking the user to check their email. The spinner
     * is not touched here.
     */
    private void runOnUIthread(final String type) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (type.equals("410")) {
                    Toast.makeText(MainActivity.this, R.string.register_fail_tip2, Toast.LENGTH_SHORT).show();
                } else if (type.equals("411")) {
                    Toast.makeText(MainActivity.this, R.string.register_fail_tip3, Toast.LENGTH_SHORT).show();
                } else if (type.equals("412")) {
                    Toast.makeText(MainActivity.this, R.string.register_fail_tip4, Toast.LENGTH_SHORT).show();
                } else if (type.equals("413")) {
                    Toast.makeText(MainActivity.this, R.string.register_fail_tip5, Toast.LENGTH_SHORT).show();
                } else if (type.equals("414")) {
                    Toast.makeText(MainActivity.this, R.string.register_fail_tip6, Toast.LENGTH_SHORT).show();
                } else if (type.equals("500")) {
                    Toast.makeText(MainActivity.this, R.string.register_fail_tip1, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, R.string.register_success_and_check_your_email, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


}
