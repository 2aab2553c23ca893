/*
 * Static helpers that play the phone around the app in Robolectric tests, which is a fresh
 * install, started services, tab activities, SMS, dialogs, the app's database and HTTP calls to
 * the cloud. A test calls freshStart, builds MainActivity, calls startServices and opens its
 * screens with next or newSite. It ends with reset, which destroys the services in services and
 * finishes the activities in tabs. These two lists are static and shared by every test in the run,
 * so reset must run after each test. The database helpers open the file at app.root + app.dbName
 * for each call and close it afterwards. consoleLog and consoleGot read the file named by the
 * module.log property.
 */
package com.tw.jalvafen.frontialarm;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TabHost;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's part that Robolectric leaves out: what a phone does around the app. */
public final class Host {
    /**
     * Package folder that freshStart empties and recreates.
     */
    static final String DATA = "/data/data/com.tw.jalvafen.frontialarm1";
    /**
     * Controllers for the services started by startServices; reset destroys them and empties the
     * list.
     */
    static final List<ServiceController<?>> services = new ArrayList<>();
    /** The tab activities of the site screens opened so far. */
    static final List<Activity> tabs = new ArrayList<>();

    /** TabHost that creates each tab's activity, as a phone does. */
    @Implements(TabHost.class)
    public static class StartingTabHost extends ShadowTabHost {
        /**
         * Runs the shadow's own addTab first and then builds and fully sets up the activity named
         * by the tab's content intent. The activity goes into tabs so that closeSite and reset can
         * finish it; a class that cannot be loaded fails the test with an AssertionError.
         */
        @Implementation
        protected void addTab(TabHost.TabSpec spec) {
            super.addTab(spec);
            Intent intent = shadowOf(spec).getContentAsIntent();
            try {
                tabs.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class), intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh install (the package folder emptied), then the application's start. */
    static Application freshStart() {
        // The folder is deleted depth-first and then recreated empty, so that no database or
        // preferences from an earlier test survive.
        delete(new File(DATA));
        new File(DATA).mkdirs();
        // Gives every data source media info with duration 100 and no preparation delay, so that
        // MediaPlayer calls made by the app find info for any source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application application = RuntimeEnvironment.getApplication();
        // An empty scan-result list is set before onCreate runs, so the app's start sees a Wi-Fi
        // manager with no networks found.
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        // Runs the Application's onCreate again, now with the emptied folder and these shadows in
        // place.
        application.onCreate();
        return application;
    }

    /**
     * listFiles returns null for a plain file or a missing path, which ends the recursion;
     * children go first because a folder must be empty before File.delete can remove it.
     */
    private static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** Runs the services the app asked to start. */
    static void startServices() {
        Intent intent;
        // Each getNextStartedService call removes one queued intent, so a service that starts
        // another during create or startCommand is also run by this same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Calls onCreate and then onStartCommand with flags 0 and start id 1, keeping the
                // controller so that reset can destroy it.
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stops the services and forgets the logged-in phone, its modules and the screens' shared values. */
    static void reset() {
        // Pending main-thread work runs before the services are destroyed, so that it does not run
        // afterwards against stopped services.
        idle();
        // The list is copied and cleared first, and the destroy calls then loop over the copy, so
        // the loop's list cannot change underneath it.
        List<ServiceController<?>> running = new ArrayList<>(services);
        services.clear();
        for (ServiceController<?> s : running) s.destroy();
        // These BaseActivity fields are static and stay alive between tests in the same run, so
        // the module map, the uuid-to-serial map and the logged-in uuid and token are emptied
        // here.
        BaseActivity.devices.clear();
        BaseActivity.mUUIDSERIAL.clear();
        BaseActivity.phoneInfo.setUuid(null);
        BaseActivity.phoneInfo.setToken(null);
        // the process ends: the screens' shared values start over, no screen is left
        finishTabs();
        swichActivity.c1 = swichActivity.c2 = swichActivity.c3 = swichActivity.c4 = swichActivity.c5 = "0";
        code.resetvalue();
        // A second idle runs whatever destroy and finish posted to the main looper.
        idle();
    }

    static void idle() {
        // Runs only the tasks that are already due; delayed posts stay queued until the looper is
        // advanced with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, up to ms milliseconds. */
    static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
        // The condition is checked at least once, even when ms is 0. A RuntimeException from it,
        // such as a view that is not created yet, counts as not ready until the deadline, and
        // after the deadline it is rethrown in place of the timeout error.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            try {
                if (cond.call()) return;
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The 50 ms pause lets background threads move on between looper runs.
            Thread.sleep(50);
        }
    }

    static String lastSms() {
        // Reads the text of the last message sent through the shadowed SmsManager; if no message
        // was sent, there are no params to read.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    /** An SMS from the console: SMS_RECEIVED with a hand-made GSM deliver PDU. */
    static void smsIn(String text) {
        // The default sender is the same number that the tests type into the site's phone field.
        smsIn("5550100", text);
    }

    /** An SMS from the phone number `from`. */
    static void smsIn(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);              // no SMSC
        pdu.write(0x04);           // SMS-DELIVER
        // The address length is the number of digits, not the number of bytes that follow.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count is padded with 15. For example, 5550100 gives 0x55, 0x05, 0x01 and 0xF0. The
        // sender must consist of digits only.
        for (int i = 0; i < from.length(); i += 2) {
            int lo = from.charAt(i) - '0';
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15;
            pdu.write(hi << 4 | lo);
        }
        pdu.write(0);              // PID
        pdu.write(0);              // GSM 7-bit
        for (int b : new int[]{0x62, 0x21, 0x61, 0x21, 0x03, 0, 0}) pdu.write(b); // 26-12-16 12:30:00
        // The user-data length is the number of characters (septets), not the number of packed
        // bytes.
        pdu.write(text.length());
        // Each character's low seven bits are appended above the bits already held, and a byte is
        // written whenever eight or more are waiting. For example, "Hi" puts 0x48 into acc (7
        // bits), then adds 0x69 shifted by 7 to make 0x34C8 (14 bits), writes 0xC8 and keeps 0x34
        // (6 bits).
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits that do not fill a byte are written as a last byte, here 0x34 for "Hi".
        if (bits > 0) pdu.write(acc & 0xff);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes into the pdus array together with the 3gpp format, the extras that
        // SMS_RECEIVED receivers read; the idle below runs the app's receiver.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** A row in ADDRESS, as the site screen saves one. */
    static void site(String name, String mpw, String upw, String phone, String ip, String port, String module) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.root + app.dbName, null);
        // The values are bound as parameters, so names with quotes need no escaping.
        db.execSQL("INSERT INTO ADDRESS(NAME,MASTERPASSWORD,USERPASSWORD,PHONE,IP,PORT,MODULE) VALUES(?,?,?,?,?,?,?)",
                new Object[]{name, mpw, upw, phone, ip, port, module});
        db.close();
    }

