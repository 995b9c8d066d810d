/*
 * Drives the VIP club screens through Robolectric against a local HpServer that each test starts
 * on one shared port, and checks what each screen shows, what it dials and which screen it opens
 * next. Each test logs in through vipHome and may step into a grid cell with vipItem. It then uses
 * tapRow to click list rows and dialled to read the ACTION_CALL intent a click started. setUp also
 * hands the server's booking places to BookingTest.SeedGeocoder, so the geocoder shadow named in
 * @Config reads the same seeded places as the nearby test. tearDown stops the server so the next
 * setUp can bind the same port again.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.VIPSpecialBusinessInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The VIP club (home → VIP俱乐部): the card, partner merchants, merchants nearby, the green channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingTest.SeedGeocoder.class)
public class VipTest {

    /**
     * One port for every test here: VIPSpecialBusiness keeps the category and city addresses in
     * static fields, made from the server address when the class is first loaded, and the class
     * stays loaded from test to test.
     */
    private static final int PORT = freePort();

    /**
     * Restarted by setUp for every test; its data field holds the seeded JSON that the assertions
     * compare screens against.
     */
    private hpservice.HpServer server;
    private Context app;

    /**
     * Binds port 0 so the OS picks a free port, reads it back and closes the socket at once. An
     * IOException becomes an IllegalStateException, which fails the static initialiser and with it
     * the whole class.
     */
    private static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(PORT);
        app = RuntimeEnvironment.getApplication();
        // Reassigned on each setUp because the geocoder shadow reads this static field and must
        // see the data of the server just started, not of an earlier test.
        BookingTest.SeedGeocoder.places = server.data.getJSONObject("booking").getJSONObject("places");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app logged in as number and opens home → VIP俱乐部. */
    private Activity vipHome(String number) throws Exception {
        // The password is the one seeded for this number on the server, so the number must exist
        // in the server's user data or getString fails.
        TabActivity main = AppDriver.start(app, server, number, server.user(number).getString("password"));
        // The click goes to the activity currently shown inside the tab host, not to the
        // TabActivity, because the home grid lives in that inner activity.
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_grid_g3).performClick();
        Activity vip = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(vip), vip instanceof VipHomeActivity);
        return vip;
    }

    /** home → VIP俱乐部 → the grid cell at index (0 merchants, 1 green channel, 2 member zone). */
    private Activity vipItem(String number, int index) throws Exception {
        Activity vip = vipHome(number);
        return tapRow(vip, vip.findViewById(R.id.grid_home_vip_items), index);
    }

    private static Activity tapRow(Activity screen, View view, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) view;
        // Waits until the adapter holds at least position + 1 items before clicking, because the
        // list may still be loading from the server.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000);
        // getChildAt counts only rows on screen, so the first visible position is subtracted:
        // position 5 with first visible row 3 takes child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return AppDriver.settle(screen, 10000);
    }

    /** The number the call the screen has just started dials. */
    private static String dialled(Activity screen) {
        // getNextStartedActivity consumes the intent, so each call reads the next activity
        // started. The returned number is the data Uri without its scheme.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    /** The merchants the list shows, in order. */
    private static List<String> merchants(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items of any other type are skipped, so only merchant rows count toward the
            // sizes the tests wait for.
            if (item instanceof VIPSpecialBusinessInfo) {
                names.add(((VIPSpecialBusinessInfo) item).getUnionCompany());
            }
        }
        return names;
    }

    @Test
    public void aMemberSeesTheCardCallsTheHotlineAndOpensTheMemberZone() throws Exception {
        // Seeded as a member, so the card block lists level, card number, manager and hours, and
        // the how-to-become link text is absent.
        Activity vip = vipHome("13971000001");
        List<String> texts = AppDriver.texts(vip);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("会员等级：金卡", "会员卡号：V0001",
                "客户经理：李经理", "服务时间：8:00-22:00")));
        assertTrue(!texts.contains("如何成为VIP会员"));

        vip.findViewById(R.id.image_manager_call).performClick();
        assertEquals("10018", dialled(vip));

        // The member zone is a MediaWebActivity whose WebView loads a path under server.root(), so
        // the expected URL follows the test server's port.
        Activity zone = tapRow(vip, vip.findViewById(R.id.grid_home_vip_items), 2);
        assertTrue(String.valueOf(zone), zone instanceof MediaWebActivity);
        assertEquals(server.root() + "tmp/default/phonekm/20413/20413_wap.html",
                shadowOf((WebView) zone.findViewById(R.id.media_webview)).getLastLoadedUrl());
    }

    @Test
    public void aNonMemberSeesHowToBecomeOne() throws Exception {
        Activity vip = vipHome("13971000002");
        // For a non-member the whole service block is GONE, and the how-to-be link is the way on.
        assertEquals(View.GONE, vip.findViewById(R.id.vip_service_home).getVisibility());
        vip.findViewById(R.id.tv_how_to_be).performClick();
        Activity how = AppDriver.settle(vip, 10000);
        assertTrue(String.valueOf(how), how instanceof VipHowToBeActivity);
        // The how-to-be screen must show every title of the vip_how_to_be_titles array; extra
        // texts on it do not matter.
        String[] questions = app.getResources().getStringArray(R.array.vip_how_to_be_titles);
        assertTrue(AppDriver.texts(how).containsAll(java.util.Arrays.asList(questions)));
    }

    @Test
    public void browsesMerchantsByCityAndCategoryPageByPageAndOpensOne() throws Exception {
        Activity shops = vipItem("13971000001", 0);
        ListView list = shops.findViewById(android.R.id.list);
        // 15 a page: the next page comes once the list shows its end
        assertTrue(AppDriver.waitFor(() -> merchants(list).size() >= 15, 10000));
        assertEquals("老通城豆皮", merchants(list).get(0));
        // Selecting the last row scrolls the list to its end, which loads the next page; a total
        // of 18 means that page brought 3 more after the first 15.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(AppDriver.waitFor(() -> merchants(list).size() == 18, 10000));

        RadioGroup categories = shops.findViewById(R.id.rg_category);
        assertEquals(3, categories.getChildCount());
        ((RadioButton) categories.getChildAt(1)).performClick();
        assertTrue(AppDriver.waitFor(() -> merchants(list).equals(java.util.Arrays.asList("江汉路星美影城",
                "武汉欢乐谷KTV", "汉街万达影城")), 10000));
        ((RadioButton) categories.getChildAt(0)).performClick();
        // The result is not asserted; the wait only lets the reload for the first category finish
        // before the city changes.
        AppDriver.waitFor(() -> merchants(list).size() == 18, 10000);
        Spinner cities = shops.findViewById(R.id.spinner_area);
        // Spinner index 1 switches the city, and the list must then hold just the two merchants
        // below.
        cities.setSelection(1);
        assertTrue(AppDriver.waitFor(() -> merchants(list).equals(java.util.Arrays.asList("宜昌三峡渔家", "宜昌楚天酒楼")), 10000));

        Activity shop = tapRow(shops, list, 0);
        assertTrue(String.valueOf(shop), shop instanceof VIPCompanyDetails);
        // Seed entry 23 is taken as the record of the merchant tapped at row 0, so every detail
        // field is checked against it.
        JSONObject seed = server.data.getJSONObject("vip").getJSONArray("merchants").getJSONObject(23);
        assertEquals("宜昌三峡渔家", ((TextView) shop.findViewById(R.id.title)).getText().toString());
        assertEquals(seed.getString("unionAddress"), ((TextView) shop.findViewById(R.id.tv_company_address)).getText().toString());
        // Several phone numbers are stored separated by ';'. The screen shows one per line, and a
        // tap dials only the first: "a;b" shows as two lines and dials a.
        assertEquals(seed.getString("unionMobileNo").replace(';', '\n'), ((TextView) shop.findViewById(R.id.tv_company_tel)).getText().toString());
        shop.findViewById(R.id.tv_company_tel).performClick();
        assertEquals(seed.getString("unionMobileNo").split(";")[0], dialled(shop));
        // the map page, once loaded, is told the merchant's place
        WebView map = shop.findViewById(R.id.mapWebView);
        assertEquals("file:///android_asset/apidemo.html", shadowOf(map).getLastLoadedUrl());
        // The test fires onPageFinished itself. The screen then loads a javascript: URL that
        // passes longitude, latitude and name to setLoc in that order.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/apidemo.html");
        assertEquals("javascript:setLoc('" + seed.getString("unionLongitude") + "','" + seed.getString("unionLatitude")
                + "','宜昌三峡渔家')", shadowOf(map).getLastLoadedUrl());
    }

    @Test
    public void findsMerchantsNearTheCurrentLocationNearestFirst() throws Exception {
        // A network fix at the seeded Wuhan coordinates is injected before the screen opens, so
        // the merchant list already has a location to send.
        JSONObject wuhan = BookingTest.SeedGeocoder.places.getJSONObject("wuhan");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(wuhan.getDoubleValue("latitude"));
        fix.setLongitude(wuhan.getDoubleValue("longitude"));
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        Activity shops = vipItem("13971000001", 0);
        View nearbyButton = shops.findViewById(R.id.title_btn2);
        // The nearby button is not taken to be visible at once, so the test waits up to 10 s for
        // it before clicking.
        assertTrue(AppDriver.waitFor(() -> nearbyButton.getVisibility() == View.VISIBLE, 10000));
        nearbyButton.performClick();
        Activity nearby = AppDriver.settle(shops, 10000);
        assertTrue(String.valueOf(nearby), nearby instanceof VipNearbyActivity);
        ListView list = nearby.findViewById(android.R.id.list);
        // both pages (20 a page) of the 23 merchants of Wuhan
        assertTrue(AppDriver.waitFor(() -> merchants(list).size() == 23, 10000));
        // Distances must never decrease down the list; last starts at -1 so the first distance,
        // even 0, passes.
        int last = -1;
        for (int i = 0; i < 23; i++) {
            VIPSpecialBusinessInfo shop = (VIPSpecialBusinessInfo) list.getAdapter().getItem(i);
            assertEquals("武汉", shop.getUnionCity());
            // getDistance must hold a whole number of metres as a string; any other text throws
            // NumberFormatException and fails the test.
            int metres = Integer.parseInt(shop.getDistance());
            assertTrue(metres >= last);
            last = metres;
        }
        assertEquals("老通城豆皮", merchants(list).get(0));
        // Passing no recycled view makes the adapter build a fresh row, whose distance text must
        // be the raw value followed by "m".
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(((VIPSpecialBusinessInfo) list.getAdapter().getItem(0)).getDistance() + "m",
                ((TextView) first.findViewById(R.id.vip_nearby_listitem_distance)).getText().toString());
        assertTrue(tapRow(nearby, list, 0) instanceof VIPCompanyDetails);
    }

    @Test
    public void browsesTheAirportAndStationFastTrackAndCallsOne() throws Exception {
        // Grid index 1 is the green channel, which opens on the airport list, so item 0 is an
        // airport.
        Activity green = vipItem("13971000001", 1);
        assertTrue(String.valueOf(green), green instanceof VIPGreenService);
        ListView list = green.findViewById(R.id.list_green_service);
        assertEquals("武汉天河国际机场", list.getAdapter().getItem(0));
        green.findViewById(R.id.rv_train).performClick();
        // A fixed 200 ms idle rather than a polled condition, so the adapter must switch to
        // stations within that time.
        AppDriver.idle(200);
        assertEquals("汉口站", list.getAdapter().getItem(1));
        Activity station = tapRow(green, list, 1);
        assertEquals("汉口站", ((TextView) station.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.train_address)[1],
                ((TextView) station.findViewById(R.id.tv_vip_service_addr)).getText().toString());
        station.findViewById(R.id.image_manager_call).performClick();
        // The station screen's call icon dials the number held for that station.
        assertEquals("027-50002002", dialled(station));
    }
}
