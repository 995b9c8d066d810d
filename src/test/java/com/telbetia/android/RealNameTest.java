/*
 * Drives the real-name registration screen from the home page against a local HTTP server, filling
 * in its form through the same views and dialogs a user taps. home() starts the app on the home
 * tab, openFromTile launches the form that the tile's check leads to, fillIn and pickDate go
 * through the date and ID-type dialogs, and upload and takePhoto feed gallery or camera results
 * back with receiveResult. Gallery pictures are files under the app's files dir that galleryEntry
 * exposes through a one-row cursor and a registered input stream on the screen's content resolver.
 * submit chains the SMS code, four uploads and the submit button, then returns the record the
 * server keeps for the user, which the tests check field by field.
 */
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
    /**
     * Numbers each picture file, photo1.png, photo2.png and so on, so files made within one test
     * never share a name.
     */
    private int pictures;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Set before any screen starts, so storage reads as mounted throughout the test.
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
        // The wait only peeks, leaving the intent queued; getNextStartedActivity then removes it
        // so the following call sees the next screen. A timeout leaves null for the assertion to
        // report.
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
        // Runs the intent as a real activity and lets it settle for up to three seconds.
        return (Realname_registration) AppDriver.settle(AppDriver.launch(next), 3000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The newest showing dialog of the class given. */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        // Scans all dialogs ever shown, keeping the last one still showing, so the newest match
        // wins.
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
        // Lets the click's posted work run so the dialog is up before it is looked for.
        AppDriver.idle(100);
        DatePickerDialog dialog = shown(DatePickerDialog.class);
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    /** Fills in the form as a user does: name, birthday, ID type (the list's item given), number, expiry, address. */
    private static void fillIn(Realname_registration screen, int type) throws Exception {
        ((EditText) screen.findViewById(R.id.ed_username)).setText("张三");
        // Months are zero-based in DatePickerDialog: 4 is May, so 1985, 4, 8 shows as "1985-5-08";
        // 2030, 0, 15 later shows as "2030-1-15".
        pickDate(screen, R.id.imag_date, 1985, 4, 8);
        screen.findViewById(R.id.realreg_spinner).performClick();
        AppDriver.idle(100);
        // type is the position in the ID-type list; the tests show it submitted as position + 1: 0
        // gives "1", 2 gives "3", 3 gives "4".
        shadowOf(shown(AlertDialog.class)).clickOnItem(type);
        AppDriver.idle(100);
        ((EditText) screen.findViewById(R.id.ed_cardnum)).setText("420102198505080011");
        pickDate(screen, R.id.imag_finaldate, 2030, 0, 15);
        ((EditText) screen.findViewById(R.id.ed_card_adress)).setText("湖北省武汉市江岸区中山大道100号");
    }

    /** A picture in the phone's gallery: a file with these bytes. */
    private File picture(byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), "DCIM/photo" + (++pictures) + ".png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The gallery's entry for the file, as the screen's content resolver finds it. */
    private static Uri galleryEntry(Activity screen, File file) throws Exception {
        // An authority made up for the test, with the file's name as the last path segment.
        Uri uri = Uri.parse("content://com.telbetia.test.gallery/images/" + file.getName());
        shadowOf(screen.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
            private int at = -1;

            @Override
            public int getColumnIndex(String column) {
                // The screen must ask for the DATA column; anything else fails here.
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
                // From 0 the next call gives false, so the cursor holds exactly one row.
                return ++at < 1;
            }

            @Override
            public String getString(int column) {
                return file.getAbsolutePath();
            }
        });
        // The bytes are read now, so the stream keeps the file's contents as they were when the
        // entry was made.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        return uri;
    }

    private static byte[] png() throws Exception {
        // Relative to the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/server/files/realname-photo.png").toPath());
    }

    /** Taps a photo's upload button, chooses the gallery in its menu and picks the picture. */
    private static void upload(Activity screen, int button, File picture) throws Exception {
        upload(screen, button, galleryEntry(screen, picture));
    }

    /** Taps a photo's upload button, chooses the gallery in its menu and picks the entry. */
    private static void upload(Activity screen, int button, Uri entry) throws Exception {
        screen.findViewById(button).performClick();
        AppDriver.idle(100);
        AlertDialog menu = shown(AlertDialog.class);
        AdapterView<?> items = menu.getListView();
        // The menu's item 1 is the gallery; takePhoto checks that item 0 is the camera.
        assertEquals("手机相册", String.valueOf(items.getItemAtPosition(1)));
        shadowOf(menu).clickOnItem(1);
        AppDriver.idle(100);
        Intent pick = started(screen, 2000);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the pick with the entry as the result's data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(entry));
    }

    /** Taps a photo's upload button, chooses the camera in its menu and takes a picture; returns the preview it then opens. */
    private static String takePhoto(Activity screen, int button, int photo) throws Exception {
        screen.findViewById(button).performClick();
        AppDriver.idle(100);
        AlertDialog menu = shown(AlertDialog.class);
        assertEquals("相机拍摄", String.valueOf(menu.getListView().getItemAtPosition(0)));
        shadowOf(menu).clickOnItem(0);
        AppDriver.idle(100);
        Intent camera = started(screen, 2000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        screen.findViewById(photo).performClick();
        // Tapping the photo opens a preview; the URL it is given is returned.
        return started(screen, 2000).getStringExtra("url");
    }

    @Test
    public void formIsKeptAsADraftOnLeavingAndRestoredOnReturn() throws Exception {
        MainActivityNew home = home();
        Realname_registration form = openFromTile(home);
        fillIn(form, 2);
        assertEquals("1985-5-08", text(form, R.id.ed_date));
        assertEquals("军人身份证", text(form, R.id.ed_card));
        assertEquals("2030-1-15", text(form, R.id.ed_finaldate));
        form.onBackPressed();
        assertTrue(form.isFinishing());
        Realname_registration again = openFromTile(home);
        assertEquals("张三", text(again, R.id.ed_username));
        assertEquals("1985-5-08", text(again, R.id.ed_date));
        assertEquals("军人身份证", text(again, R.id.ed_card));
        assertEquals("420102198505080011", text(again, R.id.ed_cardnum));
        assertEquals("2030-1-15", text(again, R.id.ed_finaldate));
        assertEquals("湖北省武汉市江岸区中山大道100号", text(again, R.id.ed_card_adress));
        // the restored draft is submitted with the type it shows
        JSONObject record = submit(again);
        assertEquals("审核中", record.getString("rnstatus"));
        assertEquals("3", record.getString("cardtype"));
    }

    @Test
    public void smsCodeIsRequestedAndKeptForTheUser() throws Exception {
        Realname_registration form = openFromTile(home());
        form.findViewById(R.id.tv_getmsmnum).performClick();
        assertTrue(AppDriver.waitFor(() -> "短信验证码已下发,请注意查收!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The code is stored on the user as six digits.
        assertTrue(server.user(USER).getString("realnameCode").matches("[0-9]{6}"));
    }

    @Test
    public void photoUploadsRetryAFailedOneAndPreviewFullScreen() throws Exception {
        Realname_registration form = openFromTile(home());
        // An empty file makes the first upload fail.
        File unfinished = picture(new byte[0]);
        upload(form, R.id.but_zhenmian_shangchuan, unfinished);
        Button front = form.findViewById(R.id.but_zhenmian_shangchuan);
        assertTrue(AppDriver.waitFor(() -> "重新上传".equals(front.getText().toString()), 5000));
        assertEquals(app.getString(R.string.chat_uploadfalse), ShadowToast.getTextOfLatestToast());
        // the picture is whole now: the retry uploads it
        Files.write(unfinished.toPath(), png());
        front.performClick();
        assertTrue(AppDriver.waitFor(() -> "上传成功".equals(front.getText().toString()), 5000));
        assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.imag_state1).getVisibility());
        // Only the successful upload is recorded.
        assertEquals(1, server.data.getJSONArray("realnameUploads").size());
        form.findViewById(R.id.imag_zhenmian).performClick();
        Intent preview = started(form, 2000);
        assertEquals(ImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is given the picked file's path.
        assertEquals(unfinished.getAbsolutePath(), preview.getStringExtra("url"));

        // a picked document that the gallery has no row for has no path: its upload fails and says so
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // No cursor is set for this URI, so the gallery has no row for it and only its bytes are
        // readable.
        shadowOf(form.getContentResolver()).registerInputStream(document, new java.io.ByteArrayInputStream(png()));
        upload(form, R.id.but_fanmian_shangchuan, document);
        assertTrue(AppDriver.waitFor(() -> "重新上传".equals(text(form, R.id.but_fanmian_shangchuan)), 5000));
        assertEquals(app.getString(R.string.chat_uploadfalse), ShadowToast.getTextOfLatestToast());

        // two camera pictures, a second apart: each photo's preview keeps its own picture
        String third = takePhoto(form, R.id.but_chizhengzhao_shangchuan, R.id.imag_chizhengzhenmian);
        // Puts the two captures in different seconds.
        AppDriver.idle(1100);
        String fourth = takePhoto(form, R.id.but_banshenzhao_shangchuan, R.id.imag_banshenzhao);
        assertFalse(third.equals(fourth));
        form.findViewById(R.id.imag_chizhengzhenmian).performClick();
        assertEquals(third, started(form, 2000).getStringExtra("url"));
    }

    /** Uploads a good picture for each of the four photos and waits for them. */
    private void uploadAll(Realname_registration form) throws Exception {
        int[] buttons = {R.id.but_zhenmian_shangchuan, R.id.but_fanmian_shangchuan, R.id.but_chizhengzhao_shangchuan,
            R.id.but_banshenzhao_shangchuan};
        for (int button : buttons) {
            upload(form, button, picture(png()));
            // Each upload is waited for before the next button is tapped.
            assertTrue(AppDriver.waitFor(() -> "上传成功".equals(text(form, button)), 5000));
        }
    }

    /** Asks for the SMS code, enters it, uploads the four photos, submits and gives the record the stand-in keeps. */
    private JSONObject submit(Realname_registration form) throws Exception {
        form.findViewById(R.id.tv_getmsmnum).performClick();
        // Waits for the server to store the code before reading it into the field.
        assertTrue(AppDriver.waitFor(() -> server.user(USER).getString("realnameCode") != null, 5000));
        ((EditText) form.findViewById(R.id.ed_getnumber)).setText(server.user(USER).getString("realnameCode"));
        uploadAll(form);
        form.findViewById(R.id.but_shenhetijiao).performClick();
        // The record appears only once the server has taken the submission.
        assertTrue(AppDriver.waitFor(() -> server.user(USER).getJSONObject("realname") != null, 5000));
        return server.user(USER).getJSONObject("realname");
    }

    @Test
    public void submissionGoesForReviewAndOffersTheLuckyDraw() throws Exception {
        Realname_registration form = openFromTile(home());
        fillIn(form, 0);
        JSONObject record = submit(form);
        assertEquals("审核中", record.getString("rnstatus"));
        assertEquals("1", record.getString("cardtype"));
        assertEquals("1985-5-08", record.getString("birthday"));
        // Uploaded photos are stored under the server's uploads path.
        assertTrue(record.getString("imgurl4").startsWith(server.root() + "uploads/"));
        // Polls all shown dialogs until one showing AlertDialog carries the offer message.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof AlertDialog && app.getString(R.string.realreg_content).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))), 5000));
        AlertDialog offer = shown(AlertDialog.class);
        assertEquals(app.getString(R.string.realreg_content), String.valueOf(shadowOf(offer).getMessage()));
        // The negative button leads to the lucky draw.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent draw = started(form, 5000);
        assertEquals(LuckyDrawActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("801", ((com.telbetia.android.resource.EventItem) draw.getParcelableExtra("item")).getId());
        assertEquals("积分抽奖", ((com.telbetia.android.resource.EventMode) draw.getParcelableExtra("mode")).getModename());

        // with no draw on offer, the offer's wait ends and says so
        server.route("CreditActivity/queryActivity", (s, p) -> {
            JSONObject none = new JSONObject();
            none.put("activityList", new com.alibaba.fastjson.JSONArray());
            return hpservice.HpServer.ok(none);
        });
        // Calls the offer's listener directly on a new instance, as a second press would.
        form.new mydialog().onClick(offer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppDriver.waitFor(() -> "请稍后再试!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The waiting dialog is gone once the empty answer is handled.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    }

    @Test
    public void aRejectedRegistrationShowsEachPhotoAndIsSubmittedAgainWithTheNewPhoto() throws Exception {
        // a registration submitted through the app, which the stand-in's reviewer then rejects for its back photo
        MainActivityNew home = home();
        Realname_registration form = openFromTile(home);
        fillIn(form, 3);
        JSONObject first = submit(form);
        // The review takes a status per photo slot, status1 to status5, each URL-encoded; only
        // status2 fails.
        StringBuilder verdict = new StringBuilder("mobileTeleNo=" + USER);
        String[] statuses = {"通过", "不通过", "通过", "通过", "通过"};
        for (int i = 0; i < 5; i++) {
            verdict.append("&status").append(i + 1).append('=').append(java.net.URLEncoder.encode(statuses[i], "UTF-8"));
        }
        verdict.append("&content=").append(java.net.URLEncoder.encode("身份证反面照片不清晰，请重新上传", "UTF-8"));
        // The review endpoint is called straight over HTTP, outside the app.
        java.net.HttpURLConnection review = (java.net.HttpURLConnection) new java.net.URL(server.root()
                + "HPService/jersey/RealNameRegistration/review?" + verdict).openConnection();
        assertEquals(200, review.getResponseCode());
        // opened from the home menu's real-name item
        AdapterView<?> menu = home.findViewById(R.id.home_main_gvbottom);
        // The home menu fills asynchronously.
        assertTrue(AppDriver.waitFor(() -> menu.getCount() > 0, 10000));
        int at = 0;
        while (!"01112".equals(((com.telbetia.android.resource.MenuItems) menu.getItemAtPosition(at)).getMenucode())) {
            at++;
        }
        // A null view is passed: the menu's listener here works from position alone.
        menu.performItemClick(null, at, 0);
        Intent next = started(home, 5000);
        // The home menu opens the form with "checkhuifu" set to "yes".
        assertEquals("yes", next.getStringExtra("checkhuifu"));
        Realname_registration result = (Realname_registration) AppDriver.launch(next);
        assertTrue(AppDriver.waitFor(() -> "张三".equals(text(result, R.id.ed_username)), 5000));
        assertEquals("身份证反面照片不清晰，请重新上传", text(result, R.id.content));
        assertEquals(View.VISIBLE, result.findViewById(R.id.content).getVisibility());
        // The card number can no longer be edited.
        assertFalse(result.findViewById(R.id.ed_cardnum).isEnabled());
        // An approved photo's button reads approved and is disabled; the rejected one offers a new
        // upload.
        assertEquals("审核通过", text(result, R.id.but_zhenmian_shangchuan));
        assertFalse(result.findViewById(R.id.but_zhenmian_shangchuan).isEnabled());
        assertEquals("重新上传", text(result, R.id.but_fanmian_shangchuan));
        upload(result, R.id.but_fanmian_shangchuan, picture(png()));
        assertTrue(AppDriver.waitFor(() -> "上传成功".equals(text(result, R.id.but_fanmian_shangchuan)), 5000));
        result.findViewById(R.id.but_shenhetijiao).performClick();
        assertTrue(AppDriver.waitFor(() -> "审核中".equals(server.user(USER).getJSONObject("realname").getString("rnstatus")), 5000));
        JSONObject again = server.user(USER).getJSONObject("realname");
        assertEquals("4", again.getString("cardtype"));
        // The approved front photo keeps its URL; only the rejected back photo is replaced with a
        // newly uploaded one.
        assertEquals(first.getString("imgurl1"), again.getString("imgurl1"));
        assertTrue(server.data.getJSONArray("realnameUploads").contains(again.getString("imgurl2")));
        assertFalse(first.getString("imgurl2").equals(again.getString("imgurl2")));
    }

    @Test
    public void emptyFieldsAndPhotosNotUploadedAreRefused() throws Exception {
        Realname_registration form = openFromTile(home());
        form.findViewById(R.id.but_shenhetijiao).performClick();
        // An untouched form is refused with the empty-field message.
        assertEquals("提交信息不能为空，请重新填写！", ShadowToast.getTextOfLatestToast());
        fillIn(form, 0);
        ((EditText) form.findViewById(R.id.ed_getnumber)).setText("123456");
        upload(form, R.id.but_zhenmian_shangchuan, picture(png()));
        upload(form, R.id.but_fanmian_shangchuan, picture(png()));
        upload(form, R.id.but_chizhengzhao_shangchuan, picture(png()));
        form.findViewById(R.id.but_shenhetijiao).performClick();
        // Three of four photos uploaded still counts as incomplete.
        assertEquals("提交信息不能为空，请重新填写！", ShadowToast.getTextOfLatestToast());
        // The fourth photo's file is empty, so its upload fails.
        upload(form, R.id.but_banshenzhao_shangchuan, picture(new byte[0]));
        assertTrue(AppDriver.waitFor(() -> "重新上传".equals(text(form, R.id.but_banshenzhao_shangchuan))
                && "上传成功".equals(text(form, R.id.but_chizhengzhao_shangchuan)), 5000));
        form.findViewById(R.id.but_shenhetijiao).performClick();
        // With every field filled but one failed photo, a different message is shown.
        assertEquals("图片未正确上传，请重新上传！", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server.
        assertEquals(null, server.user(USER).getJSONObject("realname"));
    }
}
