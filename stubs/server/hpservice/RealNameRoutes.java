package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The HPService stand-in's calls for real-name registration.
 * Stands in for the operator's real-name service: the check the home page runs, the SMS code, the
 * four photo uploads on the image base (FileUploadServlet1..4), the submission, the review result
 * and the events offered after a submission (CreditActivity/queryActivity, from "creditActivities").
 * A rejected (不通过) record may be submitted again: an empty photo address keeps the record's photo and
 * the record's own code stands in for a new one.
 * Each user's registration is kept under users.N.realname (the record as queryRealName gives it) and
 * the code sent under users.N.realnameCode; the addresses of uploaded photos under "realnameUploads".
 * RealNameRegistration/review is the stand-in's own: the reviewer's verdict, photo by photo.
 */
final class RealNameRoutes {

    private RealNameRoutes() {
    }

    /** The record's keys, all present in every reply, as Realname_registration reads them. */
    private static final String[] RECORD = {"content", "username", "birthday", "cardnumber", "cardendtime",
        "cardaddress", "verificationcode", "cardtype", "imgurl1", "imgurl2", "imgurl3", "imgurl4", "rnstatus",
        "status1", "status2", "status3", "status4", "status5"};

    static void register(HpServer s) {
        // MainActivityNew: has the user submitted a registration? rnstatus is "" when not.
        s.route("RealNameRegistration/realnameValidate", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return HpServer.fail("2001", "请先登录后再进行实名登记");
            }
            JSONObject record = user.getJSONObject("realname");
            JSONObject dto = new JSONObject(true);
            dto.put("rnstatus", record == null ? "" : record.getString("rnstatus"));
            return HpServer.ok(dto);
        });
        // A new six-digit code for the user, kept until a submission uses it.
        s.route("RealNameRegistration/randomCodeSms", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return HpServer.fail("2001", "请先登录后再进行实名登记");
            }
            user.put("realnameCode", String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
            return HpServer.ok(null);
        });
        // The user's registration and its review.
        s.route("RealNameRegistration/queryRealName", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            JSONObject record = user == null ? null : user.getJSONObject("realname");
            if (record == null) {
                return HpServer.fail("2002", "您还未提交实名登记");
            }
            JSONObject dto = new JSONObject(true);
            dto.put("rnr", record);
            return HpServer.ok(dto);
        });
        // A submission: every field given, a known ID type, the code sent, four photos uploaded here.
        s.route("RealNameRegistration/businessHandle", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return HpServer.fail("2001", "请先登录后再进行实名登记");
            }
            JSONObject old = user.getJSONObject("realname");
            if (old != null && !"不通过".equals(old.getString("rnstatus"))) {
                return HpServer.fail("2003", "审核中".equals(old.getString("rnstatus")) ? "您的实名登记正在审核中" : "您已通过实名登记");
            }
            for (String key : new String[] {"username", "birthday", "cardnumber", "cardendtime", "cardaddress"}) {
                if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                    return HpServer.fail("2004", "登记信息不完整");
                }
            }
            if (p.get("cardtype") == null || !p.get("cardtype").matches("[1-7]")) {
                return HpServer.fail("2005", "请选择证件类型");
            }
            // a resubmission of a rejected record may keep the record's own code and its photos
            String code = p.get("verificationcode");
            boolean sent = code != null && code.equals(user.getString("realnameCode"));
            if (!sent && !(old != null && code != null && code.equals(old.getString("verificationcode")))) {
                return HpServer.fail("2006", "短信验证码错误");
            }
            JSONObject record = new JSONObject(true);
            for (String key : RECORD) {
                record.put(key, p.containsKey(key) ? p.get(key) : "审核中");
            }
            JSONArray uploads = uploads(server);
            for (int i = 1; i <= 4; i++) {
                String url = p.get("imgurl" + i);
                if (old != null && (url == null || url.isEmpty())) {
                    url = old.getString("imgurl" + i);
                }
                if (!uploads.contains(url)) {
                    return HpServer.fail("2007", "第" + i + "张照片未上传");
                }
                record.put("imgurl" + i, url);
            }
            record.put("content", "");
            user.put("realname", record);
            user.remove("realnameCode");
            return HpServer.ok(null);
        });
        // The image base's photo uploads: a PNG or JPEG picture is kept and its address given.
        for (int i = 1; i <= 4; i++) {
            s.route("FileUploadServlet" + i, (server, p) -> {
                Map.Entry<String, byte[]> pic = HpServer.request().files.get("pic");
                JSONObject reply = new JSONObject(true);
                reply.put("onlineImgUrl", "");
                if (pic != null && isPicture(pic.getValue())) {
                    String url = server.store(pic.getKey(), pic.getValue());
                    uploads(server).add(url);
                    reply.put("onlineImgUrl", url);
                }
                return reply.toJSONString();
            });
        }
        // The stand-in's reviewer: status1..4 for the photos and status5 for the details, each
        // "通过" or "不通过", with the reason (content) shown to the user.
        s.route("RealNameRegistration/review", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            JSONObject record = user == null ? null : user.getJSONObject("realname");
            if (record == null || !"审核中".equals(record.getString("rnstatus"))) {
                return HpServer.fail("2008", "没有待审核的实名登记");
            }
            boolean passed = true;
            for (int i = 1; i <= 5; i++) {
                String verdict = p.get("status" + i);
                if (!"通过".equals(verdict) && !"不通过".equals(verdict)) {
                    return HpServer.fail("2009", "status" + i + "应为通过或不通过");
                }
                record.put("status" + i, verdict);
                passed &= "通过".equals(verdict);
            }
            record.put("rnstatus", passed ? "通过" : "不通过");
            record.put("content", passed ? "" : String.valueOf(p.get("content")));
            return HpServer.ok(record);
        });
        // The events of the type asked for (acttype "1": the draw offered after a registration).
        s.route("CreditActivity/queryActivity", (server, p) -> {
            JSONArray list = new JSONArray();
            JSONArray events = server.data.getJSONArray("creditActivities");
            for (Object o : events == null ? new JSONArray() : events) {
                JSONObject event = (JSONObject) o;
                if (event.getString("acttype").equals(p.get("acttype"))) {
                    list.add(event);
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("activityList", list);
            return HpServer.ok(dto);
        });
    }

    /** The addresses of the photos uploaded so far. */
    private static JSONArray uploads(HpServer server) {
        JSONArray uploads = server.data.getJSONArray("realnameUploads");
        if (uploads == null) {
            uploads = new JSONArray();
            server.data.put("realnameUploads", uploads);
        }
        return uploads;
    }

    /** A PNG or JPEG file, by its first bytes. */
    private static boolean isPicture(byte[] b) {
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8;
        return png || jpeg;
    }
}
