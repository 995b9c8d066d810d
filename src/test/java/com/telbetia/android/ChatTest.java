/*
 * Drives the customer chat screen (ChatActivity) end to end under Robolectric against an HpServer
 * started anew for each test. Each test logs in as USER, opens the chat from the home menu or
 * reaches it by an IVR push or a notification, sends questions and waits for each answer to land.
 * AppDriver.console calls set the server's desk clock, agent availability and outages, or push
 * agent words, pictures and videos. Assertions read rows built from the history list's adapter,
 * toasts, started intents and the chat messages the server keeps for the user. tearDown destroys
 * the push service that startApp created, drops the push connection and puts ChatActivity's static
 * sendType back to 3 before the server stops.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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


/** Customer-service chat (ChatActivity): robot, agent, pictures, history, IVR transfer, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The account every test logs in as; it is also the key for the server's per-user record and
     * for its push-online check.
     */
    private static final String USER = "13971000001";

    private hpservice.HpServer server;
    private Context app;
    /**
     * Set only by startApp; tearDown destroys it only when it was set.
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
        // The push link is dropped after the service is destroyed and before the server stops.
        AppDriver.dropPushConnection();
        // sendType is static (it is set with a null target), so it keeps its value between tests
        // unless it is put back to 3 here.
        java.lang.reflect.Field mode = ChatActivity.class.getDeclaredField("sendType");
        mode.setAccessible(true);
        mode.setInt(null, 3);
        server.stop();
    }

    /** From the home page's menu (我来找人). */
    private ChatActivity openChat() throws Exception {
        // "01103" is the home menu code that opens ChatActivity, as HomeTest's menu test also
        // shows.
        ChatActivity chat = (ChatActivity) AppDriver.openFromHome(startApp(), "01103");
        // The robot's welcome arrives as a row, so at least one row means the screen has loaded.
        assertTrue(AppDriver.waitFor(() -> rows(chat) > 0, 5000));
        return chat;
    }

    /** Starts the app as a returning user, with the push service WelcomeActivity asks for. */
    private TabActivity startApp() throws Exception {
        TabActivity main = AppDriver.startReturning(app, server, USER, "123456");
        // Runs whatever services the app asked to start and keeps the controller for tearDown.
        service = AppDriver.runStartedServices(app, service);
        // Waits until the server sees the user's push connection; agent messages and IVR events
        // only arrive over it.
        assertTrue(AppDriver.waitFor(() -> server.push.online(USER), AppDriver.PUSH_WAIT));
        return main;
    }

    private static ListView history(ChatActivity chat) {
        return chat.findViewById(R.id.chatting_history_lv);
    }

    private static int rows(ChatActivity chat) {
        // Before the history is loaded the list has no adapter, so this counts 0 rather than
        // failing.
        return history(chat).getAdapter() == null ? 0 : history(chat).getAdapter().getCount();
    }

    private static View row(ChatActivity chat, int i) {
        ListView list = history(chat);
        // Builds a fresh view from the adapter with no recycled view, so each call reflects the
        // adapter's data at that moment rather than what was last drawn.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types (or leaves typed) a question and sends it; waits for the answer to be in. */
    private static void send(ChatActivity chat, String words) throws Exception {
        // A null leaves the editor's current text, which is how a question filled in by the speech
        // dialog is sent.
        if (words != null) {
            ((EditText) chat.findViewById(R.id.text_editor)).setText(words);
        }
        // The send is over once a new row has appeared and the activity's private sending flag has
        // gone back to false; the short idle in between lets the send get under way before the
        // flag is checked. The waits' results are not checked, so a slow answer shows up in the
        // caller's assertions.
        int before = rows(chat);
        chat.findViewById(R.id.send_button).performClick();
        AppDriver.waitFor(() -> rows(chat) > before, 5000);
        AppDriver.idle(300);
        AppDriver.waitFor(() -> !isSending(chat), 5000);
    }

    private static boolean isSending(ChatActivity chat) {
        try {
            // A private instance field read by reflection; any reflection failure becomes an
            // AssertionError so the test stops at once.
            java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("sending");
            f.setAccessible(true);
            return f.getBoolean(chat);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void robotAnswersTypedAndSpokenQuestionsAndItsAnswersOpen() throws Exception {
        ChatActivity chat = openChat();
        // Just after opening, the welcome is the last row.
        assertEquals(chat.getString(R.string.chat_robotwelcome), text(row(chat, rows(chat) - 1), R.id.chatting_content_itv));

        send(chat, "我的话费怎么查");
        // Each question and the robot's answer share one row: the question in the content view and
        // the suggested answers in the tv1 and tv2 slots. Here there are two suggestions, so the
        // third slot is hidden.
        View answer = row(chat, rows(chat) - 1);
        assertEquals("我的话费怎么查", text(answer, R.id.chatting_content_itv));
        assertEquals("如何查询话费余额", text(answer, R.id.chatting_item_from_robot_tv1));
        assertEquals("话费账单怎么看", text(answer, R.id.chatting_item_from_robot_tv2));
        assertEquals(View.GONE, answer.findViewById(R.id.chatting_item_from_robot_l3).getVisibility());

        // by voice: the speech dialog's words go into the input
        chat.findViewById(R.id.chatting_voice).performClick();
        // The voice button shows an alert dialog whose view is an EditText; confirming it puts the
        // words into the input, which send(null) then sends.
        android.app.AlertDialog speech = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(speech).getView()).setText("流量套餐怎么办");
        speech.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        send(chat, null);
        assertEquals("流量套餐如何办理", text(row(chat, rows(chat) - 1), R.id.chatting_item_from_robot_tv1));

        // a suggested answer opens with the user's parameters
        answer = row(chat, rows(chat) - 2);
        answer.findViewById(R.id.chatting_item_from_robot_l1).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        String url = open.getStringExtra("url");
        // The suggested answer's address gets the user's number and the area code 027 appended as
        // query parameters.
        assertTrue(url, url.startsWith(server.root() + "phone/answer/A1?mobileTeleNo=" + USER + "&vestAreaId=027"));
        RobotWebActivity page = (RobotWebActivity) AppDriver.launch(open);
        WebView web = page.findViewById(R.id.webview);
        // The opened page must load exactly the address the intent carried.
        assertTrue(AppDriver.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 5000));

        // more answers: the search page, whose links open with the user's parameters
        answer.findViewById(R.id.chatting_item_from_robot_l7).performClick();
        Intent more = shadowOf(chat).getNextStartedActivity();
        RobotWebActivity search = (RobotWebActivity) AppDriver.launch(more);
        WebView searchView = search.findViewById(R.id.webview);
        assertTrue(AppDriver.waitFor(() -> more.getStringExtra("url").equals(shadowOf(searchView).getLastLoadedUrl()), 5000));
        String link = server.root() + "phone/answer/A2";
        // A link followed inside the search page goes through the page's WebViewClient, which
        // reloads it with the user's number appended.
        shadowOf(searchView).getWebViewClient().shouldOverrideUrlLoading(searchView, link);
        assertTrue(shadowOf(searchView).getLastLoadedUrl().startsWith(link + "?mobileTeleNo=" + USER));
    }

    /** The phone's pictures: the gallery's content rows, each with its file's path. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
            // a picture that is no file on the phone has no path
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
            // A name with no cache file gets a null path, which is how the refusal test makes a
            // picture that cannot be read.
            c.addRow(new Object[] {file.exists() ? file.getPath() : null});
            return c;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every Uri claims to be a PNG, whatever the file holds, so a text file passes as a
            // picture.
            return "image/png";
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the picture button and picks the named picture in the gallery. */
    private void pick(ChatActivity chat, String name) throws Exception {
        chat.findViewById(R.id.chatting_pic).performClick();
        Intent get = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(chat).receiveResult(get, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/" + name)));
    }

    /** The user's messages to the agents as the stand-in keeps them. */
    private JSONArray conversation() {
        // Holds the user's and the agents' messages in order. A user entry carries sendcontent as
        // a JSON string, and an agent entry is marked delivered once the app has receipted it.
        return server.user(USER).getJSONObject("chat").getJSONArray("messages");
    }

    @Test
    public void offHoursWithNoAgentTheNoticesShowAndTheUserLeavesWordsAndAPicture() throws Exception {
        // At 22:00 with no agent online, the desk answers with the off-hours notices.
        AppDriver.console(server, "chat/desk", "clock", "22:00", "agentsOnline", "false");
        // Registers Gallery so the picker's content Uris resolve; pick depends on it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        java.nio.file.Files.copy(new java.io.File("stubs/server/files/start.png").toPath(),
                new java.io.File(app.getCacheDir(), "small.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // 2 * 1024 * 1024 + 1 = 2,097,153 zero bytes, sized so the upload is refused for its size.
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "big.png").toPath(), new byte[2 * 1024 * 1024 + 1]);
        ChatActivity chat = openChat();

        send(chat, "我想办宽带");
        // The robot row's change button hands the chat to the agents; the notice row and the
        // screen title both change.
        row(chat, rows(chat) - 1).findViewById(R.id.chatting_item_from_robot_btnchange).performClick();
        assertEquals(chat.getString(R.string.chat_subtitle), text(row(chat, rows(chat) - 1), R.id.chatting_content_itv));
        assertEquals(chat.getString(R.string.chat_title), ((TextView) chat.findViewById(R.id.title)).getText().toString());

        send(chat, "家里宽带什么时候能装");
        // The reply is one of the chat_offnet strings rather than a fixed text.
        assertTrue(java.util.Arrays.asList(chat.getResources().getStringArray(R.array.chat_offnet))
                .contains(text(row(chat, rows(chat) - 1), R.id.chatting_content_itv)));
        // The question is still left with the server as the first message, its words inside the
        // JSON in sendcontent.
        JSONObject left = conversation().getJSONObject(0);
        assertEquals("家里宽带什么时候能装", JSONObject.parseObject(left.getString("sendcontent")).getString("content"));

        pick(chat, "big.png");
        assertEquals(chat.getString(R.string.chat_uploadsize), ShadowToast.getTextOfLatestToast());
        // The oversized picture is stopped before anything reaches the server, so the count stays
        // at 1.
        assertEquals(1, conversation().size());
        pick(chat, "small.png");
        assertTrue(AppDriver.waitFor(() -> conversation().size() == 2, 10000));
        String sent = JSONObject.parseObject(conversation().getJSONObject(1).getString("sendcontent")).getString("imgurl");
        // The sent picture is referred to by the address the server gave the upload.
        assertTrue(sent, sent.startsWith(server.root() + "uploads/"));
        assertTrue(AppDriver.waitFor(() -> row(chat, rows(chat) - 1).findViewById(R.id.chatting_content_iv) != null, 5000));
    }

    @Test
    public void onDutyTheAgentsWordsPicturesAndVideosArriveAndThePictureOpensFullScreenAndZooms() throws Exception {
        // At 10:00 with agents online, the hand-over answers with the on-duty notice.
        AppDriver.console(server, "chat/desk", "clock", "10:00", "agentsOnline", "true");
        ChatActivity chat = openChat();
        send(chat, "我要投诉");
        row(chat, rows(chat) - 1).findViewById(R.id.chatting_item_from_robot_btnchange).performClick();
        assertEquals(chat.getString(R.string.chat_onduty), text(row(chat, rows(chat) - 1), R.id.chatting_content_itv));
        send(chat, "网速很慢");
        assertEquals("网速很慢", text(row(chat, rows(chat) - 1), R.id.chatting_content_itv));

        // the agent answers by push (chatbroadcast): stored, receipted, shown
        AppDriver.console(server, "chat/agent", "user", USER, "text", "您好，请问您的宽带账号是多少？");
        assertTrue(AppDriver.waitFor(() -> text(row(chat, rows(chat) - 1), R.id.chatting_content_itv)
                .equals("您好，请问您的宽带账号是多少？"), 10000));
        // Message 0 is the user's "网速很慢"; message 1 is the agent's text, which turns delivered
        // once the app receipts it.
        assertTrue(AppDriver.waitFor(() -> conversation().getJSONObject(1).getBooleanValue("delivered"), 5000));
        AppDriver.console(server, "chat/agent", "user", USER, "img", "start.png");
        assertTrue(AppDriver.waitFor(() -> row(chat, rows(chat) - 1).findViewById(R.id.chatting_content_iv) != null, 10000));

        View picture = row(chat, rows(chat) - 1);
        // Tapping the picture opens ImageActivity with the picture's address.
        picture.findViewById(R.id.chatting_content_iv).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("url"), full.getStringExtra("url").endsWith("start.png"));
        ImageActivity image = (ImageActivity) AppDriver.launch(full);
        android.widget.ImageView shown = image.findViewById(R.id.cropimage_iv);
        assertTrue(AppDriver.waitFor(() -> shown.getDrawable() != null, 5000));
        // MSCALE_X is the image matrix's horizontal scale. Zooming in multiplies it by 1.2 and
        // zooming out by 0.83, so a fitted scale of 0.5 becomes 0.6 and then 0.498, checked to
        // within 0.01.
        float[] m = new float[9];
        shown.getImageMatrix().getValues(m);
        float fit = m[android.graphics.Matrix.MSCALE_X];
        image.findViewById(R.id.cropimage_zoomin).performClick();
        shown.getImageMatrix().getValues(m);
        assertEquals(fit * 1.2f, m[android.graphics.Matrix.MSCALE_X], 0.01f);
        image.findViewById(R.id.cropimage_zoomout).performClick();
        shown.getImageMatrix().getValues(m);
        assertEquals(fit * 1.2f * 0.83f, m[android.graphics.Matrix.MSCALE_X], 0.01f);

        // a video gets the link card's row, and a tap opens its address
        AppDriver.console(server, "chat/agent", "user", USER, "video", "1001.mp4");
        // A video row is recognised by its topSlot view, which the text and picture rows lack.
        assertTrue(AppDriver.waitFor(() -> row(chat, rows(chat) - 1).findViewById(R.id.topSlot) != null, 10000));
        history(chat).performItemClick(row(chat, rows(chat) - 1), rows(chat) - 1, rows(chat) - 1);
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), video.getComponent().getClassName());
        // A video opens in WebActivity at files/media/ under the server root.
        assertEquals(server.root() + "files/media/1001.mp4", video.getStringExtra("url"));
    }

    /** Pulls the history's top down and lets go, as a finger does. */
    private static void pullDown(ChatActivity chat) throws Exception {
        // Synthesised events go straight to the view's onTouchEvent: a press at y=10, a move to
        // y=600 100 ms later and a release there, a 590-pixel drag from the top.
        com.telbetia.phone.ui.widget.PullToRefreshView pull = chat.findViewById(R.id.main_pull_refresh_view);
        long t = android.os.SystemClock.uptimeMillis();
        pull.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 600, 0));
        pull.onTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void aFailedQuestionIsResentAndPullingDownShowsOlderHistory() throws Exception {
        // an earlier session's twelve messages
        app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit().putString("UserNo", USER).commit();
        DBAdapter db = new DBAdapter(app);
        db.open();
        // Twelve messages stamped one minute apart, so message 12 is the newest.
        for (int i = 1; i <= 12; i++) {
            com.telbetia.android.resource.ChatMessage m = new com.telbetia.android.resource.ChatMessage();
            m.setType(2);
            m.setMsgtype(com.telbetia.android.resource.MessageType.MESSAGE_SMS);
            m.setSendStatus(1);
            m.setTitle("旧消息" + i);
            m.setSendtime(1700000000000L + i * 60000L);
            db.insertChat(m);
        }
        db.close();
        ChatActivity chat = openChat();
        // The screen first loads the ten newest (messages 3 to 12) plus the welcome, 11 rows with
        // message 3 on top.
        assertEquals(11, rows(chat)); // the newest ten and the welcome
        assertEquals("旧消息3", text(row(chat, 0), R.id.chatting_content_itv));
        pullDown(chat);
        // Pulling down loads the two older ones above them: 13 rows, with message 1 first.
        assertTrue(AppDriver.waitFor(() -> rows(chat) == 13, 5000));
        assertEquals("旧消息1", text(row(chat, 0), R.id.chatting_content_itv));

        // With the desk down, the question fails with the unknowerror toast, and its row keeps the
        // text and shows the state icon.
        AppDriver.console(server, "chat/desk", "down", "true");
        send(chat, "话费余额多少");
        assertEquals(chat.getString(R.string.unknowerror), ShadowToast.getTextOfLatestToast());
        View failed = row(chat, rows(chat) - 1);
        assertEquals("话费余额多少", text(failed, R.id.chatting_content_itv));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.chatting_state_iv).getVisibility());
        AppDriver.console(server, "chat/desk", "down", "false");
        // Tapping the state icon sends the same question again, and the same last row then gets
        // the robot's answer and loses the icon.
        failed.findViewById(R.id.chatting_state_iv).performClick();
        assertTrue(AppDriver.waitFor(() -> "如何查询话费余额".equals(text(row(chat, rows(chat) - 1), R.id.chatting_item_from_robot_tv1)), 5000));
        assertEquals(View.GONE, row(chat, rows(chat) - 1).findViewById(R.id.chatting_state_iv).getVisibility());
    }

    @Test
    public void fromTheIvrMenuTheChatTakesNoInputAndClosesWhenTheCallEnds() throws Exception {
        android.telephony.TelephonyManager phone = app.getSystemService(android.telephony.TelephonyManager.class);
        // The call must already be off-hook when the app starts, since the IVR chat follows this
        // call state.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK); // on the line to 10010
        TabActivity main = startApp();
        // The push event sendPromptMenu brings up IvrActivity over the main screen.
        AppDriver.console(server, "push/send", "user", USER, "event", "sendPromptMenu", "value", "1");
        IvrActivity ivr = (IvrActivity) AppDriver.settle(main, 10000);
        android.widget.GridView grid = ivr.findViewById(R.id.main_ivr_list);
        assertTrue(AppDriver.waitFor(() -> grid.isEnabled() && grid.getAdapter().getCount() == 3, 5000));
        // Position 2 of the three IVR items is the agent choice that opens the chat.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2); // 人工服务, key 0
        ChatActivity chat = (ChatActivity) AppDriver.settle(ivr, 5000);
        assertTrue(AppDriver.waitFor(() -> rows(chat) > 0, 5000));

        assertEquals("转人工成功,请保持通话,我们的客服将耐心解答您的问题!", text(row(chat, 0), R.id.chatting_content_itv));
        // For as long as the call lasts, the editor, send, voice and picture controls are
        // disabled.
        for (int id : new int[] {R.id.text_editor, R.id.send_button, R.id.chatting_voice, R.id.chatting_pic}) {
            assertTrue(!chat.findViewById(id).isEnabled());
        }
        // Back does not close the chat during the call; only the call going idle finishes it.
        chat.onBackPressed();
        assertTrue(!chat.isFinishing());
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        assertTrue(AppDriver.waitFor(chat::isFinishing, 5000));
        AppDriver.settle(chat, 1000);
        // the closed chat no longer listens to the call state
        java.util.Map<?, ?> listening = org.robolectric.util.ReflectionHelpers.getField(shadowOf(chat.manager), "phoneStateRegistrations");
        assertTrue(listening.toString(), listening.keySet().stream().noneMatch(l -> l.getClass().getEnclosingClass() == ChatActivity.class));
    }

    @Test
    public void refusalsAndFailedUploadsShowTheirNotices() throws Exception {
        // notes.png holds text, but Gallery reports every Uri as image/png, so only the upload
        // step can refuse it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        java.nio.file.Files.write(new java.io.File(app.getCacheDir(), "notes.png").toPath(), "not a picture".getBytes("UTF-8"));
        ChatActivity chat = openChat();
        send(chat, "转人工");
        row(chat, rows(chat) - 1).findViewById(R.id.chatting_item_from_robot_btnchange).performClick();

        // the agents' desk refuses an overlong message: its text is shown and the row fails
        StringBuilder longText = new StringBuilder();
        // 21 × 10 characters = 210 characters, long enough for the desk to refuse the message; the
        // desk's own text is shown as the toast.
        for (int i = 0; i < 21; i++) {
            longText.append("我家的宽带一直断线，");
        }
        send(chat, longText.toString());
        assertEquals("消息过长，请分开发送", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(chat, rows(chat) - 1).findViewById(R.id.chatting_state_iv).getVisibility());
        // a picture that is no file on the phone is not uploaded
        pick(chat, "online.png");
        assertEquals(chat.getString(R.string.chat_uploadfalse), ShadowToast.getTextOfLatestToast());
        // a file that is no picture is not taken by the upload
        pick(chat, "notes.png");
        // The upload of the text file fails later, so the toast is polled for up to 10 s.
        assertTrue(AppDriver.waitFor(() -> chat.getString(R.string.chat_uploadfalse).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Neither the overlong message nor the two pictures reached the server.
        assertEquals(0, conversation().size()); // nothing reached the agents
    }

    @Test
    public void anAgentsMessageWhileTheChatIsClosedIsNotifiedAndTheNoticeOpensIt() throws Exception {
        // The chat is never opened, so the agent's message arrives only through the push service.
        startApp();
        AppDriver.console(server, "chat/agent", "user", USER, "text", "您的宽带已修好，请重启光猫。");
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts the notice under the id R.string.versionname.
        assertTrue(AppDriver.waitFor(() -> shadowOf(nm).getNotification(R.string.versionname) != null, 10000));
        android.app.Notification notice = shadowOf(nm).getNotification(R.string.versionname);
        assertEquals("新消息", shadowOf(notice).getContentTitle().toString());
        // The notice's PendingIntent keeps the intent it fires; launching it opens the chat
        // directly.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        ChatActivity chat = (ChatActivity) AppDriver.settle(AppDriver.launch(open), 5000);
        assertTrue(AppDriver.waitFor(() -> rows(chat) > 1, 5000));
        // The agent's message is the first row, and more than one row is waited for before it is
        // read.
        assertEquals("您的宽带已修好，请重启光猫。", text(row(chat, 0), R.id.chatting_content_itv));
        // Opening the chat clears the notice and, per the server, receipts the message.
        assertEquals(null, shadowOf(nm).getNotification(R.string.versionname));
        assertTrue(conversation().getJSONObject(0).getBooleanValue("delivered"));
    }
}
