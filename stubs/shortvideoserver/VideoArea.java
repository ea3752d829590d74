// Part of the replacement for the short-video API server (see ShortVideoServer): the videos. The
// Home tab's lists (rec.list: Hot and Latest; file.list: Following, a user's, a tag's, music's or
// place's videos), a user's liked videos, one video (file.query), likes, plays, deleting one's own
// video, the Discover tab's top banners and an album's videos, answered from the tables "videos",
// "likes", "comments", "follows", "users" and "albums". "Hot" is the videos' plays, likes, comments
// and shares, weighed down by their age. A video without an author (one to claim) is in none of
// the lists.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class VideoArea implements ShortVideoServer.Area {

    /** The video is already liked, or not liked (unlike), or the comment already liked. */
    public static final int CODE_STATE = 8001;
    /** Another user's video or comment. */
    public static final int CODE_NOT_ALLOWED = 8003;
    /** A like of a video whose author has put the user on the blacklist (table "blacklist": uid, blackUid). */
    public static final int CODE_BLACKLISTED = 8005;

    private static final String[] OPTIONAL_FIELDS = {"audioId", "audioTitle", "audioSinger", "locationCode",
            "locationName", "locationType", "original"};

    @Override
    public void register(ShortVideoServer server) {
        server.route("rec/list", this::recommended);
        server.route("file/list", this::list);
        server.route("file/video/like/list", this::liked);
        server.route("file/query", call -> toJson(call, visibleVideo(call)));
        server.route("file/praise", call -> praise(call, true));
        server.route("file/unPraise", call -> praise(call, false));
        server.route("file/play", this::play);
        server.route("file/delete", this::delete);
        server.route("config/top/video/query", this::topBanners);
        server.route("file/video/album", this::album);
    }

    /**
     * rec.list: the Hot list ("rec") in hot order, the Latest ("new") newest first; ext_page
     * (from 1) and ext_size page it.
     */
    private JsonObject recommended(Call call) {
        List<JsonObject> videos = published(call.store);
        videos.sort("rec".equals(call.param("position")) ? hot(call.store) : newest());
        int size = Math.max(1, call.intParam("ext_size", 6));
        int from = Math.max(0, call.intParam("ext_page", 1) - 1) * size;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(videos.size(), from + size); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", videos.get(i).get("videoId").getAsString());
            item.addProperty("resource", "video");
            item.add("hotVideoDTO", toJson(call, videos.get(i)));
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("hasMore", from + size < videos.size());
        return reply;
    }

    /**
     * file.list: the videos of a list "category" ("new", "hot", "user": userId's, "followFeed":
     * of the users the signed-in user follows, "like": liked by userId; "commend" and
     * "detailcommend": hot videos beside the video mainName), narrowed by tag, audioId and
     * locationCode; pageSize of them after the video startKey.
     */
    private JsonObject list(Call call) throws ShortVideoServer.Failure {
        String category = call.param("category", "new");
        if (category.equals("like")) {
            return liked(call);
        }
        long userId = call.longParam("userId", 0);
        long viewer = viewer(call);
        List<Long> followed = new ArrayList<>();
        if (category.equals("followFeed")) {
            long uid = call.requireUser().get("uid").getAsLong();
            for (JsonObject follow : call.store.select("follows", row -> row.get("uid").getAsLong() == uid)) {
                followed.add(follow.get("followUid").getAsLong());
            }
        }
        String tag = call.param("tag");
        String audioId = call.param("audioId");
        String locationCode = call.param("locationCode");
        String mainName = call.param("mainName", "");
        List<JsonObject> videos = call.store.select("videos", video ->
                (!category.equals("user") || longOf(video, "uid") == userId)
                && (!category.equals("followFeed") || followed.contains(longOf(video, "uid")))
                && (!category.endsWith("commend") || !mainName.equals(video.get("videoId").getAsString()))
                && (tag == null || hasTag(video, tag))
                && (audioId == null || audioId.equals(text(video, "audioId")))
                && (locationCode == null || locationCode.equals(text(video, "locationCode"))));
        videos.sort(category.equals("hot") || category.endsWith("commend") ? hot(call.store) : newest());
        JsonObject reply = page(call, videos, video -> !isDeleted(video) && longOf(video, "uid") > 0
                && (longOf(video, "status") == 1 || longOf(video, "uid") == viewer));
        TagArea.listInfo(call, reply);
        return reply;
    }

    /** file.video.like.list: the videos userId liked, the last liked first (deleted ones as status -2). */
    private JsonObject liked(Call call) throws ShortVideoServer.Failure {
        long userId = Long.parseLong(call.require("userId"));
        List<JsonObject> likes = call.store.select("likes", like -> longOf(like, "uid") == userId);
        likes.sort(Comparator.comparingLong((JsonObject like) -> longOf(like, "time")).reversed());
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject like : likes) {
            JsonObject video = call.store.find("videos", "videoId", like.get("videoId").getAsLong());
            if (video != null) {
                videos.add(video);
            }
        }
        return page(call, videos, video -> true);
    }

    /** The SHOWN videos that follow the one whose rowkey is startKey (or from the first), pageSize of them. */
    private static JsonObject page(Call call, List<JsonObject> videos, Predicate<JsonObject> shown) {
        String startKey = call.param("startKey", "");
        int start = 0;
        for (int i = 0; i < videos.size() && !startKey.isEmpty(); i++) {
            if (videos.get(i).get("videoId").getAsString().equals(startKey)) {
                start = i + 1;
            }
        }
        int size = Math.max(1, call.intParam("pageSize", 20));
        JsonArray data = new JsonArray();
        int count = 0;
        boolean more = false;
        for (int i = 0; i < videos.size(); i++) {
            if (!shown.test(videos.get(i))) {
                continue;
            }
            count++;
            if (i >= start && data.size() < size) {
                data.add(toJson(call, videos.get(i)));
            } else if (i >= start) {
                more = true;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("count", count);
        reply.addProperty("hasMore", more);
        return reply;
    }

    /** The video of the "videoId" parameter, if the signed-in user may see it; else code 4. */
    static JsonObject visibleVideo(Call call) throws ShortVideoServer.Failure {
        JsonObject video = call.store.find("videos", "videoId", call.longParam("videoId", 0));
        if (video == null || isDeleted(video) || longOf(video, "status") != 1 && longOf(video, "uid") != viewer(call)) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such video");
        }
        return video;
    }

    /** file.praise and file.unPraise: the signed-in user likes (or no longer likes) the video. */
    private JsonObject praise(Call call, boolean like) throws ShortVideoServer.Failure {
        long uid = call.requireUser().get("uid").getAsLong();
        JsonObject video = visibleVideo(call);
        long videoId = video.get("videoId").getAsLong();
        List<JsonObject> mine = call.store.select("likes", row -> longOf(row, "uid") == uid && longOf(row, "videoId") == videoId);
        if (like == !mine.isEmpty()) {
            throw new ShortVideoServer.Failure(CODE_STATE, like ? "already liked" : "not liked");
        }
        if (like && !call.store.select("blacklist", row -> longOf(row, "uid") == longOf(video, "uid")
                && longOf(row, "blackUid") == uid).isEmpty()) {
            throw new ShortVideoServer.Failure(CODE_BLACKLISTED, "blacklisted by the video's author");
        }
        if (like) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("videoId", videoId);
            row.addProperty("time", System.currentTimeMillis());
            call.store.table("likes").add(row);
            if (longOf(video, "uid") != uid) {
                JsonObject fields = new JsonObject();
                fields.addProperty("videoId", videoId);
                call.store.addMessage(longOf(video, "uid"), uid, "like", fields);
            }
        } else {
            call.store.table("likes").removeAll(mine);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("videoId", videoId);
        reply.addProperty("gcid", text(video, "gcid"));
        reply.addProperty("praiseNum", likes(call.store, videoId));
        return reply;
    }

    /** file.play: a play that starts ("start") counts; answers the video's plays. */
    private JsonObject play(Call call) throws ShortVideoServer.Failure {
        JsonObject video = visibleVideo(call);
        if ("start".equals(call.param("playType"))) {
            video.addProperty("plays", longOf(video, "plays") + 1);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        reply.addProperty("playNum", longOf(video, "plays"));
        return reply;
    }

    /** file.delete: the signed-in user's own video is deleted (liked lists then show it as deleted). */
    private JsonObject delete(Call call) throws ShortVideoServer.Failure {
        long uid = call.requireUser().get("uid").getAsLong();
        JsonObject video = visibleVideo(call);
        if (longOf(video, "uid") != uid) {
            throw new ShortVideoServer.Failure(CODE_NOT_ALLOWED, "not your video");
        }
        video.addProperty("deleted", true);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    /** config.top.video.query: the Discover tab's banners, the three hottest videos, each opening its page. */
    private JsonObject topBanners(Call call) {
        List<JsonObject> videos = published(call.store);
        videos.sort(hot(call.store));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(3, videos.size()); i++) {
            JsonObject video = toJson(call, videos.get(i));
            JsonObject banner = new JsonObject();
            banner.addProperty("id", video.get("videoId").getAsInt());
            banner.addProperty("operationPosId", "discover_top");
            banner.add("titleWords", video.get("title"));
            banner.add("nickName", video.get("userName"));
            banner.add("buttonWords", video.get("userName"));
            banner.addProperty("jumpType", 2);
            banner.addProperty("jumpUrl", "intent:#Intent;component=cn.sybedor.android/com.cyvolio.shortvideo.activity."
                    + "VideoDetailActivity;l.video_id=" + video.get("videoId").getAsLong() + ";S.from=banner;end");
            for (String field : new String[] {"videoId", "gcid", "userId", "playUrl", "vframeUrl", "length"}) {
                banner.add(field, video.get(field));
            }
            banner.add("avatar", video.get("headIconUrl"));
            banner.add("authorDesc", video.get("introduction"));
            banner.addProperty("playOrder", i);
            banner.addProperty("status", 1);
            list.add(banner);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * file.video.album: the album "id" (table "albums": id, name, uid of its maker, videoIds in its
     * order) with its maker's nickname and avatar, and its published videos, pageSize of them on the
     * page "page" (from 1); an unknown album is answered 4.
     */
    private JsonObject album(Call call) throws ShortVideoServer.Failure {
        JsonObject album = call.store.find("albums", "id", call.require("id"));
        if (album == null) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such album");
        }
        List<JsonObject> videos = published(call.store);
        List<Long> ids = new ArrayList<>();
        album.getAsJsonArray("videoIds").forEach(id -> ids.add(id.getAsLong()));
        videos.removeIf(video -> !ids.contains(video.get("videoId").getAsLong()));
        videos.sort(Comparator.comparingInt(video -> ids.indexOf(video.get("videoId").getAsLong())));
        int size = Math.max(1, call.intParam("pageSize", 20));
        int from = Math.min(videos.size(), Math.max(0, call.intParam("page", 1) - 1) * size);
        JsonArray data = new JsonArray();
        videos.subList(from, Math.min(videos.size(), from + size)).forEach(video -> data.add(toJson(call, video)));
        JsonObject maker = call.store.find("users", "uid", longOf(album, "uid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", longOf(album, "id"));
        reply.addProperty("albumName", text(album, "name"));
        reply.addProperty("nick", maker == null ? null : text(maker, "nickname"));
        reply.addProperty("url", maker == null ? null : fileUrl(call, text(maker, "avatar")));
        reply.addProperty("count", videos.size());
        reply.add("data", data);
        return reply;
    }

    /** A video as the app reads it (VideoResponse), seen by the signed-in user, if any. */
    public static JsonObject toJson(Call call, JsonObject video) {
        Store store = call.store;
        long videoId = video.get("videoId").getAsLong();
        long uid = longOf(video, "uid");
        long viewer = viewer(call);
        JsonObject author = store.find("users", "uid", uid);
        JsonObject json = new JsonObject();
        json.addProperty("videoId", videoId);
        json.addProperty("rowkey", String.valueOf(videoId));
        json.addProperty("gcid", text(video, "gcid"));
        json.addProperty("status", isDeleted(video) ? -2 : longOf(video, "status"));
        json.addProperty("userId", uid);
        if (author != null) {
            json.addProperty("userName", text(author, "nickname"));
            json.addProperty("headIconUrl", fileUrl(call, text(author, "avatar")));
            json.addProperty("sex", String.valueOf(longOf(author, "gender")));
            json.addProperty("introduction", text(author, "description"));
        }
        json.addProperty("title", text(video, "title"));
        if (video.has("tags")) {
            json.add("titleTags", video.get("tags"));
        }
        // A video without a cover (an upload that sent none) answers an empty address, as the lists read one.
        String cover = fileUrl(call, text(video, "cover"));
        cover = cover == null ? "" : cover;
        for (String field : new String[] {"vframeUrl", "vframeNoLogoUrl", "vframe300Url", "vframe98Url"}) {
            json.addProperty(field, cover);
        }
        json.addProperty("playUrl", fileUrl(call, text(video, "file")));
        json.addProperty("length", (longOf(video, "length") + 999) / 1000);
        json.addProperty("width", longOf(video, "width"));
        json.addProperty("height", longOf(video, "height"));
        json.addProperty("createTime", longOf(video, "createTime"));
        json.addProperty("issueTime", longOf(video, "createTime"));
        json.addProperty("praiseNum", likes(store, videoId));
        json.addProperty("praised", !store.select("likes", like -> longOf(like, "videoId") == videoId
                && longOf(like, "uid") == viewer).isEmpty());
        json.addProperty("followed", !store.select("follows", follow -> longOf(follow, "uid") == viewer
                && longOf(follow, "followUid") == uid).isEmpty());
        json.addProperty("playNum", longOf(video, "plays"));
        json.addProperty("shareNum", longOf(video, "shares"));
        json.addProperty("downloadable", true);
        JsonObject comments = new JsonObject();
        comments.addProperty("rcount", CommentArea.count(store, videoId));
        comments.addProperty("tid", text(video, "gcid"));
        json.add("commentData", comments);
        for (String field : OPTIONAL_FIELDS) {
            if (video.has(field)) {
                json.add(field, video.get(field));
            }
        }
        return json;
    }

    /** The videos that everyone sees (published, not deleted, with an author). */
    private static List<JsonObject> published(Store store) {
        return store.select("videos", video -> !isDeleted(video) && longOf(video, "status") == 1 && longOf(video, "uid") > 0);
    }

    /** Hot order: (1 + plays + 3 likes + 5 comments + 5 shares) / (hours since posted + 2)^1.2, highest first. */
    static Comparator<JsonObject> hot(Store store) {
        long now = System.currentTimeMillis();
        return Comparator.comparingDouble((JsonObject video) -> {
            long videoId = video.get("videoId").getAsLong();
            double weight = 1 + longOf(video, "plays") + 3 * likes(store, videoId)
                    + 5 * CommentArea.count(store, videoId) + 5 * longOf(video, "shares");
            double hours = Math.max(0, now - longOf(video, "createTime")) / 3600000.0;
            return weight / Math.pow(hours + 2, 1.2);
        }).reversed().thenComparing(newest());
    }

    static Comparator<JsonObject> newest() {
        return Comparator.comparingLong((JsonObject video) -> longOf(video, "createTime"))
                .thenComparingLong(video -> longOf(video, "videoId")).reversed();
    }

    static long likes(Store store, long videoId) {
        return store.select("likes", like -> longOf(like, "videoId") == videoId).size();
    }

    static boolean isDeleted(JsonObject video) {
        return video.has("deleted") && video.get("deleted").getAsBoolean();
    }

    private static boolean hasTag(JsonObject video, String tag) {
        if (tag.equals(text(video, "topic"))) {
            return true;
        }
        for (JsonElement each : video.has("tags") ? video.getAsJsonArray("tags") : new JsonArray()) {
            if (tag.equals(each.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in user's uid, or 0. */
    static long viewer(Call call) {
        JsonObject user = call.user();
        return user == null ? 0 : longOf(user, "uid");
    }

    static long longOf(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsLong() : 0;
    }

    static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    static String fileUrl(Call call, String name) {
        return name == null || name.isEmpty() ? null : call.server.fileUrl(name);
    }
}
