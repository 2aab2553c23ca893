/*
 * Drives the app's cloud flows end to end under Robolectric. Each test creates fresh accounts
 * through Host, works real activities by filling fields and clicking, and then checks toasts,
 * started activities, BaseActivity's static device map, log lines, the local database and the
 * cloud's own answers. Cloud answers arrive on other threads, so the checks poll with Host.waitFor
 * under a ten-second limit instead of asserting at once. Host.freshStart and Host.reset bracket
 * each test, and the Config adds Host.StartingTabHost as a shadow.
 */
package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The cloud account (log-in, register, reset, options, the site screen's account and modules, claiming), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.StartingTabHost.class)
public class CloudTest {
    /**
     * Serial of the module that claim attaches to the account, used as its devsn as well.
     */
    static final String SERIAL = "A0B1C2D3E4F5";

    @Before
    public void setUp() {
        Host.freshStart();
    }

    @After
    public void tearDown() {
        // Restores the module.port default that MessageService falls back to, because one test
        // points discovery elsewhere and system properties outlive a test.
        System.setProperty("module.port", "48899");
        Host.reset();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void toast(int id) throws Exception {
        // Polls for up to ten seconds until the newest toast matches the string resource, since
        // the answer comes after a cloud call on another thread.
        Host.waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * auto sets checkBox1; the first test relies on it for an automatic log-in by the next
     * MainActivity.
     */
    private static MainActivity login(String mail, String password, boolean auto) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
        ((EditText) main.findViewById(R.id.editEmail)).setText(mail);
        ((EditText) main.findViewById(R.id.editPW)).setText(password);
        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(auto);
        main.findViewById(R.id.buttonLogin).performClick();
        return main;
    }

    /** Claims the module for the account, as the app's binding does. */
    private static void claim(String mail, String password) throws Exception {
        // Logs the phone in as an android device; the result carries the uuid and token that
        // authorise the claim below.
        JSONObject r = new JSONObject(Host.cloud("POST", "/v1/emaildevices", "umail=" + mail + "&ukey=" + password + "&devtype=android", null, null)).getJSONObject("result");
        // devtype FRONTIALARM matches the module type, and the name Alarm is what the site screen
        // lists later.
        Host.cloud("PUT", "/v1/mbclaimdevice", "uuid=" + r.getString("uuid") + "&devsn=" + SERIAL + "&serial=" + SERIAL
                + "&name=Alarm&devtype=FRONTIALARM", r.getString("uuid"), r.getString("token"));
    }

    @Test
    public void loginFillsDevicesConnectsMqttOpensSitesAndAutoLogsInNextTime() throws Exception {
        String mail = Host.account("secret1");
        claim(mail, "secret1");
        login(mail, "secret1", true);
        toast(R.string.login_success);
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started afterwards.
        assertEquals(SiteList.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Host.waitFor(() -> BaseActivity.devices.containsKey(SERIAL), 10000);
        // The claimed module's uuid, as the account's device list gives it, is kept in devices
        // under its serial.
        assertEquals("dev-" + SERIAL, BaseActivity.devices.get(SERIAL).getUuid());
        Host.waitFor(() -> ShadowLog.getLogsForTag(BaseActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("MQTT 服务器连接成功")), 10000);

        // With devices cleared and no click, a new MainActivity must reach SiteList again on its
        // own, from the log-in saved with auto checked.
        BaseActivity.devices.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> SiteList.class.getName().equals(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName()), 10000);
    }

    @Test
    public void loginFailuresShowTheirToasts() throws Exception {
        String mail = Host.account("secret1");
        login(mail, "wrong", false);
        toast(R.string.wrong_username_or_password);
        // nanoTime makes an address that no account has used.
        login("nobody" + System.nanoTime() + "@example.com", "secret1", false);
        toast(R.string.the_user_does_not_exist);
        String unconfirmed = "new" + System.nanoTime() + "@example.com";
        // The account is registered at the cloud but never confirmed, so log-in must ask for
        // confirmation.
        Host.cloud("POST", "/v1/mailregister", "umail=" + unconfirmed + "&uname=x&ukey=secret1", null, null);
        login(unconfirmed, "secret1", false);
        toast(R.string.confirm_your_email);
        // None of the three failed log-ins may start an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerAnswersSuccessOrAlreadyRegistered() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editEmail)).setText("reg" + System.nanoTime() + "@example.com");
        ((EditText) main.findViewById(R.id.editPW)).setText("secret1");
        main.findViewById(R.id.buttonRegister).performClick();
        toast(R.string.register_success_and_check_your_email);
        // A second click with the same address runs into the account the first click made.
        main.findViewById(R.id.buttonRegister).performClick();
        toast(R.string.register_fail_tip2);
        ((EditText) main.findViewById(R.id.editEmail)).setText("not-an-address");
        // An address without '@' gets its own toast.
        main.findViewById(R.id.buttonRegister).performClick();
        toast(R.string.register_fail_tip3);
    }

    @Test
    public void forgottenPasswordIsResetOrTheUserIsUnknown() throws Exception {
        String mail = Host.account("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textFW).performClick();
        ForgetPasswordActivity forget = Host.next(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.editEmail)).setText(mail);
        forget.findViewById(R.id.buttonReset).performClick();
        toast(R.string.reset_success);
        // After the reset the old password no longer logs in, and the cloud answers code 401.
        assertEquals("{\"code\":\"401\"}", Host.cloud("POST", "/v1/emaildevices", "umail=" + mail + "&ukey=secret1&devtype=android", null, null));
        ((EditText) forget.findViewById(R.id.editEmail)).setText("nobody" + System.nanoTime() + "@example.com");
        forget.findViewById(R.id.buttonReset).performClick();
        toast(R.string.the_user_does_not_exist);
    }

    private static void row(optionActivuty options, int position) {
        ListView list = options.findViewById(R.id.listView1);
        // Builds the row's view from the adapter and clicks it, passing the position as the item
        // id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void optionsChangePasswordSavePhoneAndChooseSounds() throws Exception {
        String mail = Host.account("secret1");
        // The options screen reads the signed-in address from the EMAIL preference, and the
        // password dialog shows it filled in.
        com.tw.jalvafen.frontialarm.util.Tools.SetValueShare(RuntimeEnvironment.getApplication(), "EMAIL", mail);
        optionActivuty options = Robolectric.buildActivity(optionActivuty.class).setup().get();

        row(options, 2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(options).getNextStartedActivity().getAction());
        row(options, 3);
        // Row 3 starts a view of a fixed web address.
        assertEquals("http://www.vendor.example", shadowOf(options).getNextStartedActivity().getDataString());

        row(options, 5);
        assertEquals(mail, ((EditText) Host.dialog().findViewById(R.id.editEmail)).getText().toString());
        ((EditText) Host.dialog().findViewById(R.id.editOldpw)).setText("secret1");
        ((EditText) Host.dialog().findViewById(R.id.editNewpw)).setText("secret2");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        toast(R.string.modifysuccess);
        // A successful change both saves the new password locally and changes it at the cloud,
        // where a log-in with secret2 answers 201.
        assertEquals("secret2", com.tw.jalvafen.frontialarm.util.Tools.GetValueShare(options, "PASSWORD"));
        assertTrue(Host.cloud("POST", "/v1/emaildevices", "umail=" + mail + "&ukey=secret2&devtype=android", null, null).contains("\"201\""));
        // The old password secret1 is now wrong, so a second change is refused.
        row(options, 5);
        ((EditText) Host.dialog().findViewById(R.id.editOldpw)).setText("secret1");
        ((EditText) Host.dialog().findViewById(R.id.editNewpw)).setText("secret3");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        toast(R.string.wrong_username_or_password);

        row(options, 6);
        ((EditText) Host.dialog().findViewById(R.id.editTextSample)).setText("0911222333");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // The phone number goes into the PHONE table and is read back with Host.query.
        assertEquals("0911222333", Host.query("SELECT PHONE FROM PHONE"));

        row(options, 7);
        // In both sound dialogs the stored value is one less than the chosen item: item 3 stores 2
        // and item 0 stores -1.
        shadowOf(Host.dialog()).clickOnItem(3);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", Host.query("SELECT SOUND FROM SOUND WHERE TYPE='BLACK'"));
        row(options, 8);
        shadowOf(Host.dialog()).clickOnItem(0);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("-1", Host.query("SELECT SOUND FROM SOUND WHERE TYPE='RED'"));
    }

    @Test
    public void siteScreenLogsInListsModulesChoosesAndUnclaimsOne() throws Exception {
        System.setProperty("module.port", "9"); // off the LAN, so discovery does not claim it again
        String mail = Host.account("secret1");
        // The claim comes before log-in, so the module is already listed when the site screen
        // opens the account.
        claim(mail, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.startServices();
        com.tw.jalvafen.frontialarm.util.Tools.SetValueShare(main, "EMAIL", mail);
        com.tw.jalvafen.frontialarm.util.Tools.SetValueShare(main, "PASSWORD", "secret1");
        sitedataActivity site = Host.newSite();

        ((EditText) site.findViewById(R.id.editEmail)).setText("reg" + System.nanoTime() + "@example.com");
        ((EditText) site.findViewById(R.id.editPassword)).setText("secret9");
        // The site screen can register a new account too, with the same toast as MainActivity.
        site.findViewById(R.id.buttonRegister).performClick();
        toast(R.string.register_success_and_check_your_email);

        ((EditText) site.findViewById(R.id.editEmail)).setText(mail);
        ((EditText) site.findViewById(R.id.editPassword)).setText("wrong");
        site.findViewById(R.id.buttonAccount).performClick();
        toast(R.string.wrong_username_or_password);
        ((EditText) site.findViewById(R.id.editPassword)).setText("secret1");
        // The right password loads the account's modules into devices and sets up MQTT, as
        // MainActivity's log-in does.
        site.findViewById(R.id.buttonAccount).performClick();
        Host.waitFor(() -> BaseActivity.devices.containsKey(SERIAL), 10000);
        Host.waitFor(() -> ShadowLog.getLogsForTag(BaseActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("MQTT 服务器连接成功")), 10000);

        // Counts how often the console log holds the START command by splitting on it; a larger
        // count later shows that one more has arrived.
        int before = Host.consoleLog().split("console got \\$START,0000").length;
        site.findViewById(R.id.buttonModule).performClick();
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().isShowing()
                && Host.dialog().getListView() != null && Host.dialog().getListView().getCount() == 1, 10000);
        // Each row shows the module name, " - " and the serial.
        assertEquals("Alarm - " + SERIAL, Host.dialog().getListView().getAdapter().getItem(0));
        // Choosing the module fills editModule with its serial and sends the console a START
        // command.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SERIAL, ((EditText) site.findViewById(R.id.editModule)).getText().toString());
        Host.waitFor(() -> Host.consoleLog().split("console got \\$START,0000").length > before, 10000);

        site.findViewById(R.id.buttonModule).performClick();
        Host.waitFor(() -> Host.dialog().getListView() != null && Host.dialog().getListView().getCount() == 1 && Host.dialog().isShowing(), 10000);
        // The neutral button unclaims the module: it leaves devices, and the cloud's mydevices
        // list comes back empty.
        Host.press(DialogInterface.BUTTON_NEUTRAL);
        Host.waitFor(() -> !BaseActivity.devices.containsKey(SERIAL), 10000);
        JSONObject r = new JSONObject(Host.cloud("POST", "/v1/emaildevices", "umail=" + mail + "&ukey=secret1&devtype=android", null, null)).getJSONObject("result");
        assertEquals("{\"devices\":[]}", Host.cloud("GET", "/v1/mydevices", null, r.getString("uuid"), r.getString("token")));
        assertNotNull(site);
    }
}
