/*
 * Drives the logged-in account tab and the screens it opens through the real activities, against a
 * fresh local HpServer per test. The JSON the server answers from is edited before or between
 * screen actions to choose each case. Most tests start MainTab through AppDriver, switch to the
 * account tab, take the UserCenterNew child activity, and read the ViewPager's three pages:
 * spending, appointments and repairs. Pages and list rows fill in asynchronously, so every read
 * goes through AppDriver.waitFor or settle with a timeout instead of assuming the view is ready.
 * Taps that start other activities are checked either by settling on the new screen or by reading
 * the next started Intent from the Robolectric shadow.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The logged-in account tab (UserCenterNew) and the screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Started anew in setUp and stopped in tearDown, so no test sees another test's data edits.
     */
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

    /**
     * A booking and a repair ticket of 13971000001, stored in the stand-in's data as the booking and
     * complaints screens' submissions store them (users.<number>.bookings / repairs).
     */
    private void bookedAndReported() {
        // The returned JSON object is edited in place, so the lists added here are what the app's
        // queries get back after login.
        com.alibaba.fastjson.JSONObject user = server.user("13971000001");
        user.put("bookings", com.alibaba.fastjson.JSON.parseArray("[{\"serviceType\": \"10010001001\", \"businessType\": \"3G业务预约\","
                + " \"serviceName\": \"张三\", \"telephone\": \"13971000001\", \"businessTypeName\": \"沃3G96元套餐\","
                + " \"createTime\": \"2014-05-08 09:30:00\", \"isFix\": \"已受理\", \"fixResult\": \"请于三日内到营业厅办理\"}]"));
        user.put("repairs", com.alibaba.fastjson.JSON.parseArray("[{\"id\": \"R1001\", \"mobileTeleNo\": \"13971000001\","
                + " \"maintenanceType\": \"10010002002\", \"serviceName\": \"张三\", \"problemName\": \"宽带无法上网\","
                + " \"createTime\": \"2014-05-06 18:20:00\", \"isTreatment\": \"已处理\", \"fixResult\": \"已更换光猫，恢复正常\"}]"));
    }

    /** Starts the app logged in as number and taps the account tab; returns MainTab. */
    private TabActivity accountTab(String number, String password) throws Exception {
        // radio_button1 is the account tab; clicking it makes UserCenterNew the tab host's current
        // child activity, which center then reads.
        TabActivity main = AppDriver.start(app, server, number, password);
        main.findViewById(R.id.radio_button1).performClick();
        return main;
    }

    private static UserCenterNew center(TabActivity main) {
        // Valid only after accountTab or a click on the account radio button, when the host's
        // current child is the account screen; otherwise the cast throws ClassCastException.
        return (UserCenterNew) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The view of the pager's page at index, once its fragment has one. */
    private static View page(UserCenterNew center, int index) throws Exception {
        ViewPager pager = center.findViewById(R.id.pager);
        // Takes the fragment straight from the adapter by index, so it works for pages the pager
        // hasn't shown yet. Its view still appears only once the pager creates it, hence the wait.
        Fragment f = ((com.telbetia.android.adapter.BasePageAdapter) pager.getAdapter()).getItem(index);
        assertTrue(AppDriver.waitFor(() -> f.getView() != null, 10000));
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views a list shows, once it has laid them out. */
    private static View row(ListView list, int position) {
        // Wraps the checked exception because row is also called inside waitFor lambdas, which
        // can't throw checked exceptions.
        try {
            // The result of the wait isn't asserted: if the row never appears, getChildAt returns
            // null and the caller fails on its first use of the row.
            AppDriver.waitFor(() -> list.getChildCount() > position, 5000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // getChildAt indexes only the laid-out children, so the adapter position is shifted by the
        // first visible one. For example, position 3 with first visible 0 reads child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits until the screen shows the text. */
    private static void waitForText(Activity screen, String text) throws Exception {
        // Reads every text on the screen each poll, and on timeout reports the full list so the
        // failure shows what was there instead.
        assertTrue(text + " not in " + AppDriver.texts(screen), AppDriver.waitFor(() -> AppDriver.texts(screen).contains(text), 10000));
    }

    /** Waits until the view's text is the one given. */
    private static void waitForText(View root, int id, String text) throws Exception {
        // The wait alone doesn't fail; the assertEquals after it reports expected and actual text
        // when the timeout passes.
        AppDriver.waitFor(() -> text.equals(text(root, id)), 10000);
        assertEquals(text, text(root, id));
    }

    @Test
    public void swipeTabsShowSpendingAppointmentsAndRepairs() throws Exception {
        bookedAndReported();
        UserCenterNew center = center(accountTab("13971000001", "123456"));
        // The greeting embeds the logged-in number, so it also shows the login went through as
        // 13971000001.
        assertEquals("尊敬的13971000001用户，欢迎您！", text(center.getWindow().getDecorView(), R.id.title));
        // The tab indicator wraps its tab views in one inner layout, so the tabs are the children
        // of its first child, not of the indicator itself.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) center.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        ViewPager pager = center.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // The spending page is page 0 and the pager starts on it; 86.50 is the bill's charges as
        // the server reports them.
        waitForText(page(center, 0), R.id.tv_cost_userd, "86.50");

        // Tapping an indicator tab is expected to move the pager, which is asserted before that
        // tab's page content is read.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("我的预约", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(1).isSelected());
        View orders = row((ListView) page(center, 1).findViewById(R.id.list), 0);
        // The left text joins businessType with businessTypeName in brackets, and the right shows
        // isFix, all from the booking added by bookedAndReported.
        assertEquals("3G业务预约(沃3G96元套餐)", text(orders, R.id.list_item_left_tv));
        assertEquals("已受理", text(orders, R.id.list_item_right_tv));

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        View repairs = row((ListView) page(center, 2).findViewById(R.id.list), 0);
        // A repair row shows problemName on its first line and createTime under it.
        assertEquals("宽带无法上网", text(repairs, R.id.list_item_left_tv));
        assertEquals("2014-05-06 18:20:00", text(repairs, R.id.list_item_left_tv2));

        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void appointmentsAndRepairsOpenTheirDetail() throws Exception {
        bookedAndReported();
        TabActivity main = accountTab("13971000001", "123456");
        UserCenterNew center = center(main);
        ListView orders = page(center, 1).findViewById(R.id.list);
        // performItemClick needs the row's real view, so the row is waited for first; position and
        // id are both 0.
        orders.performItemClick(row(orders, 0), 0, 0);
        // The detail opens through MainTab, so settle waits on main for the newly started screen
        // and returns it.
        Activity detail = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(detail), detail instanceof AppointmentBusinessDetail);
        List<String> texts = AppDriver.texts(detail);
        for (String t : new String[] {"预约详情", "张三(13971000001)", "3G业务预约", "沃3G96元套餐", "2014-05-08 09:30:00", "已受理",
                "请于三日内到营业厅办理"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // Finishing the detail returns to the account screen, whose repairs page is read next from
        // the same center.
        detail.finish();

        // Pages 1 and 2 are independent list pages; this uses the same row/click path as the
        // appointments page but lands on the repair detail.
        ListView repairs = page(center, 2).findViewById(R.id.list);
        repairs.performItemClick(row(repairs, 0), 0, 0);
        detail = AppDriver.settle(main, 10000);
        texts = AppDriver.texts(detail);
        // The repair detail shows the reporter as name(number), the problem, its status and
        // result, and a repair kind label.
        for (String t : new String[] {"报修详情", "张三(13971000001)", "宽带报修", "宽带无法上网", "已处理", "已更换光猫，恢复正常"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
    }

    @Test
    public void spendingShowsTheBillPackageRingsAndDataPack() throws Exception {
        TabActivity main = accountTab("13971000001", "123456");
        View cost = page(center(main), 0);
        waitForText(cost, R.id.tv_cost_userd, "86.50");
        // The points field's text ends in a CR LF, so the exact comparison must include it.
        waitForText(cost, R.id.num_jifen_value, "1234\r\n");
        waitForText(cost, R.id.package_total_flow3g_tv, "500M");
        // The refresh button is enabled only after loading ends; waiting on it makes sure every
        // field below has its final value.
        AppDriver.waitFor(() -> cost.findViewById(R.id.btn_reflash).isEnabled(), 10000);
        // the current bill: charges, credit, balance, reserve
        assertEquals("100.00", text(cost, R.id.tv_credit_available));
        assertEquals("213.50", text(cost, R.id.tv_balance_available));
        assertEquals("20.00", text(cost, R.id.tv_integral_available));
        // the package: its name and the rings of what is left of data, SMS and voice
        assertEquals("沃3G基本套餐96元", text(cost, R.id.tv_product_name));
        // Each ring shows the percent left: remains / (remains + used) × 100. Data is 180 / (180 +
        // 120) = 60, SMS 180 / 240 = 75, voice 60 / 240 = 25, matching the amounts checked next.
        int[][] rings = {{R.id.circle_traffic, 60}, {R.id.circle_sms, 75}, {R.id.circle_phone, 25}};
        for (int[] r : rings) {
            assertEquals(r[1], ((com.telbetia.phone.ui.widget.ProgressCircle) cost.findViewById(r[0])).getProgress());
        }
        // Pairs of remaining and used amounts, in the same order as the ids rows: data, SMS,
        // voice.
        String[][] amounts = {{"180.0", "120.0"}, {"180.0", "60.0"}, {"60.0", "180.0"}};
        int[][] ids = {{R.id.tv_traffic_remains_tiao, R.id.tv_traffic_used_tiao}, {R.id.tv_sms_remains_tiao, R.id.tv_sms_used_tiao},
                {R.id.tv_phone_remains_tiao, R.id.tv_phone_used_tiao}};
        for (int i = 0; i < 3; i++) {
            assertEquals(amounts[i][0], text(cost, ids[i][0]));
            assertEquals(amounts[i][1], text(cost, ids[i][1]));
        }
        // data in the package and the data pack, in whole MB
        assertEquals("300M 120M 180M 40", text(cost, R.id.package_total_flowin_tv) + " " + text(cost, R.id.package_used_flowin_tv)
                + " " + text(cost, R.id.package_remain_flowin_tv) + " " + ((android.widget.ProgressBar) cost.findViewById(R.id.package_flowin_pb)).getProgress());
        // Unlike the rings, the two bars show the percent used: 120 of 300M is 40 for the package,
        // 125 of 500M is 25 for the data pack.
        assertEquals("包月包500M 125M 375M 25", text(cost, R.id.package_flow3g_name_tv) + " " + text(cost, R.id.package_used_flow3g_tv)
                + " " + text(cost, R.id.package_remain_flow3g_tv) + " " + ((android.widget.ProgressBar) cost.findViewById(R.id.package_flow3g_pb)).getProgress());
        assertEquals(View.VISIBLE, cost.findViewById(R.id.package_flow3g_ll).getVisibility());
        // With a data pack on, its row is shown and the link to open one is hidden;
        // costPageRoundsClampsAndCapsItsAmounts checks the opposite case.
        assertFalse(cost.findViewById(R.id.package_open_flow_tv).isShown());

        // a pack is on: the change link opens the data-pack booking to change it
        cost.findViewById(R.id.package_change_flow_tv).performClick();
        // The booking starts through the tab host, so its Intent is read from MainTab's shadow
        // rather than from the account screen.
        Intent change = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(AppointGprsFor3GActivity.class.getName(), change.getComponent().getClassName());
        // "M" marks a change of an existing pack; the open link without a pack passes "O" instead.
        assertEquals("M", change.getStringExtra("openIdentity"));

        // payments and bill history
        cost.findViewById(R.id.mymsg_layout).performClick();
        // Each getNextStartedActivity call consumes one Intent, so the two taps are checked in the
        // order they were made.
        assertEquals(UserPayRecords.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        cost.findViewById(R.id.call_layout).performClick();
        assertEquals(UserHistoryBillTab.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsAndTariffOpenTheirDetailsAndRefreshReloads() throws Exception {
        TabActivity main = accountTab("13971000001", "123456");
        View cost = page(center(main), 0);
        waitForText(cost, R.id.num_jifen_value, "1234\r\n");
        // Waits for the whole load to end before tapping, so the detail screens open with data
        // already loaded.
        AppDriver.waitFor(() -> cost.findViewById(R.id.btn_reflash).isEnabled(), 10000);

        cost.findViewById(R.id.user_jifen_detail).performClick();
        Activity points = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(points), points instanceof UserIntegralInfo);
        List<String> texts = AppDriver.texts(points);
        // The total of 1434 is the 1234 available plus the 200 exchanged, as the server's points
        // record gives them.
        for (String t : new String[] {"您的积分信息如下", "您当前可用积分:1234", "已兑换积分:200", "上月产生积分:56", "累计积分:1434"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        points.finish();

        cost.findViewById(R.id.tv_product_name).performClick();
        Activity tariff = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(tariff), tariff instanceof HuaFeiInfo);
        // The tariff screen fills in after its own query, so it is waited for before the texts are
        // collected.
        waitForText(tariff, "套餐名称：沃3G基本套餐96元");
        texts = AppDriver.texts(tariff);
        for (String t : new String[] {"您的资费内容如下", "月费96元，含国内语音240分钟、短信240条、国内流量300M，超出部分按标准资费收取。",
                "国内可视电话时长：10分", "语音通话时长：180分", "已发短信：60条", "M值：5", "T值：3", "已使用流量:120M"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        tariff.finish();

        // the bill and points changed since: refresh shows the new ones
        server.user("13971000001").getJSONObject("bill").put("charges", "120.00");
        server.user("13971000001").getJSONObject("points").put("available", 1500);
        cost.findViewById(R.id.btn_reflash).performClick();
        // Tapping refresh disables the button at once, until the reload ends and it is enabled
        // again.
        assertFalse(cost.findViewById(R.id.btn_reflash).isEnabled());
        waitForText(cost, R.id.tv_cost_userd, "120.00");
        waitForText(cost, R.id.num_jifen_value, "1500\r\n");
    }

    @Test
    public void feeDetailPaymentsAndBillHistory() throws Exception {
        // Starts on the home page rather than the account tab, since the bill tile lives on home.
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        // the home page's bill tile, once it has the bill, opens the fee detail
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        // The tile's bill text appears once the home page has fetched the bill; tapping earlier
        // might open the detail before its data exists.
        waitForText(home, "实时话费：86.50元");
        home.findViewById(R.id.home_grid_g4).performClick();
        Activity fee = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(fee), fee instanceof UserFeeInfo);
        List<String> texts = AppDriver.texts(fee);
        for (String t : new String[] {"您的话费信息如下", "实时话费:86.50元", "信用额度:100.00元", "是否欠费:否", "可用余额:213.50元", "冻结赠款:20.00元"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        // Opening the fee detail leads the server to record a userTraces array; the wait shows
        // that record was sent.
        assertTrue(AppDriver.waitFor(() -> server.data.getJSONArray("userTraces") != null, 5000));

        // payment records: the last three, newest first
        fee.findViewById(R.id.pay_history_info).performClick();
        // Payment records start from the fee screen, so settle waits on fee rather than on main.
        Activity pays = AppDriver.settle(fee, 10000);
        assertTrue(String.valueOf(pays), pays instanceof UserPayRecords);
        waitForText(pays, "温馨提示：我们为您提供最近三次的缴费记录。");
        ListView list = ((android.app.ListActivity) pays).getListView();
        // Exactly three records are listed, newest first: row 0 is the 100.00 card recharge and
        // row 2 the bank deduction.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("缴费方式：充值卡 缴费金额：100.00 缴费时间:2014-05-02 12:45:00", text(first, R.id.paystyle_txt) + " " + text(first, R.id.payfee_txt) + " "
                + text(first, R.id.paydate_txt));
        assertEquals("缴费方式：银行卡代扣", text(row(list, 2), R.id.paystyle_txt));
        pays.finish();

        // bill history: this month's package usage, and the payments on its second tab
        fee.findViewById(R.id.history_info).performClick();
        TabActivity bills = (TabActivity) AppDriver.settle(fee, 10000);
        assertTrue(String.valueOf(bills), bills instanceof UserHistoryBillTab);
        // The bill history host opens on its first tab, this month's usage; media_radio_button1
        // switches to payments.
        Activity usage = bills.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(usage), usage instanceof UserOf3GInfo);
        waitForText(usage, "套餐名称：沃3G基本套餐96元");
        texts = AppDriver.texts(usage);
        for (String t : new String[] {"国内可视电话时长：10分", "语音通话时长：180分", "已发短信：60条", "M值：5", "T值：3", "已使用流量:120M"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        bills.findViewById(R.id.media_radio_button1).performClick();
        // After the tab switch, the host's current child is the payments list, reused here as a
        // tab.
        Activity payTab = bills.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(payTab), payTab instanceof UserPayRecords);
        waitForText(payTab, "缴费方式：网上缴费");
    }
    @Test
    public void pointsHistoryPrizesAndExchange() throws Exception {
        TabActivity main = accountTab("13971000001", "123456");
        View cost = page(center(main), 0);
        waitForText(cost, R.id.num_jifen_value, "1234\r\n");
        cost.findViewById(R.id.user_jifen_detail).performClick();
        // The points detail opened from the spending page; its history link opens the three-tab
        // points host.
        Activity detail = AppDriver.settle(main, 10000);
        detail.findViewById(R.id.history_info).performClick();
        TabActivity tabs = (TabActivity) AppDriver.settle(detail, 10000);
        assertTrue(String.valueOf(tabs), tabs instanceof UserHistoryIntegralTab);

        // where the points came from
        android.app.ListActivity history = (android.app.ListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(history), history instanceof RPHistoryActivity);
        // Earned rows show date, points and reason in the left, center and right columns.
        View earned = row(history.getListView(), 0);
        assertEquals("2014-05-01 56 月度消费积分", text(earned, R.id.list_item_left_tv) + " " + text(earned, R.id.list_item_center_tv)
                + " " + text(earned, R.id.list_item_right_tv));

        // the prizes; one is closed
        tabs.findViewById(R.id.media_radio_button1).performClick();
        android.app.ListActivity prizes = (android.app.ListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(prizes), prizes instanceof RPExchangeActivity);
        ListView list = prizes.getListView();
        // Prize rows show name and cost; row 3's button is disabled because that prize is closed.
        assertEquals("电影票 800", text(row(list, 3), R.id.list_item_left_tv) + " " + text(row(list, 3), R.id.list_item_center_tv));
        assertFalse(row(list, 3).findViewById(R.id.list_item_right_tv).isEnabled());

        // exchange 600 of the 1234 points for the data pack; then 3000 for the headset is refused
        assertEquals("100M流量包", text(row(list, 1), R.id.list_item_left_tv));
        // 600 of the 1234 points go, leaving 634, which the refresh at the end of the test checks.
        row(list, 1).findViewById(R.id.list_item_right_tv).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("兑换成功"), 10000));
        assertEquals("蓝牙耳机", text(row(list, 2), R.id.list_item_left_tv));
        // Waits up to 5 s for the headset's button to be enabled again before tapping it; the
        // lambda calls row, which is why row can't throw checked exceptions.
        AppDriver.waitFor(() -> row(list, 2).findViewById(R.id.list_item_right_tv).isEnabled(), 5000);
        row(list, 2).findViewById(R.id.list_item_right_tv).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("您的可用积分不足，无法兑换蓝牙耳机"), 10000));

        // the exchange history shows it first
        tabs.findViewById(R.id.media_radio_button2).performClick();
        android.app.ListActivity exchanges = (android.app.ListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(exchanges), exchanges instanceof RPExchangeHistoryActivity);
        View latest = row(exchanges.getListView(), 0);
        // The exchange is dated on the day the test runs, so the expected text is built from
        // today's date.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 600 100M流量包",
                text(latest, R.id.list_item_left_tv) + " " + text(latest, R.id.list_item_center_tv) + " " + text(latest, R.id.list_item_right_tv));
        // Two entries: the new exchange at the top and one older record.
        assertEquals(2, exchanges.getListView().getAdapter().getCount());

        // back on the account tab, refresh shows the balance fallen
        AppDriver.waitFor(() -> cost.findViewById(R.id.btn_reflash).isEnabled(), 10000);
        cost.findViewById(R.id.btn_reflash).performClick();
        waitForText(cost, R.id.num_jifen_value, "634\r\n");
    }
    @Test
    public void anErrorReplyShowsItsMessage() throws Exception {
        TabActivity main = AppDriver.start(app, server, "13971000001", "123456");
        // the number is closed after the login was checked: every query is refused with a message for the user
        server.data.getJSONObject("users").remove("13971000001");
        main.findViewById(R.id.radio_button1).performClick();
        UserCenterNew center = center(main);
        View cost = page(center, 0);
        String message = "该号码不存在或已销户，请重新登录";
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(message), 10000));
        // Even after an error, loading must end: refresh is enabled again and the spinner is
        // hidden.
        assertTrue(AppDriver.waitFor(() -> cost.findViewById(R.id.btn_reflash).isEnabled(), 10000));
        assertEquals(View.INVISIBLE, cost.findViewById(R.id.progressLoading).getVisibility());
        // The charges field keeps its placeholder text when no bill arrives.
        assertEquals("--", text(cost, R.id.tv_cost_userd));
        // Pages 1 and 2 are the two list pages; each must swap its spinner for the empty prompt.
        for (int i = 1; i <= 2; i++) {
            View list = page(center, i);
            assertTrue(AppDriver.waitFor(() -> list.findViewById(R.id.empty_prompt).getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.GONE, list.findViewById(R.id.process).getVisibility());
        }
    }

    /** Taps 用户服务 (menu code 01107) in the home page's menu. */
    private android.app.ActivityGroup menu01107(TabActivity main) throws Exception {
        // radio_button0 is the home tab, where the menu with code 01107 lives; the click makes
        // sure home is current first.
        main.findViewById(R.id.radio_button0).performClick();
        // The menu item opens an ActivityGroup that hosts either Login or the account screen, so
        // settle returns the group.
        return (android.app.ActivityGroup) AppDriver.settle(AppDriver.openFromHome(main, "01107"), 20000);
    }

    /**
     * Presses Back on the screen as on a device: the window is in touch mode (the user got here by
     * tapping, and the system tells the window so; the host starts it out of touch mode, where the tab
     * indicator holds the focus), then the key goes down and up.
     */
    private static void back(Activity screen) throws Exception {
        // touchModeChanged isn't public API on ViewRootImpl, so it is called by reflection with a
        // boolean true.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(),
                "touchModeChanged", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Lets the window's switch to touch mode settle before the keys arrive.
        AppDriver.idle(100);
        // Sends both down and up, because Back handling commonly reacts on the up event after a
        // tracked down.
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menu01107ShowsLoginThenTheAccountInsideItsGroup() throws Exception {
        // Starts logged out, so the group shows Login.
        android.app.ActivityGroup group = menu01107(AppDriver.start(app, server, null, null));
        Login login = (Login) group.getLocalActivityManager().getCurrentActivity();
        assertEquals(group, login.getParent()); // Login's dialogs and toasts go through it
        TextView number = login.findViewById(R.id.userNo);
        // The number field is filled in asynchronously with a saved number, so the test waits for
        // it before replacing it.
        assertTrue(AppDriver.waitFor(() -> "13971000001".equals(number.getText().toString()), 10000));
        number.setText("13971000002");
        ((TextView) login.findViewById(R.id.passWord)).setText("580246");
        login.findViewById(R.id.btnLogin).performClick();
        // Login shows a ProgressDialog at once while the request is in flight.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        // A separate local that is effectively final, so it can be used in the method reference;
        // group is reassigned further down.
        android.app.ActivityGroup loggingIn = group;
        assertTrue(AppDriver.waitFor(loggingIn::isFinishing, 20000)); // Login's finish() closes its group, as on a device
        assertEquals(app.getString(R.string.loginPrompt4), ShadowToast.getTextOfLatestToast());
        // Once the group closes, MainTab is the remaining screen, so settle on the group returns
        // it.
        TabActivity main = (TabActivity) AppDriver.settle(group, 20000);
        // A successful login stores the number under UserNo in Login's preferences file.
        assertEquals("13971000002", app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).getString("UserNo", ""));

        // Opening the same menu again now goes straight to the account screen inside the group,
        // since a login exists.
        group = menu01107(main);
        UserCenterNew center = (UserCenterNew) group.getLocalActivityManager().getCurrentActivity();
        assertEquals("尊敬的13971000002用户，欢迎您！", text(center.getWindow().getDecorView(), R.id.title));
        back(group);
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.exitPrompt), String.valueOf(shadowOf(ask).getMessage()));
        // Confirming the exit prompt finishes only the group; MainTab stays open.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        assertTrue(group.isFinishing()); // the account closes, the home page stays
        assertFalse(main.isFinishing());
    }

    @Test
    public void costPageRoundsClampsAndCapsItsAmounts() throws Exception {
        // User 13971000002's data is changed before login so the first load already sees the edge
        // cases.
        com.alibaba.fastjson.JSONObject user = server.user("13971000002");
        // more data used than the package holds, no SMS allowance, a negative voice figure, a bill the
        // billing system has no record of, and data used beyond the package with no data pack
        user.getJSONObject("package").fluentPut("gprsAll", "200").fluentPut("usedGprs", "250.5").fluentPut("smsAll", "0")
                .fluentPut("shotMsgCount", "20").fluentPut("voiceAll", "100").fluentPut("normalCall", "-5");
        // 200 - 212.6 = -12.6, shown rounded to whole MB as -13M, and used 212.6 as 213M.
        user.getJSONObject("gprs").fluentPut("totalGprs", "200").fluentPut("useGprs", "212.6").fluentPut("remainGprs", "0")
                .fluentPut("feeGprs", "12.6");
        user.remove("bill");
        TabActivity main = accountTab("13971000002", "580246");
        View cost = page(center(main), 0);
        // Waits on two fields from different replies, the data pack query and the package query,
        // so both are in before the checks.
        waitForText(cost, R.id.package_used_flowin_tv, "213M");
        waitForText(cost, R.id.tv_traffic_used_tiao, "250.5");
        // rings: over-used and no allowance are drawn empty; remaining is never below 0, used never negative
        com.telbetia.phone.ui.widget.ProgressCircle traffic = cost.findViewById(R.id.circle_traffic);
        // 250.5 used of 200 gives no remainder: the ring shows 0 and remaining shows 0.0 rather
        // than a negative figure.
        assertEquals(0, traffic.getProgress());
        assertEquals("0.0", text(cost, R.id.tv_traffic_remains_tiao));
        // An allowance of 0 gives an empty ring, not a division by zero; the 20 sent are still
        // shown as used.
        assertEquals(0, ((com.telbetia.phone.ui.widget.ProgressCircle) cost.findViewById(R.id.circle_sms)).getProgress());
        assertEquals("0.0 20.0", text(cost, R.id.tv_sms_remains_tiao) + " " + text(cost, R.id.tv_sms_used_tiao));
        // The -5 voice figure counts as 0 used, so all 100 minutes remain and the ring is full.
        assertEquals(100, ((com.telbetia.phone.ui.widget.ProgressCircle) cost.findViewById(R.id.circle_phone)).getProgress());
        assertEquals("100.0 0.0", text(cost, R.id.tv_phone_remains_tiao) + " " + text(cost, R.id.tv_phone_used_tiao));
        // data: whole MB, the overage shown negative in red, the bar capped at 100
        assertEquals("200M -13M 100", text(cost, R.id.package_total_flowin_tv) + " " + text(cost, R.id.package_remain_flowin_tv)
                + " " + ((android.widget.ProgressBar) cost.findViewById(R.id.package_flowin_pb)).getProgress());
        assertEquals(android.graphics.Color.RED, ((TextView) cost.findViewById(R.id.package_remain_flowin_tv)).getCurrentTextColor());
        // no bill record: its failure prompt, the fields as they were
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.huafei_failed)), 10000));
        assertEquals("--", text(cost, R.id.tv_cost_userd));
        // no data pack: the open link opens the booking to open one
        assertEquals(View.GONE, cost.findViewById(R.id.package_flow3g_ll).getVisibility());
        cost.findViewById(R.id.package_open_flow_tv).performClick();
        Intent open = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(AppointGprsFor3GActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("O", open.getStringExtra("openIdentity"));

        // a data card's line can't order data packs
        server.user("13971000002").getJSONObject("profile").put("productNo", com.telbetia.android.view.GprsCardUser.cardNo[0]);
        // A fresh start is needed so the app reloads the profile with the new product number.
        main = accountTab("13971000002", "580246");
        View card = page(center(main), 0);
        // The open link gets its listener only after loading, so the test waits for it before
        // tapping.
        AppDriver.waitFor(() -> card.findViewById(R.id.package_open_flow_tv).hasOnClickListeners(), 10000);
        card.findViewById(R.id.package_open_flow_tv).performClick();
        assertEquals("无线上网卡用户无法订购流量包", ShadowToast.getTextOfLatestToast());
        // For a data card the tap only shows a toast; no activity is started.
        assertEquals(null, shadowOf((Activity) main).getNextStartedActivity());
    }
}
