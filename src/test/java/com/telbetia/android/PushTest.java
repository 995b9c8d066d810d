package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.telbetia.android.push.PushService;
import com.telbetia.phone.common.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Push messages, the inbox, missed calls, 10010 shortcuts and the on-screen IVR menu, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String USER = "13971000001";

    private hpservice.HpServer server;
    private Context app;
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // A returning user: the app's process starts with the login already stored, so its
        // database adapter is the user's.
        app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit().putString("UserNo", USER).commit();
        ((MyApplication) app).onCreate();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** Starts the services the app asked for (WelcomeActivity starts PushService as it closes), as Android would. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(PushService.class.getName()) && service == null) {
                service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
            }
        }
        AppDriver.waitFor(() -> server.push.online(USER), 10000);
    }

    /** The operator's console: push/send on the stand-in. */
    private String push(String user, String event, String... fields) throws Exception {
        StringBuilder q = new StringBuilder("user=" + user + "&event=" + URLEncoder.encode(event, "UTF-8"));
        for (int i = 0; i < fields.length; i += 2) {
            q.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "HPService/jersey/push/send?" + q).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void pushedAnnouncementIsStoredNotifiedAndCountedOnTheHomeBadge() throws Exception {
        TabActivity main = AppDriver.start(app, server, USER, "123456");
        runStartedServices();
        assertEquals("沃3G", server.push.identities.get(USER).getString("customerBrand"));

        push(USER, "get broadcast", "modelType", "1", "title", "停机维护", "content", "今晚系统维护");
        assertTrue(AppDriver.waitFor(() -> notification(R.string.app_name) != null, 10000));
        Notification n = notification(R.string.app_name);
        assertEquals("新消息", shadowOf(n).getContentTitle().toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        DBAdapter db = new DBAdapter(app);
        db.open();
        assertEquals("今晚系统维护", db.querylist(1).get(0).getDigest());
        db.close();
        TextView badge = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_title_msgunread_tv);
        assertTrue(AppDriver.waitFor(() -> "1".equals(badge.getText().toString()), 5000));
    }
}
