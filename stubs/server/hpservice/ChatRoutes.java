package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * The HPService stand-in's calls for customer-service chat: robot, agent, pictures.
 * Each user's conversation is kept in users.N.chat.messages ({id, from: user|agent, sendtimems,
 * sendcontent, delivered}); the robot answers from chatArticles whose words occur in the question;
 * chat/agent plays the human agent (its messages go out by push when the user is online, and by
 * clientFindChatAction otherwise); chat/desk sets whether an agent is on line and the server's clock.
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(HpServer s) {
        // The server's clock (chat/desk may have set it to a time of day).
        s.route("queryServerTimeAction", (server, p) -> {
            JSONObject dto = new JSONObject(true);
            dto.put("currentTimeToLong", now(server));
            return HpServer.ok(dto);
        });
        // The agent's messages not yet receipted.
        s.route("clientFindChatAction", (server, p) -> {
            JSONObject user = server.user(p.get("userid"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            JSONArray list = new JSONArray();
            for (Object o : messages(user)) {
                JSONObject m = (JSONObject) o;
                if ("agent".equals(m.getString("from")) && !m.getBooleanValue("delivered")) {
                    list.add(online(m));
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("onlineList", list);
            return HpServer.ok(dto);
        });
        s.route("clientReturnReceiptAction", (server, p) -> {
            JSONObject user = server.user(p.get("userid"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            for (Object o : messages(user)) {
                JSONObject m = (JSONObject) o;
                if (m.getString("id").equals(p.get("ids"))) {
                    m.put("delivered", true);
                }
            }
            return HpServer.ok(null);
        });
        // A question: sendtype 1/3 to the robot, which answers with the matching articles; 2 to the
        // human agents, where it waits for one (offline when none is on line).
        s.route("clientSendRobotAction", (server, p) -> {
            JSONObject user = server.user(p.get("userid"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            if (desk(server).getBooleanValue("down")) {
                return HpServer.fail("9000", "系统繁忙，请稍后再试");
            }
            JSONObject content = JSONObject.parseObject(p.get("content"));
            String text = content == null ? null : content.getString("content");
            if (text == null || text.trim().isEmpty()) {
                return HpServer.fail("1007", "消息内容为空");
            }
            JSONObject dto = new JSONObject(true);
            if ("2".equals(p.get("sendtype"))) {
                dto.put("sendtype", 2);
                dto.put("offline", !desk(server).getBooleanValue("agentsOnline"));
                if (text.length() > 200) {
                    JSONObject refused = JSONObject.parseObject(HpServer.fail("1008", "消息过长，请分开发送"));
                    refused.put("returnDTO", dto);
                    return refused.toJSONString();
                }
                store(server, user, "user", p.get("content"));
                dto.put("chatid", "C" + p.get("userid"));
                return HpServer.ok(dto);
            }
            JSONArray articles = new JSONArray();
            for (Object o : matching(server, text)) {
                JSONObject a = (JSONObject) o;
                JSONObject item = new JSONObject(true);
                item.put("title", a.getString("title"));
                item.put("phoneArticleType", "phonezsk");
                item.put("androidUrl", "/HPMedia/phone/answer/" + a.getString("id"));
                item.put("contentUri", "");
                articles.add(item);
            }
            dto.put("sendtype", 1);
            dto.put("articles", articles);
            return HpServer.ok(dto);
        });
        // A picture for the agent, after its upload.
        s.route("clientSendMessageAction", (server, p) -> {
            JSONObject user = server.user(p.get("userid"));
            JSONObject content = JSONObject.parseObject(p.get("content"));
            if (user == null || content == null || content.getString("imgurl") == null) {
                return HpServer.fail("1007", "消息内容为空");
            }
            store(server, user, "user", p.get("content"));
            return HpServer.ok(null);
        });
        // The chat's picture upload: keeps a PNG or JPEG and answers its address ("" for anything else).
        s.route("uploadImageAction", (server, p) -> {
            java.util.Map.Entry<String, byte[]> pic = HpServer.request().files.get("pic");
            byte[] b = pic == null ? new byte[0] : pic.getValue();
            boolean image = b.length > 3 && (b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                    || b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
            JSONObject reply = new JSONObject(true);
            reply.put("onlineImgUrl", image ? server.store(pic.getKey(), b) : "");
            return reply.toJSONString();
        });
        // The media host's answer pages: one article, and the search over them (Robot.jsp?q=).
        s.route("phone/answer/", (server, p) -> {
            String path = HpServer.request().path;
            String id = path.substring(path.lastIndexOf('/') + 1);
            for (Object o : server.data.getJSONArray("chatArticles")) {
                JSONObject a = (JSONObject) o;
                if (a.getString("id").equals(id)) {
                    return "<html><body><h1>" + a.getString("title") + "</h1><p>" + a.getString("body") + "</p></body></html>";
                }
            }
            return "<html><body>没有这篇解答</body></html>";
        });
        s.route("phone/Robot.jsp", (server, p) -> {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (Object o : matching(server, p.getOrDefault("q", ""))) {
                JSONObject a = (JSONObject) o;
                html.append("<li><a href=\"").append(server.root()).append("phone/answer/").append(a.getString("id"))
                        .append("\">").append(a.getString("title")).append("</a></li>");
            }
            return html.append("</ul></body></html>").toString();
        });
        // The agent's desk, for a test or the start: chat/agent?user=&text= (or img=, a file under
        // /files/, or video=, a file under /files/media/) sends the user a message;
        // chat/desk?agentsOnline=&clock=HH:mm&down= sets the desk (the clock then runs on from that
        // time of day).
        s.route("chat/agent", (server, p) -> {
            JSONObject user = server.user(p.get("user"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            JSONObject content = new JSONObject(true);
            if (p.containsKey("img")) {
                content.put("modelType", 2);
                content.put("imgUrl", server.root() + "files/" + p.get("img"));
                content.put("imgurl", server.root() + "files/" + p.get("img"));
            } else if (p.containsKey("video")) {
                content.put("modelType", 3);
                content.put("contentUrl", server.root() + "files/media/" + p.get("video"));
            } else {
                content.put("modelType", 1);
                content.put("content", p.get("text"));
            }
            JSONObject m = store(server, user, "agent", content.toJSONString());
            JSONObject dto = new JSONObject(true);
            dto.put("onlineList", new JSONArray(java.util.Collections.singletonList(online(m))));
            JSONObject pushed = new JSONObject(true);
            pushed.put("returnDTO", dto);
            JSONObject reply = new JSONObject(true);
            reply.put("id", m.getString("id"));
            reply.put("pushed", server.push.push(p.get("user"), "chatbroadcast", pushed.toJSONString()));
            return HpServer.ok(reply);
        });
        s.route("chat/desk", (server, p) -> {
            if (p.containsKey("down")) {
                desk(server).put("down", Boolean.parseBoolean(p.get("down")));
            }
            if (p.containsKey("agentsOnline")) {
                desk(server).put("agentsOnline", Boolean.parseBoolean(p.get("agentsOnline")));
            }
            if (p.containsKey("clock")) {
                long at = LocalDate.now().atTime(LocalTime.parse(p.get("clock"))).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                desk(server).put("clock", p.get("clock"));
                desk(server).put("offset", at - System.currentTimeMillis());
            }
            return HpServer.ok(desk(server));
        });
    }

    private static JSONObject desk(HpServer server) {
        return server.data.getJSONObject("chatDesk");
    }

    /** The server's clock: now, or running on from the time of day chat/desk set it to. */
    private static long now(HpServer server) {
        return System.currentTimeMillis() + desk(server).getLongValue("offset");
    }

    private static JSONArray messages(JSONObject user) {
        if (user.getJSONObject("chat") == null) {
            JSONObject chat = new JSONObject(true);
            chat.put("messages", new JSONArray());
            user.put("chat", chat);
        }
        return user.getJSONObject("chat").getJSONArray("messages");
    }

    private static JSONObject store(HpServer server, JSONObject user, String from, String sendcontent) {
        JSONObject m = new JSONObject(true);
        m.put("id", "K" + System.nanoTime());
        m.put("from", from);
        m.put("sendtimems", now(server));
        m.put("sendcontent", sendcontent);
        m.put("delivered", false);
        messages(user).add(m);
        return m;
    }

    /** A message as the app reads it: {id, sendtimems, sendcontent}. */
    private static JSONObject online(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.getString("id"));
        o.put("sendtimems", m.getLongValue("sendtimems"));
        o.put("sendcontent", m.getString("sendcontent"));
        return o;
    }

    /** The articles with a word that occurs in the text. */
    private static JSONArray matching(HpServer server, String text) {
        JSONArray out = new JSONArray();
        for (Object o : server.data.getJSONArray("chatArticles")) {
            JSONObject a = (JSONObject) o;
            for (Object w : a.getJSONArray("words")) {
                if (text.contains((String) w)) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }
}
