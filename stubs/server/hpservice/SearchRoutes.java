package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The HPService stand-in's calls for search, the SMS business hall, common numbers and links.
 * It stands in for the operator's keyword, SMS-command and common-number tables: they come from
 * seed/search.json ("search"). A search matches the keyword in the names (and texts) of the SMS
 * commands, the common numbers and links and the 10010 voice-menu shortcuts (the push area's
 * ivrTypeDetails); the articles group is the media centre's own search (MediaRoutes' HPSearch/search). An SMS command added to "my
 * SMS" and a saved favourite are kept under the user's record (users.number.smsCustom,
 * users.number.favorites).
 */
final class SearchRoutes {

    private SearchRoutes() {
    }

    static void register(HpServer s) {
        // SearchActivity: the hot keywords (all of them when no page is asked for).
        s.route("keywordSupport/queryKeywords", (server, p) -> {
            JSONArray list = new JSONArray();
            for (Object k : search(server).getJSONArray("keywords")) {
                JSONObject row = new JSONObject(true);
                row.put("keyName", k);
                list.add(row);
            }
            return page(list, p, "keywordList");
        });
        // SearchResultActivity: SMS commands whose name or text holds detailName.
        s.route("smsDetails/searchLikeDetails", (server, p) -> {
            String key = p.get("detailName") == null ? "" : p.get("detailName").trim();
            if (key.isEmpty()) {
                return HpServer.fail("1501", "请输入搜索关键字");
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject sms : rows(server, "smsCommands")) {
                if (sms.getString("name").contains(key) || sms.getString("smsIntro").contains(key)) {
                    list.add(sms);
                }
            }
            return page(new JSONArray(new ArrayList<Object>(list)), p, "smsBusinessTypeDetailsList");
        });
        // SearchResultActivity: common numbers and links whose name or value holds detailName.
        s.route("commonLinkOrPhoneDetails/searchLikeDetails", (server, p) -> {
            String key = p.get("detailName") == null ? "" : p.get("detailName").trim();
            if (key.isEmpty()) {
                return HpServer.fail("1501", "请输入搜索关键字");
            }
            JSONArray list = new JSONArray();
            for (JSONObject d : rows(server, "linkOrPhoneDetails")) {
                if (d.getString("content").contains(key) || d.getString("hiddenValue").contains(key)) {
                    list.add(d);
                }
            }
            return page(list, p, "commonLinkOrPhoneDetailsList");
        });
        // SearchResultActivity: the 10010 voice-menu shortcuts (NavigationInfoActivity's, in every
        // category of ivrTypeDetails) whose name holds businessName.
        s.route("ivrTypeDetailManager/seachIVRTypeDetail", (server, p) -> {
            String key = p.get("businessName") == null ? "" : p.get("businessName").trim();
            if (key.isEmpty()) {
                return HpServer.fail("1501", "请输入搜索关键字");
            }
            JSONArray list = new JSONArray();
            for (Object type : server.data.getJSONObject("ivrTypeDetails").values()) {
                for (Object n : (JSONArray) type) {
                    if (((JSONObject) n).getString("businessName").contains(key)) {
                        list.add(n);
                    }
                }
            }
            return page(list, p, "ivrTypeDetailList");
        });
        // SmsTypeActivity: the SMS categories of the area (all areas when vestAreaId is empty), with
        // how many commands each holds.
        s.route("sms/searchSmsType", (server, p) -> {
            String area = p.get("vestAreaId") == null ? "" : p.get("vestAreaId");
            JSONArray list = new JSONArray();
            for (JSONObject t : rows(server, "smsTypes")) {
                if (area.isEmpty() || t.getString("vestAreaId").isEmpty() || area.equals(t.getString("vestAreaId"))) {
                    JSONObject row = (JSONObject) t.clone();
                    row.put("totalCount", String.valueOf(count(server, "smsCommands", "smsTypeId", t.getString("id"))));
                    list.add(row);
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("smsBusinessTypeList", list);
            return HpServer.ok(dto);
        });
        // SmsListActivity: one category's commands, a page at a time.
        s.route("smsDetails/searchSmsTypeDetails", (server, p) -> {
            if (find(server, "smsTypes", p.get("smsTypeId")) == null) {
                return HpServer.fail("1502", "没有该短信分类");
            }
            return page(where(server, "smsCommands", "smsTypeId", p.get("smsTypeId")), p, "smsBusinessTypeDetailsList");
        });
        // SmsListActivity and SearchResultActivity: adds a command to the user's "my SMS".
        s.route("smsDetails/addSmsCustom", (server, p) -> {
            JSONObject user = server.user(p.get("mobileTeleNo"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            if (find(server, "smsCommands", p.get("smsBtdId")) == null) {
                return HpServer.fail("1503", "没有该短信业务");
            }
            JSONArray mine = list(user, "smsCustom");
            if (mine.contains(p.get("smsBtdId"))) {
                return HpServer.fail("1504", "该短信已在我的短信中");
            }
            mine.add(p.get("smsBtdId"));
            return HpServer.ok(null);
        });
        // A favourite (a function type and its node) kept for the user.
        s.route("favoriteManager/saveFavorite", (server, p) -> {
            JSONObject user = server.user(p.get("contactPhone"));
            if (user == null) {
                return HpServer.fail("1002", "用户不存在");
            }
            JSONObject fav = new JSONObject(true);
            fav.put("funcType", p.get("funcType"));
            fav.put("nodeId", p.get("nodeId"));
            JSONArray mine = list(user, "favorites");
            if (!mine.contains(fav)) {
                mine.add(fav);
            }
            return HpServer.ok(null);
        });
        // CommPhoneActivity (type 1) and CommLinkActivity (type 2): the categories, with how many
        // entries each holds; phoneOrA is "a" for links.
        s.route("commonLinkOrPhone/searchLinkOrPhone", (server, p) -> {
            if (!"1".equals(p.get("type")) && !"2".equals(p.get("type"))) {
                return HpServer.fail("1505", "类型错误");
            }
            JSONArray list = new JSONArray();
            for (JSONObject t : rows(server, "linkOrPhoneTypes")) {
                if (t.getString("type").equals(p.get("type"))) {
                    JSONObject row = (JSONObject) t.clone();
                    row.put("phoneOrA", "2".equals(p.get("type")) ? "a" : "p");
                    row.put("totalCount", String.valueOf(count(server, "linkOrPhoneDetails", "typeId", t.getString("id"))));
                    list.add(row);
                }
            }
            JSONObject dto = new JSONObject(true);
            dto.put("commonLinkOrPhoneList", list);
            return HpServer.ok(dto);
        });
        // CommLinkOrPhoneInfoAct: one category's numbers or links, a page at a time.
        s.route("commonLinkOrPhoneDetails/searchLinkOrPhoneDetails", (server, p) -> {
            if (find(server, "linkOrPhoneTypes", p.get("typeId")) == null) {
                return HpServer.fail("1506", "没有该分类");
            }
            return page(where(server, "linkOrPhoneDetails", "typeId", p.get("typeId")), p, "commonLinkOrPhoneDetailsList");
        });
    }

    private static JSONObject search(HpServer server) {
        return server.data.getJSONObject("search");
    }

    private static List<JSONObject> rows(HpServer server, String table) {
        return search(server).getJSONArray(table).toJavaList(JSONObject.class);
    }

    private static JSONObject find(HpServer server, String table, String id) {
        for (JSONObject row : rows(server, table)) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static JSONArray where(HpServer server, String table, String field, String value) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows(server, table)) {
            if (row.getString(field).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    private static int count(HpServer server, String table, String field, String value) {
        return where(server, table, field, value).size();
    }

    private static JSONArray list(JSONObject user, String key) {
        if (user.getJSONArray(key) == null) {
            user.put(key, new JSONArray());
        }
        return user.getJSONArray(key);
    }

    /**
     * The page pageNum (from 1) of numPerPage rows under returnDTO.key, with the whole count at the
     * top level as totalCount; every row when numPerPage is empty.
     */
    private static String page(JSONArray all, java.util.Map<String, String> p, String key) {
        String per = p.get("numPerPage");
        List<Object> rows = all;
        if (per != null && !per.isEmpty()) {
            int size = Integer.parseInt(per);
            int from = Math.min((Integer.parseInt(p.get("pageNum")) - 1) * size, all.size());
            rows = all.subList(from, Math.min(from + size, all.size()));
        }
        JSONObject dto = new JSONObject(true);
        dto.put(key, new JSONArray(new ArrayList<Object>(rows)));
        JSONObject reply = JSONObject.parseObject(HpServer.ok(dto));
        reply.put("totalCount", all.size());
        return reply.toJSONString();
    }
}
