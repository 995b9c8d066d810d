package hpservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Random;

/**
 * The HPService stand-in's calls for value-added services, campaigns, share campaign and the lucky draw;
 * it also stands in for the operator's WAP proxy, through which ZengZhiWebActivity fetches a service's
 * portal page with the caller's number in the x-up-calling-line-id header. Data: seed/vas.json
 * (vasProducts, campaigns, share, creditActivities, and users.N.vas with the user's subscriptions,
 * points, invites, draws and one-step applications).
 */
final class VasRoutes {

    private static final Random RANDOM = new Random();

    private VasRoutes() {
    }

    static void register(HpServer s) {
        // ZengZhiBusinessActivity: the catalogue, each product marked bought ("1") or not for the user.
        s.route("vasInfo/searchVasInfo", (server, p) -> {
            JSONObject vas = vas(server, p.get("user_mobile"));
            if (vas == null) {
                return HpServer.fail("6001", "用户不存在");
            }
            JSONArray list = new JSONArray();
            for (Object o : server.data.getJSONArray("vasProducts")) {
                JSONObject product = rooted(server, (JSONObject) o);
                product.put("ifBuy", vas.getJSONArray("subscribed").contains(product.getString("spProductid")) ? "1" : "0");
                list.add(product);
            }
            JSONObject dto = new JSONObject(true);
            dto.put("vasInfoList", list);
            return HpServer.ok(dto);
        });
        // ZengZhiBusinessDetailsActivity: subscribes the user to the product (or starts its trial).
        s.route("vasInfo/interfaceBuy", (server, p) -> {
            JSONObject vas = vas(server, p.get("user_mobile"));
            JSONObject product = product(server, p.get("spProductid"));
            if (vas == null || product == null) {
                return HpServer.fail("6001", vas == null ? "用户不存在" : "该业务暂不可订购");
            }
            if ("0".equals(product.getString("openWay"))) {
                return HpServer.fail("6001", "该业务请发送短信到10010开通");
            }
            if (vas.getJSONArray("subscribed").contains(product.getString("spProductid"))) {
                return HpServer.fail("6001", "您已订购该业务");
            }
            vas.getJSONArray("subscribed").add(product.getString("spProductid"));
            String users = product.getString("productsUsers");
            product.put("productsUsers", String.valueOf((users == null || users.isEmpty() ? 0 : Integer.parseInt(users)) + 1));
            return HpServer.ok(null);
        });
        // The operator's WAP proxy and the services' portal: the proxy request names the portal host;
        // the page is the numbered caller's, for a service the caller subscribes to.
        s.route("vas/portal/", (server, p) -> {
            HpServer.Request request = HpServer.request();
            String host = request.headers.getFirst("Host");
            String number = request.headers.getFirst("x-up-calling-line-id");
            JSONObject vas = vas(server, number);
            JSONObject product = null;
            for (Object o : server.data.getJSONArray("vasProducts")) {
                String url = ((JSONObject) o).getString("serviceUrl");
                if (url.equals("http://" + host + request.path.replaceAll("/$", ""))) {
                    product = (JSONObject) o;
                }
            }
            if (product == null || vas == null || !vas.getJSONArray("subscribed").contains(product.getString("spProductid"))) {
                throw new IllegalStateException("403 not a subscriber: " + number + " " + host + request.path);
            }
            JSONObject user = server.user(number);
            return "<html><body><h1>" + product.getString("productsName") + "</h1><p>"
                    + user.getJSONObject("profile").getString("customName") + " (" + number + ")</p></body></html>";
        });

        // NewActivityList and NewActivityDetail's drawer: the open campaigns of the type asked for,
        // for the user's area (an empty citycode is for every area), by actorder.
        s.route("Activity/queryActivity", (server, p) -> {
            JSONArray list = new JSONArray();
            for (Object o : server.data.getJSONArray("campaigns")) {
                JSONObject c = (JSONObject) o;
                String city = c.getString("citycode");
                if ("1".equals(c.getString("isopen")) && c.getString("acttype").equals(p.get("acttype"))
                        && (city.isEmpty() || city.equals(p.get("vestAreaId")))) {
                    list.add(rooted(server, c));
                }
            }
            list.sort((a, b) -> Integer.compare(((JSONObject) a).getIntValue("actorder"), ((JSONObject) b).getIntValue("actorder")));
            JSONObject dto = new JSONObject(true);
            dto.put("activityList", list);
            return HpServer.ok(dto);
        });
        // NewActivityDetail from an ad or a push message: one campaign by id.
        s.route("Activity/queryActivityByid", (server, p) -> {
            JSONObject campaign = campaign(server, p.get("id"));
            if (campaign == null || !"1".equals(campaign.getString("isopen"))) {
                return HpServer.fail("3001", "该活动已结束");
            }
            JSONObject dto = new JSONObject(true);
            dto.put("activity", rooted(server, campaign));
            return HpServer.ok(dto);
        });
        // NewActivityDetail's one-step apply button (its address is this call): the user joins the campaign once.
        s.route("Activity/oneKeyApply", (server, p) -> {
            JSONObject vas = vas(server, p.get("mobileTeleNo"));
            if (vas == null || campaign(server, p.get("activityId")) == null) {
                return HpServer.fail("3002", vas == null ? "请先登录" : "该活动已结束");
            }
            if (vas.getJSONArray("applied").contains(p.get("activityId"))) {
                return HpServer.fail("3003", "您已办理过该活动");
            }
            vas.getJSONArray("applied").add(p.get("activityId"));
            return HpServer.ok(null);
        });

        // ShareActivity: the people who shared so far and the days to the draw.
        s.route("Share/querySharePartakeCount", (server, p) -> {
            int joined = 0;
            for (Object o : server.data.getJSONObject("users").values()) {
                JSONObject vas = ((JSONObject) o).getJSONObject("vas");
                if (vas != null && !vas.getJSONArray("invites").isEmpty()) {
                    joined++;
                }
            }
            LocalDate draw = LocalDate.parse(server.data.getJSONObject("share").getString("drawDate"));
            JSONObject dto = new JSONObject(true);
            dto.put("sharePartakeCount", joined);
            dto.put("distanceLotteryDay", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), draw)));
            return HpServer.ok(dto);
        });
        // ShareActivity: the user's draw chances (one per perChance good invites, less those spent)
        // and the invites still needed for the next.
        s.route("Share/queryShareInfo", (server, p) -> {
            JSONObject vas = vas(server, p.get("mobileTeleNo"));
            if (vas == null) {
                return HpServer.fail("6001", "用户不存在");
            }
            int per = server.data.getJSONObject("share").getIntValue("perChance");
            int invites = vas.getJSONArray("invites").size();
            JSONObject dto = new JSONObject(true);
            dto.put("haveDrawCount", invites / per - vas.getIntValue("chancesSpent"));
            dto.put("needShareMobileCount", per - invites % per);
            return HpServer.ok(dto);
        });
        // ShareSingleActivity and ShareContactsActivity: checks each number ("n1,n2,"): "2" outside the
        // operator's ranges, "1" already a user or already invited, "0" invited (kept for the user).
        s.route("Share/newCheckShareMobile", (server, p) -> {
            JSONObject vas = vas(server, p.get("mobileTeleNo"));
            if (vas == null) {
                return HpServer.fail("6001", "请先登录");
            }
            JSONArray ranges = server.data.getJSONObject("share").getJSONArray("ranges");
            JSONArray list = new JSONArray();
            for (String number : p.get("shareMobiles").split(",")) {
                number = number.trim();
                if (number.isEmpty()) {
                    continue;
                }
                String status;
                if (number.length() != 11 || !ranges.contains(number.substring(0, 4))) {
                    status = "2";
                } else if (server.user(number) != null || invited(server, number)) {
                    status = "1";
                } else {
                    status = "0";
                    vas.getJSONArray("invites").add(number);
                }
                JSONObject one = new JSONObject(true);
                one.put("shareMobile", number);
                one.put("status", status);
                list.add(one);
            }
            if (list.isEmpty()) {
                return HpServer.fail("6001", "请选择要分享的号码");
            }
            JSONObject dto = new JSONObject(true);
            dto.put("shareMobileList", list);
            return HpServer.ok(dto);
        });

        // LuckyDrawFragment: one spin of the event's wheel. It spends a share chance, or else the
        // mode's points, and picks a prize by the prizes' probabilities (the rest: no prize, "-1").
        // LuckyDrawFragment shows the text after the first comma of errorString.
        s.route("CreditActivity/businessHandle", (server, p) -> {
            JSONObject vas = vas(server, p.get("mobileTeleNo"));
            JSONObject event = null;
            for (Object o : server.data.getJSONArray("creditActivities")) {
                if (((JSONObject) o).getString("id").equals(p.get("clubid"))) {
                    event = (JSONObject) o;
                }
            }
            if (vas == null || event == null) {
                return drawFail(vas == null ? "请先登录" : "活动已结束");
            }
            JSONObject mode = null;
            for (Object o : event.getJSONArray("modes")) {
                JSONObject m = (JSONObject) o;
                if (m.getString("modename").equals(p.get("sign_mode")) && m.getString("modeamount").equals(p.get("mode_amount"))) {
                    mode = m;
                }
            }
            if (mode == null) {
                return drawFail("抽奖方式有误");
            }
            JSONArray draws = vas.getJSONArray("draws");
            int done = 0;
            for (Object o : draws) {
                if (((JSONObject) o).getString("clubid").equals(event.getString("id"))) {
                    done++;
                }
            }
            if (done >= event.getIntValue("lotterynumber")) {
                return drawFail("您的抽奖次数已用完");
            }
            int per = server.data.getJSONObject("share").getIntValue("perChance");
            int amount = mode.getIntValue("modeamount");
            if (vas.getJSONArray("invites").size() / per > vas.getIntValue("chancesSpent")) {
                vas.put("chancesSpent", vas.getIntValue("chancesSpent") + 1);
            } else if (vas.getIntValue("points") >= amount) {
                vas.put("points", vas.getIntValue("points") - amount);
            } else {
                return drawFail("您的积分不足" + amount + "分");
            }
            float roll = RANDOM.nextFloat() * 100f;
            JSONObject won = null;
            for (Object o : event.getJSONArray("prizes")) {
                JSONObject prize = (JSONObject) o;
                roll -= Float.parseFloat(prize.getString("probability"));
                if (roll < 0) {
                    if (prize.getIntValue("numbercount") > 0) {
                        won = prize;
                        prize.put("numbercount", String.valueOf(prize.getIntValue("numbercount") - 1));
                    }
                    break;
                }
            }
            JSONObject draw = new JSONObject(true);
            draw.put("clubid", event.getString("id"));
            draw.put("prizelevel", won == null ? "-1" : won.getString("prizelevel"));
            draw.put("prizetitle", won == null ? "" : won.getString("title"));
            draw.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            draws.add(draw);
            JSONObject dto = new JSONObject(true);
            dto.put("prizelevel", draw.getString("prizelevel"));
            return HpServer.ok(dto);
        });
        // LuckyDrawActivity: the event's winners, the numbers masked.
        s.route("CreditActivity/queryUserList", (server, p) -> {
            JSONArray list = new JSONArray();
            for (java.util.Map.Entry<String, Object> e : server.data.getJSONObject("users").entrySet()) {
                JSONObject vas = ((JSONObject) e.getValue()).getJSONObject("vas");
                for (Object o : vas == null ? new JSONArray() : vas.getJSONArray("draws")) {
                    JSONObject draw = (JSONObject) o;
                    if (draw.getString("clubid").equals(p.get("clubid")) && !"-1".equals(draw.getString("prizelevel"))) {
                        JSONObject winner = new JSONObject(true);
                        winner.put("actid", draw.getString("clubid"));
                        winner.put("mobileteleno", e.getKey().substring(0, 3) + "****" + e.getKey().substring(7));
                        winner.put("prizetitle", draw.getString("prizetitle"));
                        winner.put("prizelevel", draw.getString("prizelevel"));
                        winner.put("createtime", draw.getString("createtime"));
                        list.add(winner);
                    }
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("activityList", list);
            return HpServer.ok(dto);
        });
    }

    /** The user's value-added records (users.N.vas), or null for an unknown number. */
    private static JSONObject vas(HpServer server, String number) {
        JSONObject user = server.user(number);
        return user == null ? null : user.getJSONObject("vas");
    }

    private static JSONObject product(HpServer server, String id) {
        for (Object o : server.data.getJSONArray("vasProducts")) {
            if (((JSONObject) o).getString("spProductid").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject campaign(HpServer server, String id) {
        for (Object o : server.data.getJSONArray("campaigns")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean invited(HpServer server, String number) {
        for (Object o : server.data.getJSONObject("users").values()) {
            JSONObject vas = ((JSONObject) o).getJSONObject("vas");
            if (vas != null && vas.getJSONArray("invites").contains(number)) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the record with "{root}" in its addresses replaced by the stand-in's own address. */
    private static JSONObject rooted(HpServer server, JSONObject record) {
        return JSON.parseObject(record.toJSONString().replace("{root}", server.root()));
    }

    /** LuckyDrawFragment's failure reply: errorString "code,message". */
    private static String drawFail(String message) {
        JSONObject o = new JSONObject(true);
        o.put("success", "false");
        o.put("errorString", "4001," + message);
        return o.toJSONString();
    }
}
