package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The HPService stand-in's calls for the VIP club: partner merchants by city and category, merchants near a point, the member-zone page.
 * It stands in for the operator's VIP-union backend: the categories, cities and merchants come from
 * seed/vip.json ("vip"). The VIP card itself is the user's profile (security/queryUserInfo).
 */
final class VipRoutes {

    private VipRoutes() {
    }

    static void register(HpServer s) {
        // VIPSpecialBusiness: the merchant categories and the cities, as generalCodesList[].codeName.
        s.route("vipUnionCompany/searchUnionType", (server, p) -> codes(vip(server).getJSONArray("unionTypes")));
        s.route("vipUnionCompany/searchUnionCity", (server, p) -> codes(vip(server).getJSONArray("unionCities")));
        // VIPSpecialBusiness: one page of the merchants of a city and category; totalCount beside returnDTO.
        s.route("vipUnionCompany/searchUnionCompany", (server, p) -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject m : merchants(server)) {
                if (m.getString("unionCity").equals(p.get("unionCity")) && m.getString("unionType").equals(p.get("unionType"))) {
                    found.add(m);
                }
            }
            return page(found, p);
        });
        // VipNearbyActivity: the merchants of the located city, nearest first, with the distance
        // from the given point in whole metres.
        s.route("vipUnionCompany/searchNearUnionCompany", (server, p) -> {
            double lon;
            double lat;
            try {
                lon = Double.parseDouble(p.get("union_longitude"));
                lat = Double.parseDouble(p.get("union_latitude"));
            } catch (RuntimeException e) {
                return HpServer.fail("4001", "无法获取您的位置");
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject m : merchants(server)) {
                if (m.getString("unionCity").equals(p.get("unionCity"))) {
                    JSONObject near = new JSONObject(true);
                    near.putAll(m);
                    near.put("distance", String.valueOf(Math.round(metres(lat, lon,
                            m.getDoubleValue("unionLatitude"), m.getDoubleValue("unionLongitude")))));
                    found.add(near);
                }
            }
            if (found.isEmpty()) {
                return HpServer.fail("4002", "您所在的城市暂无特约商户");
            }
            found.sort((a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
            return page(found, p);
        });
        // VipHomeActivity's member-zone page (MediaWebActivity), by article id.
        s.route("tmp/default/phonekm/", (server, p) -> {
            String path = HpServer.request().path;
            String id = path.substring(path.indexOf("phonekm/") + 8).split("/")[0];
            String page = vip(server).getJSONObject("memberZone").getString(id);
            return page == null ? "" : page;
        });
    }

    private static JSONObject vip(HpServer server) {
        return server.data.getJSONObject("vip");
    }

    private static List<JSONObject> merchants(HpServer server) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = vip(server).getJSONArray("merchants");
        for (int i = 0; i < all.size(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static String codes(JSONArray names) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            JSONObject code = new JSONObject(true);
            code.put("codeName", names.getString(i));
            list.add(code);
        }
        JSONObject dto = new JSONObject(true);
        dto.put("generalCodesList", list);
        return HpServer.ok(dto);
    }

    /** Page pageNum (from 1) of numPerPage rows, as unionCompanyList, with totalCount in the envelope. */
    private static String page(List<JSONObject> rows, java.util.Map<String, String> p) {
        int per;
        int num;
        try {
            per = Integer.parseInt(p.get("numPerPage"));
            num = Integer.parseInt(p.get("pageNum"));
        } catch (RuntimeException e) {
            return HpServer.fail("4003", "分页参数有误");
        }
        if (per < 1 || num < 1) {
            return HpServer.fail("4003", "分页参数有误");
        }
        JSONArray list = new JSONArray();
        for (int i = (num - 1) * per; i < Math.min(rows.size(), num * per); i++) {
            list.add(rows.get(i));
        }
        JSONObject dto = new JSONObject(true);
        dto.put("unionCompanyList", list);
        JSONObject reply = com.alibaba.fastjson.JSON.parseObject(HpServer.ok(dto));
        reply.put("totalCount", rows.size());
        return reply.toJSONString();
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
