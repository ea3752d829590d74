// Part of the replacement for the short-video API server (see ShortVideoServer): the comments of
// videos (table "comments": id, videoId, uid, text, replyTo, time, deleted) and their likes (table
// "commentLikes": uid, commentId, time). Listing, adding (a reply names the comment it answers),
// deleting one's own comment or, as the video's author, any comment under it, and liking a
// comment (comment.count of type 1). A comment reaches the video's author, a reply the replied
// user, "@nickname" that user, and a like the comment's author, in their messages.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static shortvideoserver.VideoArea.isDeleted;
import static shortvideoserver.VideoArea.longOf;
import static shortvideoserver.VideoArea.text;

public final class CommentArea implements ShortVideoServer.Area {

    @Override
    public void register(ShortVideoServer server) {
        server.route("comment/list", this::list);
        server.route("comment/add", this::add);
        server.route("comment/del", call -> delete(call, false));
        server.route("comment/author/del", call -> delete(call, true));
        server.route("comment/count", this::like);
    }

    /**
     * comment.list: a video's comments, newest first, pageSize of them older than lastId (0: from
     * the newest); category "hot": the most liked ones. extState 2 tells that the comment extCid
     * is deleted.
     */
    private JsonObject list(Call call) throws ShortVideoServer.Failure {
        JsonObject video = video(call);
        long videoId = video.get("videoId").getAsLong();
        long lastId = call.longParam("lastId", 0);
        boolean hot = "hot".equals(call.param("category"));
        List<JsonObject> comments = call.store.select("comments", comment -> longOf(comment, "videoId") == videoId
                && !isDeleted(comment) && (hot ? likes(call.store, comment) > 0 : lastId <= 0 || longOf(comment, "id") < lastId));
        comments.sort(Comparator.comparingLong((JsonObject comment) -> hot ? likes(call.store, comment) : 0)
                .thenComparingLong(comment -> longOf(comment, "id")).reversed());
        int size = Math.max(1, call.intParam("pageSize", 20));
        JsonArray page = new JsonArray();
        long viewer = VideoArea.viewer(call);
        for (int i = 0; i < Math.min(size, comments.size()); i++) {
            page.add(toJson(call, comments.get(i), viewer));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("tid", text(video, "gcid"));
        reply.addProperty("rcount", count(call.store, videoId));
        reply.addProperty("hasMore", !hot && comments.size() > size);
        JsonObject target = call.store.find("comments", "id", call.longParam("extCid", 0));
        reply.addProperty("extState", target != null && isDeleted(target) ? 2 : 0);
        reply.add("conmments", page);
        return reply;
    }

    /** comment.add: the signed-in user's comment on the video, or reply to the comment cid. */
    private JsonObject add(Call call) throws ShortVideoServer.Failure {
        JsonObject user = call.requireUser();
        long uid = user.get("uid").getAsLong();
        JsonObject video = video(call);
        long videoId = video.get("videoId").getAsLong();
        String text = call.param("comment", "").trim();
        if (text.isEmpty()) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "empty comment");
        }
        JsonObject replied = null;
        if (call.longParam("cid", 0) > 0) {
            replied = comment(call, call.longParam("cid", 0));
            if (longOf(replied, "videoId") != videoId) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such comment under the video");
            }
        }
        JsonObject comment = new JsonObject();
        long id = call.store.nextId("comments", "id");
        comment.addProperty("id", id);
        comment.addProperty("videoId", videoId);
        comment.addProperty("uid", uid);
        comment.addProperty("text", text);
        if (replied != null) {
            comment.addProperty("replyTo", longOf(replied, "id"));
        }
        comment.addProperty("time", System.currentTimeMillis());
        call.store.table("comments").add(comment);

        JsonObject fields = new JsonObject();
        fields.addProperty("videoId", videoId);
        fields.addProperty("commentId", id);
        fields.addProperty("text", text);
        long author = longOf(video, "uid");
        long repliedUid = replied == null ? 0 : longOf(replied, "uid");
        if (replied != null && repliedUid != uid) {
            call.store.addMessage(repliedUid, uid, "reply", fields);
        }
        if (author != uid && author != repliedUid) {
            call.store.addMessage(author, uid, "comment", fields);
        }
        for (JsonObject named : call.store.table("users")) {
            String nickname = text(named, "nickname");
            if (nickname != null && !nickname.isEmpty() && text.contains("@" + nickname) && longOf(named, "uid") != uid) {
                call.store.addMessage(longOf(named, "uid"), uid, "at", fields);
            }
        }
        // The comment's points (the rewards' comment task), booked with what else the user earned.
        long before = RewardArea.balance(user);
        RewardArea.settle(call.store, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        reply.addProperty("cid", id);
        reply.addProperty("point", RewardArea.balance(user));
        reply.addProperty("newPoint", RewardArea.balance(user) - before);
        return reply;
    }

    /**
     * comment.del (the signed-in user's own comment) and comment.author.del (any comment under
     * the signed-in user's own video).
     */
    private JsonObject delete(Call call, boolean asAuthor) throws ShortVideoServer.Failure {
        long uid = call.requireUser().get("uid").getAsLong();
        JsonObject comment = comment(call, call.longParam("cid", 0));
        JsonObject video = call.store.find("videos", "videoId", longOf(comment, "videoId"));
        long owner = asAuthor ? (video == null ? 0 : longOf(video, "uid")) : longOf(comment, "uid");
        if (owner != uid) {
            throw new ShortVideoServer.Failure(VideoArea.CODE_NOT_ALLOWED,
                    asAuthor ? "not your video" : "not your comment");
        }
        comment.addProperty("deleted", true);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    /** comment.count of type 1: the signed-in user likes the comment cid (once). */
    private JsonObject like(Call call) throws ShortVideoServer.Failure {
        long uid = call.requireUser().get("uid").getAsLong();
        if (call.intParam("type", 0) != 1) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "unknown count type");
        }
        JsonObject comment = comment(call, call.longParam("cid", 0));
        long id = longOf(comment, "id");
        if (!call.store.select("commentLikes", like -> longOf(like, "commentId") == id && longOf(like, "uid") == uid).isEmpty()) {
            throw new ShortVideoServer.Failure(VideoArea.CODE_STATE, "already liked");
        }
        JsonObject like = new JsonObject();
        like.addProperty("uid", uid);
        like.addProperty("commentId", id);
        like.addProperty("time", System.currentTimeMillis());
        call.store.table("commentLikes").add(like);
        if (longOf(comment, "uid") != uid) {
            JsonObject fields = new JsonObject();
            fields.addProperty("videoId", longOf(comment, "videoId"));
            fields.addProperty("commentId", id);
            fields.addProperty("text", text(comment, "text"));
            call.store.addMessage(longOf(comment, "uid"), uid, "commentLike", fields);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    /** A comment as the app reads it (CommentResp), with the comment it answers in "replys". */
    private static JsonObject toJson(Call call, JsonObject comment, long viewer) {
        long id = longOf(comment, "id");
        JsonObject json = new JsonObject();
        json.addProperty("cid", id);
        author(call, json, longOf(comment, "uid"), "userName");
        json.addProperty("time", longOf(comment, "time"));
        json.addProperty("comment", text(comment, "text"));
        json.addProperty("gcount", likes(call.store, comment));
        json.addProperty("rcount", call.store.select("comments", reply -> longOf(reply, "replyTo") == id && !isDeleted(reply)).size());
        json.addProperty("isPraise", !call.store.select("commentLikes", like -> longOf(like, "commentId") == id
                && longOf(like, "uid") == viewer).isEmpty());
        JsonObject replied = call.store.find("comments", "id", longOf(comment, "replyTo"));
        if (replied != null && !isDeleted(replied)) {
            JsonObject origin = new JsonObject();
            origin.addProperty("cid", longOf(replied, "id"));
            author(call, origin, longOf(replied, "uid"), "user");
            origin.addProperty("content", text(replied, "text"));
            JsonArray replys = new JsonArray();
            replys.add(origin);
            json.add("replys", replys);
        }
        return json;
    }

    private static void author(Call call, JsonObject json, long uid, String nameField) {
        JsonObject user = call.store.find("users", "uid", uid);
        json.addProperty("uid", uid);
        if (user != null) {
            json.addProperty(nameField, text(user, "nickname"));
            json.addProperty("userImg", VideoArea.fileUrl(call, text(user, "avatar")));
        }
    }

    /** The video of the request (videoId, sourceId or the gcid tid), if it is not deleted; else code 4. */
    private static JsonObject video(Call call) throws ShortVideoServer.Failure {
        String id = call.param("videoId", call.param("sourceId", ""));
        JsonObject video = id.isEmpty() ? call.store.find("videos", "gcid", call.param("tid", ""))
                : call.store.find("videos", "videoId", id);
        if (video == null || isDeleted(video)) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such video");
        }
        return video;
    }

    /** The comment of that id, if it is not deleted; else code 4. */
    static JsonObject comment(Call call, long id) throws ShortVideoServer.Failure {
        JsonObject comment = call.store.find("comments", "id", id);
        if (comment == null || isDeleted(comment)) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such comment");
        }
        return comment;
    }

    /** The comments under the video that are not deleted. */
    static int count(Store store, long videoId) {
        return store.select("comments", comment -> longOf(comment, "videoId") == videoId && !isDeleted(comment)).size();
    }

    private static long likes(Store store, JsonObject comment) {
        long id = longOf(comment, "id");
        return store.select("commentLikes", like -> longOf(like, "commentId") == id).size();
    }
}
