// Stand-in for the app's ad service (part of the replacement for the short-video API server, see
// ShortVideoServer): a plain stand-in that books no ad. adp.get answers no ad for any position;
// adp.addStat accepts the ad statistics and keeps none.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class AdArea implements ShortVideoServer.Area {

    @Override
    public void register(ShortVideoServer server) {
        server.route("adp/get", call -> {
            JsonObject reply = new JsonObject();
            reply.add("data", new JsonArray());
            return reply;
        });
        server.route("adp/addStat", call -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("result", 0);
            return reply;
        });
    }
}
