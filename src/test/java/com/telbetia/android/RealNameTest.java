package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Real-name registration, from the home page's tile or menu as the app starts, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    private static final String USER = "13971000001";

    private hpservice.HpServer server;
    private Context app;
    private int pictures;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home page of the app started for the user. */
    private MainActivityNew home() throws Exception {
        TabActivity main = AppDriver.start(app, server, USER, "123456");
        main.findViewById(R.id.radio_button0).performClick();
        return (MainActivityNew) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The intent of the next screen the app started, waiting for it up to ms. */
    private static Intent started(Activity screen, long ms) throws Exception {
        AppDriver.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, ms);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        return next;
    }

    /** Taps the home page's real-name tile and opens the screen that the check leads to. */
    private static Realname_registration openFromTile(MainActivityNew home) throws Exception {
        home.findViewById(R.id.home_grid_g1).performClick();
        Intent next = started(home, 5000);
        assertEquals(Realname_registration.class.getName(), next.getComponent().getClassName());
        return (Realname_registration) AppDriver.settle(AppDriver.launch(next), 3000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The newest showing dialog of the class given. */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        assertNotNull("no " + type.getSimpleName() + " shown", found);
        return found;
    }

    /** Picks a date in the date dialog that the view opens. */
    private static void pickDate(Activity screen, int id, int year, int month, int day) throws Exception {
        screen.findViewById(id).performClick();
        AppDriver.idle(100);
        DatePickerDialog dialog = shown(DatePickerDialog.class);
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    /** Fills in the form as a user does: name, birthday, ID type, number, expiry, address. */
    private static void fillIn(Realname_registration screen) throws Exception {
        ((EditText) screen.findViewById(R.id.ed_username)).setText("张三");
        pickDate(screen, R.id.imag_date, 1985, 4, 8);
        screen.findViewById(R.id.realreg_spinner).performClick();
        AppDriver.idle(100);
        shadowOf(shown(AlertDialog.class)).clickOnItem(0);
        AppDriver.idle(100);
        ((EditText) screen.findViewById(R.id.ed_cardnum)).setText("420102198505080011");
        pickDate(screen, R.id.imag_finaldate, 2030, 0, 15);
        ((EditText) screen.findViewById(R.id.ed_card_adress)).setText("湖北省武汉市江岸区中山大道100号");
    }

    /** A picture in the phone's gallery: a file and its media-store entry. */
    private Uri picture(byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), "DCIM/photo" + (++pictures) + ".png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        Uri uri = Uri.parse("content://media/external/images/media/" + pictures);
        shadowOf(app.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
            private int at = -1;

            @Override
            public int getColumnIndexOrThrow(String column) {
                assertEquals(MediaStore.Images.Media.DATA, column);
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                at = 0;
                return true;
            }

            @Override
            public boolean moveToNext() {
                return ++at < 1;
            }

            @Override
            public String getString(int column) {
                return file.getAbsolutePath();
            }
        });
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(bytes));
        return uri;
    }

    private static byte[] png() throws Exception {
        return Files.readAllBytes(new File("stubs/server/files/realname-photo.png").toPath());
    }

    /** Taps a photo's upload button, chooses the gallery in its menu and picks the picture. */
    private static void upload(Activity screen, int button, Uri picture) throws Exception {
        screen.findViewById(button).performClick();
        AppDriver.idle(100);
        AlertDialog menu = shown(AlertDialog.class);
        AdapterView<?> items = menu.getListView();
        assertEquals("手机相册", String.valueOf(items.getItemAtPosition(1)));
        shadowOf(menu).clickOnItem(1);
        AppDriver.idle(100);
        Intent pick = started(screen, 2000);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void formIsKeptAsADraftOnLeavingAndRestoredOnReturn() throws Exception {
        MainActivityNew home = home();
        Realname_registration form = openFromTile(home);
        fillIn(form);
        assertEquals("1985-5-08", text(form, R.id.ed_date));
        assertEquals("居民身份证", text(form, R.id.ed_card));
        assertEquals("2030-1-15", text(form, R.id.ed_finaldate));
        form.onBackPressed();
        assertTrue(form.isFinishing());
        Realname_registration again = openFromTile(home);
        assertEquals("张三", text(again, R.id.ed_username));
        assertEquals("1985-5-08", text(again, R.id.ed_date));
        assertEquals("居民身份证", text(again, R.id.ed_card));
        assertEquals("420102198505080011", text(again, R.id.ed_cardnum));
        assertEquals("2030-1-15", text(again, R.id.ed_finaldate));
        assertEquals("湖北省武汉市江岸区中山大道100号", text(again, R.id.ed_card_adress));
    }
}
