// Part of the replacement for the short-video API server (see ShortVideoServer): the message centre.
// What other users did to a user (the "messages" rows that Store.addMessage writes) is answered as the
// app's lists read them: by category (MessageContent.TYPE: 1 comments, 2 praises, 3 notices, 5
// mentions), newest first, paged by the "rowkey" of the last one; a listed message counts as read, and
// the unread ones of each category are the badges (message/count and each list's counters).
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public final class MessageArea implements ShortVideoServer.Area {

    static final int COMMENT = 1;
    static final int PRAISE = 2;
    static final int NOTIFICATION = 3;
    static final int AT = 5;

    @Override
    public void register(ShortVideoServer server) {
        server.route("message/list", this::list);
        server.route("message/count", call -> counts(call, call.requireUser(), new JsonObject()));
    }

    /** message/list: category, pageSize, startKey (the rowkey of the last message of the page before). */
    private JsonObject list(Call call) throws ShortVideoServer.Failure {
        JsonObject user = call.requireUser();
        long uid = user.get("uid").getAsLong();
        int category = call.intParam("category", COMMENT);
        int pageSize = Math.max(1, call.intParam("pageSize", 20));
        long before = call.longParam("startKey", Long.MAX_VALUE);
        List<JsonObject> rows = call.store.select("messages", row -> row.get("toUid").getAsLong() == uid
                && row.get("id").getAsLong() < before && kind(row)[0] == category);
        rows.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray messages = new JsonArray();
        for (JsonObject row : rows.subList(0, Math.min(pageSize, rows.size()))) {
            messages.add(message(call, row));
            row.addProperty("read", true);
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", messages);
        reply.addProperty("hasMore", rows.size() > pageSize);
        return counts(call, user, reply);
    }

    /** The unread messages of each category, as MessageCountResponse reads them. */
    private static JsonObject counts(Call call, JsonObject user, JsonObject reply) {
        long uid = user.get("uid").getAsLong();
        int[] unread = new int[6];
        for (JsonObject row : call.store.select("messages", row -> row.get("toUid").getAsLong() == uid
                && !(row.has("read") && row.get("read").getAsBoolean()))) {
            unread[kind(row)[0]]++;
        }
        reply.addProperty("count", unread[COMMENT] + unread[PRAISE] + unread[NOTIFICATION] + unread[AT]);
        reply.addProperty("praiseCount", unread[PRAISE]);
        reply.addProperty("notifyCount", unread[NOTIFICATION]);
        reply.addProperty("atCount", unread[AT]);
        return reply;
    }

    /**
     * The category and sub-category of a message's kind, as the adapters tell them apart: 101 a reply
     * to one's comment, 102 a comment on one's video, 201/202 a like of one's video/comment, 301 a
     * notice, 307 a new follower (it opens the Me tab), 501/502 a mention in a video/comment.
     */
    static int[] kind(JsonObject row) {
        switch (row.get("kind").getAsString()) {
            case "reply":
                return new int[] {COMMENT, 101};
            case "comment":
                return new int[] {COMMENT, 102};
            case "like":
                return new int[] {PRAISE, 201};
            case "commentLike":
                return new int[] {PRAISE, 202};
            case "follow":
                return new int[] {NOTIFICATION, 307};
            case "at":
                return new int[] {AT, row.has("commentId") ? 502 : 501};
            default:
                return new int[] {NOTIFICATION, 301};
        }
    }

    /** One message as MessageResponse.MessageDTO reads it: who did it, the text and the video it concerns. */
    private static JsonObject message(Call call, JsonObject row) {
        int[] kind = kind(row);
        JsonObject from = call.store.find("users", "uid", row.get("fromUid").getAsLong());
        String name = from == null || !from.has("nickname") ? "" : from.get("nickname").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("messageId", row.get("id").getAsLong());
        message.addProperty("rowkey", row.get("id").getAsString());
        message.addProperty("createTime", row.get("time").getAsLong());
        message.addProperty("category", kind[0]);
        message.addProperty("subCategory", kind[1]);
        message.addProperty("userId", row.get("fromUid").getAsLong());
        message.addProperty("userName", name);
        if (from != null && from.has("avatar")) {
            message.addProperty("headIconUrl", call.server.fileUrl(from.get("avatar").getAsString()));
        }
        JsonObject comment = row.has("commentId") ? call.store.find("comments", "id", row.get("commentId").getAsLong()) : null;
        if (row.has("commentId")) {
            message.addProperty("sourceId", row.get("commentId").getAsString());
        }
        String text = row.has("text") ? row.get("text").getAsString()
                : comment != null && comment.has("text") ? comment.get("text").getAsString() : "";
        message.addProperty("title", kind[1] == 307 ? name + " followed you" : text);
        JsonObject video = row.has("videoId") ? call.store.find("videos", "videoId", row.get("videoId").getAsLong()) : null;
        boolean shown = video != null && video.has("status") && video.get("status").getAsInt() == 1
                && !VideoArea.isDeleted(video);
        message.addProperty("hasResource", shown);
        if (shown) {
            message.addProperty("resourceId", video.get("videoId").getAsString());
            message.addProperty("source2Id", video.has("gcid") ? video.get("gcid").getAsString() : "");
            if (video.has("cover")) {
                message.addProperty("resourceUrl", call.server.fileUrl(video.get("cover").getAsString()));
            }
        }
        return message;
    }
}
