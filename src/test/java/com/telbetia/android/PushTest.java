/*
 * Drives the app under Robolectric against a local HTTP server built fresh in setUp, and checks
 * how pushed events reach the phone and what the screens then do with them. Each test starts the
 * app through AppDriver, runs the services it asked for and waits until the server's push side
 * reports the user online before sending events with push(), which posts to the server's push/send
 * console. Results are read back from the notification manager's shadow, from the app's message
 * database through DBAdapter, and from views of activities hosted in the TabActivity. tearDown
 * destroys the service and drops the push connection before it stops the server.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetia.android.push.PushService;
import com.telbetia.phone.common.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Push messages, the inbox, missed calls, 10010 shortcuts and the on-screen IVR menu, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * USER starts with a stored login; USER2 signs in through the Login screen in the restart
     * test.
     */
    private static final String USER = "13971000001";
    private static final String USER2 = "13971000002";

    /**
     * A new server per test, started in setUp and stopped last in tearDown.
     */
    private hpservice.HpServer server;
    private Context app;
    /**
     * Null until runStartedServices runs, and set back to null when the restart test destroys the
     * service itself; tearDown checks it for that reason.
     */
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        server = hpservice.HpServer.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // Runs after the service that used the connection is destroyed and before the server it
        // points at is stopped.
        AppDriver.dropPushConnection();
        server.stop();
    }

    /** Starts the app as a returning user: its process starts with the login stored, so its database adapter is the user's. */
    private TabActivity start(String number, String password) throws Exception {
        TabActivity main = AppDriver.startReturning(app, server, number, password);
        // Returns only once the push side reports the number online, so a push sent straight after
        // start finds a connected client.
        runStartedServices(number);
        return main;
    }

    /** Starts the services the app asked for (WelcomeActivity starts PushService as it closes), as Android would. */
    private void runStartedServices(String number) throws Exception {
        // AppDriver takes the previous controller and returns the one to keep, so the field holds
        // the newest controller for tearDown to destroy.
        service = AppDriver.runStartedServices(app, service);
        // A null number makes the condition true at once: an app started with no login has nobody
        // to identify yet. The wait's result is not checked here.
        AppDriver.waitFor(() -> number == null || server.push.online(number), AppDriver.PUSH_WAIT);
    }

    /** The operator's console: push/send on the stand-in. */
    private String push(String user, String event, String... fields) throws Exception {
        // Builds alternating name/value pairs, user and event first, then the caller's fields in
        // order. Example: push(USER, "get broadcast", "title", "A") gives {"user", USER, "event",
        // "get broadcast", "title", "A"}, 2 + 4 = 6 entries; fields must come in pairs for names
        // and values to line up.
        String[] all = new String[fields.length + 4];
        all[0] = "user";
        all[1] = user;
        all[2] = "event";
        all[3] = event;
        System.arraycopy(fields, 0, all, 4, fields.length);
        // The console's reply text is returned; the restart test looks in it for
        // "delivered":false.
        return AppDriver.console(server, "push/send", all);
    }

    private java.util.List<com.telbetia.android.resource.BizMessage> inbox() {
        // Opens a new adapter on each call and closes it in finally, so waitFor lambdas can poll
        // it repeatedly without leaving the database open. The list comes back newest first, as
        // the restart test's get(0) shows.
        DBAdapter db = new DBAdapter(app);
        db.open();
        try {
            return db.querylist(1);
        } finally {
            db.close();
        }
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts its notice under the id R.string.app_name; the shadow gives null until one
        // is posted, which the wait lambdas use as "not yet".
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void pushedAnnouncementIsStoredNotifiedAndCountedOnTheHomeBadge() throws Exception {
        TabActivity main = start(USER, "123456");
        // The stored login was passed on when the service identified the user: the push side's
        // record for USER carries the customerBrand the server answered with.
        assertEquals("沃3G", server.push.identities.get(USER).getString("customerBrand"));

        push(USER, "get broadcast", "modelType", "1", "title", "停机维护", "content", "今晚系统维护");
        // Polled, because the event travels through the service and its network thread before the
        // notice is posted.
        assertTrue(AppDriver.waitFor(() -> notification(R.string.app_name) != null, 10000));
        Notification n = notification(R.string.app_name);
        assertEquals("新消息", shadowOf(n).getContentTitle().toString());
        // Sound and vibration together while the sound setting is still at its default of on.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
        assertEquals("今晚系统维护", inbox().get(0).getDigest());
        // The badge lives in the home tab's current activity; it is found once and then polled
        // until it shows 1, the one unread stored message.
        TextView badge = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_title_msgunread_tv);
        assertTrue(AppDriver.waitFor(() -> "1".equals(badge.getText().toString()), 5000));

        // sound off in the settings tab: the next notice only vibrates
        main.findViewById(R.id.radio_button3).performClick();
        android.widget.CompoundButton sound = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.sound_settings);
        // Sound starts switched on, so the single click below turns it off.
        assertTrue(sound.isChecked());
        sound.performClick();
        push(USER, "get broadcast", "modelType", "1", "title", "恢复", "content", "维护结束");
        // Waits for the second message to be stored before looking at its notice.
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 2, 10000));
        // This wait's result is ignored; the assertion at the end of the test checks the same
        // value.
        AppDriver.waitFor(() -> notification(R.string.app_name).defaults == Notification.DEFAULT_VIBRATE, 3000);
        // The "settings" preferences read with a default of true: false proves the click was
        // written, not just left at the default.
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("sound_settings", true));
        assertEquals(Notification.DEFAULT_VIBRATE, notification(R.string.app_name).defaults);
    }

    @Test
    public void afterLoginThePushServiceIdentifiesTheUserAndAfterARestartCatchesUp() throws Exception {
        // No number and no password: the app starts with no stored login.
        TabActivity main = AppDriver.start(app, server, null, null);
        runStartedServices(null);
        // Switches to the tab that hosts the Login screen.
        main.findViewById(R.id.radio_button1).performClick();
        Login login = (Login) main.getLocalActivityManager().getCurrentActivity();
        EditText number = login.findViewById(R.id.userNo);
        // Waits for the screen to put its own text in the number field first, so USER2 set
        // afterwards is not replaced by it.
        AppDriver.waitFor(() -> number.length() > 0, 5000);
        number.setText(USER2);
        ((EditText) login.findViewById(R.id.passWord)).setText("580246");
        login.findViewById(R.id.btnLogin).performClick();
        // Login tells RestartPushService of the new user; PushService identifies them.
        assertTrue(AppDriver.waitFor(() -> server.push.online(USER2), AppDriver.PUSH_WAIT));
        push(USER2, "get broadcast", "modelType", "1", "title", "A", "content", "first");
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 1, 5000));

        service.destroy(); // the phone goes off: the service and the restart it asks for go with it
        service = null;
        // The empty loop drains the shadow application's queue of started-service intents, so the
        // restart the destroyed service asked for never runs and the next runStartedServices sees
        // only what the boot broadcast starts.
        while (shadowOf((android.app.Application) app).getNextStartedService() != null) {
        }
        // Waits until the server sees the user offline, so the next push is held instead of
        // delivered.
        assertTrue(AppDriver.waitFor(() -> !server.push.online(USER2), AppDriver.PUSH_WAIT));
        assertTrue(push(USER2, "get broadcast", "modelType", "1", "title", "B", "content", "missed").contains("\"delivered\":false"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notices so the final wait passes only on a notice posted after the
        // restart.
        nm.cancelAll();

        // the phone starts again: Boot starts PushService, which catches up
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the boot broadcast reach its receiver and queue the service start before the queued
        // services are run.
        AppDriver.idle(200);
        runStartedServices(USER2);
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 2, 10000));
        // The held message is now the newest, at index 0.
        assertEquals("missed", inbox().get(0).getDigest());
        assertTrue(AppDriver.waitFor(() -> notification(R.string.app_name) != null, 5000));
    }

    /** Clicks row i of the list as a tap does. */
    private static void tap(ListView list, int i) {
        // The row view is built fresh from the adapter with no recycled view, and the id passed
        // equals the position.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void inboxOpensEachKindsTargetMarksReadAndDeletes() throws Exception {
        TabActivity main = start(USER, "123456");
        push(USER, "get broadcast", "modelType", "1", "title", "通知", "content", "本月账单已出");
        push(USER, "get broadcast", "modelType", "4", "title", "停机维护公告", "content", "今晚维护",
                "contentUrl", server.root() + "files/help.html");
        push(USER, "get broadcast", "actType", "01", "title", "抽奖活动", "content", "活动", "actContent", "HD001");
        push(USER, "get broadcast", "actType", "02", "title", "语音导航", "content", "快捷拨号", "actContent", "0110801");
        // All four kinds are stored before the inbox is opened, so its first load shows them all.
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 4, 10000));

        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_title_btn1).performClick();
        // settle returns the activity that ends up current in the tab host within five seconds.
        PushMsgActivity box = (PushMsgActivity) AppDriver.settle(main, 5000);
        ListView list = box.findViewById(R.id.chatting_history_lv);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 4, 5000));
        assertTrue(AppDriver.texts(box).containsAll(java.util.Arrays.asList("语音导航", "抽奖活动")));
        // Newest first: the four pushes arrive in order, so row 0 is the last push and row 3 is
        // the first, the plain notice.
        assertEquals("本月账单已出", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.chatting_content_itv)).getText().toString());
        DBAdapter db = new DBAdapter(app);
        db.open();
        // Opening the inbox marks every stored message read. The adapter is reused for the inserts
        // further down.
        assertEquals(0, db.unread());
        db.close();

        tap(list, 0); // the activity message names a menu code
        assertEquals(NavigationInfoActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
        tap(list, 1); // the campaign
        Intent campaign = shadowOf(box).getNextStartedActivity();
        assertEquals(NewActivityDetail.class.getName(), campaign.getComponent().getClassName());
        assertEquals("HD001", campaign.getStringExtra("actId"));
        tap(list, 2); // the card opens its page, whose delete button removes it
        Intent card = shadowOf(box).getNextStartedActivity();
        WebActivity web = (WebActivity) AppDriver.launch(card);
        // The card's contentUrl is handed to the page as its url extra.
        assertEquals(server.root() + "files/help.html", card.getStringExtra("url"));
        web.findViewById(R.id.title_btn2).performClick();
        assertTrue(web.isFinishing());
        // Lets the finishing page run its remaining lifecycle steps before its result is
        // delivered.
        AppDriver.settle(web, 2000);
        // Delivers the page's result to the inbox with code 99 and no data; the inbox then shows
        // three rows, matching the three stored.
        shadowOf(box).receiveResult(card, 99, null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, inbox().size());

        // With the card gone the rows are: 0 the voice-menu message, 1 the campaign, 2 the plain
        // notice, so the long press is on the notice.
        View text = list.getAdapter().getView(2, null, list);
        // the long press is consumed, so lifting the finger opens no message behind the dialog
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, text, 2, 2));
        // Confirms the delete in the dialog the long press opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals(box.getString(R.string.deldone), ShadowToast.getTextOfLatestToast());
        assertEquals(2, inbox().size());

        // The inbox's title button asks to delete everything; confirming empties both the store
        // and the list.
        box.findViewById(R.id.title_btn2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals(0, inbox().size());
        assertTrue(AppDriver.texts(box).contains("您的消息为0条"));

        // 25 stored messages come in pages of ten; after a reload from the top, scrolling goes on
        // from the eleventh
        db.open();
        for (int i = 0; i < 25; i++) {
            com.telbetia.android.resource.BizMessage m = new com.telbetia.android.resource.BizMessage();
            m.setMsgid("P" + i);
            m.setMsgtype("1");
            m.setTitle("通知" + i);
            // Times rise one minute per message, so P24 is newest. Newest-first pages of ten give
            // rows 0-9 = 24..15, 10-19 = 14..5 and 20-24 = 4..0.
            m.setCreatetime(String.valueOf(1765000000000L + i * 60000L));
            m.setDigest("第" + i + "条");
            m.setUrl("");
            m.setCover("");
            m.setTitleincov("");
            db.insert(m);
        }
        db.close();
        // Counts message rows only, leaving out the loading footer.
        java.util.function.IntSupplier rows = () -> list.getAdapter().getCount() - list.getFooterViewsCount();
        // The same action and key a pushed message broadcasts; sending it with a permission means
        // only receivers holding that permission get it.
        Intent reload = new Intent(com.telbetia.android.resource.MessageType.PUSHMESSAGE_RECEIVE).putExtra("key", "get broadcast");
        box.sendBroadcast(reload, "android.permission.HOLLY_10010_HB");
        assertTrue(AppDriver.waitFor(() -> rows.getAsInt() == 10, 5000));
        // first 0 + visible 11 reaches total 11, the last row is on screen, so the next ten load.
        box.onScroll(list, 0, 11, 11);
        assertTrue(AppDriver.waitFor(() -> rows.getAsInt() == 20, 5000));
        box.onScroll(list, 0, 21, 21);
        assertTrue(AppDriver.waitFor(() -> rows.getAsInt() == 25, 5000));
        // A reload starts again from the first page, 10 rows.
        box.sendBroadcast(reload, "android.permission.HOLLY_10010_HB");
        assertTrue(AppDriver.waitFor(() -> rows.getAsInt() == 10, 5000));
        box.onScroll(list, 0, 11, 11);
        assertTrue(AppDriver.waitFor(() -> rows.getAsInt() == 20, 5000));
        // Row 10 is the eleventh newest, P14, so the page after the reload continued from the
        // eleventh message instead of from 26.
        assertEquals("第14条", ((TextView) list.getAdapter().getView(10, null, list).findViewById(R.id.chatting_content_itv)).getText().toString());
    }

    /** The phone's SMS inbox and contacts: a table each, queried as the real providers are. */
    public static class Phone extends android.content.ContentProvider {
        /**
         * The SMS test sets this to null first, so onCreate builds empty tables rather than
         * reusing rows from an earlier test in the same JVM.
         */
        static android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            if (db == null) {
                // A null path gives an in-memory database.
                db = android.database.sqlite.SQLiteDatabase.create(null);
                db.execSQL("create table sms (_id integer primary key, address text, person text, body text, date integer, type integer)");
                db.execSQL("create table phones (_id integer primary key, display_name text, data1 text)");
            }
            return true;
        }

        private static String table(android.net.Uri uri) {
            // Any authority other than "sms", here the contacts one, maps to the phones table.
            return "sms".equals(uri.getAuthority()) ? "sms" : "phones";
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and order go straight into SQL, so the app's queries run
            // against these columns as written.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // The row id is dropped; the caller gets back the URI it passed.
            db.insert(table(uri), null, values);
            return uri;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void sms(String from, String body, long date) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("address", from);
        v.put("body", body);
        v.put("date", date);
        v.put("type", 1);
        // The URI's authority is "sms", so the row lands in the sms table; type 1 marks it as
        // received.
        app.getContentResolver().insert(android.net.Uri.parse("content://sms/inbox"), v);
    }

    @Test
    public void missedCallsFromTheNoticeSmsAreListedWithNamesAndCalledBack() throws Exception {
        Phone.db = null;
        Robolectric.buildContentProvider(Phone.class).create("sms");
        // The second instance finds the database already made and reuses it; both authorities then
        // share its two tables.
        Robolectric.buildContentProvider(Phone.class).create(android.provider.ContactsContract.AUTHORITY);
        android.content.ContentValues contact = new android.content.ContentValues();
        contact.put("display_name", "王五");
        contact.put("data1", "13871234567");
        // This URI's authority is ContactsContract.AUTHORITY, so the contact lands in the phones
        // table.
        app.getContentResolver().insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        sms("10655350701", "漏接来电提醒：13871234567于12-16 20:30呼叫过您", 1000L);
        sms("10655350701", "漏接来电提醒：02787654321于12-16 21:10呼叫过您", 2000L);
        // A message from another sender that also names the number; only the two from the first
        // sender are listed.
        sms("10010", "您本月话费账单已出：13871234567", 3000L);

        MissedCallListActivity calls = (MissedCallListActivity) openFromInbox("0110804");
        ListView list = calls.findViewById(R.id.list);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        // Newest first: date 2000 comes before date 1000.
        assertEquals("漏接来电提醒：02787654321于12-16 21:10呼叫过您",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chatting_content_itv)).getText().toString());
        // A number with a matching contact gets the name put in after it in parentheses; the 027
        // number, with no contact, stays as it was.
        assertEquals("漏接来电提醒：13871234567 (王五) 于12-16 20:30呼叫过您",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chatting_content_itv)).getText().toString());
        tap(list, 1);
        Intent call = shadowOf(calls).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the number taken from the tapped message.
        assertEquals("tel:13871234567", call.getDataString());
    }

    /** Starts the app; an activity message naming the menu code arrives, and the user opens it from the inbox. */
    private android.app.Activity openFromInbox(String menuCode) throws Exception {
        TabActivity main = start(USER, "123456");
        push(USER, "get broadcast", "actType", "02", "title", "新服务", "content", "点击查看", "actContent", menuCode);
        assertTrue(AppDriver.waitFor(() -> inbox().size() == 1, 10000));
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.home_title_btn1).performClick();
        PushMsgActivity box = (PushMsgActivity) AppDriver.settle(main, 5000);
        ListView list = box.findViewById(R.id.chatting_history_lv);
        // The wait's result is not checked; the tap follows either way.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        tap(list, 0);
        return AppDriver.settle(box, 5000);
    }

    @Test
    public void voiceMenuShortcutsPageCallAndShare() throws Exception {
        NavigationInfoActivity nav = (NavigationInfoActivity) AppDriver.openFromHome(start(USER, "123456"), "0110801");
        ListView list = nav.getListView();
        // The first page shows ten shortcuts.
        assertTrue(AppDriver.waitFor(() -> nav.getListAdapter().getCount() == 10, 5000));
        // first 5 + visible 6 = 11, the total of ten rows plus the footer, so the next page is
        // asked for; two more make twelve.
        nav.onScroll(list, 5, 6, 11); // scrolled to the footer: the next page loads
        assertTrue(AppDriver.waitFor(() -> nav.getListAdapter().getCount() == 12, 5000));

        // The row's menu is titled with the shortcut's name; item 0 calls and item 1 shares.
        tap(list, 11);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("人工服务", menu.getTitle().toString());
        menu.clickOnItem(0);
        Intent call = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());
        tap(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the tapped shortcut's name and number.
        assertEquals("我在用联通手机客户端，发现办理“话费查询”可以直接拨打1001011，方便快捷，推荐给你！",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps key i of the IVR grid and waits until the screen takes taps again. */
    private static void key(IvrActivity ivr, int i) throws Exception {
        android.widget.GridView grid = ivr.findViewById(R.id.main_ivr_list);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // The grid is disabled and the progress shown while a key's request is pending; waiting
        // for both to clear means the next key is taken.
        AppDriver.waitFor(() -> grid.isEnabled() && ivr.findViewById(R.id.ivr_progress).getVisibility() != View.VISIBLE, 5000);
    }

    private static String names(IvrActivity ivr) {
        android.widget.GridView grid = ivr.findViewById(R.id.main_ivr_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Titles are joined with single spaces and the end trimmed, so an empty grid gives "".
            b.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivr_item_title)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void ivrPromptShowsTheUsersMenuWhoseKeysOpenScreensAndTheCallEndClosesIt() throws Exception {
        TabActivity main = start(USER, "123456");
        // the first receipt is lost: the retry loads the menu and sends it again
        int[] receipts = {0};
        // The receipt route is replaced for this test. The count lives in a one-element array
        // because the lambda cannot assign a local; the first call throws, later calls mark the
        // user's ivr record received.
        server.route("clientReturnReceipt", (s, p) -> {
            if (++receipts[0] == 1) {
                throw new java.io.IOException("connection reset");
            }
            s.user(p.get("mobileTeleNo")).getJSONObject("ivr").put("received", true);
            return hpservice.HpServer.ok(null);
        });
        // The event with value "1" brings up IvrActivity over the tab host.
        push(USER, "sendPromptMenu", "value", "1");
        IvrActivity ivr = (IvrActivity) AppDriver.settle(main, 10000);
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        // The lost receipt surfaces as the getmenufalse dialog; its positive button retries.
        assertEquals(ivr.getString(R.string.getmenufalse), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is ignored; the menu is checked right after.
        AppDriver.waitFor(() -> ivr.findViewById(R.id.main_ivr_list).isEnabled() && names(ivr).length() > 0, 5000);
        assertEquals("话费查询 投诉建议 人工服务", names(ivr));
        // The retry reached the receipt route a second time and was recorded.
        assertTrue(server.user(USER).getJSONObject("ivr").getBooleanValue("received"));

        key(ivr, 0);
        assertEquals("本机话费 宽带受理", names(ivr));
        key(ivr, 0); // a web page
        Intent web = shadowOf(ivr).getNextStartedActivity();
        assertEquals(RobotWebActivity.class.getName(), web.getComponent().getClassName());
        // The page URL carries the user's number and area after the page's path; only its start is
        // compared.
        assertTrue(web.getStringExtra("url").startsWith(server.root() + "files/help.html?mobileTeleNo=" + USER + "&vestAreaId=027"));
        // the page closes and asks to go back up: * to the server
        shadowOf(ivr).receiveResult(web, R.id.ivr_item_title, null);
        // the menu is rebuilt on the screen's own thread; it is read once the screen is done
        AppDriver.waitFor(() -> ivr.findViewById(R.id.ivr_progress).getVisibility() != View.VISIBLE, 5000);
        // Still the submenu the page was opened from.
        assertEquals("本机话费 宽带受理", names(ivr));
        key(ivr, 1); // a self-service screen
        assertEquals(BroadBandInstallActivity.class.getName(), shadowOf(ivr).getNextStartedActivity().getComponent().getClassName());
        ivr.findViewById(R.id.main_ivr_home).performClick(); // # to the root
        AppDriver.waitFor(() -> ivr.findViewById(R.id.ivr_progress).getVisibility() != View.VISIBLE, 5000);
        assertEquals("话费查询 投诉建议 人工服务", names(ivr));
        // After # the server's path for the user is empty.
        assertEquals(0, server.user(USER).getJSONObject("ivr").getJSONArray("at").size());
        key(ivr, 2); // the agent
        Intent chat = shadowOf(ivr).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened flagged as coming from the IVR screen.
        assertTrue(chat.getBooleanExtra("isivr", false));

        // The event with value "4" finishes the screen.
        push(USER, "sendPromptMenu", "value", "4");
        assertTrue(AppDriver.waitFor(ivr::isFinishing, 5000));
        // Lets onDestroy run before the listeners are inspected.
        AppDriver.settle(ivr, 2000);
        // the closed screen no longer listens to the call state
        java.util.Map<?, ?> listening = org.robolectric.util.ReflectionHelpers.getField(shadowOf(ivr.manager), "phoneStateRegistrations");
        // Reads the telephony shadow's registrations by reflection; no registered listener may be
        // a class nested in IvrActivity. On failure the message shows the whole map.
        assertTrue(listening.toString(), listening.keySet().stream().noneMatch(l -> l.getClass().getEnclosingClass() == IvrActivity.class));
    }
}
