// Part of the replacement for the short-video API server (see ShortVideoServer): the users' push
// registrations (mipush/reginfo/bind, unbind). A signed-in app binds the registration id the push
// service gave it to its user, who is then reached through it; a registration id is one device's,
// so binding it ends its binding to any other user. Unbinding (at sign-out) ends the user's binding.
package shortvideoserver;

import com.google.gson.JsonObject;

public final class PushArea implements ShortVideoServer.Area {

    private Store store;

    @Override
    public void register(ShortVideoServer server) {
        store = server.store();
        server.route("mipush/reginfo/bind", this::bind);
        server.route("mipush/reginfo/unbind", this::unbind);
    }

    /** Keeps "regId" (with "packageName", "buildNo", "channel", "passThrough") as the user's. */
    private JsonObject bind(Call call) throws Exception {
        long uid = call.requireUser().get("uid").getAsLong();
        String regId = call.require("regId");
        store.table("pushRegs").removeIf(row -> row.get("regId").getAsString().equals(regId));
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("regId", regId);
        row.addProperty("packageName", call.require("packageName"));
        row.addProperty("buildNo", call.param("buildNo", ""));
        row.addProperty("channel", call.param("channel", ""));
        row.addProperty("passThrough", call.intParam("passThrough", 0));
        row.addProperty("time", System.currentTimeMillis());
        store.table("pushRegs").add(row);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    private JsonObject unbind(Call call) throws Exception {
        long uid = call.requireUser().get("uid").getAsLong();
        String regId = call.require("regId");
        store.table("pushRegs").removeIf(row -> row.get("uid").getAsLong() == uid
                && row.get("regId").getAsString().equals(regId));
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }
}
