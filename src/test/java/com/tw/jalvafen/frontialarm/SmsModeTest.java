package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** SMS mode: a site opened with its SMS button, its tabs and the console's texts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.StartingTabHost.class)
public class SmsModeTest {
    @Before
    public void setUp() {
        Host.freshStart();
        Host.site("Home site", "1234", "1111", "5550100", "", "", "");
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static baseActivity open() {
        SiteList list = Robolectric.buildActivity(SiteList.class).setup().get();
        Host.tapRow(list, 0, R.id.buttonSMS);
        return Host.next(baseActivity.class);
    }

    private static void phone(String number) {
        Host.exec("INSERT INTO PHONE VALUES(?)", number);
    }

    @Test
    public void openingBySmsSendsTheStatusRequest() {
        phone("0911222333");
        open();
        assertEquals("1234910911222333", Host.lastSms());
        assertEquals("5550100", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void withoutAKnownPhoneTheDialogAsksAndSavesIt() {
        open();
        ((EditText) Host.dialog().findViewById(R.id.editTextSample)).setText("0922333444");
        int toasts = ShadowToast.shownToastCount();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0922333444", Host.query("SELECT PHONE FROM PHONE"));
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // 99 then 91
        assertEquals("1234910922333444", Host.lastSms());
    }

    @Test
    public void alarmButtonsSendTheUserPasswordAndCode() {
        phone("0911222333");
        open();
        ImageButton[] buttons = {alarmActivity.buttonAway, alarmActivity.buttonHome, alarmActivity.buttonDisarm,
                alarmActivity.buttonAlarmOff, alarmActivity.buttonSwich, alarmActivity.buttonFire,
                alarmActivity.buttonPanic, alarmActivity.buttonSLPanic};
        String[] codes = {"01", "02", "03", "05", "04", "09", "07", "06"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertEquals("1111" + codes[i], Host.lastSms());
        }
    }

    @Test
    public void switchesSendTheirCodesAndNamesAreKeptPerModule() {
        phone("0911222333");
        open();
        swichActivity.switch3.performClick();
        assertEquals("1111131", Host.lastSms());
        swichActivity.switch3.performClick();
        assertEquals("1111130", Host.lastSms());
        swichActivity.switch6.performClick();
        assertEquals("1111161", Host.lastSms());
        assertTrue(swichActivity.switch1.isChecked());
        swichActivity.switch6.performClick();
        assertEquals("1111160", Host.lastSms());

        swichActivity tab = (swichActivity) swichActivity.textTitle.getContext();
        tab.findViewById(R.id.add_switch).performClick();
        ((EditText) Host.dialog().findViewById(R.id.rename)).setText("Garage");
        Host.dialog().findViewById(R.id.button_ok).performClick();
        open();
        swichActivity again = (swichActivity) swichActivity.textTitle.getContext();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_1).getVisibility());
        assertEquals("Garage", ((TextView) again.findViewById(R.id.switch_text)).getText().toString());

        // the back key closes the tab
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void eventListRefreshAsksForBothLists() {
        phone("0911222333");
        open();
        int toasts = ShadowToast.shownToastCount();
        minitorActivity tab = (minitorActivity) minitorActivity.listView.getContext();
        tab.refresh(null);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("111193", Host.lastSms());
    }

    @Test
    public void eachSettingSendsItsSmsText() {
        phone("0911222333");
        open();
        Object[][] settings = {
                {setupActivity.setButton21, "123421"}, {setupActivity.setButton22, "123422"},
                {setupActivity.setButton23, "123423"}, {setupActivity.setButton26, "1234261"},
                {setupActivity.setButton35, "123435"}, {setupActivity.setButton36, "123436"},
                {setupActivity.setButton37, "1234371"}, {setupActivity.setButton38, "1234380"},
                {setupActivity.setButton41, "123441"}, {setupActivity.setButton43, "123443"},
                {setupActivity.setButton45, "123445"}, {setupActivity.setButton46, "123446"},
                {setupActivity.setButton47, "123447"}, {setupActivity.setButton48, "123448"},
                {setupActivity.setButton49, "123449"}, {setupActivity.setButton50, "1234501"},
                {setupActivity.setButton51, "1234511"}, {setupActivity.setButton52, "1234521"},
                {setupActivity.setButton53, "1234531"}, {setupActivity.setButton54, "1234541"},
                {setupActivity.setButton55, "1234551"}, {setupActivity.setButton61, "123461"},
                {setupActivity.setButton62, "1111621"}, {setupActivity.setButton68, "1234682"},
                {setupActivity.setButton74, "123474"}, {setupActivity.setButton75, "123475"},
                {setupActivity.setButton76, "123476"}, {setupActivity.setButton77, "123477"},
                {setupActivity.setButton78, "123478"}, {setupActivity.setButton79, "123479"},
                {setupActivity.setButton80, "123480"}, {setupActivity.setButton81, "123481"},
                {setupActivity.setButton82, "123482"}, {setupActivity.setButton89, "123489"},
        };
        for (Object[] s : settings) {
            ((Button) s[0]).performClick();
            Host.press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(s[1] + " <- " + Host.lastSms(), Host.lastSms().startsWith((String) s[1]));
        }
        setupActivity.setButton00.performClick();
        ((EditText) Host.dialog().findViewById(R.id.editTextSample)).setText("My house");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("123400My house", Host.lastSms());
        setupActivity.setButton44.performClick();
        ((EditText) Host.dialog().findViewById(R.id.editTextSample)).setText("4321");
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234444321", Host.lastSms());
    }

    @Test
    public void consoleMessagesUpdateScreensListVersionAndSound() {
        phone("0911222333");
        open();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        Host.smsIn("BURGLAR1-21 FIRE2-05 OPEN22 ON12345 #");
        assertEquals("BURGLAR1-21\nFIRE2-05", alarmActivity.textSetup1.getText().toString());
        assertEquals("D/W OPEN22", alarmActivity.textSetup5.getText().toString());
        assertTrue(swichActivity.switch5.isChecked() && swichActivity.switch6.isChecked());
        assertEquals(2, minitorActivity.alarmlist.size());
        // a text from another number is not the console's
        Host.smsIn("5550199", "FIRE1-07 ON #");
        assertEquals(2, minitorActivity.alarmlist.size());
        assertTrue(swichActivity.switch5.isChecked());
        // fewer than eight characters after ON still name the outputs that are on
        Host.smsIn("BURGLAR1-21 ON12");
        assertTrue(swichActivity.switch1.isChecked() && swichActivity.switch2.isChecked());
        assertFalse(swichActivity.switch3.isChecked() || swichActivity.switch6.isChecked());
        assertEquals(3, minitorActivity.alarmlist.size());

        Host.smsIn("INT 25c EXT 10c");
        assertEquals("INT 25℃ ", alarmActivity.textSetup3.getText().toString());
        assertEquals("EXT 10℃", alarmActivity.textSetup4.getText().toString());

        Host.smsIn("1.12/01 08:30 HOME-21 2.12/02 09:00 AWAY-05");
        assertEquals("AWAY", minitorActivity.alarmlist.get(4).get("type"));
        assertEquals("12/02 09:00", minitorActivity.alarmlist.get(4).get("time"));

        Host.smsIn("FS-C GSM OK");
        assertEquals("GSM ON LINE", minitorActivity.alarmlist.get(5).get("type"));

        Host.smsIn("ALARM # PANIC-07 # Hall");
        assertEquals("PANIC", minitorActivity.alarmlist.get(6).get("type"));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Host.smsIn("FS-C Ver. 2.05");
        assertEquals("2.05", Host.query("SELECT VERSION FROM ADDRESS WHERE PHONE=?", "5550100"));
        assertFalse(baseActivity.database.isOpen());
    }
}
