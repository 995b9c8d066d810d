package hpservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The HPService stand-in's calls for the media centre: articles, search, comments.
 * It stands in for the media host (Hollyphone's "server_8011" base): the HPMedia article and comment
 * calls and the HPSearch search call, answered from the articles in seed/media.json ("media"), whose
 * pages, images and videos are the files under files/media/. Replies carry no envelope where the app
 * reads none. Opening an article (its comment fetch) counts a view, which the ranking follows; a
 * comment is stored on its article and shown on the next fetch.
 */
final class MediaRoutes {

    private MediaRoutes() {
    }

    static void register(HpServer s) {
        // MediaNewActivity: the newest articles by date.
        s.route("newarticle/show", (server, p) -> {
            List<JSONObject> list = byDate(server);
            list = list.subList(0, Math.min(media(server).getIntValue("newestCount"), list.size()));
            return HpServer.ok(dto("newArticles", rows(list)));
        });
        // MediaRecommendActivity: the articles marked recommended, newest first.
        s.route("comarticle/show", (server, p) -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject a : byDate(server)) {
                if (a.getBooleanValue("recommend")) {
                    list.add(a);
                }
            }
            return HpServer.ok(dto("commArticles", rows(list)));
        });
        // MediaRankActivity: the most viewed articles.
        s.route("paiarticle/show", (server, p) -> {
            List<JSONObject> list = articles(server);
            list.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("views")).reversed());
            list = list.subList(0, Math.min(media(server).getIntValue("rankCount"), list.size()));
            return HpServer.ok(dto("paiArticles", rows(list)));
        });
        // MediaHistoryActivity: past reading, the articles older than the newest ones.
        s.route("oldarticle/show", (server, p) -> {
            List<JSONObject> list = byDate(server);
            list = list.subList(Math.min(media(server).getIntValue("newestCount"), list.size()), list.size());
            return HpServer.ok(dto("oldArticles", rows(list)));
        });
        // MediaClassifyContentActivity: one category's articles (parentId), a page at a time (currentPage from 1).
        s.route("categoryarticles/show", (server, p) -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject a : byDate(server)) {
                if (a.getString("parentId").equals(p.get("parentId"))) {
                    list.add(a);
                }
            }
            int size = media(server).getIntValue("categoryPageSize");
            int page = Integer.parseInt(p.get("currentPage"));
            int from = Math.min((page - 1) * size, list.size());
            int to = Math.min(from + size, list.size());
            JSONObject articles = new JSONObject(true);
            articles.put("result", rows(list.subList(from, to)));
            articles.put("hasNext", String.valueOf(to < list.size()));
            return HpServer.ok(dto("articles", articles));
        });
        // MediaSearchActivity and SearchResultActivity: articles whose title or text holds q, page bp
        // (from 1); no envelope.
        s.route("HPSearch/search", (server, p) -> {
            String q = p.get("q") == null ? "" : p.get("q").trim().toLowerCase();
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject a : articles(server)) {
                if (!q.isEmpty() && (a.getString("title") + " " + a.getString("text")).toLowerCase().contains(q)) {
                    list.add(a);
                }
            }
            int size = media(server).getIntValue("searchPageSize");
            int page = Integer.parseInt(p.get("bp"));
            int from = Math.min((page - 1) * size, list.size());
            JSONArray result = rows(list.subList(from, Math.min(from + size, list.size())));
            for (Object row : result) {
                // The search index has no video flag.
                ((JSONObject) row).remove("hasVideo");
            }
            JSONObject hits = new JSONObject(true);
            hits.put("result", result);
            hits.put("totalPages", String.valueOf((list.size() + size - 1) / size));
            return dto("hits", hits).toJSONString();
        });
        // MediaWebActivity's in-article links (#holly<id>): the article by the id ending the path; no envelope.
        s.route("article/show/", (server, p) -> {
            String path = HpServer.request().path;
            return show(server, path.substring(path.lastIndexOf('/') + 1));
        });
        // The article by articleId; no envelope.
        s.route("article/show", (server, p) -> show(server, p.get("articleId")));
        // MediaWebActivity: the article's comments, newest first (createTime as {"time": ms}); opening
        // an article counts a view.
        s.route("appreciation/view", (server, p) -> {
            JSONObject a = article(server, p.get("articleId"));
            JSONArray list = new JSONArray();
            if (a != null) {
                a.put("views", a.getIntValue("views") + 1);
                for (Object o : a.getJSONArray("appreciations")) {
                    JSONObject c = (JSONObject) o;
                    JSONObject row = new JSONObject(true);
                    row.put("userId", c.getString("userId"));
                    row.put("appreciationContent", c.getString("appreciationContent"));
                    JSONObject time = new JSONObject();
                    time.put("time", c.getLongValue("createTime"));
                    row.put("createTime", time);
                    row.put("appreciationScore", c.getString("appreciationScore"));
                    list.add(row);
                }
            }
            return dto("appreciationList", list).toJSONString();
        });
        // CommentActivity: stores a logged-in user's comment (1 to 5 stars) on the article; replies
        // {"state": "success"} or {"state": "fail"}.
        s.route("appreciation/add", (server, p) -> {
            JSONObject a = article(server, p.get("articleId"));
            String content = p.get("appreciationContent");
            String score = p.get("appreciationScore");
            JSONObject state = new JSONObject();
            if (a == null || server.user(p.get("pnum")) == null || content == null || content.isEmpty()
                    || content.length() > 100 || score == null || !score.matches("[1-5]")) {
                state.put("state", "fail");
                return state.toJSONString();
            }
            JSONObject c = new JSONObject(true);
            c.put("userId", p.get("pnum"));
            c.put("appreciationContent", content);
            c.put("appreciationScore", score);
            c.put("createTime", System.currentTimeMillis());
            a.getJSONArray("appreciations").add(0, c);
            state.put("state", "success");
            return state.toJSONString();
        });
    }

    private static JSONObject media(HpServer server) {
        return server.data.getJSONObject("media");
    }

    /** The seed articles, in seed order. */
    private static List<JSONObject> articles(HpServer server) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : media(server).getJSONArray("articles")) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static List<JSONObject> byDate(HpServer server) {
        List<JSONObject> list = articles(server);
        list.sort(Comparator.comparing((JSONObject a) -> a.getString("date")).reversed());
        return list;
    }

    private static JSONObject article(HpServer server, String id) {
        for (JSONObject a : articles(server)) {
            if (a.getString("articleId").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static String show(HpServer server, String id) {
        JSONObject a = article(server, id);
        if (a == null) {
            return HpServer.fail("4004", "文章不存在");
        }
        return dto("article", row(a)).toJSONString();
    }

    private static JSONObject dto(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private static JSONArray rows(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            out.add(row(a));
        }
        return out;
    }

    /** An article's fields as the app reads them; fileSize is the size of its page file. */
    private static JSONObject row(JSONObject a) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[] {"articleId", "title", "abstractInfo", "hasVideo", "imgThumb", "androidUrl"}) {
            r.put(k, a.getString(k));
        }
        String page = a.getString("androidUrl").substring("/android/files/".length());
        r.put("fileSize", String.valueOf(new File(HpServer.FILES, page).length()));
        return r;
    }
}
