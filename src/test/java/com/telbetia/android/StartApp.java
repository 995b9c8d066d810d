package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbetia.phone.common.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The program's start: Robolectric is its host. Starts the HPService stand-in on 127.0.0.1, launches
 * the launcher activity of the manifest through MyApplication, follows the screens it opens, lets the
 * app's threads and main looper run until the screen settles, prints the texts on screen and writes
 * a screenshot. Then it taps, as a user would, each view named in -Dtaps (ids, comma-separated;
 * default welcome_iv_2, the first-run guide's entry) that the screen shows, and shows the next screen.
 * -Dlogin=number:password stores a login first, as the Login screen does. The app's files (prefs,
 * databases) are kept in target/start-state between runs.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final File STATE = new File("target/start-state");

    @Test
    public void start() throws Exception {
        hpservice.HpServer server = hpservice.HpServer.start(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            copyTree(STATE.toPath(), app.getDataDir().toPath());
            AppDriver.pointAtStandIn(app, server);
            String login = System.getProperty("login", "");
            if (login.contains(":")) {
                String[] np = login.split(":", 2);
                app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit()
                        .putString("UserNo", np[0]).putString("Key", Encryption.encrypt(np[1])).commit();
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = AppDriver.launch(launch);
            AppDriver.idle(2500);
            int shot = 1;
            show(screen, shot);
            Activity first = screen;
            screen = AppDriver.settle(screen, 20000);
            if (screen != first) {
                show(screen, ++shot);
            }
            for (String tap : System.getProperty("taps", "welcome_iv_2").split(",")) {
                int id = app.getResources().getIdentifier(tap.trim(), "id", app.getPackageName());
                View v = id == 0 ? null : screen.findViewById(id);
                if (v == null || !v.isShown()) {
                    continue;
                }
                System.out.println("Tap: " + tap.trim());
                v.performClick();
                screen = AppDriver.settle(screen, 20000);
                show(screen, ++shot);
            }
            copyTree(app.getDataDir().toPath(), STATE.toPath());
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen, int shot) throws Exception {
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/screenshot-" + shot + ".png").getAbsoluteFile();
        AppDriver.screenshot(screen, png);
        System.out.println("Screenshot: " + png);
    }

    static void copyTree(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else if (p.toString().contains("shared_prefs") || p.toString().contains("databases")) {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
