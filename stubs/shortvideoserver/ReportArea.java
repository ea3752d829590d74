// Part of the replacement for the short-video API server (see ShortVideoServer): reports of a
// video (file.reportSpam), a comment (comment.report) and a user (user/reportSpam) by the
// signed-in user, kept in the table "reports" (id, kind, targetId, uid, reason, memo, time) for
// the people who look into them.
package shortvideoserver;

import com.google.gson.JsonObject;

public final class ReportArea implements ShortVideoServer.Area {

    /** The id of what is reported, found from the request; code 4 when there is none. */
    private interface Target {
        long find(Call call) throws ShortVideoServer.Failure;
    }

    @Override
    public void register(ShortVideoServer server) {
        server.route("file/reportSpam", call -> report(call, "video", "reason",
                c -> VideoArea.visibleVideo(c).get("videoId").getAsLong()));
        server.route("comment/report", call -> report(call, "comment", "type",
                c -> CommentArea.comment(c, c.longParam("cid", 0)).get("id").getAsLong()));
        server.route("user/reportSpam", call -> report(call, "user", "reason", c -> {
            if (c.store.find("users", "uid", c.longParam("userId", 0)) == null) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such user");
            }
            return c.longParam("userId", 0);
        }));
    }

    /** Keeps the signed-in user's report on the target of that kind, with the reason given in the parameter REASON. */
    private static JsonObject report(Call call, String kind, String reason, Target target) throws ShortVideoServer.Failure {
        long uid = call.requireUser().get("uid").getAsLong();
        long targetId = target.find(call);
        JsonObject report = new JsonObject();
        report.addProperty("id", call.store.nextId("reports", "id"));
        report.addProperty("kind", kind);
        report.addProperty("targetId", targetId);
        report.addProperty("uid", uid);
        report.addProperty("reason", call.intParam(reason, 0));
        report.addProperty("memo", call.param("memo", ""));
        report.addProperty("time", System.currentTimeMillis());
        call.store.table("reports").add(report);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }
}
