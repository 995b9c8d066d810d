package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The HPService stand-in's calls for the account tab: spending, packages, points, payments, bills, bookings and repairs lists.
 * Stands in for the operator's billing, points and service-ticket systems. Everything is answered
 * from the user's record in seed/myaccount.json (users.<number>.bill, points, creditInfoList,
 * exchanges, package, gprs, tariff, payments, bookings, repairs) and the prize list creditPrizes; an
 * exchange spends the user's points and is added to the exchange history. The bookings and repairs
 * lists are whatever users.<number>.bookings / repairs hold, so other areas' submissions that append
 * to them show up here (record shapes: MyOrder's and MyRepair's fields, BOOKING_KEYS and REPAIR_KEYS below).
 */
final class MyAccountRoutes {

    private MyAccountRoutes() {
    }

    /** The keys of one booking (reservationBizList entry) and one repair (commomMaintenancesList entry). */
    static final String[] BOOKING_KEYS = {"serviceType", "businessType", "serviceName", "telephone", "businessTypeName",
        "createTime", "isFix", "fixResult"};
    static final String[] REPAIR_KEYS = {"id", "mobileTeleNo", "maintenanceType", "serviceName", "problemName",
        "createTime", "isTreatment", "isCheck", "isFinish", "fixResult", "remark"};

