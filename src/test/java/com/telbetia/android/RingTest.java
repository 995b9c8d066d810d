/*
 * Drives the ring-back tone store end to end under Robolectric against a local HpServer whose
 * per-user JSON the tests both seed and read back. Each test starts a new server and app, logs a
 * number in, opens the store from the home menu, then taps tabs, list rows, dialog buttons and
 * player controls as a user would, polling through AppDriver instead of relying on fixed timing.
 * Results are checked first on screen (row titles, dialog text, latest toast) and then in the
 * user's "ring" record, so a test passes only when the screen and the server agree.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Ring-back tones (home menu 0110702): service state, charts, search, preview, order and my tones. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {

    /**
     * A new server is created in each setUp and stopped in tearDown, so opening the service,
     * ordering or deleting in one test does not carry into the next.
     */
    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // USERSTATUS is static and outlives a test in the same JVM. store() waits for it to leave
        // 0, so without this reset a later test could pass that wait on the previous test's value
        // before its own status query returns.
        Xuanling1Activity.USERSTATUS = 0;
        // The phone is on its mobile data network, named as Android names it.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        // Making this the active network is what puts the preview test off Wi-Fi, so the data-use
        // warning appears before playback.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        // Robolectric's media player decodes nothing: every source plays as 30 s of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the nested "ring" object of the user's server record.
     * pausedUserIsAskedAndReactivates relies on a put made here before login being what the server
     * later reports.
     */
    private JSONObject ring(String number) {
        return server.user(number).getJSONObject("ring");
    }

    /** Starts the app logged in and taps the home menu's ring-back tones entry (0110702); returns the store once its state is known. */
    private Xuanling1Activity store(String number, String password) throws Exception {
        TabActivity main = AppDriver.start(app, server, number, password);
        // settle waits up to 10 s for the screen on top to stop changing after the menu tap; the
        // assertion below prints whatever screen ended up on top.
        Activity top = AppDriver.settle(AppDriver.openFromHome(main, "0110702"), 10000);
        assertTrue(String.valueOf(top), top instanceof Xuanling1Activity);
        // A nonzero USERSTATUS means the store's service-state query has answered. Tab 3 picks
        // between the fee hint, the reactivation question and my tones based on that state, so
        // tabs are only tapped after this.
        assertTrue(AppDriver.waitFor(() -> Xuanling1Activity.USERSTATUS != 0, 5000));
        return (Xuanling1Activity) top;
    }

    /** Taps one of the store's four tabs and returns the screen it shows. */
    private static Activity tab(Xuanling1Activity store, int button) throws Exception {
        // button indexes the four radio buttons left to right, so only 0 to 3 are valid. The
        // chosen tab's screen runs inside the store's LocalActivityManager, which is why the
        // result is read from there and not from the activity stack.
        store.findViewById(new int[] {R.id.media_radio_button0, R.id.media_radio_button1, R.id.media_radio_button2,
                R.id.media_radio_button3}[button]).performClick();
        AppDriver.idle(200);
        return store.getLocalActivityManager().getCurrentActivity();
    }

    /** The rows' titles of a list once it has filled. */
    private static List<String> rows(ListView list) throws Exception {
        // Waits up to 8 s for an adapter and at least one laid-out row. Only laid-out children are
        // read, so the result holds the visible rows and not necessarily the whole adapter.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 8000));
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_title)).getText().toString());
        }
        return out;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    private static boolean waitToast(String text, long ms) throws Exception {
        // Only the latest toast is compared. A matching toast followed by any other toast
        // therefore fails the wait, and an older toast with the same text passes it at once.
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), ms);
    }

    @Test
    public void notOpenedUserSeesTheFeeHintAndOpensTheService() throws Exception {
        Xuanling1Activity store = store("13971000002", "580246");
        // This number has not opened the service, so tab 3 shows the week chart with the fee hint
        // on top instead of my tones.
        assertTrue(tab(store, 3) instanceof XuanWeekRankActivity);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.xuang_ling_fee_hint), shadowOf(hint).getMessage().toString());
        click(hint, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitToast("开通成功", 8000));
        assertEquals("open", ring("13971000002").getString("state"));
        // Tab 3 is still checked, and clicking an already checked radio button leaves it checked,
        // so another tab is selected first to make the next tap on tab 3 switch screens again.
        tab(store, 0);
        assertTrue(tab(store, 3) instanceof XuanMyXuanLingActivity);
    }

    @Test
    public void pausedUserIsAskedAndReactivates() throws Exception {
        // Set before login so that the store's status query sees a paused service and asks to
        // reactivate.
        ring("13971000001").put("state", "paused");
        Xuanling1Activity store = store("13971000001", "123456");
        tab(store, 3);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您的炫铃已暂停，是否现在激活？", shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitToast("激活成功", 8000));
        assertEquals("open", ring("13971000001").getString("state"));
        tab(store, 1);
        assertTrue(tab(store, 3) instanceof XuanMyXuanLingActivity);
    }

    @Test
    public void chartsRankByPlaysAndSearchFindsByName() throws Exception {
        Xuanling1Activity store = store("13971000001", "123456");
        // The store shows its first tab on entry, so the week list is read without a tap.
        Activity week = store.getLocalActivityManager().getCurrentActivity();
        ListView weekList = week.findViewById(R.id.week_list);
        // Only the top three rows are checked: their order comes from the server's play counts.
        assertEquals(List.of("晨光", "春天的约定", "星空下的约定"), rows(weekList).subList(0, 3));
        // The remark joins singer, price and expiry with two spaces. The chart shows the price as
        // a whole number while the search results below show two decimals, so each format is
        // checked where it appears.
        assertEquals("周远  3元  2027-06-30",
                ((TextView) weekList.getChildAt(0).findViewById(R.id.list_item_remark)).getText().toString());
        assertEquals("海风", rows(tab(store, 1).findViewById(R.id.week_list)).get(0));
        assertEquals("星空下的约定", rows(tab(store, 2).findViewById(R.id.week_list)).get(0));

        store.findViewById(R.id.searchBtn).performClick();
        // An empty box gives this toast and starts no search, which is why the keyword is typed
        // before the second tap.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) store.findViewById(R.id.searchTextView)).setText("约定");
        store.findViewById(R.id.searchBtn).performClick();
        Activity search = AppDriver.settle(store, 10000);
        assertTrue(search instanceof XuanSearchActivity);
        ListView found = ((XuanSearchActivity) search).getListView();
        assertEquals(List.of("春天的约定", "星空下的约定"), rows(found));
        assertEquals("林晓  2.00元  2027-12-31",
                ((TextView) found.getChildAt(0).findViewById(R.id.list_item_remark)).getText().toString());
    }

    @Test
    public void previewStreamsPlaysPausesSeeksAndOrders() throws Exception {
        Xuanling1Activity store = store("13971000001", "123456");
        ListView week = store.getLocalActivityManager().getCurrentActivity().findViewById(R.id.week_list);
        // Called only to wait until the chart has rows to tap.
        rows(week);
        // Off Wi-Fi the preview asks first; cancelling opens nothing.
        week.getChildAt(0).performClick();
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("炫铃试听会消耗流量，建议在WIFI下面使用", shadowOf(warn).getTitle().toString());
        click(warn, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the warning must leave the store on top.
        assertTrue(AppDriver.settle(store, 3000) instanceof Xuanling1Activity);
        week.getChildAt(0).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity player = AppDriver.settle(store, 10000);
        assertTrue(String.valueOf(player), player instanceof PlayerActivity);
        assertTrue(AppDriver.texts(player).containsAll(List.of("晨光", "歌手:周远", "3元", "有效期:2027-06-30")));

        // Android creates the bound MusicService and hands it the player's intent.
        Intent bound = null;
        // Robolectric records the service intent but does not run the service. The loop keeps the
        // last recorded intent aimed at MusicService, and the service is then created and bound by
        // hand with it.
        for (Intent started : shadowOf((android.app.Application) app).getAllStartedServices()) {
            bound = MusicService.class.getName().equals(started.getComponent().getClassName()) ? started : bound;
        }
        Robolectric.buildService(MusicService.class, bound).create().bind();
        View control = player.findViewById(R.id.control_button);
        // The control button becomes enabled once playback is ready; the 30 s duration set in
        // setUp is what the seek bar's maximum then shows.
        assertTrue(AppDriver.waitFor(() -> control.isEnabled(), 8000));
        MediaPlayer media = MusicService.getMediaPlayer();
        assertTrue(media.isPlaying());
        assertEquals(30000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());

        control.performClick();
        AppDriver.idle(300);
        assertFalse(media.isPlaying());
        control.performClick();
        AppDriver.idle(300);
        assertTrue(media.isPlaying());
        SeekBar seek = player.findViewById(R.id.seekbar);
        // Replays a drag in the order the framework calls the listener: start, progress with
        // fromUser true, stop. Playback should resume at or past the 20 s mark.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(20000);
        drag.onProgressChanged(seek, 20000, true);
        drag.onStopTrackingTouch(seek);
        AppDriver.idle(300);
        assertTrue(media.isPlaying() && media.getCurrentPosition() >= 20000);

        player.findViewById(R.id.title_btn2).performClick();
        AppDriver.idle(300);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认订购这首歌吗?", shadowOf(confirm).getTitle().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitToast("订购成功", 8000));
        // The user starts with two tones, so the order is appended at index 2.
        assertEquals("600902000002", ring("13971000001").getJSONArray("tones").getJSONObject(2).getString("code"));

        // Ordering it again is refused as already ordered.
        player.findViewById(R.id.title_btn2).performClick();
        AppDriver.idle(300);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitToast("您已订购过该炫铃", 8000));
        // The repeated order is refused and the tone count stays at 3.
        assertEquals(3, ring("13971000001").getJSONArray("tones").size());

        // An order that the network loses ends its progress and says so.
        server.route("BazzlingRing/downloadTone", (s, p) -> {
            throw new java.io.IOException("connection reset");
        });
        player.findViewById(R.id.title_btn2).performClick();
        AppDriver.idle(300);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitToast(app.getString(R.string.nodata), 8000));

        // Left other than by Back, the player still lets go of its receiver.
        player.finish();
        AppDriver.settle(player, 2000);
        assertTrue(shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("xuanling.view")));
    }

    @Test
    public void myTonesShowsDefaultSetsDeletesAndRefreshes() throws Exception {
        Xuanling1Activity store = store("13971000001", "123456");
        Activity mine = tab(store, 3);
        assertTrue(mine instanceof XuanMyXuanLingActivity);
        ListView list = mine.findViewById(R.id.myxuanling_list);
        assertEquals(List.of("春天的约定", "海风"), rows(list));
        TextView current = mine.findViewById(R.id.myxuanling_title_txt);
        // The header shows the current default only after its own request returns, so it is polled
        // separately from the list.
        assertTrue(AppDriver.waitFor(() -> "春天的约定".equals(current.getText().toString()), 8000));

        // A row tap opens an item dialog: item 0 sets the tone as default and item 1 deletes it.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitToast("默认炫铃海风", 8000));
        assertEquals("海风", current.getText().toString());
        assertEquals("600902000003", ring("13971000001").getString("default"));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The adapter count drops to 1 once the delete is done, and the server's tone list must
        // match.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 8000));
        assertEquals(1, ring("13971000001").getJSONArray("tones").size());

        // Reset because the refresh is expected to repeat an earlier toast text. Without the
        // reset, waitToast would pass on the old toast before the refresh answers.
        ShadowToast.reset();
        mine.findViewById(R.id.myxuanling_refresh).performClick();
        assertTrue(waitToast("默认炫铃海风", 8000));
        assertEquals(List.of("海风"), rows(list));
    }
}
