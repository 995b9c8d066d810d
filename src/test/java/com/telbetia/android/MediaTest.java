/*
 * Drives the media centre through Robolectric against a local HpServer, tapping tabs, rows,
 * buttons, dialogs and web links as a user would. Each test logs in or stays logged out through
 * AppDriver.start, then opens the centre from the home menu. The checks cover list titles, toasts,
 * started screens, dialogs and the URLs the WebView loaded. The helpers titles, tab, open,
 * openComments and comments read screens back only after their loading has finished. loadedUrl and
 * read give the WebView's last URL and that page's body, and every test gets a fresh server from
 * setUp that tearDown stops.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.widget.AdapterView;
import android.app.AlertDialog;
import android.widget.EditText;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RatingBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ListView;
import android.webkit.WebView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The media centre (沃知道), reached from the home page's menu as a user taps. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Port 0 here; server.root() later gives the base URL that the expected article and video
        // addresses are built on.
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the home page's menu item 01104 (the media centre) and returns the media centre. */
    private TabActivity openMediaCentre(TabActivity main) throws Exception {
        return (TabActivity) AppDriver.settle(AppDriver.openFromHome(main, "01104"), 10000);
    }

    /** The titles shown in a list of articles, once its loading view has gone. */
    private static List<String> titles(Activity screen) throws Exception {
        // Waits up to 10 s for the R.id.process loading view to stop being VISIBLE, then idles 300
        // ms so the adapter holds every page fetched so far.
        AppDriver.waitFor(() -> screen.findViewById(R.id.process).getVisibility() != View.VISIBLE, 10000);
        AppDriver.idle(300);
        List<String> texts = new java.util.ArrayList<String>();
        // Search results use the standard android.R.id.list id; the tab and category screens use
        // media_list.
        ListView list = screen.findViewById(screen instanceof MediaSearchActivity ? android.R.id.list : R.id.media_list);
        // Each row is built fresh with getView(i, null, list), so titles are read even for rows
        // not laid out on screen. A list with no adapter yields an empty list, and null items add
        // no title.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                View row = list.getAdapter().getView(i, null, list);
                texts.add(((TextView) row.findViewById(R.id.media_list_item_title)).getText().toString());
            }
        }
        return texts;
    }

    /** Switches the media centre to tab n (0 classify .. 4 past) and returns its screen. */
    private static Activity tab(TabActivity centre, int n) throws Exception {
        // n indexes this array, so a value outside 0..4 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.media_radio_button0, R.id.media_radio_button1, R.id.media_radio_button2,
            R.id.media_radio_button3, R.id.media_radio_button4};
        centre.findViewById(ids[n]).performClick();
        // The short idle lets the tab switch finish before the current child activity is read.
        AppDriver.idle(100);
        return centre.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void browsesTabsAndACategoryPageByPageAndOpensAnArticle() throws Exception {
        TabActivity centre = openMediaCentre(AppDriver.start(app, server, "13971000001", "123456"));
        assertEquals(Arrays.asList("一分钟看懂3G网络", "手机卡的PIN码与PUK码", "套餐外流量如何计费", "手机上网设置视频教程"),
                titles(tab(centre, 1)));
        assertEquals(Arrays.asList("一分钟看懂3G网络", "手机上网设置视频教程", "彩铃业务介绍"), titles(tab(centre, 2)));
        assertEquals(Arrays.asList("手机上网设置视频教程", "一分钟看懂3G网络", "彩铃业务介绍", "如何查询话费余额", "套餐外流量如何计费"),
                titles(tab(centre, 3)));
        assertEquals(Arrays.asList("如何查询话费余额", "通讯录备份小技巧", "彩铃业务介绍", "出国漫游需知", "积分兑换话费"),
                titles(tab(centre, 4)));
        // The rows show their articles' pictures from the media host (8 px wide) in place of the default.
        ListView past = centre.getLocalActivityManager().getCurrentActivity().findViewById(R.id.media_list);
        // width() returns -1 until the row's image is a bitmap, so this polls for up to 5 s until
        // the first row shows the 8 px picture.
        assertTrue(AppDriver.waitFor(() -> past.getChildCount() > 0 && width(past.getChildAt(0)) == 8, 5000));
        tab(centre, 0).findViewById(R.id.layout_jichuchangshi).performClick();
        // The screen that settle returns after the tap is taken as the category page.
        Activity category = AppDriver.settle(centre, 10000);
        assertTrue(AppDriver.texts(category).contains("基础常识"));
        // Two a page: the second page comes as the list's end shows.
        assertEquals(Arrays.asList("一分钟看懂3G网络", "手机卡的PIN码与PUK码", "如何查询话费余额"), titles(category));
        ListView list = category.findViewById(R.id.media_list);
        // Positions are 0-based, so position 2 is the third title, 如何查询话费余额, which the server
        // serves as 1003.html.
        list.performItemClick(null, 2, 0);
        Activity article = AppDriver.settle(category, 10000);
        assertTrue(String.valueOf(article), article instanceof MediaWebActivity);
        assertTrue(AppDriver.texts(article).contains("如何查询话费余额"));
        assertEquals(server.root() + "files/media/1003.html", loadedUrl(article));
    }

    @Test
    public void searchesByTypedOrSpokenKeywordPagesThroughAndOpensAResult() throws Exception {
        TabActivity centre = openMediaCentre(AppDriver.start(app, server, "13971000001", "123456"));
        EditText keyword = centre.findViewById(R.id.text_editor);
        // Searching with an empty keyword only shows the searchPrompt1 toast and opens no results
        // screen.
        centre.findViewById(R.id.media_search_Btn).performClick();
        assertEquals(app.getString(R.string.searchPrompt1), ShadowToast.getTextOfLatestToast());
        keyword.setText("流量");
        centre.findViewById(R.id.media_search_Btn).performClick();
        Activity results = AppDriver.settle(centre, 10000);
        // Five hits, two a page: the later pages come as the list's end shows.
        assertEquals(Arrays.asList("一分钟看懂3G网络", "套餐外流量如何计费", "手机上网设置视频教程", "出国漫游需知", "积分兑换话费"),
                titles(results));
        ((ListView) results.findViewById(android.R.id.list)).performItemClick(null, 3, 0);
        Activity article = AppDriver.settle(results, 10000);
        assertEquals(server.root() + "files/media/1008.html", loadedUrl(article));

        // This button opens a dialog whose EditText view receives the spoken text. Confirming it
        // copies that text into the keyword box.
        centre.findViewById(R.id.sms_button_insert).performClick();
        AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(voice).getView()).setText("彩铃");
        voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals("彩铃", keyword.getText().toString());
        centre.findViewById(R.id.media_search_Btn).performClick();
        results = AppDriver.settle(centre, 10000);
        assertEquals(Arrays.asList("彩铃业务介绍"), titles(results));
        // With a single hit, no R.string.loadinfo text remains on the results screen.
        assertFalse(AppDriver.texts(results).contains(app.getString(R.string.loadinfo)));
    }

    @Test
    public void readsAnArticleWithItsCommentsPlaysItsVideoAndFollowsItsLinks() throws Exception {
        TabActivity centre = openMediaCentre(AppDriver.start(app, server, "13971000001", "123456"));
        // Article 0 of the newest tab is 一分钟看懂3G网络.
        Activity article = open(centre, 0);
        assertTrue(AppDriver.texts(article).contains("一分钟看懂3G网络"));
        openComments(article);
        assertEquals(Arrays.asList("139****0002 2013-06-21 5 讲得很清楚，视频不错", "游客 2013-06-20 3 希望多出这类视频"),
                comments(article));

        WebView web = article.findViewById(R.id.media_webview);
        // The page is fetched directly from the server so that its hrefs can be collected in
        // document order. links[0] is the video call, links[1] is a relative article link and
        // links[2] is an outside link.
        String page = read(loadedUrl(article));
        List<String> links = new java.util.ArrayList<String>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            links.add(m.group(1));
        }
        // The page's video link calls the app's "hunter" bridge with the video's path.
        Matcher call = Pattern.compile("^javascript:hunter\\.show\\('(.*)'\\)$").matcher(links.get(0));
        // find() also captures the quoted argument in group 1, which is passed to the bridge
        // below.
        assertTrue(links.get(0), call.find());
        String video = server.root() + "files/media/1001.mp4";
        // Registers the video URL with ShadowMediaPlayer, giving a 600000 ms duration and a 200 ms
        // preparation delay, so the player can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(600000, 200));
        MediaPlayer[] player = new MediaPlayer[1];
        // The one-element array lets the create listener record the player that VideoPlayer
        // builds.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        Object hunter = shadowOf(web).getJavascriptInterface("hunter");
        Method show = hunter.getClass().getMethod("show", String.class);
        // The bridge object's class need not be public, so the method is made accessible before
        // the reflective call.
        show.setAccessible(true);
        show.invoke(hunter, call.group(1));
        Activity videoScreen = AppDriver.settle(article, 10000);
        assertTrue(String.valueOf(videoScreen), videoScreen instanceof VideoPlayer);
        // Waits up to 5 s for the player to exist and be playing.
        assertTrue(AppDriver.waitFor(() -> player[0] != null && player[0].isPlaying(), 5000));
        assertEquals(DataSource.toDataSource(video), shadowOf(player[0]).getDataSource());
        assertEquals(View.GONE, videoScreen.findViewById(R.id.video_player_loading).getVisibility());
        videoScreen.findViewById(R.id.title_btn1).performClick();

        // An outside link asks first, then opens the browser.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the app handles the URL itself instead of letting the WebView load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(2)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否链接到客户端以外的网页?", shadowOf(ask).getMessage().toString());
        // Confirming the dialog starts an ACTION_VIEW intent whose data is exactly that URL.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        Intent browser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(links.get(2), browser.getDataString());

        // A link to another article (#holly<id>) opens it in the app.
        client.shouldOverrideUrlLoading(web, new URL(new URL(loadedUrl(article)), links.get(1)).toString());
        Activity related = AppDriver.settle(article, 10000);
        assertTrue(String.valueOf(related), related instanceof MediaWebActivity && related != article);
        assertEquals(server.root() + "files/media/1002.html", loadedUrl(related));
    }

    @Test
    public void commentsWithAStarRatingAndSeesItOnTheNextView() throws Exception {
        TabActivity centre = openMediaCentre(AppDriver.start(app, server, "13971000001", "123456"));
        // Article 1 of the newest tab is 手机卡的PIN码与PUK码.
        Activity article = open(centre, 1);
        article.findViewById(R.id.comment_button).performClick();
        Activity comment = AppDriver.settle(article, 10000);
        assertTrue(String.valueOf(comment), comment instanceof CommentActivity);
        // Posting with no text only shows the commentPrompt1 toast and keeps the screen open.
        comment.findViewById(R.id.postComment).performClick();
        assertEquals(app.getString(R.string.commentPrompt1), ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment_dialog_et)).setText(" 说得 很对 ");
        ((RatingBar) comment.findViewById(R.id.comment_dialog_ratingbar)).setRating(4);
        // The typed " 说得 很对 " comes back as 说得很对, with every space removed and not only the ends
        // trimmed.
        comment.findViewById(R.id.postComment).performClick();
        // Waits for the comment screen to finish, then idles 200 ms so the success toast is the
        // latest one.
        AppDriver.waitFor(comment::isFinishing, 10000);
        AppDriver.idle(200);
        assertEquals(app.getString(R.string.commentPrompt3), ShadowToast.getTextOfLatestToast());
        openComments(article);
        // The new comment is listed first, under the masked number and today's date formatted as
        // yyyy-MM-dd.
        assertEquals("139****0001 " + DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()) + " 4 说得很对",
                comments(article).get(0));
    }

    @Test
    public void loggedOutCommentOpensLoginFirst() throws Exception {
        // Null number and password start the app logged out.
        TabActivity centre = openMediaCentre(AppDriver.start(app, server, null, null));
        Activity article = open(centre, 1);
        article.findViewById(R.id.comment_button).performClick();
        Activity login = AppDriver.settle(article, 10000);
        assertTrue(String.valueOf(login), login instanceof Login);
        // The "from" extra tells Login which screen sent it.
        assertEquals("MediaDetailActivity", login.getIntent().getStringExtra("from"));
        // Login fills in the line's own number.
        EditText number = login.findViewById(R.id.userNo);
        // Polls up to 10 s because the number fills in after Login is shown.
        assertTrue(AppDriver.waitFor(() -> number.getText().toString().equals("13971000001"), 10000));
    }

    /** Opens article n of the newest tab. */
    private static Activity open(TabActivity centre, int n) throws Exception {
        Activity newest = tab(centre, 1);
        // Called only to wait until the list has loaded before clicking a row.
        titles(newest);
        ((ListView) newest.findViewById(R.id.media_list)).performItemClick(null, n, 0);
        Activity article = AppDriver.settle(centre, 10000);
        assertTrue(String.valueOf(article), article instanceof MediaWebActivity);
        return article;
    }

    /** Pulls up the article's comment drawer and lets the comments load. */
    private static void openComments(Activity article) throws Exception {
        // The first idle lets the article finish loading; the second, after the tap, lets the
        // drawer open and its comments arrive.
        AppDriver.idle(1500);
        article.findViewById(R.id.handle).performClick();
        AppDriver.idle(1500);
        assertTrue(((SlidingDrawer) article.findViewById(R.id.slidingdrawer)).isOpened());
    }

    /** Each shown comment as "user date stars text". */
    private static List<String> comments(Activity article) {
        ListView list = article.findViewById(R.id.media_list_comment);
        List<String> out = new java.util.ArrayList<String>();
        // The rating is cast to int, so 4.0 becomes 4, and the time text is trimmed so one space
        // separates each field.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.media_comment_item_username)).getText() + " "
                    + ((TextView) row.findViewById(R.id.media_comment_time)).getText().toString().trim() + " "
                    + (int) ((RatingBar) row.findViewById(R.id.comment_score_rating)).getRating() + " "
                    + ((TextView) row.findViewById(R.id.media_comment_item_content)).getText());
        }
        return out;
    }

    private static String read(String url) throws Exception {
        // try-with-resources closes the stream; the body is decoded as UTF-8.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static int width(View row) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) row.findViewById(R.id.media_list_item_img)).getDrawable();
        // Gives -1 for a null or non-bitmap drawable, so callers can wait for a real picture.
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static String loadedUrl(Activity article) {
        // The shadow records the last URL passed to the WebView to load.
        return shadowOf((WebView) article.findViewById(R.id.media_webview)).getLastLoadedUrl();
    }
}
