/*
 * Robolectric tests that drive the account screens of the app against a local HpServer that is
 * made for each test and stopped after it. Each test starts MainTab through AppDriver, reaches
 * Login from the account tab, types into fields and taps buttons, then waits for the next activity
 * or toast. Results are checked in four places: the login SharedPreferences, the application's
 * mCache, the URLs AppDriver recorded, and the user records kept by the server. The helpers are
 * meant to chain: accountTab comes first, then tapLogin or logIn, and resetPassword runs from a
 * ModifyPasswordRequestActivity.
 */
package com.telbetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.telbetia.phone.common.Encryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, own-number fill-in, forced password change, forgot password, MainTab's daily re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Tests read and change its user records directly, such as password, profile and sms, both to
     * set up cases and to check them.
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
        // Runs after every test, including failed ones, because JUnit always calls @After methods.
        server.stop();
    }

    private SharedPreferences login() {
        // The preferences the app writes on login; tests read UserNo, CustomName, CustomLevel, Key
        // and Lastcheck from here.
        return app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
    }

    /** Starts the app logged out and taps the account tab; returns its Login once the line's number is filled in. */
    private Login accountTab(TabActivity main) throws Exception {
        main.findViewById(R.id.radio_button1).performClick();
        // The account tab hosts Login as the current activity of the TabActivity's
        // LocalActivityManager, not as a separate screen.
        Login login = (Login) main.getLocalActivityManager().getCurrentActivity();
        EditText number = login.findViewById(R.id.userNo);
        // The number arrives asynchronously, so the test waits up to 5000 ms for the field to fill
        // and fails if it stays empty.
        assertTrue(AppDriver.waitFor(() -> number.getText().length() > 0, 5000));
        return login;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types number and password and taps the login button. */
    private static void tapLogin(Activity login, String number, String password) {
        type(login, R.id.userNo, number);
        type(login, R.id.passWord, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Types the on-screen captcha as the user reads it. */
    private static void typeCaptcha(Activity screen) {
        // The captcha is shown with spaces between its characters, which the user leaves out; for
        // example "12 34" is typed as "1234".
        type(screen, R.id.editValidCode, ((TextView) screen.findViewById(R.id.tvCode)).getText().toString().replace(" ", ""));
    }

    /** The code in the latest SMS that reached the number. */
    private String smsCode(String number) {
        JSONArray sms = server.user(number).getJSONArray("sms");
        // Takes the newest SMS and keeps only its digits, so "code: 123456." gives "123456". The
        // number must have received at least one SMS.
        return sms.getString(sms.size() - 1).replaceAll("\\D", "");
    }

    /**
     * On ModifyPasswordRequestActivity with the number filled in: asks for the SMS code, sets the new
     * password with it and returns the Login that the set screen opens.
     */
    private Login resetPassword(Activity request, String number, String password) throws Exception {
        // Precondition: the request screen already shows the number, either carried over from
        // Login or typed in.
        assertEquals(number, ((EditText) request.findViewById(R.id.editPhoneNo)).getText().toString());
        typeCaptcha(request);
        request.findViewById(R.id.btnNext).performClick();
        // Tapping Next sends the code request and opens the set screen; settle returns that
        // activity, which is cast here.
        ModifyPasswordSetActivity set = (ModifyPasswordSetActivity) AppDriver.settle(request, 10000);
        type(set, R.id.editSmsCode, smsCode(number));
        type(set, R.id.editNewPsw, password);
        type(set, R.id.editConfirmNewPsw, password);
        typeCaptcha(set);
        set.findViewById(R.id.btnNext).performClick();
        // On success the app shows a toast, finishes the set screen and opens a Login with the
        // number already filled in; the three asserts below check each of these.
        Login login = (Login) AppDriver.settle(set, 15000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.correct_psw_sucess)));
        assertTrue(set.isFinishing());
        assertEquals(number, ((EditText) login.findViewById(R.id.userNo)).getText().toString());
        return login;
    }

    /** Logs in on the screen and returns the MainTab it opens, with its account tab shown. */
    private Activity logIn(Activity login, String number, String password) throws Exception {
        tapLogin(login, number, password);
        // Login can take up to 15 s to settle, and the result must be a MainTab, not an error
        // screen.
        Activity main = AppDriver.settle(login, 15000);
        assertTrue(String.valueOf(main), main instanceof MainTab);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.loginPrompt4)));
        // After login the account tab's current activity changes, so the tab is tapped again to
        // read the new activity.
        main.findViewById(R.id.radio_button1).performClick();
        return ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void logInStoresTheProfileAndTheAccountTabsSwitch() throws Exception {
        // Both null arguments start the app with no stored login.
        TabActivity main = AppDriver.start(app, server, null, null);
        Login login = accountTab(main);
        // the line's own number, from the operator's gateway, fills the empty field
        assertEquals("13971000001", ((EditText) login.findViewById(R.id.userNo)).getText().toString());

        // Cleared here so the URL checks below see only requests made by this login.
        AppDriver.URLS.clear();
        Activity tab = logIn(login, "13971000002", "580246");

        assertTrue(String.valueOf(tab), tab instanceof UserCenterNew);
        // the password went in the form, not in the URL
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().anyMatch(u -> u.contains("securityLogin2")));
        // The password digits must appear in no request URL, which means they travelled in the
        // request body.
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().noneMatch(u -> u.contains("580246")));
        assertEquals("13971000002", login().getString("UserNo", ""));
        assertEquals("李四", login().getString("CustomName", ""));
        // The password is stored encrypted; decrypting it must give back exactly what was typed.
        assertEquals("580246", Encryption.decrypt(login().getString("Key", "")));
        assertTrue(login().getLong("Lastcheck", 0) > 0);
        assertEquals("027", ((com.telbetia.android.resource.UserVipInfo) ((MyApplication) app).mCache.get("UserInfo")).getVestAreaId());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        Login login = accountTab(AppDriver.start(app, server, null, null));

        // empty fields and a malformed number: their prompts, no progress, nothing sent
        String[][] bad = {{"", "580246", "loginPrompt1"}, {"13971000002", "", "loginPrompt1"},
                {"12971000002", "580246", "loginPrompt6"}, {"1397100000", "580246", "loginPrompt6"}};
        for (String[] b : bad) {
            tapLogin(login, b[0], b[1]);
            AppDriver.idle(200);
            // The row's resource name is turned into its text through getIdentifier; the name is
            // also the failure message, so a failing row is easy to spot.
            assertEquals(b[2], app.getString(app.getResources().getIdentifier(b[2], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // No progress dialog means no login request was started for any bad row.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // initial and weak passwords: the change-password prompt, no login
        for (String[] weak : new String[][] {{"13971000002", "111111"}, {"13971000002", "123456"},
                {"13971000002", "000002"}}) {
            tapLogin(login, weak[0], weak[1]);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            // The negative button dismisses the change prompt and keeps the user on Login, so the
            // next row starts from the same screen.
            prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // a wrong password: the server's message, and no login stored
        tapLogin(login, "13971000002", "580247");
        // The refusal comes from the server, so the test waits up to 10 s for its toast.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("号码或密码错误"), 10000));
        // A refused login must store nothing.
        assertEquals("", login().getString("UserNo", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void weakPasswordLeadsToChangeAndTheNewOneLogsIn() throws Exception {
        TabActivity main = AppDriver.start(app, server, null, null);
        Login login = accountTab(main);
        tapLogin(login, "13971000001", "123456");
        // The positive button takes the weak-password path to the change screen instead of logging
        // in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request screen is started from the tab host, so settle waits on main rather than on
        // login.
        Activity request = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(request), request instanceof ModifyPasswordRequestActivity);
        assertEquals("", login().getString("UserNo", ""));

        Login again = resetPassword(request, "13971000001", "580731");
        assertTrue(logIn(again, "13971000001", "580731") instanceof UserCenterNew);
        assertEquals("张三", login().getString("CustomName", ""));
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() throws Exception {
        TabActivity main = AppDriver.start(app, server, null, null);
        Login login = accountTab(main);
        type(login, R.id.userNo, "13971000002");
        login.findViewById(R.id.forget_password).performClick();
        Activity request = AppDriver.settle(main, 10000);
        assertTrue(String.valueOf(request), request instanceof ModifyPasswordRequestActivity);

        // a wrong code is refused with the server's message
        typeCaptcha(request);
        request.findViewById(R.id.btnNext).performClick();
        ModifyPasswordSetActivity set = (ModifyPasswordSetActivity) AppDriver.settle(request, 10000);
        // Picks a code that cannot match: if the real code is "000000" it types "000001",
        // otherwise it types "000000".
        type(set, R.id.editSmsCode, smsCode("13971000002").equals("000000") ? "000001" : "000000");
        type(set, R.id.editNewPsw, "369258");
        type(set, R.id.editConfirmNewPsw, "369258");
        typeCaptcha(set);
        set.findViewById(R.id.btnNext).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("短信验证码错误"), 10000));
        assertFalse(set.isFinishing());
        // The refused set screen is closed so that resetPassword can start again from the request
        // screen.
        set.finish();

        AppDriver.URLS.clear();
        Login again = resetPassword(request, "13971000002", "369258");
        // A successful reset opens a new Login rather than going back to the first one.
        assertNotSame(login, again);
        // the new password and the code went in the form, not in the URL
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().anyMatch(u -> u.contains("passwordResetImpl")));
        // Neither the new password nor the SMS code may appear as URL parameters.
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().noneMatch(u -> u.contains("resetPwd=") || u.contains("randomCode=")));
        // The old password must now be refused.
        tapLogin(again, "13971000002", "580246");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("号码或密码错误"), 10000));
        assertTrue(logIn(again, "13971000002", "369258") instanceof UserCenterNew);
    }

    @Test
    public void passwordScreensCheckTheirInputBeforeSending() throws Exception {
        TabActivity main = AppDriver.start(app, server, null, null);
        accountTab(main).findViewById(R.id.forget_password).performClick();
        Activity request = AppDriver.settle(main, 10000);
        // empty number, a wrong captcha, a malformed number: each its prompt, no code sent
        String[][] bad = {{"", "captcha", "toast_error_empty_both_phone_code"},
                {"13971000002", "0000", "toast_error_code"}, {"12971000002", "captcha", "toast_error_phone_format"}};
        for (String[] b : bad) {
            type(request, R.id.editPhoneNo, b[0]);
            if (b[1].equals("captcha")) {
                typeCaptcha(request);
            } else {
                type(request, R.id.editValidCode, b[1]);
            }
            request.findViewById(R.id.btnNext).performClick();
            assertEquals(app.getString(app.getResources().getIdentifier(b[2], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // The server has no SMS for the number, which proves that every rejected row was stopped
        // before sending.
        assertEquals(0, server.user("13971000002").getJSONArray("sms").size());

        type(request, R.id.editPhoneNo, "13971000002");
        typeCaptcha(request);
        request.findViewById(R.id.btnNext).performClick();
        Activity set = AppDriver.settle(request, 10000);
        String code = smsCode("13971000002");
        // sms code, new password (length, same, sequence), confirmation, captcha, empty: each its prompt
        String[][] forms = {{"12345", "369258", "369258", "captcha", "toast_error_sms_code"},
                {code, "36925", "36925", "captcha", "toast_error_psw_format"},
                {code, "777777", "777777", "captcha", "toast_error_psw_format"},
                {code, "345678", "345678", "captcha", "toast_error_psw_format"},
                {code, "987654", "987654", "captcha", "toast_error_psw_format"},
                {code, "369258", "369285", "captcha", "toast_error_psw_not_equal"},
                {code, "369258", "369258", "0000", "toast_error_code"},
                {code, "", "369258", "captcha", "toast_error_empty_one"}};
        for (String[] f : forms) {
            type(set, R.id.editSmsCode, f[0]);
            type(set, R.id.editNewPsw, f[1]);
            type(set, R.id.editConfirmNewPsw, f[2]);
            if (f[3].equals("captcha")) {
                typeCaptcha(set);
            } else {
                type(set, R.id.editValidCode, f[3]);
            }
            set.findViewById(R.id.btnNext).performClick();
            assertEquals(f[4], app.getString(app.getResources().getIdentifier(f[4], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // Gives any stray request time to finish before checking that the server's password is
        // still the original.
        AppDriver.idle(300);
        assertEquals("580246", server.user("13971000002").getString("password"));
    }

    /** The user leaves the app and comes back to MainTab, as Android pauses and resumes it. */
    private static void leaveAndComeBack(Activity main) throws Exception {
        // Pause and resume run together on the main thread, the same way Android delivers them
        // when the user comes back.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        });
    }

    @Test
    public void dailyReLoginRefreshesTheProfileAndARefusalClearsTheLogin() throws Exception {
        // Starts already logged in with the stored number and password.
        TabActivity main = AppDriver.start(app, server, "13971000002", "580246");
        // A timestamp exactly 24 hours before now.
        long yesterday = System.currentTimeMillis() - 86400000L;

        // a day later: the stored login is checked again and the profile refreshed from the server
        server.user("13971000002").getJSONObject("profile").put("customLevel", "银卡");
        // Sets Lastcheck to a day ago and TimeDely to 0, so that resuming MainTab runs the check
        // again.
        login().edit().putLong("Lastcheck", yesterday).putLong("TimeDely", 0).commit();
        AppDriver.URLS.clear();
        leaveAndComeBack(main);
        // The new level reaches the preferences only if the re-login ran and the profile was read
        // again.
        assertTrue(AppDriver.waitFor(() -> "银卡".equals(login().getString("CustomLevel", "")), 10000));
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().anyMatch(u -> u.contains("securityLogin2")));
        assertTrue(AppDriver.URLS.toString(), AppDriver.URLS.stream().noneMatch(u -> u.contains("580246")));
        // A successful check moves Lastcheck forward from yesterday.
        assertTrue(login().getLong("Lastcheck", 0) > yesterday);
        assertEquals("13971000002", login().getString("UserNo", ""));

        // the password was changed elsewhere: the next day's check is refused and the login cleared
        server.user("13971000002").put("password", "369258");
        login().edit().putLong("Lastcheck", yesterday).commit();
        leaveAndComeBack(main);
        // A refused check must clear both the stored number and the cached UserInfo.
        assertTrue(AppDriver.waitFor(() -> login().getString("UserNo", "").isEmpty()
                && !((MyApplication) app).mCache.containsKey("UserInfo"), 10000));
        // The encrypted password entry is removed, not just emptied.
        assertFalse(login().contains("Key"));
    }
}
