// Part of the replacement for the short-video API server (see ShortVideoServer): what the operators
// set for the app. The cloud configuration (configure/get) is the last row of the table "configure":
// its fields (use_hubble, xl_download, predownload_num, bindRequired, h5Url ...) go to the app as
// the JSON text "data", with the row's "updateTime" as "lastUpdateTime"; an app that already holds
// that version gets no data. The openings the app shows at its start (config/open/video/query) are
// the rows of "openings" (the reply's fields, with "image" a stored file and "gender" the users it
// is for), those not yet over.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public final class ConfigArea implements ShortVideoServer.Area {

    @Override
    public void register(ShortVideoServer server) {
        server.route("configure/get", call -> {
            JsonObject reply = new JsonObject();
            List<JsonObject> rows = call.store.table("configure");
            if (rows.isEmpty()) {
                return reply;
            }
            JsonObject config = rows.get(rows.size() - 1).deepCopy();
            long version = config.has("updateTime") ? config.remove("updateTime").getAsLong() : 1;
            reply.addProperty("lastUpdateTime", version);
            if (call.longParam("lastUpdateTime", 0) < version) {
                reply.addProperty("data", config.toString());
            }
            return reply;
        });
        server.route("config/open/video/query", call -> {
            String gender = call.param("gender", "unknown");
            long now = System.currentTimeMillis();
            JsonArray list = new JsonArray();
            for (JsonObject row : call.store.table("openings")) {
                long start = row.get("validStartTime").getAsLong(), end = row.get("validEndTime").getAsLong();
                if (end < now || (row.has("gender") && !row.get("gender").getAsString().equals(gender))) {
                    continue;
                }
                JsonObject opening = row.deepCopy();
                opening.remove("gender");
                if (row.has("image")) {
                    opening.addProperty("imgUrl", call.server.fileUrl(opening.remove("image").getAsString()));
                }
                JsonObject video = row.has("videoId") ? call.store.find("videos", "videoId", row.get("videoId").getAsLong()) : null;
                if (video != null && !row.has("videoTitle")) {
                    opening.addProperty("videoTitle", video.get("title").getAsString());
                }
                opening.addProperty("isCurrentValid", start <= now);
                list.add(opening);
            }
            JsonObject reply = new JsonObject();
            reply.add("list", list);
            return reply;
        });
    }
}
