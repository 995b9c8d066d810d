/*
 * Drives the app's request, fault-report, suggestion and questionnaire screens end to end under
 * Robolectric against a local HpServer, then checks what that server stored for the logged-in
 * user. Each test logs in through AppDriver, taps a home tile and walks the screens with the
 * helpers below, which click views, let the main looper settle and pass activity results back by
 * hand, because the screens run nested inside tab parents. setUp starts a new server for every
 * test, seeds the geocoder from that server's booking places and sends every non-loopback
 * connection to a dead local port, recording each refused host; tearDown undoes both.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Broadband requests (预约服务 → 宽带业务), fault reports, suggestions and the questionnaire (home → 投诉建议). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingTest.SeedGeocoder.class)
public class RequestTest {

    /**
     * The login number used by every test; the forms prefill it as the contact phone, and
     * server.user(ZHANG) is where its requests are looked up.
     */
    private static final String ZHANG = "13971000001";

    private hpservice.HpServer server;
    private Context app;
    private ProxySelector proxies;
    /** Outside hosts the app tried to reach: each was refused on this machine. */
    private final List<String> refused = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps the stored user data from leaking between tests, which
        // eachFormShowsItsPromptAndSendsNothing depends on when it compares snapshots.
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The geocoder shadow answers from the same places the server serves, so the located
        // address in the forms matches the server's data.
        BookingTest.SeedGeocoder.places = server.data.getJSONObject("booking").getJSONObject("places");
        // No outside host is reached: a connection to one goes to a closed local port and fails.
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Loopback traffic must pass untouched, or the app could not reach the test server
                // at all.
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                // Every other host is sent through an HTTP proxy on port 1 of this machine; the
                // connection fails, and the app sees an ordinary network error.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                // java.net reports a failed proxy connection here, so the list records each
                // outside host the app tried; it is synchronized because this runs on the app's
                // network threads while the test reads it.
                refused.add(uri.getHost());
            }
        });
    }

    @After
    public void tearDown() {
        // Restored before stopping the server so that a failure in stop cannot leave the rerouting
        // selector installed.
        ProxySelector.setDefault(proxies);
        server.stop();
    }

    /** Starts the app logged in and taps a home tile; returns MainTab. */
    private TabActivity home(int tile) throws Exception {
        TabActivity main = AppDriver.start(app, server, ZHANG, "123456");
        // The home grid is the tab host's current child activity, not MainTab itself, so the tile
        // is looked up there.
        main.getLocalActivityManager().getCurrentActivity().findViewById(tile).performClick();
        return main;
    }

    /** Puts the device at booking.json's Wuhan place: a network fix there. */
    private void locateInWuhan() {
        JSONObject p = BookingTest.SeedGeocoder.places.getJSONObject("wuhan");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the global switch and the network provider must be on, or the app's location
        // request gets no fix.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(p.getDoubleValue("latitude"));
        fix.setLongitude(p.getDoubleValue("longitude"));
        // A current timestamp keeps the fix from being treated as stale.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    private static Activity tapRow(Activity screen, int listId, int position) throws Exception {
        AdapterView<?> list = screen.findViewById(listId);
        // The wait covers both an adapter that is set late by a network callback and rows that are
        // not laid out yet.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getChildCount() > position, 10000);
        // getChildAt counts only the rows on screen, so the position is shifted by the first
        // visible one; with the list scrolled to the top, position 2 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        // The screen that settle returns is used from then on, whether the tap opened a new screen
        // or stayed on this one.
        return AppDriver.settle(screen, 10000);
    }

    private static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppDriver.settle(screen, 10000);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void pick(Activity screen, int spinnerId, int position) throws Exception {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        // AdapterView reports a selection through a posted callback, so the looper is run briefly
        // before the next step relies on the listener having seen it.
        AppDriver.idle(200);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Leaves the screen, as back does. */
    private static void close(Activity screen) throws Exception {
        // Under RealTabs.Screen a screen inside a tab goes to its parent's finishFromChild, so
        // this behaves as back would on a device.
        screen.finish();
        AppDriver.settle(screen, 3000);
    }

    /** Hands the result of the screen that has just finished back to its caller, as Android does. */
    private static Activity returnTo(Activity caller, Activity finished) throws Exception {
        // Checked first so that a screen that has not finished fails here with its name, rather
        // than giving its caller a stale result.
        assertTrue(String.valueOf(finished), finished.isFinishing());
        // Robolectric looks up the request code by the finished screen's intent among the caller's
        // started activities, so the caller must have opened it with startActivityForResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return AppDriver.settle(caller, 10000);
    }

    /**
     * Reports a broadband fault from the complaints menu: account, error code, the contact number when
     * one is given (else the one the form fills in), category, sub-fault and the located address.
     * Returns the form once it has settled.
     */
    private static Activity reportBroadbandFault(Activity menu, String errorCode, String contact) throws Exception {
        Activity form = tap(menu, R.id.net_complaints);
        type(form, R.id.user_name, "张三");
        type(form, R.id.net_num, "ADSL02788886666");
        type(form, R.id.error_code, errorCode);
        // A null contact keeps the prefilled number, so the ticket goes to the ZHANG account.
        if (contact != null) {
            type(form, R.id.contact_num, contact);
        }
        pick(form, R.id.spinner_issue_type, 1);
        pick(form, R.id.spinner_issue_info, 6);
        // The form is reassigned because returnTo gives back whichever screen settles after the
        // picker's result arrives.
        form = addressHere(form, R.id.user_address);
        form.findViewById(R.id.network_complaint_btn_submit).performClick();
        AppDriver.settle(form, 10000);
        return form;
    }

    /** Opens the address picker from the form's row and takes the located address from its header. */
    private static Activity addressHere(Activity form, int row) throws Exception {
        Activity city = tap(form, row);
        assertTrue(String.valueOf(city), city instanceof CityActivity);
        TextView here = city.findViewById(R.id.list_item_con);
        // The header only gets its marker suffix once the located address has arrived, so tapping
        // earlier would pick an empty address.
        assertTrue(AppDriver.waitFor(() -> here.getText().toString().endsWith("(点击快速填写)"), 10000));
        ((View) here.getParent()).performClick();
        return returnTo(form, AppDriver.settle(city, 5000));
    }

    /** Opens the address picker from the form's row: 武汉市 → 江汉区 → the street. */
    private static Activity pickAddress(Activity form, int row, String street) throws Exception {
        Activity cities = tap(form, row);
        Activity areas = tapRow(cities, R.id.media_list, 1);
        Activity detail = tapRow(areas, R.id.media_list, 1);
        assertTrue(String.valueOf(detail), detail instanceof SettingAdress);
        type(detail, R.id.setting_adress_detail, street);
        detail.findViewById(R.id.setting_adress_ok).performClick();
        // Results go back innermost first: the street screen to the area list, that list to the
        // city list, then the city list to the form. Each list finishes only after it handles its
        // child's result, so in any other order returnTo's isFinishing check would fail.
        return returnTo(form, returnTo(cities, returnTo(areas, AppDriver.settle(detail, 5000))));
    }

    /** Confirms the form's summary dialog and returns the screen that then settles. */
    private static Activity confirm(Activity form, String first) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matching on the first line checks that the dialog summarises the expected business type
        // before it is confirmed.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(first));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming may finish the form or return to the menu, so callers take the settled screen
        // from here.
        return AppDriver.settle(form, 10000);
    }

    /** The rows of the account tab's page (1 my appointments, 2 my repairs): their left and right texts. */
    private static List<String> accountRows(TabActivity main, int index) throws Exception {
        // The account tab is opened first so its ViewPager and fragments exist before the page is
        // read.
        main.findViewById(R.id.radio_button1).performClick();
        UserCenterNew center = (UserCenterNew) main.getLocalActivityManager().getCurrentActivity();
        ViewPager pager = center.findViewById(R.id.pager);
        Fragment f = ((com.telbetia.android.adapter.BasePageAdapter) pager.getAdapter()).getItem(index);
        // The fragment's view is created lazily by the pager, and its rows arrive from the server
        // after that, hence the two separate waits.
        assertTrue(AppDriver.waitFor(() -> f.getView() != null, 10000));
        ListView list = f.getView().findViewById(R.id.list);
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 10000));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are joined as "left | right" so that a test can match a whole row, title and
            // status, in one string.
            rows.add(((TextView) row.findViewById(R.id.list_item_left_tv)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.list_item_right_tv)).getText());
        }
        return rows;
    }

    @Test
    public void booksBroadbandInstallMoveAndDisconnectionThenSeesTheirStatus() throws Exception {
        locateInWuhan();
        TabActivity main = home(R.id.home_grid_g6);
        // The first row of the service menu opens the broadband menu, which has install, move and
        // disconnection as rows 0 to 2.
        Activity net = tapRow(AppDriver.settle(main, 10000), R.id.service_menu_list, 0);
        assertTrue(String.valueOf(net), net instanceof NetServiceActivity);

        Activity install = tapRow(net, R.id.service_menu_list, 0);
        type(install, R.id.band_install_name_et, "张三");
        pick(install, R.id.spinner_bandinstall_type, 2);
        // The contact field is prefilled with the login number, so the install needs no phone to
        // be typed.
        assertEquals(ZHANG, text(install, R.id.band_install_phone_et));
        install = pickAddress(install, R.id.install_address_layout, "新华路218号");
        install.findViewById(R.id.broadband_install_submit).performClick();
        // A confirmed install closes its form, unlike the move below, which returns to the
        // broadband menu.
        assertTrue(confirm(install, "业务类型：宽带报装").isFinishing());
        String accepted = "尊敬的" + ZHANG + "用户，您的预约办理业务已受理，我们会尽快与您电话联系，确认相关办理信息，请您保持手机畅通，谢谢！";
        assertTrue(ShadowToast.showedToast(accepted));

        Activity move = tapRow(net, R.id.service_menu_list, 1);
        type(move, R.id.band_move_name_et, "张三");
        type(move, R.id.band_move_bandno_et, "ADSL02788886666");
        // The move takes its old address from the location fix and its new one from the picker,
        // and the stored row shows both.
        move = addressHere(move, R.id.move_orgaddr_layout);
        move = pickAddress(move, R.id.move_newaddr_layout, "新华路218号");
        move.findViewById(R.id.broadband_move_submit).performClick();
        net = confirm(move, "业务类型：宽带移机");
        assertTrue(String.valueOf(net), net instanceof NetServiceActivity);

        Activity delete = tapRow(net, R.id.service_menu_list, 2);
        type(delete, R.id.band_delete_name_et, "张三");
        delete = addressHere(delete, R.id.delete_addrlayout);
        delete.findViewById(R.id.broadband_delete_submit).performClick();
        confirm(delete, "业务类型：宽带拆机");

        // Page 1 of the account tab lists the appointments; each of the three requests should
        // appear there, still pending, with the addresses chosen above.
        List<String> rows = accountRows(main, 1);
        for (String row : new String[] {"宽带报装(光纤 武汉市江汉区新华路218号) | 待处理",
                "宽带移机(湖北省武汉市江汉区解放大道690号 → 武汉市江汉区新华路218号) | 待处理",
                "宽带拆机(" + ZHANG + " 湖北省武汉市江汉区解放大道690号) | 待处理"}) {
            assertTrue(row + " in " + rows, rows.contains(row));
        }
    }

    @Test
    public void reportsNetworkAndBroadbandFaultsThenSeesThemUnderRepairs() throws Exception {
        locateInWuhan();
        TabActivity main = home(R.id.home_grid_g5);
        Activity menu = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(menu), menu instanceof ComplaintMenu);

        // a network fault where the phone is: the located address, the map's placeholder (its host can't be reached)
        Activity fault = tap(menu, R.id.menu_complaint);
        TextView address = fault.findViewById(R.id.address_info);
        assertTrue(AppDriver.waitFor(() -> address.getText().length() > 0, 10000));
        assertEquals("湖北省武汉市江汉区解放大道690号", address.getText().toString());
        // The map image is fetched from an outside host, so the test waits until that connection
        // has been refused.
        assertTrue(AppDriver.waitFor(() -> refused.contains("api.map.baidu.com"), 10000));
        AppDriver.idle(300);
        // After the refusal the cover keeps no background image, which shows the form still works
        // without the map.
        assertNull(fault.findViewById(R.id.cover).getBackground());
        pick(fault, R.id.spinner_issue_type, 1);
        pick(fault, R.id.spinner_issue_info, 2);
        fault.findViewById(R.id.complains_time_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 is December and the field shows
        // 2026-12-05.
        date.updateDate(2026, 11, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        assertEquals("2026-12-05", text(fault, R.id.complaint_time));
        fault.findViewById(R.id.complaint_btn_submit).performClick();
        // Submitting closes the form, so the same menu is used for the next reports.
        assertTrue(AppDriver.settle(fault, 10000).isFinishing());
        assertTrue(ShadowToast.showedToast("提交成功！"));

        // a broadband fault: category, sub-fault, account, error code, address
        assertTrue(reportBroadbandFault(menu, "691", null).isFinishing());

        // one with another contact number is that number's ticket
        assertTrue(reportBroadbandFault(menu, "678", "13971000002").isFinishing());
        // The second report's ticket is filed under the other contact number, not under the
        // logged-in user.
        assertTrue(String.valueOf(server.user("13971000002").getJSONArray("repairs")).contains("错误代码:678"));

        List<String> rows = accountRows(main, 2);
        // Page 2 of the account tab lists the repairs: the network fault and the first broadband
        // fault, both unhandled.
        assertTrue(rows.toString(), rows.containsAll(List.of("语音-信号弱/不稳定 | 未处理", "无法连接上网-用户名密码错 | 未处理")));
        JSONArray repairs = server.user(ZHANG).getJSONArray("repairs");
        assertTrue(repairs.toString(), repairs.toString().contains("故障地点:湖北省武汉市江汉区解放大道690号 故障时间:2026-12-05"));
        assertTrue(repairs.toString(), repairs.toString().contains("宽带账号:ADSL02788886666 错误代码:691"));
    }

    @Test
    public void submitsASuggestion() throws Exception {
        Activity menu = AppDriver.settle(home(R.id.home_grid_g5), 10000);
        Activity feedback = tap(menu, R.id.menu_suggestion);
        assertEquals(ZHANG, text(feedback, R.id.contact_num));
        pick(feedback, R.id.spinner_issue_type, 1);
        type(feedback, R.id.feedback_content, "希望增加话费提醒功能");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The toast is awaited because the suggestion is sent in the background and the success
        // message follows the reply.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("提交成功！"), 10000));
        JSONObject stored = server.user(ZHANG).getJSONArray("feedbacks").getJSONObject(0);
        // The type stored is the label of the spinner's position 1.
        assertEquals("其他意见", stored.getString("type"));
        assertEquals("希望增加话费提醒功能", stored.getString("feedContent"));
    }

    /** Answers the whole questionnaire but for the free text. */
    private static void answer(Activity survey) {
        // Two boxes ticked, seven ratings set to 4 and nine radio buttons chosen leave only the
        // free-text answer empty.
        for (int id : new int[] {R.id.cb_search, R.id.cb_phone_music}) {
            ((CheckBox) survey.findViewById(id)).setChecked(true);
        }
        for (int id : new int[] {R.id.rb_func_practical, R.id.rb_func_rich_, R.id.rb_operation_smooth, R.id.rb_abillity,
                R.id.rb_ui, R.id.rb_atomation, R.id.rb_gprs}) {
            ((RatingBar) survey.findViewById(id)).setRating(4);
        }
        for (int id : new int[] {R.id.good, R.id.rich_equals, R.id.operation_good, R.id.stable_good, R.id.ui_bad,
                R.id.atomation_good, R.id.gprs_equals, R.id.istable_bad, R.id.rb_yes}) {
            ((RadioButton) survey.findViewById(id)).performClick();
        }
    }

    @Test
    public void answersTheQuestionnaire() throws Exception {
        Activity menu = AppDriver.settle(home(R.id.home_grid_g5), 10000);
        Activity survey = tap(menu, R.id.menu_questionnaire);
        answer(survey);
        type(survey, R.id.attract_content, "话费查询");
        survey.findViewById(R.id.questionnaire_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("提交成功！谢谢您的参与！"), 10000));
        // The submit button is hidden after success, so the questionnaire cannot be sent twice
        // from this screen.
        assertEquals(View.GONE, survey.findViewById(R.id.questionnaire_submit).getVisibility());
        JSONObject stored = server.user(ZHANG).getJSONArray("surveys").getJSONObject(0);
        // The two ticked boxes come back as one semicolon-terminated string, and the other fields
        // hold the values recorded from the ratings and radio choices.
        assertEquals("1;8;", stored.getString("practical"));
        assertEquals("4", stored.getString("sGprsCost"));
        assertEquals("3", stored.getString("cUi"));
        assertEquals("3", stored.getString("iStable"));
        assertEquals("", stored.getString("iUi"));
        assertEquals("1", stored.getString("joinAgain"));
    }

    @Test
    public void eachFormShowsItsPromptAndSendsNothing() throws Exception {
        // The user's stored data as a string; any request a rejected form sent would change it and
        // fail the final comparison.
        String before = String.valueOf(server.user(ZHANG));
        TabActivity main = home(R.id.home_grid_g5);
        Activity menu = AppDriver.settle(main, 10000);

        Activity fault = tap(menu, R.id.menu_complaint);
        // Only the category is picked, so the fault form is missing its other fields and refuses
        // to submit.
        pick(fault, R.id.spinner_issue_type, 3);
        fault.findViewById(R.id.complaint_btn_submit).performClick();
        assertEquals("请填写完整数据再提交！", ShadowToast.getTextOfLatestToast());
        close(fault);

        Activity broadband = tap(menu, R.id.net_complaints);
        type(broadband, R.id.user_name, "张三");
        broadband.findViewById(R.id.network_complaint_btn_submit).performClick();
        assertEquals("请填写完整报修信息！", ShadowToast.getTextOfLatestToast());
        type(broadband, R.id.net_num, "ADSL02788886666");
        type(broadband, R.id.error_code, "691");
        // A ten-digit contact number is malformed, so even with every other field filled the form
        // gives the number prompt instead of sending.
        type(broadband, R.id.contact_num, "1397100000");
        pick(broadband, R.id.spinner_issue_type, 2);
        pick(broadband, R.id.spinner_issue_info, 5);
        broadband = pickAddress(broadband, R.id.user_address, "新华路218号");
        broadband.findViewById(R.id.network_complaint_btn_submit).performClick();
        assertEquals(app.getString(R.string.loginPrompt6), ShadowToast.getTextOfLatestToast());
        close(broadband);

        Activity feedback = tap(menu, R.id.menu_suggestion);
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("建议内容不能为空！", ShadowToast.getTextOfLatestToast());
        // 301 characters is one over the limit the form enforces; 300 would pass this check.
        type(feedback, R.id.feedback_content, "好".repeat(301));
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("建议内容不能超过300个字！", ShadowToast.getTextOfLatestToast());
        close(feedback);

        Activity survey = tap(menu, R.id.menu_questionnaire);
        answer(survey);
        survey.findViewById(R.id.questionnaire_submit).performClick();
        assertEquals("请填写完整问卷！", ShadowToast.getTextOfLatestToast());
        // 101 characters is one over the free-text limit for question 5.
        type(survey, R.id.attract_content, "好".repeat(101));
        survey.findViewById(R.id.questionnaire_submit).performClick();
        assertEquals("第5题内容不能超过100个字！", ShadowToast.getTextOfLatestToast());
        close(survey);
        // Closing the menu too brings the tab back to the home grid, whose broadband tile is used
        // next.
        close(menu);

        // the broadband install form: empty fields, then a malformed number
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_grid_g6).performClick();
        Activity net = tapRow(AppDriver.settle(main, 10000), R.id.service_menu_list, 0);
        Activity install = tapRow(net, R.id.service_menu_list, 0);
        type(install, R.id.band_install_name_et, "张三");
        install.findViewById(R.id.broadband_install_submit).performClick();
        assertEquals("请完善数据后再提交", ShadowToast.getTextOfLatestToast());
        pick(install, R.id.spinner_bandinstall_type, 1);
        // An eleven-digit number that the form still rejects, so the install stops at the same
        // number prompt.
        type(install, R.id.band_install_phone_et, "12345678901");
        install = pickAddress(install, R.id.install_address_layout, "新华路218号");
        install.findViewById(R.id.broadband_install_submit).performClick();
        assertEquals(app.getString(R.string.loginPrompt6), ShadowToast.getTextOfLatestToast());

        // A short wait gives any late request the chance to reach the server before the snapshots
        // are compared.
        AppDriver.idle(500);
        assertEquals(before, String.valueOf(server.user(ZHANG)));
    }

    @Test
    public void aDisconnectionForA17xNumberThatCannotReachTheServerEndsItsProgressAndSaysSo() throws Exception {
        locateInWuhan();
        TabActivity main = home(R.id.home_grid_g6);
        Activity net = tapRow(AppDriver.settle(main, 10000), R.id.service_menu_list, 0);
        Activity delete = tapRow(net, R.id.service_menu_list, 2);
        type(delete, R.id.band_delete_name_et, "张三");
        type(delete, R.id.band_delete_phone_et, "17012345678");
        delete = addressHere(delete, R.id.delete_addrlayout);
        delete.findViewById(R.id.broadband_delete_submit).performClick();
        // The server is stopped after the submit tap but before the confirmation, so only the
        // request sent after confirming fails.
        server.stop();
        // The form comes back as the screen in front, showing that the failed request did not
        // close it.
        assertEquals(delete, confirm(delete, "业务类型：宽带拆机"));
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.neterror)), 10000));
        // The progress dialog opened for the request must be dismissed once the network error is
        // reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(delete.isFinishing());
    }
}
