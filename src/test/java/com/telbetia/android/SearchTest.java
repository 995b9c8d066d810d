/*
 * Exercises keyword search, the SMS business hall and the common numbers and links screens, each
 * test against a new HpServer whose per-user data it reads back. Helpers start the app either
 * logged in, with the password stored on the server, or logged out when the number is null. They
 * reach a screen by home's search button or a menu code, then tap list rows, expandable-list
 * children and dialog items or buttons. Actions that leave the app, such as calling, sharing or
 * opening a link, are checked through the next intent Robolectric recorded, which is taken off its
 * queue by choose and press. Search results come in four groups, addressed by index 0 to 3 in
 * tapChild.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telbetia.phone.ui.widget.KeywordsFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Search (home → search button), the SMS business hall (home menu 0110802) and common numbers and
 * links (home menu 0110803), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A number present in the server's user data; start looks up its password there.
     */
    static final String ZHANG = "13971000001";

    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TabActivity start(String number) throws Exception {
        // A null number also gives a null password, which starts the app logged out;
        // emptySearchIsRefusedAndAddingSmsNeedsLogin depends on this.
        return AppDriver.start(app, server, number, number == null ? null : server.user(number).getString("password"));
    }

    /** Starts the app and taps home's search button. */
    private Activity search(String number) throws Exception {
        return search(start(number));
    }

    /** Taps home's search button. */
    private static Activity search(TabActivity main) throws Exception {
        // The search button belongs to home's current tab screen inside the main TabActivity, so
        // it is looked up there.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_title_btn2).performClick();
        Activity search = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(search), search instanceof SearchActivity);
        return search;
    }

    /** Starts the app and taps the home menu item with this menu code. */
    private Activity menu(String number, String code) throws Exception {
        return AppDriver.settle(AppDriver.openFromHome(start(number), code), 10000);
    }

    /** Types the keyword in the screen's box and taps search; returns the results once loaded. */
    private static SearchResultActivity find(Activity screen, String keyword) throws Exception {
        ((EditText) screen.findViewById(R.id.searchTextView)).setText(keyword);
        screen.findViewById(R.id.searchBtn).performClick();
        // Search waits longer (15 s) than the other screens, since the results screen loads all
        // four groups.
        return loaded(AppDriver.settle(screen, 15000));
    }

    private static SearchResultActivity loaded(Activity screen) throws Exception {
        assertTrue(String.valueOf(screen), screen instanceof SearchResultActivity);
        // The wait's result is not asserted: if the progress view stays visible past 10 s, the
        // caller's own assertions decide the outcome.
        AppDriver.waitFor(() -> screen.findViewById(R.id.process).getVisibility() == View.GONE, 10000);
        return (SearchResultActivity) screen;
    }

    /** Opens the group and taps its child, as a user does; returns the dialog it shows, if any. */
    private static AlertDialog tapChild(SearchResultActivity result, int group, int child) throws Exception {
        ExpandableListView list = result.getExpandableListView();
        // Collapsing all four groups first means only the target group is open, which fixes the
        // flat positions. For example, group 2 child 1 has flat position 4: headers 0 and 1 take 0
        // and 1, group 2's header takes 2, and its children take 3 and 4.
        for (int g = 0; g < 4; g++) {
            list.collapseGroup(g);
        }
        list.expandGroup(group);
        AppDriver.idle(100);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts from the first visible row, so the first visible position is
        // subtracted from the flat position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
        AppDriver.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the list row at position; returns the screen that then settles. */
    private static Activity tapRow(Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        // Waits until the adapter holds more than position items; the row tap then counts from the
        // first visible row, like tapChild.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return AppDriver.settle(screen, 10000);
    }

    /** Scrolls the list to its end as a user does, and waits for the rows to reach count. */
    private static void scrollToEnd(Activity screen, int count) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        AppDriver.waitFor(() -> {
            // Selecting the last row each poll reaches the loading footer, which makes the list
            // fetch its next page. Polling stops once the rows without the footer equal count.
            list.setSelection(list.getCount() - 1);
            return rows(list) == count;
        }, 10000);
        assertEquals(count, rows(list));
        // No footer left means the list has stopped loading pages.
        assertEquals(0, list.getFooterViewsCount());
    }

    private static int rows(ListView list) {
        // For example, 12 items plus the loading footer give getCount 13 and 12 here.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Taps the dialog's item; returns the intent it starts outside the app, if any. */
    private static Intent choose(Activity screen, AlertDialog dialog, int item) throws Exception {
        shadowOf(dialog).clickOnItem(item);
        AppDriver.idle(100);
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // started by this tap, or null if nothing was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent press(Activity screen, AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        AppDriver.idle(100);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertCall(String number, Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL with a "tel:" URI places the call directly rather than opening the dialer.
        assertEquals("tel:" + number, call.getDataString());
    }

    private static void assertShare(Intent share, String... words) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        for (String word : words) {
            // The failure message is the whole shared text, so a missing word can be seen in
            // context.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(word));
        }
    }

    private JSONArray mySms(String number) {
        JSONArray mine = server.user(number).getJSONArray("smsCustom");
        // A user with no added SMS services has no array, which is read as empty so size checks
        // give 0.
        return mine == null ? new JSONArray() : mine;
    }

    private static boolean toastShown(String text) {
        // Counts only a toast that was actually shown in this test.
        return ShadowToast.shownToastCount() > 0 && text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedKeywordShowsFourGroupsAndEachResultActs() throws Exception {
        Activity search = search(ZHANG);
        SearchResultActivity result = find(search, "话费");
        List<String> texts = AppDriver.texts(result);
        // The screen's text list is cut from the first group header to the end, so the search box
        // and title text are ignored. Each group header is followed by its result count.
        assertEquals(texts.toString(), List.of("沃知道", "2", "10010语音导航", "1", "短信营业厅", "2", "常用电话及链接", "2"),
                texts.subList(texts.indexOf("沃知道"), texts.size()));

        tapChild(result, 0, 0);
        Activity article = AppDriver.settle(result, 10000);
        assertTrue(String.valueOf(article), article instanceof MediaWebActivity);
        // The knowledge result opens its article in a web screen, identified by the articleId
        // extra.
        assertEquals("1003", article.getIntent().getStringExtra("articleId"));

        AlertDialog ivr = tapChild(result, 1, 0);
        // Item 0 of a result's dialog acts (calls, adds or opens) and item 1 shares; the same
        // child is tapped again because choosing closes the dialog.
        assertCall("1001011", choose(result, ivr, 0));
        assertShare(choose(result, tapChild(result, 1, 0), 1), "话费查询", "1001011");

        AlertDialog sms = tapChild(result, 2, 1);
        choose(result, sms, 0);
        assertTrue(AppDriver.waitFor(() -> toastShown(app.getString(R.string.addSuccess)), 5000));
        // fastjson's JSONArray is a List, so it compares element by element with List.of.
        assertEquals(List.of("106"), mySms(ZHANG));
        assertShare(choose(result, tapChild(result, 2, 1), 1), "查询实时话费", "SSHF");

        AlertDialog phone = tapChild(result, 3, 0);
        assertCall("10010", choose(result, phone, 0));
        assertShare(choose(result, tapChild(result, 3, 0), 1), "话费及套餐咨询", "10010");
        Intent open = choose(result, tapChild(result, 3, 1), 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://fee.example.com/", open.getDataString());
        assertShare(choose(result, tapChild(result, 3, 1), 1), "网上查话费", "http://fee.example.com/");
    }

    @Test
    public void hotKeywordAndVoiceSearch() throws Exception {
        TabActivity main = start(ZHANG);
        Activity first = search(main);
        KeywordsFlow shown = first.findViewById(R.id.keywordsFlow);
        assertTrue(AppDriver.waitFor(() -> shown.getChildCount() == 10, 5000));
        // Finishing the first search screen and opening a new one checks that the hot words are
        // not added twice.
        first.finish();
        // on the second visit each hot word is still there once
        Activity search = search(main);
        KeywordsFlow flow = search.findViewById(R.id.keywordsFlow);
        assertTrue(AppDriver.waitFor(() -> flow.getChildCount() == 10, 5000));
        java.util.Set<String> words = new java.util.HashSet<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            words.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        assertEquals(words.toString(), 10, words.size());
        // The static keyword list must hold exactly the server's keywords, no more, after two
        // visits.
        assertEquals(server.data.getJSONObject("search").getJSONArray("keywords").size(), SearchActivity.keywords.size());
        TextView hot = (TextView) flow.getChildAt(0);
        String word = hot.getText().toString();
        assertTrue(word, server.data.getJSONObject("search").getJSONArray("keywords").contains(word));
        hot.performClick();
        SearchResultActivity result = loaded(AppDriver.settle(search, 15000));
        // The tapped hot word is passed to the results screen as its keyword extra.
        assertEquals(word, result.getIntent().getCharSequenceExtra("keyword").toString());
        assertTrue(AppDriver.texts(result).toString(), AppDriver.texts(result).contains("短信营业厅"));

        search.findViewById(R.id.sms_button_insert).performClick();
        AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(voice).getView()).setText("彩铃");
        voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals("彩铃", ((EditText) search.findViewById(R.id.searchTextView)).getText().toString());
        search.findViewById(R.id.searchBtn).performClick();
        result = loaded(AppDriver.settle(search, 15000));
        List<String> texts = AppDriver.texts(result);
        // Only the counts between the voice-navigation header and the common-numbers header are
        // compared, so the rest of the list can change without breaking this check.
        assertEquals(texts.toString(), List.of("10010语音导航", "1", "短信营业厅", "3"),
                texts.subList(texts.indexOf("10010语音导航"), texts.indexOf("常用电话及链接")));
    }

    @Test
    public void emptySearchIsRefusedAndAddingSmsNeedsLogin() throws Exception {
        // The cast picks the String overload, since a bare null would match both search methods.
        Activity search = search((String) null);
        search.findViewById(R.id.searchBtn).performClick();
        // An empty keyword still opens the results screen, which shows its empty prompt and hides
        // the list.
        SearchResultActivity result = loaded(AppDriver.settle(search, 15000));
        assertEquals(View.VISIBLE, result.findViewById(R.id.empty_prompt).getVisibility());
        assertEquals(View.GONE, result.getExpandableListView().getVisibility());

        result = find(result, "彩铃");
        // The intent aimed at Login is only recorded, so AppDriver.launch starts it to check the
        // screen and its "from" extra.
        Activity login = AppDriver.launch(choose(result, tapChild(result, 2, 0), 0));
        assertTrue(String.valueOf(login), login instanceof Login);
        assertEquals("SearchResultActivity", login.getIntent().getStringExtra("from"));
        // Nothing may be added to the user's list while logged out.
        assertEquals(0, mySms(ZHANG).size());
    }

    @Test
    public void smsHallCategoriesCommandsAddAndShare() throws Exception {
        Activity types = menu(ZHANG, "0110802");
        assertTrue(String.valueOf(types), types instanceof SmsTypeActivity);
        AppDriver.waitFor(() -> AppDriver.texts(types).contains("密码服务"), 10000);
        assertTrue(AppDriver.texts(types).toString(), AppDriver.texts(types).containsAll(
                List.of("查询类", "话费、流量、积分等查询", "12", "业务办理", "3", "密码服务", "1")));

        Activity list = tapRow(types, 0);
        assertTrue(String.valueOf(list), list instanceof SmsListActivity);
        // the loading row at the list's foot holds no service: a tap on it opens nothing
        ListView shown = list.findViewById(android.R.id.list);
        assertTrue(AppDriver.waitFor(() -> shown.getFooterViewsCount() > 0 && rows(shown) > 0, 10000));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the footer must leave this screen on top and show no new dialog.
        assertEquals(list, tapRow(list, shown.getCount() - 1));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // All 12 services are loaded before the last one is tapped.
        scrollToEnd(list, 12);
        tapRow(list, 11);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(menu).getTitle().toString().startsWith("查询停开机状态"));
        choose(list, menu, 0);
        assertTrue(AppDriver.waitFor(() -> toastShown(app.getString(R.string.addSuccess)), 5000));
        assertEquals(List.of("112"), mySms(ZHANG));
        tapRow(list, 11);
        choose(list, ShadowAlertDialog.getLatestAlertDialog(), 0);
        // Adding the same service a second time fails and shows the failure text.
        assertTrue(AppDriver.waitFor(() -> toastShown(app.getString(R.string.addFailed)), 5000));
        tapRow(list, 0);
        assertShare(choose(list, ShadowAlertDialog.getLatestAlertDialog(), 1), "查询话费余额", "CXHF");
    }

    @Test
    public void commonNumbersAndLinksByCategory() throws Exception {
        Activity screen = menu(ZHANG, "0110803");
        assertTrue(String.valueOf(screen), screen instanceof CommLinkOrPhoneTab);
        TabActivity tab = (TabActivity) screen;
        Activity phones = tab.getLocalActivityManager().getCurrentActivity();
        AppDriver.waitFor(() -> AppDriver.texts(phones).contains("生活服务"), 10000);
        assertTrue(AppDriver.texts(phones).toString(), AppDriver.texts(phones).containsAll(List.of("银行服务", "12", "生活服务", "4")));
        Activity banks = tapRow(phones, 0);
        assertTrue(String.valueOf(banks), banks instanceof CommLinkOrPhoneInfoAct);
        assertTrue(AppDriver.texts(banks).contains("银行服务"));
        scrollToEnd(banks, 12);
        tapRow(banks, 11);
        // The last bank row is reached only after every page has loaded.
        assertCall("95580", choose(banks, ShadowAlertDialog.getLatestAlertDialog(), 0));
        tapRow(banks, 0);
        assertShare(choose(banks, ShadowAlertDialog.getLatestAlertDialog(), 1), "工商银行", "95588");

        // The second radio button switches the tab to the links screen.
        tab.findViewById(R.id.media_radio_button1).performClick();
        Activity links = tab.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(links), links instanceof CommLinkActivity);
        AppDriver.waitFor(() -> AppDriver.texts(links).contains("生活网站"), 10000);
        Activity sites = tapRow(links, 1);
        AppDriver.waitFor(() -> AppDriver.texts(sites).contains("http://fee.example.com/"), 10000);
        tapRow(sites, 2);
        // The link dialog uses buttons instead of items: negative opens the link and positive
        // shares it.
        Intent open = press(sites, ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://fee.example.com/", open.getDataString());
        tapRow(sites, 2);
        assertShare(press(sites, ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE), "网上查话费");
    }
}
