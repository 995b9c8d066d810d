/*
 * Launches the app the way its launcher would, against a local HpServer, and checks that the
 * second bottom tab shows the Login screen with the line's number already filled in. Before each
 * test, setUp starts the server, points the app at it and clears the first-run flag. The start()
 * helper launches the app and confirms that the server address took effect, and tearDown stops the
 * server.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.telbetia.phone.net.Hollyphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainTab's tabs, reached from the start as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Asks for port 0; the port actually in use is read back later through port().
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppDriver.pointAtStandIn(app, server);
        // Commits synchronously, before any launch, that this is not the first run, so the launch
        // reaches the tab screen that start() casts to.
        app.getSharedPreferences("usehistory", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TabActivity start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppDriver.settle(AppDriver.launch(launch), 20000);
        // Confirms that the app's main server address names this test's server, so its requests
        // reach it.
        assertEquals("127.0.0.1:" + server.port(), Hollyphone.getMAINSERVERIP());
        return (TabActivity) screen;
    }

    @Test
    public void loggedOutAccountTabIsLoginWithTheLinesNumberFilledIn() throws Exception {
        TabActivity main = start();
        main.findViewById(R.id.radio_button1).performClick();
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(tab), tab instanceof Login);
        EditText number = tab.findViewById(R.id.userNo);
        // Polls up to 50 times, 100 ms apart (about 5 s), because the number fills in after the
        // tab is shown.
        for (int i = 0; i < 50 && number.getText().length() == 0; i++) {
            AppDriver.idle(100);
        }
        assertEquals("13971000001", number.getText().toString());
    }
}
