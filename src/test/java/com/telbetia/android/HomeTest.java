/*
 * Exercises MainTab's tabs and the home screen (MainActivityNew) under Robolectric against an
 * HpServer started anew for each test, with external storage marked mounted. AppDriver.start opens
 * MainTab logged in, or logged out when the credentials are null. tab() taps a radio button and
 * returns the tab's current screen. Assertions then follow the ad carousel, bill tile, server
 * menus, unread badge, update download, exit prompt and settings through views, started intents,
 * preferences, the app database and files on external storage. Helpers poll for dialogs and
 * started activities, and find menu items by their MenuItems code.
 */
package com.telbetia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbetia.android.resource.BizMessage;
import com.telbetia.phone.common.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** MainTab's tabs and the home page, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // a phone with its SD card in, where the app keeps its picture cache and downloads
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The tab's screen once the tab's radio button is tapped. */
    private static Activity tab(TabActivity main, int radio) {
        // After the radio tap, the tab host's LocalActivityManager holds the tab's screen as its
        // current activity.
        main.findViewById(radio).performClick();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void adCarouselShowsTheAreasCampaignsAndOpensOne() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        MainActivityNew home = (MainActivityNew) tab(main, R.id.radio_button0);
        AdapterView<?> gallery = home.findViewById(R.id.home_gallery);
        TextView title = home.findViewById(R.id.home_main_titleinads);
        View indicator = home.findViewById(R.id.home_main_ads);
        // Titles and top-left pixel colours of the three ads, by carousel position; the colours
        // are opaque ARGB.
        String[] titles = {"沃3G畅享套餐 首月免费", "充100送50 话费返还", "实名登记 抽奖赢手机"};
        int[] colours = {0xFFE04030, 0xFF3080E0, 0xFF40B050};
        assertTrue(AppDriver.waitFor(() -> gallery.getCount() == 3, 10000));
        // the carousel moves on by itself; the picture, title and indicator follow
        for (int step = 0; step < 2; step++) {
            int at = gallery.getSelectedItemPosition();
            assertTrue(AppDriver.waitFor(() -> gallery.getSelectedItemPosition() == (at + 1) % 3
                    && pixel((ImageView) gallery.getSelectedView()) == colours[(at + 1) % 3], 8000));
            assertEquals(titles[(at + 1) % 3], title.getText().toString());
            // The indicator's private mSelection follows the carousel, and its mCount equals the
            // number of ads.
            assertEquals((at + 1) % 3, (int) ReflectionHelpers.getField(indicator, "mSelection"));
        }
        assertEquals(3, (int) ReflectionHelpers.getField(indicator, "mCount"));
        int at = gallery.getSelectedItemPosition();
        gallery.performItemClick(gallery.getSelectedView(), at, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewActivityDetail.class.getName(), detail.getComponent().getClassName());
        // The detail's actId comes from the tapped position: 2001, 2002 and 2004 for positions 0
        // to 2.
        assertEquals(new String[] {"2001", "2002", "2004"}[at], detail.getStringExtra("actId"));
        assertEquals("NotifyingService", detail.getStringExtra("from"));
    }

    /** The colour of the picture's top-left pixel, or 0 while it has none. */
    private static int pixel(ImageView view) {
        // Returns 0 when there is no view or no bitmap yet; every expected colour has alpha 0xFF
        // and so is never 0.
        return view != null && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** The showing alert dialog (the newest) whose title or message is the text given, waiting for it up to ms. */
    private static AlertDialog dialog(String text, long ms) throws Exception {
        // A one-slot array lets the polling lambda keep the match. Every shown dialog is scanned
        // and the last match is kept; title and message go through String.valueOf, so a missing
        // one compares as "null".
        AlertDialog[] found = new AlertDialog[1];
        AppDriver.waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
                        || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        }, ms);
        assertNotNull("no dialog " + text, found[0]);
        return found[0];
    }

    /** The intent of the next screen the app started, waiting for it up to ms. */
    private static Intent started(Activity screen, long ms) throws Exception {
        // Peek only waits without taking the intent; getNextStartedActivity then takes it, so the
        // next call sees the following start.
        AppDriver.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, ms);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the item of the grid or list whose menu code (or position) is given. */
    private static void tapItem(AdapterView<?> list, int position) {
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private static int positionOf(AdapterView<?> grid, String menucode) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((com.telbetia.android.resource.MenuItems) grid.getItemAtPosition(i)).getMenucode().equals(menucode)) {
                return i;
            }
        }
        // Fails the test when no item carries the menu code.
        throw new AssertionError("no menu item " + menucode);
    }

    private static java.util.List<String> names(AdapterView<?> grid) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < grid.getCount(); i++) {
            out.add(((com.telbetia.android.resource.MenuItems) grid.getItemAtPosition(i)).getMenuname());
        }
        return out;
    }

    @Test
    public void tabsSwitchAndLoggedOutAccountTabsShowLogin() throws Exception {
        // Null credentials start the app logged out, where tabs 1 and 2 show Login.
        TabActivity out = AppDriver.start(app, server, null, null);
        assertTrue(tab(out, R.id.radio_button1) instanceof Login);
        assertTrue(tab(out, R.id.radio_button2) instanceof Login);
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        assertTrue(tab(main, R.id.radio_button1) instanceof UserCenterNew);
        assertTrue(tab(main, R.id.radio_button2) instanceof ZengZhiBusinessActivity);
        assertTrue(tab(main, R.id.radio_button3) instanceof SettingSystem);
        assertTrue(tab(main, R.id.radio_button0) instanceof MainActivityNew);
    }

    @Test
    public void billTileShowsChargesAndBalanceAndOpensTheDetail() throws Exception {
        TabActivity out = AppDriver.start(app, server, null, null);
        MainActivityNew home = (MainActivityNew) tab(out, R.id.radio_button0);
        // Logged out, the bill tile sends the user to Login, marked as coming from MainTab.
        home.findViewById(R.id.home_grid_g4).performClick();
        Intent login = started(home, 2000);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("MainTab", login.getStringExtra("from"));
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        home = (MainActivityNew) tab(main, R.id.radio_button0);
        TextView charges = home.findViewById(R.id.home_tv_t4_o1);
        TextView balance = home.findViewById(R.id.home_tv_t4_o2);
        // Charges and balance come from the server; the tile's loading view is hidden once they
        // are shown.
        assertTrue(AppDriver.waitFor(() -> "实时话费：86.50元".equals(charges.getText().toString()), 10000));
        assertEquals("话费余额：213.50元", balance.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.home_g4_loading).getVisibility());
        home.findViewById(R.id.home_grid_g4).performClick();
        Intent detail = started(home, 2000);
        assertEquals(UserFeeInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals("HuaFei", detail.getStringExtra("Type"));
        // The detail screen receives the charges text in HuaFeiInfo, written with a plain colon.
        assertTrue(detail.getStringExtra("HuaFeiInfo").startsWith("实时话费:86.50元"));
    }

    @Test
    public void serverMenuShowsTheUsersItemsAndOpensTheirScreens() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        MainActivityNew home = (MainActivityNew) tab(main, R.id.radio_button0);
        AdapterView<?> top = home.findViewById(R.id.home_main_gvtop);
        AdapterView<?> bottom = home.findViewById(R.id.home_main_gvbottom);
        // The server sends this user two top items and ten bottom items, in the order listed.
        assertTrue(AppDriver.waitFor(() -> top.getCount() == 2, 10000));
        assertEquals(java.util.Arrays.asList("消息通知", "我要找活动"), names(top));
        // the 3G user is offered the ring-back tones
        assertEquals(java.util.Arrays.asList("营厅导航", "娱乐中心", "短信营业厅", "炫铃中心", "常用号码", "我来找人", "更多功能", "实名登记", "漏接电话提醒", "用户服务"), names(bottom));
        // Each menu code opens its own screen: 01106 the activity list, 0110801 navigation, 01103
        // the chat, 0110804 missed calls.
        tapItem(top, positionOf(top, "01106"));
        assertEquals(NewActivityList.class.getName(), started(home, 2000).getComponent().getClassName());
        tapItem(bottom, positionOf(bottom, "0110801"));
        assertEquals(NavigationInfoActivity.class.getName(), started(home, 2000).getComponent().getClassName());
        tapItem(bottom, positionOf(bottom, "01103"));
        assertEquals(ChatActivity.class.getName(), started(home, 2000).getComponent().getClassName());
        tapItem(bottom, positionOf(bottom, "0110804"));
        assertEquals(MissedCallListActivity.class.getName(), started(home, 2000).getComponent().getClassName());
    }

    @Test
    public void moreFunctionsGroupOpensItsThreeEntries() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        MainActivityNew home = (MainActivityNew) tab(main, R.id.radio_button0);
        AdapterView<?> bottom = home.findViewById(R.id.home_main_gvbottom);
        assertTrue(AppDriver.waitFor(() -> bottom.getCount() > 0, 10000));
        // Menu code 01108 opens MoreActivity, which lists three entries.
        tapItem(bottom, positionOf(bottom, "01108"));
        Activity more = AppDriver.launch(started(home, 2000));
        assertTrue(String.valueOf(more), more instanceof MoreActivity);
        AdapterView<?> list = more.findViewById(R.id.more_list);
        assertEquals(3, list.getCount());
        Class<?>[] opens = {NavigationInfoActivity.class, SmsTypeActivity.class, CommLinkOrPhoneTab.class};
        String[] types = {"08", "01", "03"};
        for (int i = 0; i < 3; i++) {
            tapItem(list, i);
            assertEquals(opens[i].getName(), started(more, 2000).getComponent().getClassName());
            // Each entry also stores its function type in the funcTypeId preferences: 08, 01 and
            // 03 in list order.
            assertEquals(types[i], app.getSharedPreferences("funcTypeId", 0).getString("funcType", ""));
        }
    }

    @Test
    public void inboxIconShowsTheUnreadCount() throws Exception {
        app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit().putString("UserNo", "13971000001").commit();
        DBAdapter db = new DBAdapter(app);
        db.open();
        // Three pushed messages are stored and m1 is then marked read, so the badge must show 3 −
        // 1 = 2.
        for (int i = 1; i <= 3; i++) {
            BizMessage m = new BizMessage();
            m.setMsgid("m" + i);
            m.setMsgtype("10");
            m.setTitle("通知" + i);
            m.setCreatetime("2013-05-0" + i + " 10:00:00");
            assertTrue(db.insert(m));
        }
        db.execSQL("update pushmsg set read=1 where msgid='m1'");
        db.close();
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        MainActivityNew home = (MainActivityNew) tab(main, R.id.radio_button0);
        TextView badge = home.findViewById(R.id.home_title_msgunread_tv);
        assertTrue(AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()), 6000));
    }

    @Test
    public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        MainActivityNew home = (MainActivityNew) tab(main, R.id.radio_button0);
        AdapterView<?> gallery = home.findViewById(R.id.home_gallery);
        // The carousel must have a picture before the update offer is looked for.
        assertTrue(AppDriver.waitFor(() -> gallery.getCount() == 3 && pixel((ImageView) gallery.getSelectedView()) != 0, 10000));
        // The offer's title is welcome_gxts and its message the release notes; accepting it
        // downloads the package.
        AlertDialog offer = dialog(app.getString(R.string.welcome_gxts), 6000);
        assertEquals("1. 首页新增实名登记入口\r\n2. 修正话费显示", String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = started(home, 10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The download is handed over as a VIEW intent carrying the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("telbetia_2.0.apk", apk.getName());
        // The saved file's bytes must equal the package file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/telbetia_2.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void backOnTheHomePageAsksThenExits() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        assertTrue(tab(main, R.id.radio_button0) instanceof MainActivityNew);
        // Back on the home tab asks before leaving; the negative button keeps the app open, and a
        // second back confirmed with the positive button finishes MainTab.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = dialog(app.getString(R.string.exitPrompt), 0);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(200);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog(app.getString(R.string.exitPrompt), 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsAreStoredTheIvrSwitchIsSentAndClearingWorks() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        SettingSystem more = (SettingSystem) tab(main, R.id.radio_button3);
        android.content.SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Sound, vibration and IVR pop-up each start on and are switched off by one tap; the
        // default of true in each read means only a stored false passes.
        more.findViewById(R.id.rlSoundContainer).performClick();
        more.findViewById(R.id.rlVibrateContainer).performClick();
        more.findViewById(R.id.rlPopIvrContainer).performClick();
        assertFalse(settings.getBoolean("sound_settings", true));
        assertFalse(settings.getBoolean("vibrate_settings", true));
        assertFalse(settings.getBoolean("pop_vir_settings", true));
        tab(main, R.id.radio_button0);
        // Going back to the home tab sends the settings to the server, where the IVR switch shows
        // up as defaultMenu "false".
        assertTrue(AppDriver.waitFor(() -> server.user("13971000001").getJSONObject("settings") != null, 5000));
        assertEquals("false", server.user("13971000001").getJSONObject("settings").getString("defaultMenu"));
        // the picture cache holds the home page's ad pictures until cleared
        File cache = new File(android.os.Environment.getExternalStorageDirectory(), "hb10010/imgcache");
        // The ad pictures fill hb10010/imgcache on external storage, so the cache is non-empty
        // before it is cleared.
        assertTrue(AppDriver.waitFor(() -> cache.listFiles() != null && cache.listFiles().length > 0, 5000));
        tab(main, R.id.radio_button3);
        more.findViewById(R.id.btClearPictureCache).performClick();
        // Clearing asks first; confirming empties the directory and toasts "删除成功".
        dialog("清空图片缓存", 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cache.listFiles().length);
        DBAdapter db = new DBAdapter(app);
        db.open();
        // A chat row written straight into the chatmsg table gives the clear-record button
        // something to delete.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("msgid", "c1");
        row.put("type", 1);
        row.put("msgtype", "text");
        row.put("content", "你好");
        assertTrue(db.insert("chatmsg", row) > 0);
        db.close();
        more.findViewById(R.id.btClearChatRecord).performClick();
        dialog("清空聊天记录", 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cache clearing already showed one toast, so a second toast marks the end of this
        // clearing.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.shownToastCount() > 1, 5000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        db = new DBAdapter(app);
        db.open();
        assertEquals(0, db.queryChat("select * from chatmsg").size());
        db.close();
    }
}
