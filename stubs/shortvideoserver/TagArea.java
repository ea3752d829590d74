// Part of the replacement for the short-video API server (see ShortVideoServer): tags (topics).
// A video's tags are its "tags" and its "topic"; a tag lives while a shown video carries it. A
// signed-in user follows and unfollows tags (table "tagFollows": uid, tag, time) and lists the
// tags a user follows. The tag records the other areas answer with are built here.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

public final class TagArea implements ShortVideoServer.Area {

    /** A tag's videos made within this time count as new. */
    private static final long NEW_TIME = 24 * 3600 * 1000L;

    @Override
    public void register(ShortVideoServer server) {
        // Both answer "result" 0 once the user follows (does not follow) the tag, as asked.
        server.route("file/followTag", call -> {
            JsonObject user = call.requireUser();
            String tag = call.require("tag").trim();
            if (follow(call.store, user, tag) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", user.get("uid").getAsLong());
                row.addProperty("tag", tag);
                row.addProperty("time", System.currentTimeMillis());
                call.store.table("tagFollows").add(row);
            }
            return result(0);
        });
        server.route("file/unFollowTag", call -> {
            call.store.table("tagFollows").remove(follow(call.store, call.requireUser(), call.require("tag").trim()));
            return result(0);
        });
        // The tags a user (userId, else the signed-in one) follows, the latest first.
        server.route("file/getFollowedTag", call -> {
            JsonObject me = call.user();
            long uid = call.longParam("userId", 0);
            if (uid <= 0) {
                uid = call.requireUser().get("uid").getAsLong();
            }
            long who = uid;
            List<JsonObject> rows = call.store.select("tagFollows", row -> row.get("uid").getAsLong() == who);
            rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("time").getAsLong()).reversed());
            List<JsonObject> tags = new ArrayList<>();
            for (JsonObject row : rows) {
                tags.add(tagJson(call, row.get("tag").getAsString(), me));
            }
            JsonObject reply = page(tags, tag -> tag.get("key").getAsString(), call.param("startKey"), call.intParam("count", 20));
            reply.addProperty("tagCount", tags.size());
            return reply;
        });
    }

    static JsonObject result(int result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        return reply;
    }

    private static JsonObject follow(Store store, JsonObject user, String tag) {
        for (JsonObject row : store.table("tagFollows")) {
            if (row.get("uid").getAsLong() == user.get("uid").getAsLong() && row.get("tag").getAsString().equals(tag)) {
                return row;
            }
        }
        return null;
    }

    /** A video that lists and searches show: published and neither deleted nor locked. */
    static boolean shown(JsonObject video) {
        return video.has("status") && video.get("status").getAsInt() == 1 && !flag(video, "deleted") && !flag(video, "locked");
    }

    private static boolean flag(JsonObject row, String name) {
        return row.has(name) && !row.get(name).isJsonNull() && row.get(name).getAsBoolean();
    }

    static Set<String> tagsOf(JsonObject video) {
        Set<String> tags = new LinkedHashSet<>();
        if (video.has("tags") && video.get("tags").isJsonArray()) {
            for (JsonElement tag : video.getAsJsonArray("tags")) {
                tags.add(tag.getAsString());
            }
        }
        if (video.has("topic") && !video.get("topic").isJsonNull() && !video.get("topic").getAsString().isEmpty()) {
            tags.add(video.get("topic").getAsString());
        }
        return tags;
    }

    static List<JsonObject> videosOf(Store store, String tag) {
        return store.select("videos", video -> shown(video) && tagsOf(video).contains(tag));
    }

    /** The live tags, the most used first (then the most followed, then by name). */
    static List<String> tags(Store store) {
        Set<String> names = new TreeSet<>();
        for (JsonObject video : store.table("videos")) {
            if (shown(video)) {
                names.addAll(tagsOf(video));
            }
        }
        List<String> tags = new ArrayList<>(names);
        tags.sort(Comparator.comparingInt((String tag) -> -videosOf(store, tag).size())
                .thenComparingInt(tag -> -store.select("tagFollows", row -> row.get("tag").getAsString().equals(tag)).size()));
        return tags;
    }

    /** A tag as the app reads it (VideoTagDTO, TopicRes, LikedTopic); "isFollowed" for ME (or null). */
    static JsonObject tagJson(Call call, String tag, JsonObject me) {
        List<JsonObject> videos = videosOf(call.store, tag);
        JsonObject top = null;
        long topLikes = -1, newCount = 0;
        for (JsonObject video : videos) {
            long count = VideoArea.likes(call.store, video.get("videoId").getAsLong());
            if (count > topLikes) {
                top = video;
                topLikes = count;
            }
            if (VideoArea.longOf(video, "createTime") > System.currentTimeMillis() - NEW_TIME) {
                newCount++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("key", tag);
        json.addProperty("rowkey", tag);
        json.addProperty("videoCount", videos.size());
        json.addProperty("followCount", call.store.select("tagFollows", row -> row.get("tag").getAsString().equals(tag)).size());
        json.addProperty("newCount", newCount);
        json.addProperty("recentNewCount", newCount);
        json.addProperty("isFollowed", me != null && follow(call.store, me, tag) != null);
        json.addProperty("isValidActivity", 0);
        json.addProperty("status", 0);
        if (top != null) {
            json.addProperty("maxPraiseVideoId", top.get("videoId").getAsLong());
            json.addProperty("maxPraiseVideoCover", VideoArea.fileUrl(call, VideoArea.text(top, "cover")));
            json.addProperty("backgroundUrl", VideoArea.fileUrl(call, VideoArea.text(top, "cover")));
        }
        return json;
    }

    /**
     * What a list of one tag's, music track's or place's videos (file/list with "tag", "audioId" or
     * "locationCode") tells of them, added to its REPLY: "tagInfo", "audioInfo", "locationInfo".
     */
    public static void listInfo(Call call, JsonObject reply) {
        String tag = call.param("tag"), audioId = call.param("audioId"), code = call.param("locationCode");
        if (tag != null) {
            JsonObject json = tagJson(call, tag, call.user());
            JsonObject info = new JsonObject();
            info.add("followed", json.get("isFollowed"));
            info.add("backgroundImage", json.get("backgroundUrl"));
            reply.add("tagInfo", info);
        }
        List<JsonObject> audio = call.store.select("videos", video -> shown(video) && video.has("audioId")
                && video.get("audioId").getAsString().equals(audioId));
        if (!audio.isEmpty()) {
            reply.add("audioInfo", audioJson(call, audio.get(0)));
        }
        List<JsonObject> place = call.store.select("videos", video -> shown(video) && video.has("locationCode")
                && video.get("locationCode").getAsString().equals(code));
        if (!place.isEmpty()) {
            JsonObject info = new JsonObject();
            for (String field : new String[] {"locationCode", "locationName", "locationType"}) {
                info.add(field, place.get(0).get(field));
            }
            Set<Long> authors = new TreeSet<>();
            long plays = 0;
            for (JsonObject video : place) {
                authors.add(VideoArea.longOf(video, "uid"));
                plays += VideoArea.longOf(video, "plays");
            }
            info.addProperty("count", place.size());
            info.addProperty("playNum", plays);
            info.addProperty("userNum", authors.size());
            reply.add("locationInfo", info);
        }
    }

    /**
     * The music track a video was made with, as the app reads one (AudioInfo): the video's audio
     * fields, with the poster of the track in "audios".
     */
    static JsonObject audioJson(Call call, JsonObject video) {
        JsonObject json = new JsonObject();
        json.add("audioId", video.get("audioId"));
        json.add("audioTitle", video.get("audioTitle"));
        json.add("audioSinger", video.get("audioSinger"));
        JsonObject track = call.store.find("audios", "audioId", video.get("audioId").getAsLong());
        if (track != null && track.has("poster")) {
            json.addProperty("audioPosterUrl", call.server.fileUrl(track.get("poster").getAsString()));
        }
        json.addProperty("status", 1);
        return json;
    }

    /**
     * One page of ITEMS: the SIZE items after the one whose key is START_KEY (from the first when it
     * is empty or unknown), as "tags", with "hasMore".
     */
    static JsonObject page(List<JsonObject> items, Function<JsonObject, String> key, String startKey, int size) {
        int from = 0;
        for (int i = 0; startKey != null && !startKey.isEmpty() && i < items.size(); i++) {
            if (key.apply(items.get(i)).equals(startKey)) {
                from = i + 1;
            }
        }
        int to = Math.min(items.size(), from + Math.max(size, 1));
        JsonArray tags = new JsonArray();
        for (JsonObject item : items.subList(Math.min(from, to), to)) {
            tags.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("tags", tags);
        reply.addProperty("hasMore", to < items.size());
        return reply;
    }
}
