// Part of the replacement for the short-video API server (see ShortVideoServer): claiming a video
// that has no author yet (a video row whose "uid" is 0, e.g. one brought in from elsewhere, with its
// "source"). The signed-in user who claims it becomes its author, with the title given.
package shortvideoserver;

import com.google.gson.JsonObject;

public final class ClaimArea implements ShortVideoServer.Area {

    /** The claim screens' answers: 0 claimed, 100 claimed before, 1 no such video. */
    private static final int CLAIMED = 0, ALREADY_CLAIMED = 100, NO_VIDEO = 1;

    @Override
    public void register(ShortVideoServer server) {
        server.route("file/claim", call -> {
            JsonObject user = call.requireUser();
            String videoId = call.require("videoId");
            JsonObject video = call.store.find("videos", "videoId", videoId);
            if (video == null || !videoId.equals(call.require("rowkey")) || !TagArea.shown(video)) {
                return TagArea.result(NO_VIDEO);
            }
            JsonObject reply = new JsonObject();
            if (VideoArea.longOf(video, "uid") > 0) {
                reply.addProperty("result", ALREADY_CLAIMED);
                reply.addProperty("memo", "claimed by " + VideoArea.longOf(video, "uid"));
                return reply;
            }
            video.add("uid", user.get("uid"));
            video.addProperty("claimTime", System.currentTimeMillis());
            if (!call.param("title", "").trim().isEmpty()) {
                video.addProperty("title", call.param("title").trim());
            }
            video.addProperty("original", call.intParam("original", 0));
            video.addProperty("encryptType", call.intParam("encryptType", 0));
            reply.addProperty("result", CLAIMED);
            reply.add("source", video.get("source"));
            reply.addProperty("point", RewardArea.balance(user));
            return reply;
        });
    }
}
