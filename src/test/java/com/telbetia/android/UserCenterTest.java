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

/** Issue 9: the logged-in account tab (UserCenterNew) and the screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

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

    /** Starts the app logged in as number and taps the account tab; returns MainTab. */
    private TabActivity accountTab(String number, String password) throws Exception {
        TabActivity main = AppDriver.start(app, server, number, password);
        main.findViewById(R.id.radio_button1).performClick();
        return main;
    }

    private static UserCenterNew center(TabActivity main) {
        return (UserCenterNew) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The view of the pager's page at index, once its fragment has one. */
    private static View page(UserCenterNew center, int index) throws Exception {
        ViewPager pager = center.findViewById(R.id.pager);
        Fragment f = ((com.telbetia.android.adapter.BasePageAdapter) pager.getAdapter()).getItem(index);
        assertTrue(AppDriver.waitFor(() -> f.getView() != null, 10000));
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views a list shows, once it has laid them out. */
    private static View row(ListView list, int position) throws Exception {
        AppDriver.waitFor(() -> list.getChildCount() > position, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits until the screen shows the text. */
    private static void waitForText(Activity screen, String text) throws Exception {
        assertTrue(text + " not in " + AppDriver.texts(screen), AppDriver.waitFor(() -> AppDriver.texts(screen).contains(text), 10000));
    }

    /** Waits until the view's text is the one given. */
    private static void waitForText(View root, int id, String text) throws Exception {
        AppDriver.waitFor(() -> text.equals(text(root, id)), 10000);
        assertEquals(text, text(root, id));
    }

    @Test
    public void swipeTabsShowSpendingAppointmentsAndRepairs() throws Exception {
        UserCenterNew center = center(accountTab("13971000001", "123456"));
        assertEquals("尊敬的13971000001用户，欢迎您！", text(center.getWindow().getDecorView(), R.id.title));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) center.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        ViewPager pager = center.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        waitForText(page(center, 0), R.id.tv_cost_userd, "86.50");

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("我的预约", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(1).isSelected());
        View orders = row((ListView) page(center, 1).findViewById(R.id.list), 0);
        assertEquals("3G业务预约(沃3G96元套餐)", text(orders, R.id.list_item_left_tv));
        assertEquals("已受理", text(orders, R.id.list_item_right_tv));

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        View repairs = row((ListView) page(center, 2).findViewById(R.id.list), 0);
        assertEquals("宽带无法上网", text(repairs, R.id.list_item_left_tv));
        assertEquals("2014-05-06 18:20:00", text(repairs, R.id.list_item_left_tv2));

        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void appointmentsAndRepairsOpenTheirDetail() throws Exception {
        TabActivity main = accountTab("13971000001", "123456");
        UserCenterNew center = center(main);
        ListView orders = page(center, 1).findViewById(R.id.list);
        orders.performItemClick(row(orders, 0), 0, 0);
        Activity detail = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(detail), detail instanceof AppointmentBusinessDetail);
        List<String> texts = AppDriver.texts(detail);
        for (String t : new String[] {"预约详情", "张三(13971000001)", "3G业务预约", "沃3G96元套餐", "2014-05-08 09:30:00", "已受理",
                "请于三日内到营业厅办理"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        detail.finish();

        ListView repairs = page(center, 2).findViewById(R.id.list);
        repairs.performItemClick(row(repairs, 0), 0, 0);
        detail = AppDriver.settle(main, 10000);
        texts = AppDriver.texts(detail);
        for (String t : new String[] {"报修详情", "张三(13971000001)", "宽带报修", "宽带无法上网", "已处理", "已更换光猫，恢复正常"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
    }

    @Test
    public void spendingShowsTheBillPackageRingsAndDataPack() throws Exception {
        TabActivity main = accountTab("13971000001", "123456");
        View cost = page(center(main), 0);
        waitForText(cost, R.id.tv_cost_userd, "86.50");
        waitForText(cost, R.id.num_jifen_value, "1234\r\n");
        waitForText(cost, R.id.package_total_flow3g_tv, "500M");
        AppDriver.waitFor(() -> cost.findViewById(R.id.btn_reflash).isEnabled(), 10000);
        // the current bill: charges, credit, balance, reserve
        assertEquals("100.00", text(cost, R.id.tv_credit_available));
        assertEquals("213.50", text(cost, R.id.tv_balance_available));
        assertEquals("20.00", text(cost, R.id.tv_integral_available));
        // the package: its name and the rings of what is left of data, SMS and voice
        assertEquals("沃3G基本套餐96元", text(cost, R.id.tv_product_name));
        int[][] rings = {{R.id.circle_traffic, 60}, {R.id.circle_sms, 75}, {R.id.circle_phone, 25}};
        for (int[] r : rings) {
            assertEquals(r[1], ((com.telbetia.phone.ui.widget.ProgressCircle) cost.findViewById(r[0])).getProgress());
        }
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
        assertEquals("包月包500M 125M 375M 25", text(cost, R.id.package_flow3g_name_tv) + " " + text(cost, R.id.package_used_flow3g_tv)
                + " " + text(cost, R.id.package_remain_flow3g_tv) + " " + ((android.widget.ProgressBar) cost.findViewById(R.id.package_flow3g_pb)).getProgress());
        assertEquals(View.VISIBLE, cost.findViewById(R.id.package_flow3g_ll).getVisibility());
        assertFalse(cost.findViewById(R.id.package_open_flow_tv).isShown());

        // a pack is on: the change link opens the data-pack booking to change it
        cost.findViewById(R.id.package_change_flow_tv).performClick();
        Intent change = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(AppointGprsFor3GActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("M", change.getStringExtra("openIdentity"));

        // payments and bill history
        cost.findViewById(R.id.mymsg_layout).performClick();
        assertEquals(UserPayRecords.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        cost.findViewById(R.id.call_layout).performClick();
        assertEquals(UserHistoryBillTab.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsAndTariffOpenTheirDetailsAndRefreshReloads() throws Exception {
        TabActivity main = accountTab("13971000001", "123456");
        View cost = page(center(main), 0);
        waitForText(cost, R.id.num_jifen_value, "1234\r\n");
        AppDriver.waitFor(() -> cost.findViewById(R.id.btn_reflash).isEnabled(), 10000);

        cost.findViewById(R.id.user_jifen_detail).performClick();
        Activity points = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(points), points instanceof UserIntegralInfo);
        List<String> texts = AppDriver.texts(points);
        for (String t : new String[] {"您的积分信息如下", "您当前可用积分:1234", "已兑换积分:200", "上月产生积分:56", "累计积分:1434"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        points.finish();

        cost.findViewById(R.id.tv_product_name).performClick();
        Activity tariff = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(tariff), tariff instanceof HuaFeiInfo);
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
        assertFalse(cost.findViewById(R.id.btn_reflash).isEnabled());
        waitForText(cost, R.id.tv_cost_userd, "120.00");
        waitForText(cost, R.id.num_jifen_value, "1500\r\n");
    }

}
