// Part of the stand-in for the cloud drive's server (see CloudDriveServer): the app's settings
// (with the figures the tour shows: pictures and contacts kept), the ad service (a plain stand-in
// that books no ad), the upgrade check and the package download, product activities, articles,
// and the collecting addresses of feedback and report logs, which are kept.
package clouddriveserver;

import clouddriveserver.CloudDriveServer.ApiError;
import clouddriveserver.CloudDriveServer.Body;
import clouddriveserver.CloudDriveServer.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static clouddriveserver.CloudDriveServer.map;

final class MiscApi {

    private final Store store;

    MiscApi(CloudDriveServer server) {
        this.store = server.store;
        server.route("GET", "1/app/config", this::config);
        server.route("GET", "1/app/ad", c -> map());
        server.route("GET", "1/upgrade/check", this::upgrade);
        server.route("GET", "upgrade/files/*", c -> {
            Map<String, Object> latest = store.state.latest;
            if (latest == null || !c.rest.equals("/" + latest.get("sha1"))) {
                throw new ApiError(404, FileApi.NOT_FOUND, "No such package");
            }
            return CloudDriveServer.file(store.blob(String.valueOf(latest.get("sha1"))),
                    "application/vnd.android.package-archive");
        });
        server.route("GET", "1/activities/info", this::activity);
        server.route("POST", "1/article/create", this::createArticle);
        server.route("POST", "1/article/delete", c -> {
            articles(c).remove(article(c));
            return null;
        });
        server.route("POST", "1/article/publish", c -> {
            Map<String, Object> a = article(c);
            a.put("state", 1);
            a.put("updateDate", System.currentTimeMillis());
            return map("state", 1);
        });
        server.route("GET", "1/article/list", this::listArticles);
        server.route("POST", "1/article/image_stub", c -> {
            Map<String, Object> a = article(c);
            String stub = Store.random(8);
            a.put("stub:" + stub, c.need("path"));
            return map("stub", stub, "sign", Store.sha256(stub + a.get("secret")), "callback",
                    c.url("a/" + a.get("articleId")));
        });
        server.route("PUT", "1/article/image", this::articleImage);
        server.route("GET", "a/*", this::showArticle);
        server.route("POST", "feedback", c -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> feedback = CloudDriveServer.GSON.fromJson(
                    new String(CloudDriveServer.readAll(c.body()), StandardCharsets.UTF_8), Map.class);
            if (feedback == null || feedback.get("content") == null) {
                throw new ApiError(400, 240400, "No content");
            }
            feedback.put("time", System.currentTimeMillis());
            store.state.feedback.add(feedback);
            CloudDriveServer.console("Feedback from " + feedback.get("email") + ": " + feedback.get("content"));
            return null;
        });
        server.route("POST", "report", this::report);
    }

    /** The settings changed since the timestamp, and how many pictures and contacts the cloud keeps. */
    private Object config(Call c) {
        long since = c.number("timestamp", 0);
        Map<String, Object> answer = map("timestamp", System.currentTimeMillis());
        for (Map.Entry<String, Map<String, Object>> e : store.state.config.entrySet()) {
            if (((Number) e.getValue().get("timestamp")).longValue() > since) {
                answer.put(e.getKey(), e.getValue().get("value"));
            }
        }
        long photos = 0;
        for (Store.Drive d : store.state.drives.values()) {
            for (Store.Node n : d.nodes.values()) {
                photos += !n.deleted && !n.folder && FileApi.isImage(n.path) ? 1 : 0;
            }
        }
        long contacts = 0;
        for (Map<String, Map<String, Map<String, Object>>> kinds : store.state.records.values()) {
            contacts += kinds.containsKey("contact") ? kinds.get("contact").size() : 0;
        }
        answer.put("photos", photos);
        answer.put("contacts", contacts);
        return answer;
    }

    /** Offers the latest version when it is newer than the one asking. */
    private Object upgrade(Call c) throws Exception {
        Map<String, Object> latest = store.state.latest;
        long code = ((Number) (latest == null ? 0 : latest.get("versionCode"))).longValue();
        if (latest == null || code <= c.number("version", Long.MAX_VALUE)) {
            return map("upgradeSign", false);
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = CloudDriveServer.open(store.blob(String.valueOf(latest.get("sha1"))))) {
            md5.update(CloudDriveServer.readAll(in));
        }
        return map("upgradeSign", true, "upgradeType", latest.containsKey("upgradeType") ? latest.get("upgradeType") : 2,
                "newBuildVersion", code, "newVersionName", latest.get("versionName"),
                "url", c.url("upgrade/files/" + latest.get("sha1")), "versionInfo", latest.get("description"),
                "ETag", Store.hex(md5.digest()));
    }

    /** The activity of the cursor (its notify_id), or the newest one for none. */
    private Object activity(Call c) throws ApiError {
        Map<String, Object> found = null;
        for (Map<String, Object> a : store.state.activities) {
            if (c.param("cursor") == null || String.valueOf(a.get("notify_id")).equals(c.param("cursor"))
                    || String.valueOf(a.get("notify_id")).equals(c.param("cursor") + ".0")) {
                found = a;
            }
        }
        if (found == null) {
            throw new ApiError(404, FileApi.NOT_FOUND, "No such activity");
        }
        return found;
    }

    // ---- articles ----

    private List<Map<String, Object>> articles(Call c) throws ApiError {
        String uid = String.valueOf(c.user().uid);
        List<Map<String, Object>> list = store.state.articles.get(uid);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            store.state.articles.put(uid, list);
        }
        return list;
    }

    private Map<String, Object> article(Call c) throws ApiError {
        String id = c.need("article_id");
        for (Map<String, Object> a : articles(c)) {
            if (String.valueOf(((Number) a.get("articleId")).longValue()).equals(id)) {
                return a;
            }
        }
        throw new ApiError(404, FileApi.NOT_FOUND, "No article " + id);
    }

    private Object createArticle(Call c) throws ApiError {
        List<Map<String, Object>> list = articles(c);
        long id = store.newId();
        list.add(map("articleId", id, "author", c.param("author"), "title", c.param("title"),
                "body", c.param("body"), "template", c.param("template"), "state", 0,
                "link", c.url("a/" + id), "updateDate", System.currentTimeMillis(), "secret", Store.random(8)));
        return map("result", String.valueOf(id));
    }

    private Object listArticles(Call c) throws ApiError {
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> list = articles(c);
        int start = (int) Math.max(0, c.number("start", 0));
        int count = (int) c.number("count", list.size());
        for (int i = start; i < list.size() && i < start + count; i++) {
            Map<String, Object> a = list.get(i);
            out.add(map("articleId", ((Number) a.get("articleId")).intValue(), "author", a.get("author"),
                    "link", a.get("link"), "title", a.get("title"), "updateDate", ((Number) a.get("updateDate")).longValue()));
        }
        return map("articles", out);
    }

    /** A picture of an article, sent with the stub and signature the stub call gave. */
    private Object articleImage(Call c) throws Exception {
        String stub = c.need("stub");
        for (List<Map<String, Object>> list : store.state.articles.values()) {
            for (Map<String, Object> a : list) {
                if (a.containsKey("stub:" + stub) && Store.sha256(stub + a.get("secret")).equals(c.param("sign"))) {
                    String path = String.valueOf(a.remove("stub:" + stub));
                    a.put("image:" + path, store.putBlob(c.body())[0]);
                    return null;
                }
            }
        }
        throw new ApiError(403, 240403, "Unknown stub or signature");
    }

    /** A published article's page (an image of it: a/ID/PATH). */
    private Object showArticle(Call c) throws ApiError {
        String[] part = c.rest.substring(1).split("/", 2);
        for (List<Map<String, Object>> list : store.state.articles.values()) {
            for (Map<String, Object> a : list) {
                if (String.valueOf(((Number) a.get("articleId")).longValue()).equals(part[0])
                        && ((Number) a.get("state")).intValue() == 1) {
                    if (part.length > 1 && a.get("image:" + part[1]) != null) {
                        return CloudDriveServer.file(store.blob(String.valueOf(a.get("image:" + part[1]))), "image/jpeg");
                    }
                    String page = "<html><head><meta charset=\"utf-8\"><title>" + FileApi.escape(String.valueOf(a.get("title")))
                            + "</title></head><body><h1>" + FileApi.escape(String.valueOf(a.get("title"))) + "</h1><p>"
                            + FileApi.escape(String.valueOf(a.get("author"))) + "</p>" + a.get("body") + "</body></html>";
                    return new Body(null, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
        }
        throw new ApiError(404, FileApi.NOT_FOUND, "No such article");
    }

    /** A report log the app's report service sends (gzip-compressed); kept under reports/. */
    private Object report(Call c) throws Exception {
        File dir = new File(store.dir, "reports");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "-" + Store.random(2) + ".log");
        try (InputStream in = c.body(); OutputStream out = new FileOutputStream(file)) {
            out.write(CloudDriveServer.readAll(in));
        }
        store.state.reports.add(map("file", file.getName(), "agent",
                c.exchange.getRequestHeaders().getFirst("User-Agent"), "size", file.length(),
                "time", System.currentTimeMillis()));
        return null;
    }
}
