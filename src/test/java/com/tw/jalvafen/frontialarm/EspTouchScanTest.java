/*
 * Robolectric tests of the site screen's Scan button, with one test per outcome: a module that
 * joins the Wi-Fi, a module that never answers, and an empty SSID that falls back to an SMS. setUp
 * gives the emulated Wi-Fi connection a BSSID, builds MainActivity so the app queues its services,
 * and then starts those services before the new-site screen opens. Each test fills the screen's
 * fields and clicks Scan. It then checks the module field, the console log after a saved mark, the
 * latest toast or the last SMS. tearDown puts the module.port property back and resets Host,
 * because system properties and the app's static state outlive a single test.
 */
package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Scan on the site screen configures a new Wi-Fi module. */
@RunWith(RobolectricTestRunner.class)
public class EspTouchScanTest {
    /**
     * The site screen under test; the no-answer test replaces it with one opened while the network
     * was down.
     */
    sitedataActivity site;

    @Before
    public void setUp() {
        Host.freshStart();
        // The BSSID is set here so that the join line in the console log can be matched exactly in
        // the first test.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // MainActivity has to be set up before startServices, since startServices only runs the
        // services that the app has asked to start by then.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.startServices();
        site = Host.newSite();
    }

    @After
    public void tearDown() {
        // Two tests point module.port at 9, and a system property stays set for the rest of the
        // run unless it is restored here.
        System.setProperty("module.port", "48899");
        Host.reset();
    }

    private void type(int id, String text) {
        ((EditText) site.findViewById(id)).setText(text);
    }

    @Test
    public void theModuleJoinsTheWifiAndGetsStart() throws Exception {
        // Only console lines printed after this length count, so lines left by earlier tests
        // cannot satisfy the checks below.
        int mark = Host.consoleLog().length();
        type(R.id.editWifiSSID, "HomeNet");
        type(R.id.editWifiPassword, "wifi-secret");
        site.findViewById(R.id.buttonScan).performClick();
        // The loop polls until the module field shows the serial, failing after 15 s; longest
        // keeps the slowest single main-looper run, e.g. runs of 12, 40 and 7 ms leave 40.
        long end = System.currentTimeMillis() + 15000, longest = 0;
        while (!"A0B1C2D3E4F5".equals(((EditText) site.findViewById(R.id.editModule)).getText().toString())) {
            assertTrue(System.currentTimeMillis() < end);
            long start = System.currentTimeMillis();
            Host.idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(50);
        }
        // A single main-looper run of 2 s or more means Scan's waiting was done on the main
        // thread.
        assertTrue("the screen was held " + longest + " ms", longest < 2000);
        // Runs main-looper tasks scheduled up to five seconds ahead before the console is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.consoleGot(mark, "$START,0000");
        assertEquals(true, Host.consoleLog().substring(mark).contains("esptouch: joined ssid HomeNet (bssid 11:22:33:44:55:66)"));
    }

    @Test
    public void withoutAnAnswerTheConnectFailedToastShows() throws Exception {
        System.setProperty("module.port", "9");
        // the screen opened while the network was down, Scan used once it is back
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved, removed while the site screen is created and then put back,
        // so the screen opens offline while Scan runs online.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        site = Host.newSite();
        shadowOf(cm).setActiveNetworkInfo(network);
        type(R.id.editWifiSSID, "HomeNet");
        type(R.id.editWifiPassword, "wifi-secret");
        site.findViewById(R.id.buttonScan).performClick();
        String failed = site.getString(R.string.Connectedfail);
        // Waits up to 15 s, with the main looper kept running, for the latest toast to carry the
        // Connectedfail text.
        Host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("", ((EditText) site.findViewById(R.id.editModule)).getText().toString());
    }

    @Test
    public void withoutAWifiPasswordTheConsoleIsAskedBySms() {
        // The stored phone number ends the expected SMS, which begins with the 1234 typed into
        // editPwm.
        Host.exec("INSERT INTO PHONE VALUES(?)", "0911222333");
        // An empty SSID makes Scan ask the console by SMS instead of configuring the module.
        type(R.id.editWifiSSID, "");
        type(R.id.editPwm, "1234");
        type(R.id.editPhone, "5550100");
        site.findViewById(R.id.buttonScan).performClick();
        assertEquals("1234990911222333", Host.lastSms());
    }
}
