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
