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
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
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

    static final String ZHANG = "13971000001";

    private hpservice.HpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
        SeedGeocoder.places = server.data.getJSONObject("booking").getJSONObject("places");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app logged in and opens home → 预约服务 → the row at index. */
    private Activity appointments(String number, int row) throws Exception {
        TabActivity main = AppDriver.start(app, server, number, "123456");
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.home_grid_g6).performClick();
        Activity menu = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(menu), menu instanceof AppointmentServiceActivity);
        return tapRow(menu, menu.findViewById(R.id.service_menu_list), row);
    }

    /** Taps the list row at position as a user does, and returns the screen that then settles. */
    private static Activity tapRow(Activity screen, View list, int position) throws Exception {
        AdapterView<?> view = (AdapterView<?>) list;
        AppDriver.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > position, 10000);
        Adapter adapter = view.getAdapter();
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(row, position, adapter.getItemId(position));
        return AppDriver.settle(screen, 10000);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands the result of the screen that has just finished back to the screen that started it, as Android does. */
    private static Activity returnTo(Activity caller, Activity finished) throws Exception {
        assertTrue(String.valueOf(finished), finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return AppDriver.settle(caller, 10000);
    }

    /** Puts the device at one of booking.json's places: a network fix there. */
    private void locateAt(String place) {
        JSONObject p = SeedGeocoder.places.getJSONObject(place);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(p.getDoubleValue("latitude"));
        fix.setLongitude(p.getDoubleValue("longitude"));
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Opens the address picker from the form's address row and takes the located address from its header. */
    private static Activity addressHere(Activity form, int row) throws Exception {
        form.findViewById(row).performClick();
        Activity city = AppDriver.settle(form, 10000);
        assertTrue(String.valueOf(city), city instanceof CityActivity);
        TextView here = city.findViewById(R.id.list_item_con);
        assertTrue(AppDriver.waitFor(() -> here.getText().toString().endsWith("(点击快速填写)"), 10000));
        ((View) here.getParent()).performClick();
        return returnTo(form, AppDriver.settle(city, 5000));
    }

    /**
     * The device's geocoder (Robolectric keeps canned answers per Geocoder object, and the location
     * stand-in makes a new one for each fix): answers with the place of booking.json's "places"
     * within 1 km of the point, or nothing.
     */
    @Implements(Geocoder.class)
    public static class SeedGeocoder {
        static JSONObject places;

        @Implementation
        protected static boolean isPresent() {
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
        assertTrue(AppDriver.texts(list).containsAll(java.util.Arrays.asList("数据附卡", "沃看湖北", "3G流量包",
                "3G流量网龄升级", "楚天彩信包", "楚天短信包", "国际业务")));

        // the data add-on card: its own form, delivered to the address where the user is
        Activity card = tapRow(list, list.findViewById(android.R.id.list), 0);
        assertTrue(String.valueOf(card), card instanceof AppointDataCardActivity);
        type(card, R.id.appointment_business_et_name, "张三");
        card = addressHere(card, R.id.appointment_business_ll_address);
        assertEquals("湖北省武汉市江汉区解放大道690号", ((TextView) card.findViewById(R.id.appointment_business_et_address)).getText().toString());
        card.findViewById(R.id.data_card_submit).performClick();
        confirm();
        list = AppDriver.settle(card, 10000);
        assertTrue(ShadowToast.showedToast("尊敬的用户，业务办理成功后我们将会在48小时内以短信方式提醒，请稍后关注！"));

        // Wo-Watch Hubei: its own form
        Activity wo = tapRow(list, list.findViewById(android.R.id.list), 1);
        assertTrue(String.valueOf(wo), wo instanceof AppointWoSeeHBActivity);
        type(wo, R.id.wo_name_et, "张三");
        wo.findViewById(R.id.wo_submit).performClick();
        confirm();
        list = AppDriver.settle(wo, 10000);
        assertTrue(list instanceof AppointBusiness3GActivity);

        // the shared form: network-age upgrade, then the MMS, SMS and international options
        String[] options = {null, "5元包25条", "10元包250条", "国际长途"};
        for (int i = 0; i < options.length; i++) {
            Activity form = tapRow(list, list.findViewById(android.R.id.list), 3 + i);
            if (options[i] != null) {
                android.widget.Spinner spinner = form.findViewById(R.id.appointment_business_sp);
                for (int j = 0; j < spinner.getCount(); j++) {
                    if (spinner.getItemAtPosition(j).equals(options[i])) {
                        spinner.setSelection(j);
                    }
                }
                AppDriver.idle(200);
            }
            form.findViewById(R.id.appointment_submit).performClick();
            confirm();
            AppDriver.settle(form, 10000);
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            String title = ((TextView) form.findViewById(R.id.title)).getText().toString();
            assertEquals("您办理的" + title + "成功开通后会立即生效，是否成功办理请以接收到的10010短信通知为准。",
                    shadowOf(done).getMessage().toString());
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            list = AppDriver.settle(form, 10000);
        }

        JSONArray booked = server.user(ZHANG).getJSONArray("bookings");
        System.out.println(booked);
        assertEquals(6, booked.size());
    }
}