    static void register(HpServer s) {
        // MyCostFragmentNew and the home page's bill tile: the texts of the billing system's queries.
        s.route("cs/searchGuessAttentionDetails", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return noUser();
            }
            String code = String.valueOf(p.get("serviceCode"));
            String method = String.valueOf(p.get("serviceMethod"));
            String text;
            if (code.equals("GREALFEE") && method.equals("realTime")) {
                if (user.getJSONObject("bill") == null) {
                    return noRecord();
                }
                JSONObject bill = user.getJSONObject("bill");
                text = "实时话费:" + bill.getString("charges") + "元\r\n信用额度:" + bill.getString("credit")
                        + "元\r\n是否欠费:" + bill.getString("arrears") + "\r\n话费余额:" + bill.getString("balance")
                        + "元\r\n储备账户余额:" + bill.getString("reserve") + "元\r\n";
            } else if (code.equals("102011401000") && method.equals("integralQuery")) {
                if (user.getJSONObject("points") == null) {
                    return noRecord();
                }
                JSONObject points = user.getJSONObject("points");
                text = "您当前可用积分:" + points.getIntValue("available") + "\r\n已兑换积分:" + points.getIntValue("exchanged")
                        + "\r\n上月产生积分:" + points.getIntValue("lastMonth") + "\r\n累计积分:" + points.getIntValue("total");
            } else {
                return HpServer.fail("1101", "不支持的查询：" + code + "/" + method);
            }
            JSONObject entry = new JSONObject(true);
            entry.put("serviceCode", code);
            entry.put("businessIntro", text);
            JSONArray list = new JSONArray();
            list.add(entry);
            JSONObject dto = new JSONObject(true);
            dto.put("attentionList", list);
            return HpServer.ok(dto);
        });
        // MyCostFragmentNew, HuaFeiInfo and UserOf3GInfo: this month's package allowances and usage.
        s.route("cs/searchPackageDetails", (server, p) -> record(server, p.get("mobileTeleNo"), "package"));
        // MyCostFragmentNew: data-pack usage.
        s.route("security/queryGprs", (server, p) -> {
            JSONObject user = server.user(p.get("contact_phone"));
            if (user == null) {
                return noUser();
            }
            if (user.getJSONObject("gprs") == null) {
                return noRecord();
            }
            JSONObject gprs = (JSONObject) user.getJSONObject("gprs").clone();
            gprs.put("nowdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return HpServer.ok(gprs);
        });
        // MyCostFragmentNew: the tariff's name and text.
        s.route("chargeStandard/searchChargeStandard", (server, p) -> record(server, p.get("mobileTeleNo"), "tariff"));
        // UserPayRecords: the last three payments, newest first.
        s.route("cs/searchPayRecordDetails", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return noUser();
            }
            JSONArray all = newestFirst(user.getJSONArray("payments"), "payDate");
            JSONObject dto = new JSONObject(true);
            dto.put("payRecordList", new JSONArray(all.subList(0, Math.min(3, all.size()))));
            return HpServer.ok(dto);
        });
        // UserFeeInfo and UserIntegralInfo: a visit to a detail page, kept in userTraces.
        s.route("security/recordUserTrace", (server, p) -> {
            JSONArray traces = server.data.getJSONArray("userTraces");
            if (traces == null) {
                traces = new JSONArray();
                server.data.put("userTraces", traces);
            }
            JSONObject trace = new JSONObject(true);
            trace.put("time", now());
            trace.put("userAgent", HpServer.request().headers.getFirst("User-Agent"));
            traces.add(trace);
            return HpServer.ok(null);
        });
        // MyOrderFragment: the user's bookings (users.<number>.bookings), newest first.
        s.route("bussinessHandle/queryReservationBiz", (server, p) ->
                list(server, p.get("teleno"), "bookings", "reservationBizList", BOOKING_KEYS));
        // MyRepairFragment: the user's repair tickets (users.<number>.repairs), newest first, under the key the app reads.
        s.route("complaints/queryCommonMaintenance", (server, p) ->
                list(server, p.get("mobileTeleNo"), "repairs", "commomMaintenancesList", REPAIR_KEYS));
        // RPHistoryActivity: where the points came from.
        s.route("virtualCreditInfo/queryUserCreditInfo", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return noUser();
            }
            JSONObject dto = new JSONObject(true);
            dto.put("creditInfoList", newestFirst(user.getJSONArray("creditInfoList"), "createtime"));
            return HpServer.ok(dto);
        });
        // RPExchangeActivity: the prizes that points buy.
        s.route("virtualCreditExConfig/queryUserCreditExConfig", (server, p) -> {
            if (server.user(p.get("mobileTeleNo")) == null) {
                return noUser();
            }
            JSONObject dto = new JSONObject(true);
            dto.put("exConfigList", server.data.getJSONArray("creditPrizes"));
            return HpServer.ok(dto);
        });
        // RPExchangeActivity: exchanges points for a prize at the prize's price (the app always sends
        // credit=60, which the points system does not go by).
        s.route("virtualCreditExInfo/saveUserCreditExInfo", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return noUser();
            }
            JSONObject prize = null;
            for (Object o : server.data.getJSONArray("creditPrizes")) {
                if (((JSONObject) o).getString("prizecode").equals(p.get("prizecode"))) {
                    prize = (JSONObject) o;
                }
            }
            if (prize == null) {
                return HpServer.fail("3001", "没有该兑换物品");
            }
            if ("2".equals(prize.getString("isopen"))) {
                return HpServer.fail("3003", "该物品暂停兑换");
            }
            JSONObject points = user.getJSONObject("points");
            if (points == null) {
                return noRecord();
            }
            int price = prize.getIntValue("prizecredit");
            if (points.getIntValue("available") < price) {
                return HpServer.fail("3002", "您的可用积分不足，无法兑换" + prize.getString("prizename"));
            }
            points.put("available", points.getIntValue("available") - price);
            points.put("exchanged", points.getIntValue("exchanged") + price);
            JSONObject exchange = new JSONObject(true);
            exchange.put("createtime", now());
            exchange.put("prizecode", prize.getString("prizecode"));
            exchange.put("prizename", prize.getString("prizename"));
            exchange.put("prizecredit", String.valueOf(price));
            entries(user, "exchanges").add(exchange);
            return HpServer.ok(null);
        });
        // RPExchangeHistoryActivity: the user's exchanges, newest first.
        s.route("virtualCreditExInfo/queryUserCreditExInfo", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return noUser();
            }
            JSONObject dto = new JSONObject(true);
            dto.put("exchangeList", newestFirst(user.getJSONArray("exchanges"), "createtime"));
            return HpServer.ok(dto);
        });
    }

    /** A number that is no (longer a) user: a message for the user (code 6001, which the app shows). */
    private static String noUser() {
        return HpServer.fail("6001", "该号码不存在或已销户，请重新登录");
    }

    private static String noRecord() {
        return HpServer.fail("1003", "暂无该号码的账务信息");
    }

    /** The user's list under key, made empty where the user has none. */
    private static JSONArray entries(JSONObject user, String key) {
        JSONArray list = user.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            user.put(key, list);
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user's record under key as the reply's returnDTO. */
    private static String record(HpServer server, String number, String key) {
        JSONObject user = server.user(number);
        if (user == null) {
            return noUser();
        }
        return user.getJSONObject(key) == null ? noRecord() : HpServer.ok(user.getJSONObject(key));
    }

    /** A copy of the entries sorted by the date-time text under key, newest first. */
    private static JSONArray newestFirst(JSONArray entries, String key) {
        JSONArray out = new JSONArray();
        if (entries != null) {
            out.addAll(entries);
        }
        out.sort((a, b) -> String.valueOf(((Map<?, ?>) b).get(key)).compareTo(String.valueOf(((Map<?, ?>) a).get(key))));
        return out;
    }

    /** The user's bookings or repairs, newest first, each with every field the app reads ("" where absent). */
    private static String list(HpServer server, String number, String key, String listKey, String[] fields) {
        JSONObject user = server.user(number);
        if (user == null) {
            return noUser();
        }
        JSONArray list = new JSONArray();
        for (Object o : newestFirst(user.getJSONArray(key), "createTime")) {
            JSONObject entry = new JSONObject(true);
            for (String f : fields) {
                Object v = ((Map<?, ?>) o).get(f);
                entry.put(f, v == null ? "" : String.valueOf(v));
            }
            list.add(entry);
        }
        JSONObject dto = new JSONObject(true);
        dto.put(listKey, list);
        JSONObject reply = new JSONObject(true);
        reply.put("success", "true");
        reply.put("errorString", "");
        reply.put("totalCount", list.size());
        reply.put("returnDTO", dto);
        return reply.toJSONString();
    }
}
