package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The tabs, console frames, remote path and claiming in network mode, against the module stand-in and the broker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.StartingTabHost.class)
public class NetworkTest {
    /**
     * The module serial used in the database row, the devices map, the frames and the cloud
     * claims.
     */
    static final String SERIAL = "A0B1C2D3E4F5";
    /**
     * Length of the console log when the test began; consoleGot only searches text printed after
     * it.
     */
    int mark;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        // The module column gets the serial in lower case, while the checks below look SERIAL up
        // in upper case.
        Host.site("Home site", "1234", "1111", "", "127.0.0.1", "", SERIAL.toLowerCase());
        mark = Host.consoleLog().length();
    }

    @After
    public void tearDown() {
        System.setProperty("module.port", "48899");
        Host.reset();
    }

    /** The app started (MessageService running), then the site opened with its IP button. */
    private static baseActivity open(boolean startApp) throws Exception {
        // startApp is false when logIn has already built MainActivity and started the services, or
        // when the site is opened a second time.
        if (startApp) {
            Robolectric.buildActivity(MainActivity.class).setup();
            Host.startServices();
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        SiteList list = Robolectric.buildActivity(SiteList.class).setup().get();
        Host.tapRow(list, 0, R.id.buttonIP);
        return Host.next(baseActivity.class);
    }

    private void onLan() throws Exception {
        // Waits until the app has SERIAL in its devices map with an IP, which is what the module
        // being reachable on the LAN looks like to the app.
        Host.waitFor(() -> BaseActivity.devices.containsKey(SERIAL) && BaseActivity.devices.get(SERIAL).getIP() != null, 10000);
    }

    /** BaseActivity's own log of MessageService's handler messages. */
    static final String CONNECTED = "MQTT 服务器连接成功", SUBSCRIBED = "MQTT :订阅成功";

    /**
     * Counts the entries under BaseActivity.TAG that start with the message, so a test can compare
     * counts taken before and after a step.
     */
    private static long logged(String message) {
        return ShadowLog.getLogsForTag(BaseActivity.TAG).stream().filter(l -> l.msg.startsWith(message)).count();
    }

    /** Logs in on the log-in screen and waits for the broker connection. */
    private static MainActivity logIn(String mail) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
        ((EditText) main.findViewById(R.id.editEmail)).setText(mail);
        ((EditText) main.findViewById(R.id.editPW)).setText("secret1");
        main.findViewById(R.id.buttonLogin).performClick();
        // The log-in is complete only once the phone has a uuid and the broker connection has been
        // logged at least once.
        Host.waitFor(() -> BaseActivity.phoneInfo.getUuid() != null && logged(CONNECTED) > 0, 10000);
        return main;
    }

    private static void d2r(String body) throws Exception {
        d2r(RuntimeEnvironment.getApplication(), body);
    }

    /** A module frame as MessageService broadcasts it, sent from `sender`. */
    private static void d2r(Context sender, String body) {
        Intent i = new Intent("PHONE_LOCAL_D2R");
        // The body is followed by "*", code.xor of the body and "/", so the frame carries the
        // checksum the app computes itself.
        i.putExtra("json", "{\"devices\":\"" + SERIAL + "\",\"payload\":{\"D2R\":\"" + body + "*" + code.xor(body) + "/\"}}");
        // The frame is sent from the given context, so a broadcast from another package can be
        // tried with the same action.
        sender.sendBroadcast(i);
        Host.idle();
    }

    @Test
    public void alarmTabSendsItsOpeningFramesAndCommandsToTheConsole() throws Exception {
        open(true);
        onLan();
        // Each check searches from the same mark, so these opening frames are required to be
        // present but not in this order.
        Host.consoleGot(mark, "$START,1234");
        Host.consoleGot(mark, "$SETDATE,1234," + new SimpleDateFormat("yyMMdd").format(new Date()));
        Host.consoleGot(mark, "$SETTIME,1234,");
        Host.consoleGot(mark, "$OPENREQ,1234");
        Host.consoleGot(mark, "$STBREQ,1234");
        // The module's answer to the opening frames shows up as the temperature line on the alarm
        // tab.
        Host.waitFor(() -> alarmActivity.textSetup3.getText().toString().startsWith("INT:20"), 10000);

        alarmActivity.buttonAway.performClick();
        Host.consoleGot(mark, "$SET,111101");
        alarmActivity.buttonSLPanic.performClick();
        Host.consoleGot(mark, "$SET,111106");
        // The tab activity is the context of its own static views, which belong to the alarm tab
        // created last.
        alarmActivity tab = (alarmActivity) alarmActivity.textSetup.getContext();
        // Inside shows the fire button, and Outside hides it again and brings back the Inside
        // button.
        tab.buttonInside.performClick();
        assertTrue(alarmActivity.buttonFire.isShown());
        tab.buttonOutside.performClick();
        assertTrue(tab.buttonInside.isShown());
        assertFalse(alarmActivity.buttonFire.isShown());
        // the tab's connection timer ends with the tab
        Host.waitFor(() -> timers() > 0, 5000);
        tab.finish();
        Host.waitFor(() -> timers() == 0, 5000);
    }

    /** The alarm tabs' connection timers now running (the earlier tests' tabs are finished). */
    private static long timers() {
        // Every live thread's stack is scanned for alarmActivity$TimerTask.doInBackground, and the
        // threads found are counted.
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack).anyMatch(
                f -> f.getClassName().endsWith("alarmActivity$TimerTask") && f.getMethodName().equals("doInBackground"))).count();
    }

    @Test
    public void switchTabSendsItsCommandsToTheConsole() throws Exception {
        open(true);
        onLan();
        swichActivity.switch2.performClick();
        Host.consoleGot(mark, "$SET,1111121");
        swichActivity.switch6.performClick();
        Host.consoleGot(mark, "$SET,1111161");
        // another module's site shows that module's saved switch states
        Host.site("Shop site", "4321", "2222", "", "127.0.0.1", "", "B0B1C2D3E4F5");
        Host.tapRow(Robolectric.buildActivity(SiteList.class).setup().get(), 1, R.id.buttonIP);
        Host.next(baseActivity.class);
        assertFalse(swichActivity.switch6.isChecked());
    }

    @Test
    public void eventListShowsTheConsoleRecordsNewestFirstWithSensorNames() throws Exception {
        open(true);
        onLan();
        ((setupActivity) setupActivity.setButton22.getContext()).refresh(null);
        Host.consoleGot(mark, "$READALL,1234");
        // The name of sensor 1 comes from the console's answer, so this waits for that answer to
        // be parsed.
        Host.waitFor(() -> "Front door".equals(code.setup69[1]), 10000);

        minitorActivity tab = (minitorActivity) minitorActivity.listView.getContext();
        tab.refresh(null);
        Host.consoleGot(mark, "$ALMLIST,1234");
        // isLoading drops once the list answer has been handled, and the progress dialog must have
        // been dismissed by then.
        Host.waitFor(() -> !minitorActivity.isLoading, 10000);
        assertTrue(shadowOf(minitorActivity.loadingProgress).hasBeenDismissed());
        ListView list = minitorActivity.listView;
        int n = list.getAdapter().getCount();
        assertTrue(n >= 2);
        // The last row holds the oldest record, with its type, its sensor's name from the setup
        // read and its time.
        View oldest = list.getAdapter().getView(n - 1, null, list);
        assertEquals("BURGLAR1 - 21", ((TextView) oldest.findViewById(R.id.textType)).getText().toString());
        assertEquals("Front door", ((TextView) oldest.findViewById(R.id.textSenser)).getText().toString());
        assertEquals("12/01 08:30", ((TextView) oldest.findViewById(R.id.textTime)).getText().toString());
        View newest = list.getAdapter().getView(0, null, list);
        // Row 0 shows the time of the last alarmlist entry, so the adapter lists alarmlist in
        // reverse order.
        assertEquals(minitorActivity.alarmlist.get(n - 1).get("time"), ((TextView) newest.findViewById(R.id.textTime)).getText().toString());
    }

    @Test
    public void setupTabSendsSettingsAndRefreshFillsStoresAndRestoresThem() throws Exception {
        // a refresh on an SMS site, which nothing answers
        Host.site("Sms site", "1234", "1111", "5550100", "", "", "");
        Host.tapRow(Robolectric.buildActivity(SiteList.class).setup().get(), 1, R.id.buttonSMS);
        baseActivity sms = Host.next(baseActivity.class);
        ((setupActivity) setupActivity.setButton22.getContext()).refresh(null);
        Host.closeSite(sms);

        open(true);
        onLan();
        setupActivity.setButton26.performClick();
        // Confirming the dialog is what sends the setting to the console.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.consoleGot(mark, "$SET,1234261");
        // a sensor's five flags, sent a second apart without holding the screen
        setupActivity.setButton88.performClick();
        shadowOf(Host.dialog()).clickOnItem(0);
        long start = System.currentTimeMillis();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming has to return within a second, even though the sensor's frames go out a
        // second apart afterwards.
        assertTrue(System.currentTimeMillis() - start < 1000);
        Host.consoleGot(mark, "$SET,123488205");

        ((setupActivity) setupActivity.setButton22.getContext()).refresh(null);
        Host.waitFor(() -> !setupActivity.isLoading, 10000);
        // The refresh is done once isLoading drops and button 22 shows the read value with its
        // range.
        Host.waitFor(() -> setupActivity.setButton22.getText().toString().contains("\n30(1-199)"), 10000);
        assertTrue(setupActivity.setButton89.getText().toString().contains("\n2"));
        // The refresh stores its values as six SETTING rows under the site's name.
        assertEquals("6", Host.query("SELECT COUNT(*) FROM SETTING WHERE NAME=?", "Home site"));

        // resetvalue clears code's static settings, so the values checked next can only come from
        // the rows stored for the site when it is opened again.
        code.resetvalue();
        open(false);
        assertEquals(30, code.setup22);
        assertEquals(2, code.setup89);
        assertEquals("BURGLAR", code.setup56[1]);
        assertEquals("OFF", code.setup26);
    }

    @Test
    public void consoleFramesUpdateScreensListSoundsAndSettings() throws Exception {
        // A SOUND row is added before the app starts, so the DSP frame below plays the sound
        // configured for it.
        Host.exec("INSERT INTO SOUND VALUES('BLACK','1')");
        System.setProperty("module.port", "9"); // only the frames below reach the app
        open(true);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set low, so the rise to 15 after the DSP frame shows that the app changed
        // it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int listed = minitorActivity.alarmlist.size();

        d2r("$DSP,05150C01081E");
        // Each DSP frame adds one record to the event list.
        assertEquals(listed + 1, minitorActivity.alarmlist.size());
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        d2r("$STB,1B001EF6");
        assertEquals("INT:30℃", alarmActivity.textSetup3.getText().toString());
        // another installed app's broadcast of the same action is not taken
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        d2r(RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0), "$STB,1B00C8F6");
        assertEquals("INT:30℃", alarmActivity.textSetup3.getText().toString());
        // The outside temperature and the switch states come from the app's own STB frame sent
        // above.
        assertEquals("EXT:-10℃", alarmActivity.textSetup4.getText().toString());
        assertTrue(swichActivity.switch1.isChecked() && swichActivity.switch2.isChecked() && swichActivity.switch4.isChecked());
        assertFalse(swichActivity.switch3.isChecked());
        assertTrue(swichActivity.switch5.isChecked());
        d2r("$OPEN,800100000000000000");
        assertEquals("D/W OPEN: 20 35 ", alarmActivity.textSetup5.getText().toString());
        d2r("$GSM,GOOD");
        assertEquals("GSM GOOD", alarmActivity.textSetup6.getText().toString());
        d2r("$READY,00CONSOLE-2.00");
        // The version from the READY frame is stored in the ADDRESS row of the site with this IP.
        assertEquals("CONSOLE-2.00", Host.query("SELECT VERSION FROM ADDRESS WHERE IP=?", "127.0.0.1"));
        d2r("$SENDSTART");
        // SENDSTART opens the setup tab's progress dialog, and SENDEND closes it again.
        assertTrue(((setupActivity) setupActivity.setButton22.getContext()).loadingProgress.isShowing());
        d2r("$DATA,023,45");
        assertTrue(setupActivity.setButton23.getText().toString().contains("45"));
        // A single DATA frame updates button 23 and stores one SETTING row for the site.
        assertEquals("1", Host.query("SELECT COUNT(*) FROM SETTING WHERE NAME=?", "Home site"));
        d2r("$SENDEND");
        assertFalse(((setupActivity) setupActivity.setButton22.getContext()).loadingProgress.isShowing());
        // SETOK only has to be handled without an exception.
        d2r("$SETOK");
    }

    @Test
    public void parsingRulesOfTheConsoleFrames() throws Exception {
        System.setProperty("module.port", "9"); // only the frames below reach the app
        // FIRST before the alarm screen has its views: kept, nothing shown
        alarmActivity.textSetup1 = alarmActivity.textSetup2 = null;
        // The frame goes straight to the parser with its checksum field already attached.
        code.getClientData("$FIRST,01,11,02,12*00/", RuntimeEnvironment.getApplication());
        Host.idle();
        open(true);
        // These names are set before the frames below, which map alarm types onto them.
        code.setup89 = 2;
        code.setup56[1] = "BURGLAR";
        code.setup56[2] = "FIRE";
        // DSP: hex fields, the optional number after a comma, first pair for odd codes, second for even
        d2r("$DSP,011A0C1F170A,1F");
        // The newest event is the last entry of alarmlist.
        java.util.HashMap<String, String> e = minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1);
        assertEquals("BURGLAR1", e.get("type"));
        assertEquals("26", e.get("sensor"));
        assertEquals("12/31 23:10", e.get("time"));
        assertEquals("31", e.get("dspNumber"));
        d2r("$DSP,04050C01000000");
        // After the second DSP frame, alarm2 and sensor2 hold the new event while alarm1 keeps the
        // one before it.
        assertEquals("FIRE2", code.alarm2);
        assertEquals("05", code.sensor2);
        assertEquals("BURGLAR1", code.alarm1);
        // FIRST: types 1-2 and 3-4 map to names 1 and 2, odd types end in 1, even in 2
        d2r("$FIRST,03,21,02,07");
        assertEquals("FIRE1-21\nBURGLAR2-07", alarmActivity.textSetup1.getText().toString());
        // STB: "00" turns every output off, a negative temperature beyond -99 is blanked
        d2r("$STB,00009C14");
        assertFalse(swichActivity.switch6.isChecked() || swichActivity.switch1.isChecked());
        // Blanking the temperature leaves a single space, not an empty string.
        assertEquals(" ", alarmActivity.textSetup3.getText().toString());
        // OPEN: an empty bit field clears the line
        d2r("$OPEN,000000000000000000");
        assertEquals(" ", alarmActivity.textSetup5.getText().toString());
        // DATA 20: ten passwords in a comma list, empty slots kept empty
        d2r("$DATA,020,1234,5678,,,,,,,,9999");
        assertEquals("5678", code.setup20[1]);
        // An empty comma field stays an empty string, and the later values keep their own slots.
        assertEquals("", code.setup20[2]);
        assertEquals("9999", code.setup20[9]);
        // DATA 21: each two-digit number side by side in the text marks its sensor
        d2r("$DATA,021,1520");
        assertTrue(code.setup21[5] && code.setup21[10]);
        // Only the numbers in the text are marked; other slots stay false.
        assertFalse(code.setup21[0] || code.setup21[42]);
        // DATA 71: nine comma fields, a field's text may stand again in a later one
        d2r("$DATA,071,1,21,3,4,5,6,7,8,9");
        assertEquals("21", code.setup71[1]);
        assertEquals("9", code.setup71[8]);
        // DATA 56 and 69: hex names by sub number
        d2r("$DATA,056,03," + code.convert("PANIC"));
        assertEquals("PANIC", code.setup56[2]);
        d2r("$DATA,069,99," + code.convert("Garage"));
        assertEquals("Garage", code.setup69[75]);
        // READY: the version runs from index 9 to the checksum
        d2r("$READY,10CONSOLE-3.00");
        assertEquals("CONSOLE-3.00", code.version);
    }

    @Test
    public void offTheLanCommandsGoThroughMqttAndALostBrokerReconnects() throws Exception {
        System.setProperty("module.port", "9"); // the module is off the LAN
        // A confirmed account is made here, so that logIn can succeed against the cloud.
        String mail = Host.account("secret1");
        // the module is the account's: log in, claim it at the cloud, log in again to list it
        MainActivity main = logIn(mail);
        // The claim is made directly at the cloud with the phone's uuid and token, and a second
        // click on log-in then loads the account's modules into devices.
        Host.cloud("PUT", "/v1/mbclaimdevice", "uuid=x&devsn=" + SERIAL + "&serial=" + SERIAL + "&name=Alarm&devtype=FRONTIALARM",
                BaseActivity.phoneInfo.getUuid(), BaseActivity.phoneInfo.getToken());
        main.findViewById(R.id.buttonLogin).performClick();
        Host.waitFor(() -> BaseActivity.devices.containsKey(SERIAL), 10000);

        open(false);
        // The disconnect icon is set first, so a later change to the connect icon shows that the
        // command reached the module over the broker.
        alarmActivity.buttonBack.setImageResource(R.drawable.disconnect);
        alarmActivity.buttonHome.performClick();
        Host.consoleGot(mark, "$SET,111102");
        Host.waitFor(() -> shadowOf(alarmActivity.buttonBack.getDrawable()).getCreatedFromResId() == R.drawable.connect, 10000);
        // The IP stays null, which shows that the module was never found on the LAN.
        assertEquals(null, BaseActivity.devices.get(SERIAL).getIP());

        long connects = logged(CONNECTED);
        // A second client connects with the phone's uuid as its MQTT client id, which makes the
        // broker drop the app's connection with that id; the app must then reconnect and log it
        // again.
        MqttClient thief = new MqttClient(System.getProperty("mqtt.server"), BaseActivity.phoneInfo.getUuid(), new MemoryPersistence());
        thief.connect(new MqttConnectOptions());
        Host.waitFor(() -> logged(CONNECTED) > connects, 15000);
        thief.close(true);
        // A fresh mark makes the disarm frame count only if it is sent after the reconnection.
        int again = Host.consoleLog().length();
        alarmActivity.buttonDisarm.performClick();
        Host.consoleGot(again, "$SET,111103");
    }

    @Test
    public void aCommandToAnUnclaimedModuleOffTheLanGoesOutOnceItIsClaimed() throws Exception {
        System.setProperty("module.port", "9"); // the module is off the LAN
        logIn(Host.account("secret1"));
        // found on the LAN before the log-in, so not claimed, and gone from it since
        DeviceInfo module = new DeviceInfo();
        module.setSerial(SERIAL);
        module.setDevsn("FRONTI");
        module.setDevtype("ALARM");
        module.setName("Alarm");
        BaseActivity.devices.put(SERIAL, module);

        open(false);
        Host.consoleGot(mark, "$START,1234"); // the first frame asked for the claim
        // Sending the first frame has claimed the module and given it the uuid the cloud assigned.
        assertEquals("dev-" + SERIAL, module.getUuid());
    }

    @Test
    public void aFoundModuleWithoutUuidIsClaimedAndItsBroadcastTopicAskedFor() throws Exception {
        String mail = Host.account("secret1");
        logIn(mail);
        long subscribed = logged(SUBSCRIBED);

        open(false);
        // The module's uuid maps back to SERIAL once the claim is done, and the later subscription
        // log shows that its topic was subscribed.
        Host.waitFor(() -> SERIAL.equals(BaseActivity.mUUIDSERIAL.get("dev-" + SERIAL)), 10000);
        assertTrue(Host.cloud("GET", "/v1/mydevices", null, BaseActivity.phoneInfo.getUuid(), BaseActivity.phoneInfo.getToken()).contains(SERIAL));
        Host.waitFor(() -> logged(SUBSCRIBED) > subscribed, 10000);
    }
}
