/*
 * Drives the business-appointment screens end to end under Robolectric against a local
 * hpservice.HpServer, started afresh for each test. Each test logs in through AppDriver.start,
 * opens home → 预约服务 → a row, fills a form as a user would, then checks toasts, dialogs and what
 * the server stored for the user (its "bookings" array and "gprsPack"). The tests share state
 * through two fields: main, set by serviceMenu and later read by accountPage, and the static
 * SeedGeocoder.places, set in setUp before any location fix is simulated. A location has to be
 * placed before the address picker opens, because the picker's header shows whatever the geocoder
 * returns for the current fix.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.phone.ui.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Business appointments (home → 预约服务), booked against the stand-in and listed under my appointments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingTest.SeedGeocoder.class)
public class BookingTest {

    /**
     * The server user that most tests log in as; its password comes from the server's own user
     * record, not from this class.
     */
    static final String ZHANG = "13971000001";

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private hpservice.HpServer server;
    private Context app;
    /**
     * The logged-in tab screen; it is null until serviceMenu has run, so accountPage and
     * myAppointments only work after it.
     */
    private TabActivity main;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        server.data.getJSONObject("update").put("versioncode", 1); // no update offer over this area's dialogs
        // Robolectric creates the shadow itself, so the geocoder gets its data through a static
        // field. That field is filled here from the same server data the test uses, so the
        // addresses it returns match the places that locateAt moves to.
        SeedGeocoder.places = server.data.getJSONObject("booking").getJSONObject("places");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app logged in and opens home → 预约服务. */
    private Activity serviceMenu(String number) throws Exception {
        // AppDriver.start returns the tab screen once the start has settled; the home page is the
        // tab's current local activity.
        main = AppDriver.start(app, server, number, server.user(number).getString("password"));
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.home_grid_g6).performClick();
        Activity menu = AppDriver.settle(main, 10000);
        // The screen is used as the message so a failure names the screen that opened instead.
        assertTrue(String.valueOf(menu), menu instanceof AppointmentServiceActivity);
        return menu;
    }

    /** home → 预约服务 → the row at index (0 broadband, 1 3G入网, 2 3G业务办理). */
    private Activity appointments(String number, int row) throws Exception {
        Activity menu = serviceMenu(number);
        // The row is tapped on the menu's own list, not on the default android.R.id.list.
        return tapRow(menu, menu.findViewById(R.id.service_menu_list), row);
    }

    /** Taps the list row at position as a user does, and returns the screen that then settles. */
    private static Activity tapRow(Activity screen, View list, int position) throws Exception {
        // Null means the screen's default list, the one a ListActivity uses.
        AdapterView<?> view = (AdapterView<?>) (list != null ? list : screen.findViewById(android.R.id.list));
        // The rows may still be loading when the screen settles. This waits up to 10 s for the row
        // to exist; if it never does, the calls below go ahead anyway.
        AppDriver.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > position, 10000);
        Adapter adapter = view.getAdapter();
        // getChildAt takes an index among the attached child views, so the first visible position
        // is subtracted: position 3 with row 0 at the top is child 3. A row scrolled out of view
        // gives null, but the click still reaches the listener with its position and id.
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(row, position, adapter.getItemId(position));
        return AppDriver.settle(screen, 10000);
    }

    /**
     * Sets the text directly without key events; any text watchers on the field still run.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Presses OK on the most recent AlertDialog, which is the confirm prompt a form shows before
     * it sends anything. If no dialog was shown, the latest dialog is null and this throws.
     */
    private static void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The view of the account tab's page at index (0 spending, 1 my appointments), once it has one. */
    private View accountPage(int index) throws Exception {
        // The account tab must be the current one (radio_button1 tapped), or this cast fails.
        UserCenterNew center = (UserCenterNew) main.getLocalActivityManager().getCurrentActivity();
        android.support.v4.view.ViewPager pager = center.findViewById(R.id.pager);
        android.support.v4.app.Fragment page = ((com.telbetia.android.adapter.BasePageAdapter) pager.getAdapter()).getItem(index);
        // Fails if the fragment has no view within 10 s.
        assertTrue(AppDriver.waitFor(() -> page.getView() != null, 10000));
        return page.getView();
    }

    /** The rows of the account tab's "my appointments" page, once loaded. */
    private List<String> myAppointments() throws Exception {
        ListView list = accountPage(1).findViewById(R.id.list);
        // Waits until there is more than one row. After 10 s it reads whatever rows there are, and
        // the contains checks then fail.
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows scrolled off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.list_item_left_tv)).getText().toString());
        }
        return rows;
    }

    /** Hands the result of the screen that has just finished back to the screen that started it, as Android does. */
    private static Activity returnTo(Activity caller, Activity finished) throws Exception {
        // Fails first if the screen did not close, which also catches forms that rejected their
        // input.
        assertTrue(String.valueOf(finished), finished.isFinishing());
        // Robolectric does not pass results between separately built screens. This calls the
        // caller's onActivityResult with the finished screen's result code and data, then settles
        // on whatever the caller does next.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return AppDriver.settle(caller, 10000);
    }

    /** Puts the device at one of booking.json's places: a network fix there. */
    private void locateAt(String place) {
        // The fix is placed exactly on the place's coordinates, so its distance is 0 m and
        // SeedGeocoder answers with that place.
        JSONObject p = SeedGeocoder.places.getJSONObject(place);
        locateAtPoint(p.getDoubleValue("latitude"), p.getDoubleValue("longitude"));
    }

    private void locateAtPoint(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the network provider are both enabled first; otherwise the app's request
        // for a network fix would get nothing.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Gives the fix the current time, so it is not an old fix.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Opens the address picker from the form's address row and takes the located address from its header. */
    private static Activity addressHere(Activity form, int row) throws Exception {
        form.findViewById(row).performClick();
        Activity city = AppDriver.settle(form, 10000);
        assertTrue(String.valueOf(city), city instanceof CityActivity);
        TextView here = city.findViewById(R.id.list_item_con);
        // The header ends with this suffix only once a located address is shown, so this waits for
        // the geocoder's answer rather than for the screen.
        assertTrue(AppDriver.waitFor(() -> here.getText().toString().endsWith("(点击快速填写)"), 10000));
        ((View) here.getParent()).performClick();
        // Tapping the header's row closes the picker; its result is handed back to the form, and
        // the form that settles is returned.
        return returnTo(form, AppDriver.settle(city, 5000));
    }

    /**
     * The device's geocoder (Robolectric keeps canned answers per Geocoder object, and the location
     * stand-in makes a new one for each fix): answers with the place of booking.json's "places"
     * within 1 km of the point, or nothing.
     */
    @Implements(Geocoder.class)
    public static class SeedGeocoder {
        /**
         * Set in setUp for each test; getFromLocation reads it on every call.
         */
        static JSONObject places;

        @Implementation
        protected static boolean isPresent() {
            // Tells the app that a geocoder is available, so it calls getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<Address>();
            for (String key : places.keySet()) {
                JSONObject p = places.getJSONObject(key);
                float[] metres = new float[1];
                Location.distanceBetween(latitude, longitude, p.getDoubleValue("latitude"), p.getDoubleValue("longitude"), metres);
                if (metres[0] < 1000 && found.size() < max) {
                    // Each Address carries the place's address line, locality and coordinates.
                    Address a = new Address(Locale.CHINA);
                    a.setAddressLine(0, p.getString("address"));
                    a.setLocality(p.getString("locality"));
                    a.setLatitude(p.getDoubleValue("latitude"));
                    a.setLongitude(p.getDoubleValue("longitude"));
                    found.add(a);
                }
            }
            return found;
        }
    }

    @Test
    public void booksEachThreeGBusinessAndListsItUnderMyAppointments() throws Exception {
        locateAt("wuhan");
        Activity list = appointments(ZHANG, 2);
        // Checks that all seven business names are among the texts shown on the list.
        assertTrue(AppDriver.texts(list).containsAll(java.util.Arrays.asList("数据附卡", "沃看湖北", "3G流量包",
                "3G流量网龄升级", "楚天彩信包", "楚天短信包", "国际业务")));

        // the data add-on card: its own form, delivered to the address where the user is
        Activity card = tapRow(list, list.findViewById(android.R.id.list), 0);
        // The data add-on card row opens its own form rather than the shared one.
        assertTrue(String.valueOf(card), card instanceof AppointDataCardActivity);
        type(card, R.id.appointment_business_et_name, "张三");
        card = addressHere(card, R.id.appointment_business_ll_address);
        assertEquals("湖北省武汉市江汉区解放大道690号", ((TextView) card.findViewById(R.id.appointment_business_et_address)).getText().toString());
        card.findViewById(R.id.data_card_submit).performClick();
        confirm();
        // settle returns the screen the form opens as it closes. The next steps tap rows on that
        // screen, so it has to be the 3G business list; that is asserted after the next form.
        list = AppDriver.settle(card, 10000);
        assertTrue(ShadowToast.showedToast("尊敬的用户，业务办理成功后我们将会在48小时内以短信方式提醒，请稍后关注！"));

        // Wo-Watch Hubei: its own form
        Activity wo = tapRow(list, list.findViewById(android.R.id.list), 1);
        assertTrue(String.valueOf(wo), wo instanceof AppointWoSeeHBActivity);
        type(wo, R.id.wo_name_et, "张三");
        wo.findViewById(R.id.wo_submit).performClick();
        confirm();
        list = AppDriver.settle(wo, 10000);
        // The Wo-Watch Hubei form also opens the 3G business list anew when it closes.
        assertTrue(list instanceof AppointBusiness3GActivity);

        // the shared form: network-age upgrade, then the MMS, SMS and international options
        String[] options = {null, "5元包25条", "10元包250条", "国际长途"};
        for (int i = 0; i < options.length; i++) {
            Activity form = tapRow(list, list.findViewById(android.R.id.list), 3 + i);
            if (options[i] != null) {
                pick(form, R.id.appointment_business_sp, options[i]);
            }
            form.findViewById(R.id.appointment_submit).performClick();
            confirm();
            AppDriver.settle(form, 10000);
            // After the confirm prompt, the success dialog is the newest AlertDialog.
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            // The expected message is built from the form's title, since each business shares the
            // same sentence around its name.
            String title = ((TextView) form.findViewById(R.id.title)).getText().toString();
            assertEquals("您办理的" + title + "成功开通后会立即生效，是否成功办理请以接收到的10010短信通知为准。",
                    shadowOf(done).getMessage().toString());
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Pressing OK closes the form, and the list it reopens becomes the list for the next
            // row.
            list = AppDriver.settle(form, 10000);
        }

        // the account tab's "my appointments" lists them
        main.findViewById(R.id.radio_button1).performClick();
        List<String> rows = myAppointments();
        // Each booking is listed as 3G业务预约 followed by the business name and, where one was
        // picked, its option, all in brackets.
        for (String booked : new String[] {"3G业务预约(数据附卡)", "3G业务预约(沃看湖北)", "3G业务预约(3G流量网龄升级)",
                "3G业务预约(楚天彩信包 5元包25条)", "3G业务预约(楚天短信包 10元包250条)", "3G业务预约(国际业务 国际长途)"}) {
            assertTrue(booked + " in " + rows, rows.contains(booked));
        }
    }

    /**
     * Selects every item whose text equals the option, so with duplicates the last match wins. If
     * nothing matches, the selection is left as it was.
     */
    private static void pick(Activity screen, int spinnerId, String option) throws Exception {
        android.widget.Spinner spinner = screen.findViewById(spinnerId);
        for (int j = 0; j < spinner.getCount(); j++) {
            if (spinner.getItemAtPosition(j).toString().equals(option)) {
                spinner.setSelection(j);
            }
        }
        // Runs the main looper for 200 ms so any work set off by the selection has run before the
        // next step.
        AppDriver.idle(200);
    }

    /** Drags the wheel up by the given number of items, as a finger does, and lets it settle. */
    private static void turn(WheelView wheel, int items) throws Exception {
        // The touch starts at the wheel's centre.
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Ten moves together cover items fifths of the wheel's height. For example, height 500 and
        // items 2 give step 20, so the finger moves up 20, 40 … 200 px.
        float step = wheel.getHeight() / 5f * items / 10f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The moves are 100 ms apart, and the lift at 1500 ms comes 500 ms after the last
            // move, at the same point. Moving up turns the wheel toward later items.
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        // Lets the wheel finish its scroll and update its selection.
        AppDriver.idle(1000);
    }

    /** In the picker: the city, then (for cities with districts) the district, then the street typed in. */
    private static Activity pickAddress(Activity form, int row, String city, String district, String street) throws Exception {
        // Tapping the address row opens the city list, on which the rows are found by text.
        form.findViewById(row).performClick();
        Activity cities = AppDriver.settle(form, 10000);
        Activity next = tapRow(cities, cities.findViewById(R.id.media_list), city);
        Activity areas = null;
        // Cities with districts open a district list first; cities without districts go straight
        // to the street screen.
        if (district != null) {
            areas = next;
            next = tapRow(areas, areas.findViewById(R.id.media_list), district);
        }
        assertTrue(String.valueOf(next), next instanceof SettingAdress);
        type(next, R.id.setting_adress_detail, street);
        next.findViewById(R.id.setting_adress_ok).performClick();
        // Results travel back one screen at a time: street to districts (or straight to cities),
        // districts to cities, cities to the form.
        Activity back = returnTo(areas != null ? areas : cities, AppDriver.settle(next, 5000));
        if (areas != null) {
            back = returnTo(cities, back);
        }
        return returnTo(form, back);
    }

    /** Taps the row showing text. */
    private static Activity tapRow(Activity screen, ListView list, String text) throws Exception {
        // Waits for more than one row before searching, because an early adapter may hold a single
        // row.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built and searched for the text, including rows off screen; the first
            // match is tapped by its position.
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return tapRow(screen, list, i);
            }
        }
        // Thrown when no row shows the text at all.
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View v, String text) {
        // Depth-first search; the text must match the whole TextView text exactly.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** On the data-pack form: picks the pack and the month, submits, confirms and closes the success dialog. */
    private static void orderPack(Activity gprs, String pack, int month, String done) throws Exception {
        // The pack form must have opened; month is the id of a radio button on it.
        assertTrue(String.valueOf(gprs), gprs instanceof AppointGprsFor3GActivity);
        pick(gprs, R.id.appointment_business_sp, pack);
        gprs.findViewById(month).performClick();
        gprs.findViewById(R.id.gprs_package_submit).performClick();
        confirm();
        AppDriver.settle(gprs, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(done, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the OK press time to finish the form before isFinishing is checked.
        AppDriver.idle(100);
        assertTrue(gprs.isFinishing());
    }

    @Test
    public void ordersOrChangesADataPackInOneStep() throws Exception {
        // Row 2 of the 3G business list is the data-pack form; null means its default list.
        orderPack(tapRow(appointments(ZHANG, 2), null, 2), "20元包300MB 3G国内流量", R.id.appointment_business_rb2,
                "您办理的20元包300MB 3G国内流量包成功开通后会立即生效，是否成功办理请以接收到的10010短信通知为准。");
        // The newest booking is the array's last entry. The same array object is read again after
        // the change below, so that booking has to be appended to this array.
        JSONArray booked = server.user(ZHANG).getJSONArray("bookings");
        assertEquals("流量包订购/20元包300MB 3G国内流量 次月生效", booked.getJSONObject(booked.size() - 1).getString("businessType")
                + "/" + booked.getJSONObject(booked.size() - 1).getString("businessTypeName"));
        // The server records the user's pack level, which changes again after the pack change
        // below.
        assertEquals("B", server.user(ZHANG).getJSONObject("gprsPack").getString("gprsLv"));

        // the account tab's change link, shown while a pack is on
        main.findViewById(R.id.radio_button1).performClick();
        View change = accountPage(0).findViewById(R.id.package_change_flow_tv);
        // The change link is only shown while a pack is on, so waiting for it also shows that the
        // order took effect.
        assertTrue(AppDriver.waitFor(() -> change.isShown(), 10000));
        change.performClick();
        // The link opens the pack form from the tab screen, so settling on main returns that form.
        orderPack(AppDriver.settle(main, 10000), "30元包500MB 3G国内流量", R.id.appointment_business_rb1,
                "您办理的30元包500MB 3G国内流量包成功开通后会立即生效，是否成功办理请以接收到的10010短信通知为准。");
        assertEquals("流量包变更/30元包500MB 3G国内流量 当月生效", booked.getJSONObject(booked.size() - 1).getString("businessType")
                + "/" + booked.getJSONObject(booked.size() - 1).getString("businessTypeName"));
        assertEquals("C", server.user(ZHANG).getJSONObject("gprsPack").getString("gprsLv"));
    }

    @Test
    public void aBrandWithoutPacksGetsTheServersRefusal() throws Exception {
        // This user's brand has no packs, so the server refuses the order.
        Activity gprs = tapRow(appointments("13971001003", 2), null, 2);
        gprs.findViewById(R.id.appointment_business_rb1).performClick();
        gprs.findViewById(R.id.gprs_package_submit).performClick();
        confirm();
        AppDriver.settle(gprs, 10000);
        assertEquals("您的品牌(3G预付费)无此流量包，请致电10010或前往营业厅办理", ShadowToast.getTextOfLatestToast());
        // No "bookings" key means the refusal stored nothing.
        assertEquals(null, server.user("13971001003").get("bookings"));
    }

    @Test
    public void booksA186LineAndAHandsetPickedOnTheWheel() throws Exception {
        locateAt("wuhan");
        // Row 1 of the service menu leads to a list whose row 0 is the 186 line and row 1 the
        // handset.
        Activity new3g = appointments(ZHANG, 1);
        Activity line = tapRow(new3g, new3g.findViewById(R.id.service_menu_list), 0);
        type(line, R.id.new3g186_username_et, "张三");
        pick(line, R.id.new3g186_packselect_sp, "3G基本套餐A计划66元");
        line = pickAddress(line, R.id.new3g186_address_layout, "武汉市", "江汉区", "新华路218号");
        assertEquals("武汉市江汉区新华路218号", ((TextView) line.findViewById(R.id.new3g186_address_et)).getText().toString());
        line.findViewById(R.id.new3g186_submit).performClick();
        confirm();
        AppDriver.settle(line, 10000);
        // Checked before the handset: submitting closes the line form.
        assertTrue(line.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("尊敬的13971000001用户，您的预约办理业务已受理"));

        Activity handset = tapRow(new3g, new3g.findViewById(R.id.service_menu_list), 1);
        type(handset, R.id.new3gphone_username_et, "张三");
        pick(handset, R.id.new3gphone_packselect_sp, "3G基本套餐A计划96元");
        handset.findViewById(R.id.new3gphone_phone_layout).performClick();
        Activity wheels = AppDriver.settle(handset, 10000);
        // Turns one wheel by one item and the other by two; these turns give the handset checked
        // below.
        turn(wheels.findViewById(R.id.country), 1);
        turn(wheels.findViewById(R.id.city), 2);
        assertEquals("中兴N880E", ((TextView) wheels.findViewById(R.id.select_phone_txt)).getText().toString());
        wheels.findViewById(R.id.phoneok).performClick();
        // Closing the wheel screen passes the pick back to the handset form.
        handset = returnTo(handset, AppDriver.settle(wheels, 5000));
        assertEquals("中兴N880E", ((TextView) handset.findViewById(R.id.new3gphone_phoneselect_tv)).getText().toString());
        // The handset's address comes from the located wuhan place, which the stored booking then
        // shows.
        handset = addressHere(handset, R.id.new3gphone_address_layout);
        handset.findViewById(R.id.new3gphone_submit).performClick();
        confirm();
        assertTrue(AppDriver.settle(handset, 10000) instanceof New3gActivity);

        JSONArray booked = server.user(ZHANG).getJSONArray("bookings");
        // Two bookings were made in order, so the line is second to last and the handset is last.
        JSONObject line186 = booked.getJSONObject(booked.size() - 2);
        JSONObject phone = booked.getJSONObject(booked.size() - 1);
        assertEquals("186单卡入网 3G基本套餐A计划66元 武汉市江汉区新华路218号", line186.getString("businessTypeName") + " " + line186.getString("address"));
        assertEquals("购机入网 3G基本套餐A计划96元 中兴N880E 湖北省武汉市江汉区解放大道690号", phone.getString("businessTypeName") + " " + phone.getString("address"));
    }

    @Test
    public void thePickerSaysWhenItCannotLocateAndTakesCitiesWithoutDistrictsStraightToTheStreet() throws Exception {
        Activity new3g = appointments(ZHANG, 1);
        Activity line = tapRow(new3g, new3g.findViewById(R.id.service_menu_list), 0);
        // The fix is set after the form opens but before the picker does, so the picker's first
        // lookup finds no place near this point.
        locateAtPoint(31.2, 112.5);
        line.findViewById(R.id.new3g186_address_layout).performClick();
        Activity cities = AppDriver.settle(line, 10000);
        TextView here = cities.findViewById(R.id.list_item_con);
        assertTrue(AppDriver.waitFor(() -> here.getText().toString().equals("暂时无法获取你所在的地址"), 10000));

        // 仙桃市 has no districts, so the row goes straight to the street screen with the city
        // already filled in.
        Activity street = tapRow(cities, cities.findViewById(R.id.media_list), "仙桃市");
        assertEquals("仙桃市", ((TextView) street.findViewById(R.id.setting_adress_area)).getText().toString());
        street.findViewById(R.id.setting_adress_ok).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // An empty street keeps the screen open with a prompt and passes nothing back.
        assertTrue(!street.isFinishing());
        type(street, R.id.setting_adress_detail, "仙桃大道1号");
        street.findViewById(R.id.setting_adress_ok).performClick();
        // The street screen returns to the city list, which then returns to the form.
        line = returnTo(line, returnTo(cities, AppDriver.settle(street, 5000)));
        assertEquals("仙桃市仙桃大道1号", ((TextView) line.findViewById(R.id.new3g186_address_et)).getText().toString());
    }

    @Test
    public void eachFormShowsItsPromptAndSendsNothing() throws Exception {
        // yichang is outside Wuhan, so forms that check the located address refuse with the
        // Wuhan-only message.
        locateAt("yichang");
        Activity menu = serviceMenu(ZHANG);
        Activity list = tapRow(menu, menu.findViewById(R.id.service_menu_list), 2);
        Activity card = tapRow(list, null, 0);
        card.findViewById(R.id.data_card_submit).performClick();
        // Submitting a blank form gives the fill-in prompt before any other check.
        assertEquals("请完善数据后再提交", ShadowToast.getTextOfLatestToast());
        type(card, R.id.appointment_business_et_name, "张三");
        card = addressHere(card, R.id.appointment_business_ll_address);
        // Ten digits: rejected as not a valid number.
        type(card, R.id.appointment_business_et_contactnum, "1397100000");
        card.findViewById(R.id.data_card_submit).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(card, R.id.appointment_business_et_contactnum, "13971000001");
        card.findViewById(R.id.data_card_submit).performClick();
        // The number and address are now filled in, so this is the next check, the Wuhan-only one.
        assertEquals("很抱歉，暂仅对武汉用户办理预约！", ShadowToast.getTextOfLatestToast());
        // Closes the form; the list underneath is used again for the next row.
        card.onBackPressed();

        Activity wo = tapRow(list, null, 1);
        wo.findViewById(R.id.wo_submit).performClick();
        assertEquals("请完善数据后再提交", ShadowToast.getTextOfLatestToast());
        type(wo, R.id.wo_name_et, "张三");
        type(wo, R.id.wo_phone_et, "15412345678");
        // Counting toasts shows that this submit raises exactly one toast, the number prompt.
        int shown = ShadowToast.shownToastCount();
        wo.findViewById(R.id.wo_submit).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        wo.onBackPressed();

        // The upgrade form's name field is cleared, so the submit is refused even if it was filled
        // in for the user.
        Activity upgrade = tapRow(list, null, 3);
        type(upgrade, R.id.appointment_business_et_name, "");
        upgrade.findViewById(R.id.appointment_submit).performClick();
        assertEquals("请完善数据后再提交", ShadowToast.getTextOfLatestToast());
        upgrade.onBackPressed();

        Activity gprs = tapRow(list, null, 2);
        gprs.findViewById(R.id.gprs_package_submit).performClick();
        assertEquals("请完善数据后再提交", ShadowToast.getTextOfLatestToast());
        // Picks a month so that the number check is the one that fails.
        gprs.findViewById(R.id.appointment_business_rb1).performClick();
        type(gprs, R.id.gprs_package_contact_num, "12345678901");
        gprs.findViewById(R.id.gprs_package_submit).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        gprs.onBackPressed();
        // Backing out of the list as well, then idling, leaves the service menu on top for the new
        // 3G rows.
        list.onBackPressed();
        AppDriver.idle(300);

        Activity new3g = tapRow(menu, menu.findViewById(R.id.service_menu_list), 1);
        Activity line = tapRow(new3g, new3g.findViewById(R.id.service_menu_list), 0);
        line.findViewById(R.id.new3g186_submit).performClick();
        assertEquals("请完善用户数据再提交", ShadowToast.getTextOfLatestToast());
        type(line, R.id.new3g186_username_et, "张三");
        pick(line, R.id.new3g186_packselect_sp, "3G基本套餐A计划46元");
        line = addressHere(line, R.id.new3g186_address_layout);
        // Twelve digits: rejected before the Wuhan check.
        type(line, R.id.new3g186_phonenum_et, "139710000011");
        line.findViewById(R.id.new3g186_submit).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(line, R.id.new3g186_phonenum_et, "13971000001");
        line.findViewById(R.id.new3g186_submit).performClick();
        assertEquals("很抱歉，暂仅对武汉用户办理预约！", ShadowToast.getTextOfLatestToast());

        // no confirm dialog came up, nothing was stored
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                assertTrue(!"确认提交吗？".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
            }
        }
        // No "bookings" key on the user shows that nothing reached the server.
        assertEquals(null, server.user(ZHANG).get("bookings"));
    }
}
