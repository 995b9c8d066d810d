/*
 * Exercises the value-added catalogue, campaign details, the share campaign with contacts and the
 * lucky draw through the app's own screens, backed by a fresh local HpServer per test. Each test
 * starts MainTab through AppDriver and keeps it in the main field, which the helpers use to open
 * tabs, home menu items and the screens that follow. Outcomes are checked in three places: in the
 * server's per-user vas record, in Robolectric shadows of toasts, dialogs, sent SMS and started
 * Intents, and in the texts shown on screen. An in-memory contacts provider, registered in setUp,
 * stands behind the device's contacts, so the share screens read only the rows a test inserts.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Value-added services, campaigns, the share campaign and the lucky draw, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class VasTest {

    private hpservice.HpServer server;
    private Context app;
    /**
     * Set by each test or by valueAddedTab; openRow, tapUse and homeMenu settle on it, so it must
     * be set before they run.
     */
    private TabActivity main;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        server.data.getJSONObject("update").put("versioncode", 1); // no update offer over this area's dialogs
        // Registers Contacts under the platform contacts authority, so the app's contact queries
        // and addContact's inserts reach that in-memory table.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void catalogueDetailsSubscribeBySmsAndShare() throws Exception {
        Activity tab = valueAddedTab("13971000001", "123456");
        // rows renders headers as plain text and products as name|button, with the button only
        // when it is visible.
        assertEquals("[我的业务, 沃音乐|使用, 炫铃|使用, 更多业务, 湖北手机报, 沃阅读]", rows(tab).toString());
        assertTrue(AppDriver.texts(tab).contains("百万正版歌曲随心听"));

        // The trial product's details, then its trial: the stand-in subscribes the user.
        Activity details = openRow(tab, 5);
        // Copied to a local that is effectively final so the lambda can use it; details is
        // reassigned below.
        Activity trial = details;
        // The icon loads asynchronously; it counts as loaded once its drawable is a
        // BitmapDrawable.
        assertTrue(AppDriver.waitFor(() -> ((android.widget.ImageView) trial.findViewById(R.id.image_zengzhi_icon)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable, 10000));
        List<String> texts = AppDriver.texts(details);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("沃阅读", "0人正在使用", "免费试用")));
        assertEquals(2, ((android.view.ViewGroup) details.findViewById(R.id.ll_for_gridview)).getChildCount());
        View book = details.findViewById(R.id.btn_zengzhi_action);
        book.performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("订购请求已提交，请按收到的短信提示回复确认"), 5000));
        // After a trial is booked, the action button stays disabled.
        assertTrue(!book.isEnabled());
        assertTrue(userVas("13971000001").getJSONArray("subscribed").contains("90004"));

        // The SMS product: its dialog sends the opening code to 10010, or shares the product as text.
        details = openRow(tab, 4);
        details.findViewById(R.id.btn_zengzhi_action).performClick();
        // Item 0 of the product's dialog sends the opening code by SMS; item 1 shares the product
        // as text.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentTextMessageParams();
        assertEquals("10010:KTSJB", sms.getDestinationAddress() + ":" + sms.getText());
        assertTrue(ShadowToast.showedToast("您订购湖北手机报的请求已提交，请留意短信通知"));
        details.findViewById(R.id.btn_zengzhi_action).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The share Intent is started from the details screen, so its shadow holds it.
        android.content.Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals("推荐一个不错的增值业务：湖北手机报，编辑短信“KTSJB”发送到10010即可订购，快来试试吧！",
                share.getStringExtra(android.content.Intent.EXTRA_TEXT));

        // Started again, the catalogue lists the tried product among the user's own.
        tab = valueAddedTab("13971000001", "123456");
        assertEquals("[我的业务, 沃音乐|使用, 炫铃|使用, 沃阅读|使用, 更多业务, 湖北手机报]", rows(tab).toString());
    }

    @Test
    public void subscribedServiceOpensItsPortalThroughTheProxyAndRingBackOpensTheRingStore() throws Exception {
        Activity tab = valueAddedTab("13971000001", "123456");
        Activity portal = tapUse(tab, 1);
        assertTrue(portal instanceof ZengZhiWebActivity);
        org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) portal.findViewById(R.id.webview));
        // The page loads asynchronously; the extra headers are set only once the load call has
        // been made.
        assertTrue(AppDriver.waitFor(() -> web.getLastAdditionalHttpHeaders() != null, 5000));
        assertEquals("http://portal.example/vas/portal/music/", web.getLastLoadedUrl());
        // The portal request carries the user's number in the x-up-calling-line-id header.
        assertEquals("13971000001", web.getLastAdditionalHttpHeaders().get("x-up-calling-line-id"));

        assertTrue(tapUse(tab, 2) instanceof Xuanling1Activity);
    }

    @Test
    public void campaignsOpenAndTheirButtonsAct() throws Exception {
        main = AppDriver.start(app, server, "13971000001", "123456");
        Activity campaigns = homeMenu("01106");
        ListView list = campaigns.findViewById(android.R.id.list);
        // The list fills from the server's reply; the wait requires exactly three campaigns.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        assertEquals("邀好友 赢大奖", ((com.telbetia.android.resource.NewActivityInfo) list.getItemAtPosition(0)).getTitle());

        // getView builds a fresh row for the click, since row 1 may not be laid out yet.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity detail = AppDriver.settle(campaigns, 5000);
        List<String> texts = AppDriver.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("手机报 首月免费", "2026-12-10",
                "短信办理", "咨询热线", "一键办理", "增值业务")));
        detail.findViewById(R.id.act_btn1).performClick();
        android.content.Intent sms = shadowOf(detail).getNextStartedActivity();
        // The SMS button opens the SMS app addressed to 10010 with the code as sms_body, rather
        // than sending the message itself.
        assertEquals("smsto:10010 KTSJB", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        detail.findViewById(R.id.act_btn2).performClick();
        assertEquals("tel:10010", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.act_btn4).performClick();
        assertEquals(CommPhoneActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.act_btn3).performClick();
        // The one-tap apply button asks first; only the positive button sends the application.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("提交成功！"), 5000));
        // The server records applied campaign ids; 502 is the one just applied for.
        assertTrue(userVas("13971000001").getJSONArray("applied").contains("502"));
        detail.findViewById(R.id.act_btn3).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A second application for the same campaign is refused with its own message.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("您已办理过该活动"), 5000));
    }

    @Test
    public void adCarouselOpensItsCampaignAndTheDrawerSwitchesCampaign() throws Exception {
        main = AppDriver.start(app, server, "13971000001", "123456");
        // The home page is the host's current child after start, and the ad carousel is its
        // home_gallery.
        android.widget.AdapterView<?> ads = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_gallery);
        assertTrue(AppDriver.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0, 5000));
        ads.performItemClick(ads.getAdapter().getView(0, null, ads), 0, 0);
        Activity detail = AppDriver.settle(main, 5000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).containsAll(java.util.Arrays.asList(
                "沃3G畅享套餐 首月免费", "2026-12-01", "立即办理", "咨询10010")), 5000));
        // The image's listener is set after the campaign loads, so the test waits for it before
        // tapping.
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.new_act_big_img).hasOnClickListeners(), 5000));
        detail.findViewById(R.id.new_act_big_img).performClick();
        // The big image opens a viewer whose url extra is the image's address on the server.
        assertEquals(server.root() + "files/home-ad-1.png", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));

        // The drawer lists the campaigns; choosing one shows it.
        detail.findViewById(R.id.handle_btn).performClick();
        // Gives the drawer time to open before its list is read.
        AppDriver.idle(500);
        ListView drawer = detail.findViewById(android.R.id.list);
        assertEquals(3, drawer.getAdapter().getCount());
        // Choosing a campaign in the drawer refills the same detail screen; no new screen is
        // started.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        assertEquals("手机报 首月免费", ((android.widget.TextView) detail.findViewById(R.id.new_activity_title)).getText().toString());
        assertEquals("短信办理", ((android.widget.TextView) detail.findViewById(R.id.act_btn1)).getText().toString());
    }

    @Test
    public void shareCampaignInvitesAFriendAndContactsAndTheFiguresRefresh() throws Exception {
        main = AppDriver.start(app, server, "13971000001", "123456");
        // Campaign 0 is the share campaign, whose buttons open its rules and the share screen.
        Activity detail = openCampaign(0);
        detail.findViewById(R.id.act_btn2).performClick();
        android.content.Intent rules = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        // Only the start of the rules URL is checked; it carries the user's number, area and
        // product, and further parameters follow the last ampersand.
        assertTrue(rules.getStringExtra("url"), rules.getStringExtra("url").startsWith(server.root()
                + "files/vas/campaign1.html?mobileTeleNo=13971000001&vestAreaId=027&productNo=3G-96&systemType=Android&"));
        detail.findViewById(R.id.act_btn1).performClick();
        Activity share = AppDriver.settle(detail, 5000);
        // Days left until the draw, counted from today, and shown as 0 once the date has passed,
        // hence the Math.max.
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse("2027-01-31"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(share).contains("您已获得0次抽奖机会!"), 5000));
        assertTrue(AppDriver.texts(share).containsAll(java.util.Arrays.asList("剩" + Math.max(0, days) + "天开奖!", "已参与2人",
                "加油亲！再成功分享2人，就可再获得1次抽奖机会哟")));

        // One friend by number.
        share.findViewById(R.id.share_btn_goshare).performClick();
        Activity single = AppDriver.settle(share, 5000);
        ((android.widget.EditText) single.findViewById(R.id.share_single_etphone)).setText("13912345678");
        single.findViewById(R.id.share_btn_share).performClick();
        assertEquals("请输入联通手机号码...", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) single.findViewById(R.id.share_single_etphone)).setText("18671000091");
        single.findViewById(R.id.share_btn_share).performClick();
        // The result dialog lists one line per number as number:outcome.
        assertEquals("18671000091:分享完成", resultDialogAfterShare());
        // The single-friend screen finished with a result; Robolectric doesn't route it back on
        // its own, so it is passed to the share screen by hand.
        deliverResult(share, single);

        // Contacts: one in the operator's ranges, one outside them.
        addContact("王五", "186-7100-0092");
        addContact("赵六", "130 1234 5678");
        addContact("孙七", "13912345678");
        share.findViewById(R.id.share_btn_goshare).performClick();
        single = AppDriver.settle(share, 5000);
        single.findViewById(R.id.share_single_ivcontact).performClick();
        Activity contacts = AppDriver.settle(single, 5000);
        ListView list = contacts.findViewById(android.R.id.list);
        // Two rows: 王五's 186 number and 赵六's 130 number; 孙七's 139 number isn't offered.
        assertEquals(2, list.getAdapter().getCount());
        // The contacts list reacts to clicks by position only, so no row view is passed.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        contacts.findViewById(R.id.share_btn_share).performClick();
        // Both picked numbers are sent; the server accepts 18671000092 and rejects 13012345678 as
        // outside the province's operator.
        assertEquals("18671000092:分享完成\r\n13012345678:非湖北联通号码", resultDialogAfterShare());
        // The results are passed back two levels, contacts to single and single to share, which
        // then reloads its figures.
        deliverResult(single, contacts);
        deliverResult(share, single);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(share).contains("您已获得1次抽奖机会!"), 5000));
        assertTrue(AppDriver.texts(share).contains("加油亲！再成功分享5人，就可再获得1次抽奖机会哟"));
        // The server now holds five invites for the user.
        assertEquals(5, userVas("13971000001").getJSONArray("invites").size());

        // At most ten contacts at a time.
        for (int i = 0; i < 11; i++) {
            addContact("好友" + i, String.valueOf(18671000100L + i));
        }
        share.findViewById(R.id.share_btn_goshare).performClick();
        single = AppDriver.settle(share, 5000);
        single.findViewById(R.id.share_single_ivcontact).performClick();
        contacts = AppDriver.settle(single, 5000);
        list = contacts.findViewById(android.R.id.list);
        for (int i = 0; i < 11; i++) {
            // The eleventh pick is refused with a toast, leaving ten selected.
            list.performItemClick(null, i, i);
        }
        assertEquals("一次分享这么多好友,小沃忙不过来的...", ShadowToast.getTextOfLatestToast());
        contacts.findViewById(R.id.share_btn_share).performClick();
        // Ten selected numbers give ten result lines, split on CR LF.
        assertEquals(10, resultDialogAfterShare().split("\r\n").length);
    }

    @Test
    public void luckyDrawSpinsForAPrizeAndShowsTheRulesAndWinners() throws Exception {
        main = AppDriver.start(app, server, "13971000001", "123456");
        Activity draw = luckyDraw();
        List<String> texts = AppDriver.texts(draw);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("幸运抽奖", "50元话费", "1G流量包", "200积分",
                "沃音乐月卡", "谢谢参与", "100积分一次")));
        // The rules text is long, so only its start is matched.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("1.每次抽奖消耗100积分")));
        // The winners list fills after its own request; its line shows a masked number, prize and
        // time.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(draw).contains("139****0002 1G流量包  2026-12-12 10:21:05"), 5000));
        // turned, the screen is made again from its saved state and shows the same draw
        Activity turned = org.robolectric.Robolectric.buildActivity(LuckyDrawActivity.class, draw.getIntent()).setup().recreate().get();
        assertTrue(AppDriver.texts(turned).containsAll(java.util.Arrays.asList("50元话费", "100积分一次")));

        draw.findViewById(R.id.Lucky_Button).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次抽奖需要100积分", shadowOf(confirm).getTitle().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The spin ends with one of two toasts, either a prize or no prize, depending on the
        // server's draw.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches("恭喜获得.*|很遗憾没有中奖哦"), 20000));
        com.alibaba.fastjson.JSONObject won = userVas("13971000001").getJSONArray("draws").getJSONObject(0);
        // The expected toast follows the server's recorded draw: a prizelevel of -1 means no
        // prize, anything else names prizetitle.
        assertEquals("-1".equals(won.getString("prizelevel")) ? "很遗憾没有中奖哦" : "恭喜获得" + won.getString("prizetitle"),
                ShadowToast.getTextOfLatestToast());
        // One draw of 100 points leaves 350 in the user's vas record.
        assertEquals(350, userVas("13971000001").getIntValue("points"));

        // With too few points the draw is refused.
        userVas("13971000001").put("points", 50);
        // Waits until the previous spin has stopped before tapping again.
        assertTrue(AppDriver.waitFor(() -> !((com.telbetia.android.view.LuckyDrawFragment) ((android.support.v4.app.FragmentActivity) draw)
                .getSupportFragmentManager().findFragmentById(R.id.Lucky_fragment_container)).isRuning(), 5000));
        draw.findViewById(R.id.Lucky_Button).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> "您的积分不足100分".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void campaignNeedingLoginSendsALoggedOutUserToLogin() throws Exception {
        main = AppDriver.start(app, server, null, null);
        Activity detail = openCampaign(0);
        detail.findViewById(R.id.act_btn1).performClick();
        // The logged-out user's tap goes to Login instead of the share screen.
        assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the app logged in and opens the value-added tab; returns its screen once the catalogue shows. */
    private Activity valueAddedTab(String number, String password) throws Exception {
        main = AppDriver.start(app, server, number, password);
        main.findViewById(R.id.radio_button2).performClick();
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ListView list = tab.findViewById(android.R.id.list);
        // The catalogue fills from the server, so the screen is returned only after the list has
        // rows.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return tab;
    }

    /** Taps the catalogue's row at position; returns the details screen it opens. */
    private Activity openRow(Activity tab, int position) throws Exception {
        ListView list = tab.findViewById(android.R.id.list);
        // getView builds the row for the click, so rows outside the visible area work too; the id
        // passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return AppDriver.settle(main, 5000);
    }

    /** Opens the campaigns from the home menu, then the one at position; returns its details screen. */
    private Activity openCampaign(int position) throws Exception {
        Activity campaigns = homeMenu("01106");
        ListView list = campaigns.findViewById(android.R.id.list);
        // The campaign list loads asynchronously; the wait ensures position exists.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > position, 5000));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppDriver.settle(campaigns, 5000);
    }

    /** Waits for a share's result dialog, taps its button and returns its per-number lines. */
    private static String resultDialogAfterShare() throws Exception {
        // A one-element array lets the lambda store the dialog it finds, since lambdas can't
        // assign captured locals.
        android.app.AlertDialog[] shown = new android.app.AlertDialog[1];
        assertTrue(AppDriver.waitFor(() -> {
            // All dialogs shown during the test are scanned; the last one that is still showing
            // and has the share title wins.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof android.app.AlertDialog
                        && "加油,成功分享5次可获得一次抽奖机会哦!".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))) {
                    shown[0] = (android.app.AlertDialog) d;
                }
            }
            return shown[0] != null;
        }, 5000));
        String message = shadowOf(shown[0]).getMessage().toString().trim();
        // The negative button dismisses the dialog; the short idle lets the dismissal finish
        // before the screen is finished or its result read.
        shown[0].getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);
        return message;
    }

    /** Hands the result of the finished screen back to the caller that started it for a result, as Android does. */
    private static void deliverResult(Activity caller, Activity finished) throws Exception {
        // The screen must already have called finish; otherwise its result code and Intent aren't
        // final.
        assertTrue(finished.isFinishing());
        // Consumes the caller's next start-for-result, whose request Intent the result goes back
        // to.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the caller's result handling and any reload it starts run.
        AppDriver.idle(200);
    }

    /** Adds a contact with a phone number to the device's contacts. */
    private void addContact(String name, String number) {
        // The keys are the platform's display name and phone number columns, which match the
        // columns of the phones table in Contacts.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.ContactsContract.Contacts.DISPLAY_NAME, name);
        row.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
    }

    /**
     * Opens the lucky draw as Realname_registration does once its event list has loaded: the first
     * event, with its buttons, modes and prizes in their order, and its first mode.
     */
    private Activity luckyDraw() throws Exception {
        com.alibaba.fastjson.JSONObject event = server.data.getJSONArray("creditActivities").getJSONObject(0);
        // The JSON maps onto EventItem's fields; modes and prizes are set separately as Vectors,
        // in the server's order.
        com.telbetia.android.resource.EventItem item = event.toJavaObject(com.telbetia.android.resource.EventItem.class);
        item.setItemmodes(new java.util.Vector<>(event.getJSONArray("modes").toJavaList(com.telbetia.android.resource.EventMode.class)));
        item.setItemprizes(new java.util.Vector<>(event.getJSONArray("prizes").toJavaList(com.telbetia.android.resource.EventPrize.class)));
        android.content.Intent intent = new android.content.Intent(app, LuckyDrawActivity.class);
        intent.putExtra("item", item);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("mode", (android.os.Parcelable) item.getItemmodes().get(0));
        return AppDriver.launch(intent);
    }

    /** Taps the home screen's menu item with this code; returns the screen it opens. */
    private Activity homeMenu(String code) throws Exception {
        return AppDriver.openFromHome(main, code);
    }

    /** Taps the "use" button of the catalogue's row at position; returns the screen it opens. */
    private Activity tapUse(Activity tab, int position) throws Exception {
        ListView list = tab.findViewById(android.R.id.list);
        // The button is found in a freshly built row view and clicked; settle then waits on main
        // for the screen it starts.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn_zengzhi_action).performClick();
        return AppDriver.settle(main, 5000);
    }

    /** The user's value-added records in the stand-in. */
    private com.alibaba.fastjson.JSONObject userVas(String number) {
        // The vas object inside the user's data; tests both read and write it.
        return server.user(number).getJSONObject("vas");
    }

    /** The catalogue's rows as the user reads them: headers, and "name|button" for products. */
    private static List<String> rows(Activity tab) {
        ListView list = tab.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Headers come back as bare TextViews; product rows are layouts holding a name and an
            // action button.
            if (row instanceof android.widget.TextView) {
                out.add(((android.widget.TextView) row).getText().toString());
            } else {
                android.widget.TextView button = row.findViewById(R.id.btn_zengzhi_action);
                out.add(((android.widget.TextView) row.findViewById(R.id.tv_zengzhi_name)).getText()
                        + (button.getVisibility() == View.VISIBLE ? "|" + button.getText() : ""));
            }
        }
        return out;
    }

    /** The device's contacts, as the contacts provider keeps them: phone rows with their contact's name. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Created in onCreate and kept for the provider's life; every URI reads and writes the one
         * phones table.
         */
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, emptied when the provider goes away.
            db = android.database.sqlite.SQLiteDatabase.create(null);
            // Columns as a contact list's phone query may ask for; display_name and data1 hold the
            // name and number put by addContact.
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0,"
                    + " times_contacted INTEGER DEFAULT 0, contact_presence INTEGER, photo_id INTEGER, lookup TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored, so each contacts URI the app queries sees every phone row.
            return db.query("phones", projection, selection, args, null, null, sort);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // The new row id is appended to the inserted URI, following the content provider
            // convention.
            return android.content.ContentUris.withAppendedId(uri, db.insert("phones", null, values));
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return db.update("phones", values, selection, args);
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return db.delete("phones", selection, args);
        }

        @Override
        public String getType(android.net.Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }
    }
}
