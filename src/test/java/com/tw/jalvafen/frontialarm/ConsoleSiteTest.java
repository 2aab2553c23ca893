package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new IP site asks the console at its IP and port for version and id first. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleSiteTest {
    @Before
    public void setUp() {
        Host.freshStart();
        Host.exec("INSERT INTO PHONE VALUES(?)", "0911222333");
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static sitedataActivity saveIpSite(String masterPassword) {
        // Default port, which the first test expects back in the saved row.
        return saveIpSite(masterPassword, 18082);
    }

    private static sitedataActivity saveIpSite(String masterPassword, int port) {
        sitedataActivity site = Host.newSite();
        ((EditText) site.findViewById(R.id.editName)).setText("Office console");
        ((EditText) site.findViewById(R.id.editPwm)).setText(masterPassword);
        ((EditText) site.findViewById(R.id.editIP)).setText("127.0.0.1");
        ((EditText) site.findViewById(R.id.editPort)).setText(String.valueOf(port));
        site.findViewById(R.id.buttonSave).performClick();
        // Confirms the save dialog before Host.startServices runs.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.startServices();
        return site;
    }

    @Test
    public void theConsoleAnswersAndTheSiteIsSavedWithItsVersionAndId() throws Exception {
        sitedataActivity site = saveIpSite("1234");
        Host.waitFor(() -> "Contract data ok".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(site.isFinishing());
        // The saved row holds the version and id the console returned, plus the port that was
        // typed in.
        assertEquals("CONSOLE-1.00", Host.query("SELECT VERSION FROM ADDRESS WHERE NAME=?", "Office console"));
        assertEquals("0012AB34", Host.query("SELECT CONSOLEID FROM ADDRESS WHERE NAME=?", "Office console"));
        assertEquals("18082", Host.query("SELECT PORT FROM ADDRESS WHERE NAME=?", "Office console"));
    }

    /**
     * The 60-second limit fails the test if a reader thread hangs instead of ending.
     */
    @Test(timeout = 60000)
    public void aConsoleThatHangsUpOrIsNotThereSavesNothing() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 covers the single connection, which the
        // thread accepts and hangs up at once.
        ServerSocket console = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                console.accept().close();
            } catch (IOException e) {
            }
        }).start();
        saveIpSite("1234", console.getLocalPort());
        // The last started service is this site's consoleService, and its thread2 must end within
        // five seconds after the hang-up.
        Thread reader = ((consoleService) Host.services.get(Host.services.size() - 1).get()).thread2;
        reader.join(5000);
        assertFalse(reader.isAlive());

        // With the listener closed the port refuses connections, so the save fails with the
        // failure toast and no row.
        console.close();
        saveIpSite("1234", console.getLocalPort());
        assertEquals("Socket connection failed,please check your data or wait a moment", ShadowToast.getTextOfLatestToast());
        assertNull(Host.query("SELECT NAME FROM ADDRESS"));
    }

    @Test
    public void aRefusedIdSavesNothing() throws Exception {
        // Master password 9999 makes the exchange fail, so nothing is saved.
        saveIpSite("9999");
        Host.waitFor(() -> "Socket connection failed,please check your data or wait a moment".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertNull(Host.query("SELECT NAME FROM ADDRESS"));
    }
}
