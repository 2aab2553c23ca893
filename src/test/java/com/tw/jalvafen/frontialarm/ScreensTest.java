package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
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

/** The site list, the exit dialogs, and every screen opening. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.StartingTabHost.class)
public class ScreensTest {
    @Before
    public void setUp() {
        Host.freshStart();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void siteListShowsRowsRefusesPastTwentyAndEditOpensTheRow() {
        Host.site("Home site", "1234", "1111", "5550100", "", "", "A0B1C2D3E4F5");
        Host.site("Shop site", "4321", "2222", "", "127.0.0.1", "18082", "");
        SiteList list = Robolectric.buildActivity(SiteList.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Shop site", ((TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.textName)).getText().toString());

        Host.tapRow(list, 0, R.id.imageButton1);
        sitedataActivity edit = Host.next(sitedataActivity.class);
        assertEquals("1234", ((TextView) edit.findViewById(R.id.editPwm)).getText().toString());
        assertEquals("A0B1C2D3E4F5", ((TextView) edit.findViewById(R.id.editModule)).getText().toString());

        list.findViewById(R.id.imageView1).performClick();
        assertFalse(Host.next(sitedataActivity.class).getIntent().getExtras().getBoolean("mode"));

        for (int i = 0; i < 19; i++) Host.site("Site " + i, "1234", "1111", "", "", "", "");
        list = Robolectric.buildActivity(SiteList.class).setup().get();
        list.findViewById(R.id.imageView1).performClick();
        assertEquals("List is full.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void exitDialogsFinishTheirScreenOnYes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageButtonClose).performClick();
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.findViewById(R.id.imageButtonClose).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        baseActivity base = openSite();
        base.list(null);
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(base.isFinishing());
        base.list(null);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(base.isFinishing());
    }

    @Test
    public void everyScreenOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.textFW).performClick();
        assertNotNull(Host.next(ForgetPasswordActivity.class).findViewById(R.id.buttonReset));
        main.findViewById(R.id.buttonSetting).performClick();
        optionActivuty options = Host.next(optionActivuty.class);
        assertEquals(9, ((ListView) options.findViewById(R.id.listView1)).getAdapter().getCount());
        assertNotNull(Robolectric.buildActivity(SiteList.class).setup().get().findViewById(R.id.listView));

        baseActivity base = openSite();
        for (String tab : new String[]{"Setup", "Security", "Swich", "Minitor"}) assertNotNull(shadowOf(base.getTabHost()).getSpecByTag(tab));
        assertNotNull(alarmActivity.textSetup1);
        assertNotNull(swichActivity.switch6);
        assertNotNull(minitorActivity.listView);
        // every setting button of the setup tab opens its dialog
        for (Button b : new Button[]{setupActivity.setButton00, setupActivity.setButton20, setupActivity.setButton21,
                setupActivity.setButton22, setupActivity.setButton23, setupActivity.setButton26, setupActivity.setButton35,
                setupActivity.setButton36, setupActivity.setButton37, setupActivity.setButton38, setupActivity.setButton40,
                setupActivity.setButton41, setupActivity.setButton42, setupActivity.setButton43, setupActivity.setButton44,
                setupActivity.setButton45, setupActivity.setButton46, setupActivity.setButton47, setupActivity.setButton48,
                setupActivity.setButton49, setupActivity.setButton50, setupActivity.setButton51, setupActivity.setButton52,
                setupActivity.setButton53, setupActivity.setButton54, setupActivity.setButton55, setupActivity.setButton56,
                setupActivity.setButton60, setupActivity.setButton61, setupActivity.setButton62, setupActivity.setButton68,
                setupActivity.setButton69, setupActivity.setButton73, setupActivity.setButton74, setupActivity.setButton75,
                setupActivity.setButton76, setupActivity.setButton77, setupActivity.setButton78, setupActivity.setButton79,
                setupActivity.setButton80, setupActivity.setButton81, setupActivity.setButton82, setupActivity.setButton87,
                setupActivity.setButton88, setupActivity.setButton89}) {
            b.performClick();
            assertTrue(b.getText() + " shows a dialog", Host.dialog().isShowing());
            Host.dialog().dismiss();
        }
    }

    /** Opens a site by SMS from the site list, with a phone number saved. */
    private static baseActivity openSite() {
        Host.site("Home site", "1234", "1111", "5550100", "", "", "");
        SiteList list = Robolectric.buildActivity(SiteList.class).setup().get();
        Host.tapRow(list, 0, R.id.buttonSMS);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(baseActivity.class.getName(), intent.getComponent().getClassName());
        return Host.next(baseActivity.class);
    }
}
