package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The HPService stand-in's calls for ring-back tones ("炫铃", the BazzlingRing calls), standing in
 * for the operator's ring-back platform behind HPService. seed/ring.json holds the tone library
 * (ringTones.library: code, name, author, price in fen, validity date and weekly, monthly and
 * all-time play counts; ringTones.limit, how many tones one user may own) and each user's ring-back
 * account (users.N.ring: state "open", "paused" or "unopened", the owned tones and the default
 * one). Every reply carries returnDTO.bazzlingRingResult, "|"-separated as the screens cut it: a
 * result code first, then the payload. A refusal's errorString is "code;message", the code being
 * what PlayerActivity reads (4 order failed, 5 library full, 7 already ordered). The previews are
 * the files under files/ring/, served by the stand-in.
 */
final class RingRoutes {

    private RingRoutes() {
    }

    private static final String OK = "000000";

    static void register(HpServer s) {
        // Xuanling1Activity / PlayerActivity: "x|<code>", 1 open, 5 paused, 9 not opened.
        s.route("BazzlingRing/queryUserStatus", (server, p) -> {
            JSONObject ring = account(server, p.get("phonenumber"));
            if (ring == null) {
                return HpServer.fail("1", "用户不存在");
            }
            String state = ring.getString("state");
            return result(OK + "|" + ("open".equals(state) ? "1" : "paused".equals(state) ? "5" : "9"));
        });
        // Checks the number's password (the screens define the call but never make it).
        s.route("BazzlingRing/loginAuthenticate", (server, p) -> {
            JSONObject user = server.user(p.get("phonenumber"));
            if (user == null || !user.getString("password").equals(p.get("password"))) {
                return HpServer.fail("1", "密码错误");
            }
            return result(OK);
        });
        s.route("BazzlingRing/openAccount", (server, p) -> {
            JSONObject ring = account(server, p.get("phonenumber"));
            if (ring == null) {
                return HpServer.fail("1", "用户不存在");
            }
            if (!"unopened".equals(ring.getString("state"))) {
                return HpServer.fail("2", "您已开通炫铃业务");
            }
            ring.put("state", "open");
            return result(OK);
        });
        // type 1 reactivates a paused service, type 2 pauses an open one.
        s.route("BazzlingRing/activateOrPause", (server, p) -> {
            JSONObject ring = account(server, p.get("phonenumber"));
            if (ring == null) {
                return HpServer.fail("1", "用户不存在");
            }
            String state = ring.getString("state");
            if ("unopened".equals(state)) {
                return HpServer.fail("3", "您尚未开通炫铃业务");
            }
            boolean activate = "1".equals(p.get("type"));
            if (!activate && !"2".equals(p.get("type"))) {
                return HpServer.fail("1", "操作类型错误");
            }
            if (activate == "open".equals(state)) {
                return HpServer.fail("3", activate ? "您的炫铃已是激活状态" : "您的炫铃已暂停");
            }
            ring.put("state", activate ? "open" : "paused");
            return result(OK);
        });
        // The charts (Xuan*RankActivity): progcode 0002 weekly, 0003 monthly, 0004 all-time plays,
        // "x|<count>|code#name#author#price#date#url|...", the price in yuan as the charts show it.
        s.route("BazzlingRing/queryRingCategory", (server, p) -> {
            String key = "0002".equals(p.get("progcode")) ? "week" : "0003".equals(p.get("progcode")) ? "month"
                    : "0004".equals(p.get("progcode")) ? "total" : null;
            if (key == null) {
                return HpServer.fail("1", "栏目不存在");
            }
            List<JSONObject> tones = library(server);
            tones.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue(key)).reversed());
            return result(tones(server, tones, false));
        });
        // XuanSearchActivity: tones whose name holds ringname (and whose singer holds singer), the
        // price in fen, as that screen divides it by 100.
        s.route("BazzlingRing/searchRing", (server, p) -> {
            String name = p.getOrDefault("ringname", "").trim().toLowerCase();
            String singer = p.getOrDefault("singer", "").trim().toLowerCase();
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject t : library(server)) {
                if (t.getString("name").toLowerCase().contains(name)
                        && t.getString("author").toLowerCase().contains(singer)) {
                    found.add(t);
                }
            }
            return result(tones(server, found, true));
        });
        // XuanMyXuanLingActivity: the user's tones, "x|name#code#type|...".
        s.route("BazzlingRing/queryToneLib", (server, p) -> {
            JSONObject ring = opened(server, p.get("phonenumber"));
            if (ring == null) {
                return HpServer.fail("3", "您尚未开通炫铃业务");
            }
            StringBuilder out = new StringBuilder(OK);
            for (Object o : ring.getJSONArray("tones")) {
                JSONObject own = (JSONObject) o;
                out.append('|').append(tone(server, own.getString("code")).getString("name")).append('#')
                        .append(own.getString("code")).append('#').append(own.getString("type"));
            }
            return result(out.toString());
        });
        // The default tone, "x|code#name".
        s.route("BazzlingRing/queryDefaultRing", (server, p) -> {
            JSONObject ring = opened(server, p.get("phonenumber"));
            if (ring == null) {
                return HpServer.fail("3", "您尚未开通炫铃业务");
            }
            String code = ring.getString("default");
            if (code == null || code.isEmpty()) {
                return HpServer.fail("6", "您尚未设置默认炫铃");
            }
            return result(OK + "|" + code + "#" + tone(server, code).getString("name"));
        });
        // Orders a tone: it joins the user's tones (the first one owned becomes the default).
        s.route("BazzlingRing/downloadTone", (server, p) -> {
            JSONObject ring = opened(server, p.get("phonenumber"));
            String code = p.get("tonecode");
            if (ring == null || tone(server, code) == null) {
                return HpServer.fail("4", ring == null ? "您尚未开通炫铃业务" : "炫铃不存在");
            }
            JSONArray tones = ring.getJSONArray("tones");
            if (owned(ring, code) >= 0) {
                return HpServer.fail("7", "您已订购过该炫铃");
            }
            if (tones.size() >= server.data.getJSONObject("ringTones").getIntValue("limit")) {
                return HpServer.fail("5", "您的铃音库已满");
            }
            JSONObject own = new JSONObject(true);
            own.put("code", code);
            own.put("type", "1");
            tones.add(own);
            if (ring.getString("default") == null || ring.getString("default").isEmpty()) {
                ring.put("default", code);
            }
            return result(OK);
        });
        s.route("BazzlingRing/setTone", (server, p) -> {
            JSONObject ring = opened(server, p.get("phonenumber"));
            if (ring == null || owned(ring, p.get("tonecode")) < 0) {
                return HpServer.fail("6", "您未订购该炫铃");
            }
            ring.put("default", p.get("tonecode"));
            return result(OK);
        });
        // Removes a tone; a removed default gives way to the first tone left.
        s.route("BazzlingRing/deleteTone", (server, p) -> {
            JSONObject ring = opened(server, p.get("phonenumber"));
            int at = ring == null ? -1 : owned(ring, p.get("tonecode"));
            if (at < 0) {
                return HpServer.fail("6", "您未订购该炫铃");
            }
            JSONArray tones = ring.getJSONArray("tones");
            tones.remove(at);
            if (p.get("tonecode").equals(ring.getString("default"))) {
                ring.put("default", tones.isEmpty() ? "" : tones.getJSONObject(0).getString("code"));
            }
            return result(OK);
        });
    }

    private static String result(String text) {
        JSONObject dto = new JSONObject(true);
        dto.put("bazzlingRingResult", text);
        return HpServer.ok(dto);
    }

    /** The user's ring-back account, or null. */
    private static JSONObject account(HpServer server, String number) {
        JSONObject user = server.user(number);
        return user == null ? null : user.getJSONObject("ring");
    }

    /** The user's ring-back account if the service is open, or null. */
    private static JSONObject opened(HpServer server, String number) {
        JSONObject ring = account(server, number);
        return ring != null && "open".equals(ring.getString("state")) ? ring : null;
    }

    private static int owned(JSONObject ring, String code) {
        JSONArray tones = ring.getJSONArray("tones");
        for (int i = 0; i < tones.size(); i++) {
            if (tones.getJSONObject(i).getString("code").equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private static List<JSONObject> library(HpServer server) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : server.data.getJSONObject("ringTones").getJSONArray("library")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private static JSONObject tone(HpServer server, String code) {
        for (JSONObject t : library(server)) {
            if (t.getString("code").equals(code)) {
                return t;
            }
        }
        return null;
    }

    /** "x|<count>|code#name#author#price#date#url|...", the price in fen or in yuan. */
    private static String tones(HpServer server, List<JSONObject> tones, boolean fen) {
        StringBuilder out = new StringBuilder(OK).append('|').append(tones.size());
        for (JSONObject t : tones) {
            String price = fen ? String.valueOf(t.getIntValue("price"))
                    : BigDecimal.valueOf(t.getIntValue("price"), 2).stripTrailingZeros().toPlainString();
            out.append('|').append(t.getString("code")).append('#').append(t.getString("name")).append('#')
                    .append(t.getString("author")).append('#').append(price).append('#').append(t.getString("date"))
                    .append('#').append(server.root()).append("files/ring/").append(t.getString("code")).append(".wav");
        }
        return out.toString();
    }
}
