package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The HPService stand-in's calls for the home page and main tabs: campaigns, menu, update, settings (the bill
 * tile's cs/searchGuessAttentionDetails is the account area's, in MyAccountRoutes).
 * Stands in for the home page's campaign and menu services, the update base's update.xml and the
 * settings record of SettingSystem's IVR pop-up switch. Data: seed/home.json ("homeAds", "homeMenus",
 * "update"); what a user submits is kept under the user's "settings".
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(HpServer s) {
        // MainActivityNew's ad carousel: the campaigns of the user's area (those with no "areas" run everywhere).
        s.route("Activity/queryHomePageActivity", (server, p) -> {
            String area = areaOf(server, p);
            JSONArray list = new JSONArray();
            for (Object o : server.data.getJSONArray("homeAds")) {
                JSONObject ad = (JSONObject) o;
                if (matches(ad.getJSONArray("areas"), area)) {
                    JSONObject a = new JSONObject(true);
                    a.put("id", ad.getString("id"));
                    a.put("title", ad.getString("title"));
                    a.put("hpimgurl", server.root() + "files/" + ad.getString("image"));
                    list.add(a);
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("activityList", list);
            return HpServer.ok(dto);
        });
        // MainActivityNew's grid menu: the items offered to the user's network, brand and level, in menu order.
        s.route("UserMenu/queryHomePageMenu", (server, p) -> {
            JSONArray list = new JSONArray();
            for (Object o : server.data.getJSONArray("homeMenus")) {
                JSONObject item = (JSONObject) o;
                if (matches(item.getJSONArray("networks"), p.get("networktype"))
                        && matches(item.getJSONArray("brands"), p.get("brand"))
                        && matches(item.getJSONArray("levels"), p.get("customerlevel"))) {
                    JSONObject m = new JSONObject(true);
                    for (String key : new String[] {"id", "menucode", "menuname", "menudescribe", "menuorder"}) {
                        m.put(key, item.getString(key) == null ? "" : item.getString(key));
                    }
                    list.add(m);
                }
            }
            list.sort((a, b) -> Integer.compare(((JSONObject) a).getIntValue("menuorder"),
                    ((JSONObject) b).getIntValue("menuorder")));
            JSONObject dto = new JSONObject(true);
            dto.put("usermenus", list);
            return HpServer.ok(dto);
        });
        // The update base: the newest version, its notes and the APK's address, as XML in GB2312 as the app reads it.
        s.route("update/update.xml", (server, p) -> {
            JSONObject u = server.data.getJSONObject("update");
            return "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<update>\n"
                    + "<versioncode>" + u.getIntValue("versioncode") + "</versioncode>\n"
                    + "<versionname>" + xml(u.getString("versionname")) + "</versionname>\n"
                    + "<versiontxt>" + xml(u.getString("versiontxt")) + "</versiontxt>\n"
                    + "<url>" + xml(server.root() + "files/" + u.getString("file")) + "</url>\n</update>\n";
        });
        // SettingSystem: the IVR pop-up switch, kept in the user's settings.
        s.route("security/recordUserMsg", (server, p) -> {
            JSONObject user = server.user(p.get("contactPhone"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            if (!"true".equals(p.get("defaultMenu")) && !"false".equals(p.get("defaultMenu"))) {
                return HpServer.fail("1003", "参数错误");
            }
            JSONObject settings = user.getJSONObject("settings");
            if (settings == null) {
                settings = new JSONObject(true);
                user.put("settings", settings);
            }
            settings.put("defaultMenu", p.get("defaultMenu"));
            settings.put("versionNo", p.get("versionNo"));
            return HpServer.ok(null);
        });
    }

    /** The area sent, else the area of the user whose number was sent. */
    private static String areaOf(HpServer server, java.util.Map<String, String> p) {
        String area = p.get("vestAreaId");
        JSONObject user = server.user(p.get("mobileTeleNo"));
        if ((area == null || area.isEmpty()) && user != null) {
            area = user.getJSONObject("profile").getString("vestAreaId");
        }
        return area;
    }

    /** True when the item is offered to everyone (no list) or the list names the value. */
    private static boolean matches(JSONArray allowed, String value) {
        return allowed == null || allowed.contains(value);
    }

    /** Escapes markup. */
    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
