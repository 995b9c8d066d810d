package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The HPService stand-in's calls for push messages, the inbox, the IVR menu and the push server.
 * Each user's announcements are kept in users.N.pushMsgs (createTime in epoch ms); push/send stands in
 * for the operator's console: it files an announcement (or an IVR signal) for a user and pushes it
 * over the push server when the user is online, so a user who was offline gets it from the catch-up.
 */
final class PushRoutes {

    private PushRoutes() {
    }

    static void register(HpServer s) {
        // PushService's catch-up: the user's announcements newer than atTime.
        s.route("pushMsgManager/queryPushMsgTrace", (server, p) -> {
            JSONObject user = server.user(p.get("telePhone"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            long after = Long.parseLong(p.get("atTime"));
            JSONArray list = new JSONArray();
            for (Object o : messages(user)) {
                if (Long.parseLong(((JSONObject) o).getString("createTime")) > after) {
                    list.add(o);
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("pushMsgList", list);
            return HpServer.ok(dto);
        });
        s.route("ivrTypeDetailManager/queryIVRTypeDetail", PushRoutes::ivrTypeDetail);
        // The IVR base: the voice menu of the user's brand, shown on screen while the user is on a
        // call to the hotline (sendPromptMenu 1 starts it, 4 ends it).
        s.route("queryIvrMenu", (server, p) -> {
            if (server.user(p.get("mobileTeleNo")) == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            JSONObject menus = server.data.getJSONObject("ivrMenus");
            JSONArray tree = menus.getJSONArray(menus.containsKey(p.get("brand")) ? p.get("brand") : "OTHER");
            JSONObject dto = new JSONObject(true);
            dto.put("ivrmenus", JSONArray.parseArray(tree.toJSONString().replace("{root}", server.root())));
            dto.put("currentmenucode", "");
            return HpServer.ok(dto);
        });
        s.route("clientReturnReceipt", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            ivr(user).put("received", true);
            return HpServer.ok(null);
        });
        // Whether the user's IVR call has ended.
        s.route("queryDeleteInfo", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            JSONObject dto = new JSONObject(true);
            dto.put("isdelete", String.valueOf(!ivr(user).getBooleanValue("call")));
            return HpServer.ok(dto);
        });
        // A key pressed on the screen, as if on the phone: a menu's key goes down a level, * goes
        // up and # goes to the root.
        s.route("sendMenucode", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null || !ivr(user).getBooleanValue("call")) {
                return HpServer.fail("1005", "当前没有语音通话");
            }
            JSONArray at = ivr(user).getJSONArray("at");
            String key = p.get("keynumber");
            if ("*".equals(key)) {
                if (!at.isEmpty()) {
                    at.remove(at.size() - 1);
                }
            } else if ("#".equals(key)) {
                at.clear();
            } else {
                JSONObject menus = server.data.getJSONObject("ivrMenus");
                String brand = server.user(p.get("mobileTeleNo")).getJSONObject("profile").getString("customerBrand");
                JSONArray level = menus.getJSONArray(menus.containsKey(brand) ? brand : "OTHER");
                for (Object code : at) {
                    level = find(level, (String) code, null).getJSONArray("childs");
                }
                if (level == null || find(level, p.get("menucode"), key) == null) {
                    return HpServer.fail("1006", "没有这个按键");
                }
                at.add(p.get("menucode"));
            }
            return HpServer.ok(null);
        });
        // The operator's side: push an event to a user. "get broadcast" files the announcement given
        // by the parameters (actType, modelType, title, content, imgUrl, contentUrl, actContent);
        // "sendPromptMenu" sends value (1: the IVR call starts, 4: it ends); "chatbroadcast" is the
        // agent's side of the chat (ChatRoutes).
        s.route("push/send", (server, p) -> {
            String number = p.get("user");
            JSONObject user = server.user(number);
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            String event = p.get("event");
            String text;
            if ("get broadcast".equals(event)) {
                JSONObject msg = new JSONObject(true);
                msg.put("id", "P" + System.nanoTime());
                msg.put("createTime", String.valueOf(System.currentTimeMillis()));
                for (String k : new String[] {"actType", "modelType", "title", "content", "imgUrl", "contentUrl", "actContent"}) {
                    msg.put(k, p.getOrDefault(k, ""));
                }
                if (msg.getString("actType").isEmpty()) {
                    msg.put("actType", "00");
                }
                messages(user).add(msg);
                text = msg.toJSONString();
            } else if ("sendPromptMenu".equals(event)) {
                text = p.get("value");
                ivr(user).put("call", "1".equals(text));
                ivr(user).put("at", new JSONArray());
            } else if ("chatbroadcast".equals(event)) {
                text = p.get("text");
            } else {
                return HpServer.fail("1003", "未知事件");
            }
            JSONObject dto = new JSONObject(true);
            dto.put("delivered", server.push.push(number, event, text));
            return HpServer.ok(dto);
        });
    }

    /**
     * NavigationInfoActivity: one page of the 10010 voice-menu shortcuts of a type (businessName,
     * callNumber), with totalCount beside returnDTO.
     */
    static String ivrTypeDetail(HpServer server, Map<String, String> p) {
        JSONArray all = server.data.getJSONObject("ivrTypeDetails").getJSONArray(p.get("typeId"));
        if (all == null) {
            return HpServer.fail("1004", "没有这个分类");
        }
        int per = Integer.parseInt(p.get("numPerPage"));
        int from = (Integer.parseInt(p.get("pageNum")) - 1) * per;
        JSONObject dto = new JSONObject(true);
        dto.put("ivrTypeDetailList", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + per, all.size()))));
        JSONObject reply = com.alibaba.fastjson.JSON.parseObject(HpServer.ok(dto));
        reply.put("totalCount", all.size());
        return reply.toJSONString();
    }

    /** The item of the menu level with this menucode (and key, when given), or null. */
    private static JSONObject find(JSONArray level, String menucode, String key) {
        for (Object o : level) {
            JSONObject item = (JSONObject) o;
            if (item.getString("menucode").equals(menucode) && (key == null || key.equals(item.getString("keynumber")))) {
                return item;
            }
        }
        return null;
    }

    /** The user's announcements. */
    static JSONArray messages(JSONObject user) {
        if (user.getJSONArray("pushMsgs") == null) {
            user.put("pushMsgs", new JSONArray());
        }
        return user.getJSONArray("pushMsgs");
    }

    /** The user's IVR call: call (on the line), at (the keys from the root to the current level). */
    static JSONObject ivr(JSONObject user) {
        if (user.getJSONObject("ivr") == null) {
            JSONObject ivr = new JSONObject(true);
            ivr.put("call", false);
            ivr.put("at", new JSONArray());
            user.put("ivr", ivr);
        }
        return user.getJSONObject("ivr");
    }

    static String param(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }
}
