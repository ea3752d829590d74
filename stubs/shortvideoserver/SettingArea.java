// Part of the replacement for the short-video API server (see ShortVideoServer): what the app reports.
// service.newfeedback keeps each feedback or bug report in the table "feedback" (an empty text is
// refused, as the app sends none); user.track keeps the user's events in "tracks"; test.nop (the
// feed's exposure reports) is accepted and answered, as its name says, with nothing done.
package shortvideoserver;

import com.google.gson.JsonObject;

public final class SettingArea implements ShortVideoServer.Area {

    @Override
    public void register(ShortVideoServer server) {
        server.route("service/newfeedback", call -> {
            String text = call.param("feedBack", "").trim();
            if (text.isEmpty()) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "empty feedback");
            }
            JsonObject user = call.user();
            JsonObject row = new JsonObject();
            row.addProperty("id", call.store.nextId("feedback", "id"));
            row.addProperty("deviceId", call.require("deviceId"));
            row.addProperty("uid", user != null ? user.get("uid").getAsLong() : call.longParam("userId", 0));
            row.addProperty("text", text);
            for (String field : new String[] {"contact", "images", "appVersion", "model", "osVersion", "network", "resolution"}) {
                row.addProperty(field, call.param(field, ""));
            }
            row.addProperty("time", System.currentTimeMillis());
            call.store.table("feedback").add(row);
            return result();
        });
        server.route("user/track", call -> {
            JsonObject user = call.user();
            JsonObject row = new JsonObject();
            row.addProperty("uid", user != null ? user.get("uid").getAsLong() : 0);
            row.addProperty("act", call.require("act"));
            row.addProperty("resType", call.require("resType"));
            row.addProperty("resId", call.require("resId"));
            row.addProperty("time", System.currentTimeMillis());
            call.store.table("tracks").add(row);
            return result();
        });
        server.route("test/nop", call -> new JsonObject());
    }

    private static JsonObject result() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }
}
