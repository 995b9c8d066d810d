package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The HPService stand-in's calls for the account calls: SMS codes and password reset.
 * Stands in for the operator's SMS gateway too: a code "sent" by SMS is appended to the user's
 * users.<number>.sms list (the phone's inbox) and printed to the server's log; the code waiting to be
 * used is kept under users.<number>.resetCode.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    static void register(HpServer s) {
        // ModifyPasswordRequestActivity: makes a 6-digit code for the number and sends it by SMS.
        s.route("security/randomCodeSms", (server, p) -> {
            String number = p.get("contact_phone");
            JSONObject user = server.user(number);
            if (user == null) {
                return HpServer.fail("1003", "该号码不是注册用户");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            user.put("resetCode", code);
            String text = "您的密码重置验证码为" + code + "，请勿泄露。";
            JSONArray sms = user.getJSONArray("sms");
            if (sms == null) {
                sms = new JSONArray();
                user.put("sms", sms);
            }
            sms.add(text);
            System.out.println("SMS to " + number + ": " + text);
            return HpServer.ok(null);
        });
        // ModifyPasswordSetActivity: checks the SMS code, then sets the new password (the code is used up).
        s.route("security/passwordResetImpl", (server, p) -> {
            JSONObject user = server.user(p.get("contact_phone"));
            if (user == null) {
                return HpServer.fail("1003", "该号码不是注册用户");
            }
            String code = user.getString("resetCode");
            if (code == null) {
                return HpServer.fail("1005", "请先获取短信验证码");
            }
            if (!code.equals(p.get("randomCode"))) {
                return HpServer.fail("1004", "短信验证码错误");
            }
            String password = p.get("resetPwd");
            if (password == null || password.length() != 6) {
                return HpServer.fail("1006", "新密码须为6位");
            }
            user.put("password", password);
            user.remove("resetCode");
            return HpServer.ok(null);
        });
    }
}
