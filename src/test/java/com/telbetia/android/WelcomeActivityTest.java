/*
 * Launches the app's launcher intent against a local HpServer on a fresh port and checks each way
 * start-up can go: the first-run guide, a stored login that is accepted, one that is refused, and
 * a server that cannot be reached. Tests set shared preferences before launch, since the start
 * sequence reads the first-run flag, the stored login and the server settings from them. Every
 * path is expected to end on MainTab with MainActivityNew as the current tab. setUp points the app
 * at the server before any launch, and tearDown stops it.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.telbetia.android.push.PushService;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.Encryption;
import com.telbetia.phone.net.Hollyphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

/** The start sequence, from the manifest's launcher through WelcomeActivity to MainTab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; tests read it back through server.port().
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppDriver.pointAtStandIn(app, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launch() throws Exception {
        // Starts from the package's launcher intent, so the test follows the manifest's launcher
        // entry instead of naming the first activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return AppDriver.launch(launch);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void storeLogin(String number, String password) throws Exception {
        // Marks the first run as done, so launch skips the guide, then stores the number and the
        // encrypted password where the start sequence reads them.
        prefs("usehistory").edit().putBoolean("isFirstTime", false).commit();
        prefs(Login.LOGIN_INFO).edit().putString("UserNo", number)
                .putString("Key", Encryption.encrypt(password)).commit();
    }

    private static void assertHomeTab(Activity screen) {
        assertTrue(screen instanceof MainTab);
        // MainTab hosts its tabs as local activities, and the one in front must be the home
        // screen.
        Activity home = ((TabActivity) screen).getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(home), home instanceof MainActivityNew);
    }

    @Test
    public void firstRunShowsGuideAndTapOpensMainTab() throws Exception {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewFlipper flipper = welcome.findViewById(R.id.viewFlipper);
        // Child 1 is the guide shown on first run; after a stored login the flipper is expected on
        // child 2 instead.
        assertEquals(1, flipper.getDisplayedChild());
        // the user reads the guide while the config call switches the app to the stand-in's bases
        for (int i = 0; i < 50 && !Hollyphone.getMAINSERVERIP().equals("127.0.0.1:" + server.port()); i++) {
            AppDriver.idle(100);
        }

        welcome.findViewById(R.id.welcome_iv_2).performClick();
        // isFirstTime must already be false right after the tap, before MainTab has opened.
        assertFalse(prefs("usehistory").getBoolean("isFirstTime", true));
        assertHomeTab(AppDriver.settle(welcome, 15000));
    }

    @Test
    public void storedLoginIsCheckedProfileLoadedAndMainTabOpened() throws Exception {
        storeLogin("13971000001", "123456");
        // Cleared first, so the URL checks below see only the requests of this launch.
        AppDriver.URLS.clear();
        Activity welcome = launch();
        Activity screen = AppDriver.settle(welcome, 20000);
        // the stored password went in the form, not in the URL
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().anyMatch(u -> u.contains("securityLogin2")));
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().noneMatch(u -> u.contains("123456")));

        // Both the settings entry and Hollyphone must now hold this server's host and port, which
        // shows the config call ran.
        assertEquals("127.0.0.1:" + server.port(), prefs("settings").getString("server_8881", ""));
        assertEquals("127.0.0.1:" + server.port(), Hollyphone.getMAINSERVERIP());
        assertEquals(2, ((ViewFlipper) welcome.findViewById(R.id.viewFlipper)).getDisplayedChild());
        // the splash ad is the server's startLink image, not the loading placeholder
        Bitmap ad = ((BitmapDrawable) ((ImageView) welcome.findViewById(R.id.welcome_iv_3)).getDrawable()).getBitmap();
        assertEquals(0xFF1565C0, ad.getPixel(ad.getWidth() / 2, ad.getHeight() / 2));
        assertEquals("张三", prefs(Login.LOGIN_INFO).getString("CustomName", ""));
        UserVipInfo info = (UserVipInfo) ((MyApplication) app).mCache.get("UserInfo");
        assertEquals("027", info.getVestAreaId());
        // Any positive Lastcheck passes; the check shows only that the time of the login check was
        // written.
        assertTrue(prefs(Login.LOGIN_INFO).getLong("Lastcheck", 0) > 0);
        assertHomeTab(screen);
        assertTrue(welcome.isFinishing());
        // The login path also starts PushService, read here as the next started service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());

        // the home screen opens the user's own database, named by the number encrypted with itself
        File db = app.getDatabasePath(Encryption.encrypt("13971000001", "13971000001"));
        // Polls up to 5 s for the user's database file, whose city table must then hold 17 rows.
        for (int i = 0; i < 50 && !db.exists(); i++) {
            AppDriver.idle(100);
        }
        SQLiteDatabase userDb = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = userDb.rawQuery("select count(*) from city", null);
        c.moveToFirst();
        assertEquals(17, c.getInt(0));
        c.close();
        userDb.close();
    }

    @Test
    public void refusedPasswordIsToastedAndLoginCleared() throws Exception {
        // A wrong stored password: the stored number must be wiped and no UserInfo cached, yet the
        // app still reaches MainTab.
        storeLogin("13971000001", "654321");
        Activity screen = AppDriver.settle(launch(), 20000);

        assertTrue(ShadowToast.showedToast("号码或密码错误"));
        assertEquals("", prefs(Login.LOGIN_INFO).getString("UserNo", ""));
        assertFalse(((MyApplication) app).mCache.containsKey("UserInfo"));
        assertHomeTab(screen);
    }

    @Test
    public void unreachableServerToastsAndStillOpensMainTab() throws Exception {
        int dead;
        // Binds and releases a free port, so nothing listens there when the app tries to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        prefs("usehistory").edit().putBoolean("isFirstTime", false).commit();
        // The config URL and the main server address both point at the dead port, so neither the
        // config call nor the login can connect.
        prefs("settings").edit()
                .putString("configUrl", "http://127.0.0.1:" + dead + "/HPService/jersey/security/getServerAddress")
                .putString("server_8881", "127.0.0.1:" + dead).commit();
        Activity screen = AppDriver.settle(launch(), 20000);

        assertTrue(ShadowToast.showedToast("网络不给力,请稍等..."));
        assertHomeTab(screen);
    }
}
