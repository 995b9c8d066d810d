package com.telbetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as Android and a user would: starts screens, follows the ones they open, waits for them to settle. */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Points the app at the stand-in: the "settings" prefs' configUrl, which WelcomeActivity's config
     * call reads (its reply then hands out the stand-in's bases), numberUrl, Login's number lookup, and
     * portalProxyHost/Port, the WAP proxy of the value-added portals. URL connections to outside hosts
     * are refused on this machine.
     */
    public static void pointAtStandIn(Context app, hpservice.HpServer server) {
        if (java.net.ProxySelector.getDefault().getClass().getName().startsWith("sun.")) {
            java.net.ProxySelector.setDefault(new LocalOnly());
        }
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("configUrl", server.configUrl())
                .putString("numberUrl", server.root() + "khtc.aspx?url=http://www.vendor.example")
                .putString("portalProxyHost", "127.0.0.1").putInt("portalProxyPort", server.port()).commit();
    }

    /**
     * Starts the app from the manifest's launcher as a returning user (the first-run guide already
     * seen), pointed at the stand-in and, when number is given, with that login stored as Login
     * stores it; returns MainTab once the start has settled.
     */
    public static android.app.TabActivity start(Context app, hpservice.HpServer server, String number, String password)
            throws Exception {
        pointAtStandIn(app, server);
        app.getSharedPreferences("usehistory", Context.MODE_PRIVATE).edit().putBoolean("isFirstTime", false).commit();
        if (number != null) {
            app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit().putString("UserNo", number)
                    .putString("Key", com.telbetia.phone.common.Encryption.encrypt(password)).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launch);
        long end = System.currentTimeMillis() + 60000;
        do { // on a loaded machine the splash screen may still be waiting for its calls
            screen = settle(screen, 20000);
        } while (!(screen instanceof android.app.TabActivity) && System.currentTimeMillis() < end);
        return (android.app.TabActivity) screen;
    }

    /** The bound for the push connection: socket.io's 20 s connect timeout, PushService's 10 s retry delay, the retry. */
    public static final long PUSH_WAIT = 60000;

    /** Runs the app's threads and main looper until the condition holds or ms have passed; returns it. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Every URL that the app has opened, query included, as the proxy selector sees it. */
    static final List<String> URLS = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** Sends a URL connection to an outside host (a map image, say) to a closed local port, so it fails here. */
    static final class LocalOnly extends java.net.ProxySelector {
        @Override
        public List<java.net.Proxy> select(java.net.URI uri) {
            URLS.add(uri.toString());
            if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                return List.of(java.net.Proxy.NO_PROXY);
            }
            return List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
        }
    }

    /** Taps the home page's menu item with that code, in either of its grids, and returns the screen it opens. */
    public static Activity openFromHome(android.app.TabActivity main, String menucode) throws Exception {
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        for (int id : new int[] {R.id.home_main_gvtop, R.id.home_main_gvbottom}) {
            android.widget.AdapterView<?> grid = home.findViewById(id);
            waitFor(() -> grid.getCount() > 0, 10000);
            for (int i = 0; i < grid.getCount(); i++) {
                if (((com.telbetia.android.resource.MenuItems) grid.getItemAtPosition(i)).getMenucode().equals(menucode)) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, (ViewGroup) grid), i, grid.getItemIdAtPosition(i));
                    return settle(main, 5000);
                }
            }
        }
        throw new AssertionError("the home menu offers no " + menucode);
    }

    /** Each test is a new process: PushService's connection (a static) goes with the old one. */
    public static void dropPushConnection() throws Exception {
        java.lang.reflect.Field client = com.telbetia.android.push.PushService.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Starts the app as a returning user: its process starts with the login stored, so its database adapter is the user's. */
    public static android.app.TabActivity startReturning(Context app, hpservice.HpServer server, String number, String password)
            throws Exception {
        app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit().putString("UserNo", number).commit();
        ((MyApplication) app).onCreate();
        return start(app, server, number, password);
    }

    /**
     * Starts the services the app asked for (WelcomeActivity starts PushService as it closes), as Android would,
     * and returns the PushService: running, or the one started now if none was.
     */
    public static org.robolectric.android.controller.ServiceController<com.telbetia.android.push.PushService> runStartedServices(
            Context app, org.robolectric.android.controller.ServiceController<com.telbetia.android.push.PushService> running) {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(com.telbetia.android.push.PushService.class.getName()) && running == null) {
                running = Robolectric.buildService(com.telbetia.android.push.PushService.class, intent).create().startCommand(0, 1);
            }
        }
        return running;
    }

    /** A call to the stand-in's own console (the agent's desk, the operator's push): fields as name, value pairs. */
    public static String console(hpservice.HpServer server, String path, String... fields) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            q.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.root() + "HPService/jersey/" + path + "?" + q)
                .openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        RUNNING.add(c);
        return c.setup().get();
    }

    private static final List<ActivityController<? extends Activity>> RUNNING = new ArrayList<ActivityController<? extends Activity>>();

    /** Destroys the screens that finished, as Android does once they close. */
    private static void closeFinished() {
        for (java.util.Iterator<ActivityController<? extends Activity>> it = RUNNING.iterator(); it.hasNext();) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                it.remove();
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Lets the main looper and the app's threads run for up to timeoutMs of real time; each screen the
     * current one starts is launched in its turn. Returns the screen on top once things have been
     * quiet for a second and nothing is due on the main looper within the next 4 s of its clock (or 8
     * s of its clock have passed since the last new screen, for screens that keep timers running).
     */
    public static Activity settle(Activity screen, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        long screenSince = SystemClock.uptimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                System.out.println("Opens: " + next.getComponent().getClassName());
                screen = launch(next);
                busy = true;
                screenSince = SystemClock.uptimeMillis();
            }
            closeFinished();
            long now = SystemClock.uptimeMillis();
            long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean pending = due > 0 && due - now < 4000 && now - screenSince < 8000;
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (!pending && System.currentTimeMillis() - quietSince > 1000) {
                break;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return screen;
    }

    /** Runs the main looper and the app's threads for ms, without opening the screens they start. */
    public static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The texts of the shown TextViews (buttons included), top to bottom. */
    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG. */
    public static void screenshot(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