    /** Runs one SQL statement with its values as parameters. */
    static void exec(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.root + app.dbName, null);
        // With no args an empty array is bound, so a statement without placeholders also works.
        db.execSQL(sql, args);
        db.close();
    }

    /** Runs one SQL query on the app's database and returns the first column of the first row. */
    static String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.root + app.dbName, null);
        try (android.database.Cursor c = db.rawQuery(sql, args)) {
            // Returns null when the query yields no rows, and returns text even for numeric
            // columns such as COUNT(*).
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Opens the activity the app started last, as the system would. */
    static <T extends Activity> T next(Class<T> cls) {
        // Fails the test if the newest started activity is of another class; the same intent is
        // passed on, so the activity sees its extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The site list's add button: the site screen for a new site. */
    static sitedataActivity newSite() {
        // A fresh site list is built, and the click only queues the site screen's intent, which
        // next then opens.
        SiteList list = Robolectric.buildActivity(SiteList.class).setup().get();
        list.findViewById(R.id.imageView1).performClick();
        return next(sitedataActivity.class);
    }

    /** Taps a button of row `position` in the site list. */
    static void tapRow(SiteList list, int position, int button) {
        ListView listView = list.findViewById(R.id.listView);
        // The row's view is made fresh from the adapter and is not attached to the list, so the
        // click runs that row's button listener directly.
        listView.getAdapter().getView(position, null, listView).findViewById(button).performClick();
    }

    /** Closes the open site screen; its tabs finish with it, as on a phone. */
    static void closeSite(baseActivity site) {
        site.finish();
        // The site screen's tab activities are finished as well, so their timers and views do not
        // stay alive into later steps.
        finishTabs();
    }

    private static void finishTabs() {
        for (Activity tab : tabs) tab.finish();
        tabs.clear();
    }

    static AlertDialog dialog() {
        // The latest alert dialog created, cast so that getButton can be used.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    static void press(int which) {
        // The idle runs what the button's listener posted to the main looper.
        dialog().getButton(which).performClick();
        idle();
    }

    /** A call to the cloud stand-in (through the proxy settings); returns the body, or the status when it is not 2xx. */
    static String cloud(String method, String path, String form, String uuid, String token) throws Exception {
        // Each call opens a new connection; the host is fixed and only the path changes between
        // calls.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://iot.cloud.example:8080" + path).openConnection();
        c.setRequestMethod(method);
        // The auth headers are sent only when uuid is given, and the token is always sent along
        // with it.
        if (uuid != null) {
            c.setRequestProperty("wislink_auth_uuid", uuid);
            c.setRequestProperty("wislink_auth_token", token);
        }
        if (form != null) {
            // The form is sent exactly as given, so the caller has to URL-encode any value that
            // needs it.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // For a non-2xx status the code itself is returned; for example, 404 / 100 is 4, so the
        // call yields "404".
        if (c.getResponseCode() / 100 != 2) return String.valueOf(c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** A new confirmed cloud account (e-mail address returned), as if registered and its link opened. */
    static String account(String password) throws Exception {
        // nanoTime keeps each test's address distinct, so registering never clashes with an
        // account made earlier in the run.
        String mail = "user" + System.nanoTime() + "@example.com";
        cloud("POST", "/v1/mailregister", "umail=" + mail + "&uname=" + mail + "&ukey=" + password, null, null);
        cloud("GET", "/v1/confirm?umail=" + mail, null, null, null);
        return mail;
    }

    /** What the console stand-in printed so far (its commands, decoded). */
    static String consoleLog() throws Exception {
        // Reads the whole file on every call, so the text a caller keeps from the first mark
        // onward stays the same while the file grows.
        return new String(Files.readAllBytes(new File(System.getProperty("module.log")).toPath()), "UTF-8");
    }

    /** Waits until the console stand-in has printed a line starting with `line` after the log's first `mark` characters. */
    static void consoleGot(int mark, String line) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The match is a substring search after the mark, so a prefix such as "$SETTIME,1234,"
        // also matches. The order of lines is not checked, and the main looper keeps running so
        // that the app can go on sending within the 10 s limit.
        while (!consoleLog().substring(mark).contains("console got " + line)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("console did not get " + line);
            idle();
            Thread.sleep(50);
        }
    }

    /**
     * The private constructor means Host is only used through its static members.
     */
    private Host() {
    }
}
