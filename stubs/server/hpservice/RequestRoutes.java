package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The HPService stand-in's calls for broadband requests, fault reports, complaints, suggestions and the questionnaire.
 * It stands in for the operator's broadband booking, fault ticket and feedback systems: the names of
 * the codes the forms send (broadband services, connection types, broadband faults, network
 * problems, suggestion types) come from seed/request.json ("request"). Broadband installs, moves and
 * disconnections are kept as rows of the user's "my appointments" (users.N.bookings) and fault
 * reports as rows of "my repairs" (users.N.repairs), in the shapes MyAccountRoutes lists them;
 * suggestions and questionnaires go to users.N.feedbacks and users.N.surveys. A refusal is
 * "6001;message", which the forms show as it is.
 */
final class RequestRoutes {

    /** serviceType of the broadband rows of "my appointments" (the IVR's code for broadband). */
    private static final String BROADBAND = "10010001001";
    /** maintenanceType of "my repairs": broadband fault, network fault. */
    private static final String BROADBAND_FAULT = "10010002002";
    private static final String NETWORK_FAULT = "10010002001";

    private RequestRoutes() {
    }

    static void register(HpServer s) {
        // BroadBandInstall/Move/DeleteActivity and NetWorkComplaint, by service_type.
        s.route("broadband/saveBroadBand", (server, p) -> {
            String type = p.get("service_type");
            String service = names(server, "broadbandServices").getString(type);
            if (service == null) {
                return refuse("没有该业务");
            }
            if (blank(p.get("install_name")) || blank(p.get("install_address")) || !mobile(p.get("mobileTeleNo"))) {
                return refuse("请完善数据后再提交");
            }
            String address = p.get("install_address");
            if ("broadBand027".equals(type)) {
                String fault = names(server, "broadbandFaults").getString(p.get("fault_describe"));
                if (fault == null || blank(p.get("broadband_no")) || blank(p.get("error_status"))) {
                    return refuse("请填写完整报修信息！");
                }
                // The ticket is the contact number's: a number that is no user's is kept apart.
                JSONObject user = server.user(p.get("mobileTeleNo"));
                return repair(user != null ? user : server.data.getJSONObject("request"), p.get("mobileTeleNo"), BROADBAND_FAULT, p.get("install_name"), fault, "宽带账号:" + p.get("broadband_no")
                        + " 错误代码:" + p.get("error_status") + " 地址:" + address);
            }
            String what;
            if ("broadBand024".equals(type)) {
                String kind = names(server, "installTypes").getString(p.get("install_type"));
                if (kind == null) {
                    return refuse("请选择装机类型");
                }
                what = kind + " " + address;
            } else if (blank(p.get("broadband_no"))) {
                return refuse("请填写宽带账号");
            } else if ("broadBand026".equals(type)) {
                if (blank(p.get("move_address"))) {
                    return refuse("请选择移至地址");
                }
                what = address + " → " + p.get("move_address");
            } else {
                what = p.get("broadband_no") + " " + address;
            }
            JSONObject row = new JSONObject(true);
            row.put("serviceType", BROADBAND);
            row.put("businessType", service);
            row.put("serviceName", p.get("install_name"));
            row.put("telephone", p.get("mobileTeleNo"));
            row.put("businessTypeName", what);
            row.put("createTime", now());
            row.put("isFix", "待处理");
            row.put("fixResult", "");
            row.put("broadbandNo", p.getOrDefault("broadband_no", ""));
            // The request is the contact number's: a number that is no user's is kept apart.
            JSONObject user = server.user(p.get("mobileTeleNo"));
            append(user != null ? user : server.data.getJSONObject("request"), user != null ? "bookings" : "otherBookings", row);
            return HpServer.ok(new JSONObject());
        });
        // ComplaintMain: a mobile network fault at a place on a day.
        s.route("complaints/acceptYtsSheetNew", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return refuse("该号码不是本网用户");
            }
            String problem = names(server, "networkProblems").getString(p.get("problemTypeId"));
            if (problem == null || blank(p.get("positionAddress"))) {
                return refuse("请填写完整数据再提交！");
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
            day.setLenient(false);
            try {
                day.parse(p.getOrDefault("faultTime", ""));
            } catch (ParseException e) {
                return refuse("故障时间有误");
            }
            String name = blank(p.get("customName")) ? user.getJSONObject("profile").getString("customName") : p.get("customName");
            return repair(user, p.get("mobileTeleNo"), NETWORK_FAULT, name, problem, "故障地点:" + p.get("positionAddress") + " 故障时间:" + p.get("faultTime"));
        });
        // FeedBackActivity: a suggestion of one of the two types, at most 300 characters.
        s.route("feedBackManager/addFeedBack", (server, p) -> {
            JSONObject user = server.user(p.get("contactPhone"));
            String type = names(server, "feedbackTypes").getString(p.get("questionType"));
            String content = p.getOrDefault("feedContent", "");
            if (user == null || type == null || blank(content) || content.length() > 300) {
                return refuse(user == null ? "该号码不是本网用户" : "建议内容有误");
            }
            JSONObject row = new JSONObject(true);
            row.put("questionType", p.get("questionType"));
            row.put("type", type);
            row.put("feedContent", content);
            row.put("createTime", now());
            append(user, "feedbacks", row);
            return HpServer.ok(new JSONObject());
        });
        // QuestionNaire: every answer the form requires, ratings 1-5, choices 1-3, joinAgain 0/1.
        s.route("feedBackManager/addQuestionSurvey", (server, p) -> {
            JSONObject user = server.user(p.get("telePhone"));
            if (user == null) {
                return refuse("该号码不是本网用户");
            }
            String[] keys = {"FuncSy", "FuncFf", "Operate", "Stable", "Ui", "AutoProgram", "GprsCost"};
            boolean complete = p.getOrDefault("practical", "").matches("(([1-9]|1[0-3]);)+")
                    && p.getOrDefault("joinAgain", "").matches("[01]")
                    && !blank(p.get("attractFunc")) && p.get("attractFunc").length() <= 100;
            for (String k : keys) {
                complete &= p.getOrDefault("s" + k, "").matches("[1-5]") && p.getOrDefault("c" + k, "").matches("[123]")
                        && p.getOrDefault("i" + k, "").matches("[123]?");
            }
            if (!complete) {
                return refuse("请填写完整问卷！");
            }
            JSONObject row = new JSONObject(true);
            row.putAll(p);
            row.put("createTime", now());
            append(user, "surveys", row);
            return HpServer.ok(new JSONObject());
        });
    }

    private static String refuse(String message) {
        return HpServer.fail("6001", message);
    }

    private static JSONObject names(HpServer server, String table) {
        return server.data.getJSONObject("request").getJSONObject(table);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean mobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Keeps a fault ticket as a row of the user's "my repairs". */
    private static String repair(JSONObject user, String number, String type, String name, String problem, String remark) {
        JSONObject row = new JSONObject(true);
        JSONArray repairs = user.getJSONArray("repairs");
        row.put("id", "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (repairs == null ? 0 : repairs.size()));
        row.put("mobileTeleNo", number);
        row.put("maintenanceType", type);
        row.put("serviceName", name);
        row.put("problemName", problem);
        row.put("createTime", now());
        row.put("isTreatment", "未处理");
        row.put("isCheck", "0");
        row.put("isFinish", "0");
        row.put("fixResult", "");
        row.put("remark", remark);
        append(user, "repairs", row);
        return HpServer.ok(new JSONObject());
    }

    private static void append(JSONObject owner, String key, JSONObject row) {
        synchronized (owner) {
            JSONArray rows = owner.getJSONArray(key);
            if (rows == null) {
                rows = new JSONArray();
                owner.put(key, rows);
            }
            rows.add(row);
        }
    }

}
