package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The calls the HPService stand-in answers, each as the app sends it and reads its reply: here the
 * start-up calls that stand in for HPService's config, login and profile services and the operator
 * gateway's number lookup; each area's calls are in its own class, registered below.
 */
final class Routes {

    private Routes() {
    }

    static void register(HpServer s) {
        // Login: the operator's gateway names the number of the line the request comes from, in Base64.
        s.route("khtc.aspx", (server, p) -> {
            String number = server.data.getJSONObject("gateway").getString("number");
            return java.util.Base64.getEncoder().encodeToString(number.getBytes("UTF-8"));
        });
        // WelcomeActivity: the bases the app is to use, the help page and the splash ad.
        s.route("security/getServerAddress", (server, p) -> {
            JSONArray list = new JSONArray();
            for (String type : new String[] {"server_8881", "server_8082", "server_3001", "server_8011"}) {
                JSONObject a = new JSONObject(true);
                a.put("type", type);
                a.put("ipaddress", "127.0.0.1:" + (type.equals("server_3001") ? server.push.port() : server.port()));
                list.add(a);
            }
            JSONObject dto = new JSONObject(true);
            dto.put("serverAddressList", list);
            dto.put("helpLink", server.root() + "files/help.html");
            dto.put("startLink", server.root() + "files/start.png");
            return HpServer.ok(dto);
        });
        // WelcomeActivity, MainTab and Login: checks the number and password against the users.
        s.route("security/securityLogin2", (server, p) -> {
            JSONObject user = server.user(p.get("contact_phone"));
            if (user == null || !user.getString("password").equals(p.get("password"))) {
                return HpServer.fail("1001", "号码或密码错误");
            }
            JSONObject dto = new JSONObject(true);
            dto.put("currentTimeToLong", System.currentTimeMillis());
            return HpServer.ok(dto);
        });
        // The profile of the user (UserVipInfo's fields).
        s.route("security/queryUserInfo", (server, p) -> {
            JSONObject user = server.user(p.get("contactPhone"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            return HpServer.ok(user.getJSONObject("profile"));
        });
        AccountRoutes.register(s);
        HomeRoutes.register(s);
        MyAccountRoutes.register(s);
        BookingRoutes.register(s);
        RequestRoutes.register(s);
        PushRoutes.register(s);
        ChatRoutes.register(s);
        MediaRoutes.register(s);
        SearchRoutes.register(s);
        VasRoutes.register(s);
        RingRoutes.register(s);
        VipRoutes.register(s);
        RealNameRoutes.register(s);
    }
}
