package com.tw.jalvafen.frontialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ralroro.fronti.aclibrary.MessageService;

/** The app starts from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void startCopiesTheDatabaseShowsLoginAndStartsMessageService() {
        Application application = Host.freshStart();
        assertTrue(new File(app.root + app.dbName).isFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder screen = new StringBuilder();
        texts(main.getWindow().getDecorView(), screen);
        System.out.println("First screen:\n" + screen);
        assertTrue(main.findViewById(R.id.editEmail).isShown());
        assertTrue(main.findViewById(R.id.editPW).isShown());
        assertTrue(screen.toString().contains("Login"));
        assertEquals(MessageService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!s.isEmpty()) out.append("  ").append(v.getClass().getSimpleName()).append(": ").append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
