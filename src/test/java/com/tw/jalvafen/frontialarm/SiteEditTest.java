package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A module site added, edited and deleted from the site screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.StartingTabHost.class)
public class SiteEditTest {
    @Before
    public void setUp() {
        Host.freshStart();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static void type(sitedataActivity site, int id, String text) {
        ((EditText) site.findViewById(id)).setText(text);
    }

    private static void save(sitedataActivity site) {
        site.findViewById(R.id.buttonSave).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addEditAndDeleteAModuleSite() {
        sitedataActivity site = Host.newSite();
        type(site, R.id.editName, "Holiday home");
        type(site, R.id.editPwm, "1234");
        type(site, R.id.editPwu, "1111");
        type(site, R.id.editPhone, "5550100");
        type(site, R.id.editModule, "A0B1C2D3E4F5");
        save(site);
        assertTrue(site.isFinishing());
        assertEquals("A0B1C2D3E4F5", Host.query("SELECT MODULE FROM ADDRESS WHERE NAME=?", "Holiday home"));
        assertEquals("1111", Host.query("SELECT USERPASSWORD FROM ADDRESS WHERE NAME=?", "Holiday home"));

        SiteList list = Robolectric.buildActivity(SiteList.class).setup().get();
        Host.tapRow(list, 0, R.id.imageButton1);
        site = Host.next(sitedataActivity.class);
        type(site, R.id.editPwu, "2222");
        save(site);
        assertEquals("2222", Host.query("SELECT USERPASSWORD FROM ADDRESS WHERE NAME=?", "Holiday home"));

        Host.tapRow(list, 0, R.id.imageButton1);
        site = Host.next(sitedataActivity.class);
        site.findViewById(R.id.buttonDelete).performClick();
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Host.query("SELECT NAME FROM ADDRESS"));
    }

    @Test
    public void eachBadInputShowsItsDialog() {
        String[][] cases = {
                // name, master password, phone, ip, port -> dialog title
                {"Holiday home", "", "", "", "", "Data lost"},
                {"Cabin", "1234", "5550100", "", "", "This name has more than 8 words."},
                {"Holiday home", "1234", "", "127.0.0.1", "80", "port error(please select 1024-65535)"},
                {"Fronti test", "1234", "5550100", "", "", "This name is not use."},
        };
        for (String[] c : cases) {
            sitedataActivity site = Host.newSite();
            type(site, R.id.editName, c[0]);
            type(site, R.id.editPwm, c[1]);
            type(site, R.id.editPhone, c[2]);
            type(site, R.id.editIP, c[3]);
            type(site, R.id.editPort, c[4]);
            save(site);
            assertEquals(c[5], shadowOf(Host.dialog()).getTitle().toString());
        }
        assertNull(Host.query("SELECT NAME FROM ADDRESS"));
    }
}
