package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The HPService stand-in's calls for business appointments: 3G businesses, data packs, 186 lines, handsets, addresses.
 * It stands in for the operator's booking backend: the bookable businesses and the data packs each
 * brand may order come from seed/booking.json ("booking"); each accepted booking is kept under the
 * user's record (users.number.bookings, rows shaped as the account tab's "my appointments" reads
 * them), so bussinessHandle/queryReservationBiz lists it. Cities, districts and streets are the
 * app's own (its city/area tables, the street typed in); booking.places holds located places with
 * their address, for tests to set as the device's location.
 */
final class BookingRoutes {

    /** serviceType of "my appointments" rows: the IVR's codes for 3G sign-up and 3G businesses. */
    private static final String NEW_LINE = "10010001002";
    private static final String THREE_G = "10010001003";

    private BookingRoutes() {
    }

    static void register(HpServer s) {
        // AppointBusiness3GActivity: the bookable 3G businesses.
        s.route("bussinessHandle/searchBusinessType", (server, p) -> {
            JSONObject dto = new JSONObject(true);
            dto.put("businessTypeList", booking(server).getJSONArray("businessTypes"));
            return HpServer.ok(dto);
        });
        // AppointBusinessActivity: one of the businesses 1-7 (the option chosen in gprsLv).
        s.route("bussinessHandle/addCommon3GBusiness", (server, p) -> {
            String type = typeName(server, p.get("businessType"));
            if (type == null) {
                return HpServer.fail("3002", "没有该业务");
            }
            String option = p.get("gprsLv");
            if ("1".equals(p.get("effectFlag"))) {
                option += " 当月生效";
            } else if ("2".equals(p.get("effectFlag"))) {
                option += " 次月生效";
            }
            return book(server, p, THREE_G, "3G业务预约", (type + " " + option).trim(), "1".equals(p.get("businessType")));
        });
        // AppointDataCardActivity: the data add-on card, delivered to a Wuhan address.
        s.route("bussinessHandle/addDeputyCard", (server, p) -> {
            return book(server, p, THREE_G, "3G业务预约", typeName(server, "1"), true);
        });
        // AppointWoSeeHBActivity: Wo-Watch Hubei.
        s.route("bussinessHandle/addWatchHubei", (server, p) -> {
            return book(server, p, THREE_G, "3G业务预约", typeName(server, "2"), false);
        });
        // AppointGprsFor3GActivity: orders ("O") or changes ("M") the data pack of the user's brand.
        s.route("bussinessHandle/addOneKeyGprsBusiness", (server, p) -> {
            JSONObject user = server.user(p.get("teleno"));
            if (user == null) {
                return HpServer.fail("3001", "业务号码不是本网用户");
            }
            String brand = user.getJSONObject("profile").getString("customerBrand");
            JSONObject packs = booking(server).getJSONObject("gprsPacks").getJSONObject(brand);
            String pack = packs == null ? null : packs.getString(p.get("gprsLv"));
            if (pack == null) {
                return HpServer.fail("3003", "您的品牌(" + brand + ")无此流量包，请致电10010或前往营业厅办理");
            }
            if (!"1".equals(p.get("effectFlag")) && !"2".equals(p.get("effectFlag"))) {
                return HpServer.fail("3004", "请选择生效时间");
            }
            String result = book(server, p, THREE_G, "M".equals(p.get("openIdentity")) ? "流量包变更" : "流量包订购",
                    pack + ("1".equals(p.get("effectFlag")) ? " 当月生效" : " 次月生效"), false);
            JSONObject gprs = new JSONObject(true);
            gprs.put("gprsLv", p.get("gprsLv"));
            gprs.put("name", pack);
            gprs.put("effectFlag", p.get("effectFlag"));
            user.put("gprsPack", gprs);
            return result;
        });
        // New3g186Activity and New3gphoneActivity: a 186 line or a handset with its package.
        s.route("newBusiness/saveNewBusiness", (server, p) -> {
            String type = booking(server).getJSONObject("newBusinessTypes").getString(p.get("business_type"));
            if (type == null) {
                return HpServer.fail("3002", "没有该业务");
            }
            if (blank(p.get("contact_name")) || blank(p.get("mobileNo")) || blank(p.get("command_type"))
                    || "new3g02".equals(p.get("business_type")) && blank(p.get("mobile_type"))) {
                return HpServer.fail("3005", "请完善用户数据再提交");
            }
            if (!wuhan(server, p.get("address"))) {
                return HpServer.fail("3006", "很抱歉，暂仅对武汉用户办理预约！");
            }
            String detail = type + " " + p.get("command_type") + (blank(p.get("mobile_type")) ? "" : " " + p.get("mobile_type"));
            Map<String, String> q = new java.util.HashMap<String, String>(p);
            q.put("teleno", p.get("mobileNo"));
            q.put("name", p.get("contact_name"));
            q.put("contactPhone", p.get("mobileNo"));
            return book(server, q, NEW_LINE, "3G入网预约", detail, false);
        });
    }

    private static JSONObject booking(HpServer server) {
        return server.data.getJSONObject("booking");
    }

    /** The name of the bookable business with this id, or null. */
    private static String typeName(HpServer server, String id) {
        JSONArray types = booking(server).getJSONArray("businessTypes");
        for (int i = 0; i < types.size(); i++) {
            if (types.getJSONObject(i).getString("id").equals(id)) {
                return types.getJSONObject(i).getString("businessType");
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean wuhan(HpServer server, String address) {
        return address != null && address.contains(booking(server).getString("deliveryCity"));
    }

    /**
     * Checks the booking's name and numbers (and the Wuhan address, where something is delivered)
     * and keeps it under the user whose number it is for, as a row of "my appointments"; a new
     * line's booking for a number that is not yet a user is kept in booking.newLineBookings.
     */
    private static String book(HpServer server, Map<String, String> p, String serviceType, String kind,
            String what, boolean delivered) {
        JSONObject user = server.user(p.get("teleno"));
        if (user == null && !NEW_LINE.equals(serviceType)) {
            return HpServer.fail("3001", "业务号码不是本网用户");
        }
        if (blank(p.get("name")) || blank(p.get("contactPhone"))) {
            return HpServer.fail("3005", "请完善数据后再提交");
        }
        if (delivered && !wuhan(server, p.get("address"))) {
            return HpServer.fail("3006", "很抱歉，暂仅对武汉用户办理预约！");
        }
        JSONObject row = new JSONObject(true);
        row.put("serviceType", serviceType);
        row.put("businessType", kind);
        row.put("serviceName", p.get("name"));
        row.put("telephone", p.get("teleno"));
        row.put("businessTypeName", what);
        row.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.put("isFix", "待处理");
        row.put("fixResult", "");
        row.put("contactPhone", p.get("contactPhone"));
        row.put("address", p.get("address") == null ? "" : p.get("address"));
        JSONObject owner = user != null ? user : booking(server);
        String key = user != null ? "bookings" : "newLineBookings";
        JSONArray bookings = owner.getJSONArray(key);
        if (bookings == null) {
            bookings = new JSONArray();
            owner.put(key, bookings);
        }
        synchronized (bookings) {
            bookings.add(row);
        }
        return HpServer.ok(new JSONObject());
    }
}
