// Part of the replacement for the short-video API server (see ShortVideoServer): searching users
// and tags (topics) by a keyword, the tag suggestions of the title editors and the hot topics of
// the Discover tab (tags and the music tracks videos were made with, each with its videos).
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchArea implements ShortVideoServer.Area {

    /** The videos a hot topic shows (those with an author: one to claim opens no page of it). */
    private static final int TOPIC_VIDEOS = 6;

    @Override
    public void register(ShortVideoServer server) {
        // type "all", "tag" or "user"; a page starts after the row whose "rowkey" is startKey. An
        // empty keyword matches nothing, as the search screens clear their results for it.
        server.route("file/search", call -> {
            JsonObject me = call.user();
            String keyword = call.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            String type = call.param("type", "all");
            int size = call.intParam("pageSize", 20);
            List<JsonObject> tags = new ArrayList<>();
            List<JsonObject> users = new ArrayList<>();
            for (String tag : keyword.isEmpty() ? new ArrayList<String>() : TagArea.tags(call.store)) {
                if (tag.toLowerCase(Locale.ROOT).contains(keyword)) {
                    tags.add(TagArea.tagJson(call, tag, me));
                }
            }
            for (JsonObject user : keyword.isEmpty() ? new ArrayList<JsonObject>() : call.store.table("users")) {
                if (user.has("nickname") && user.get("nickname").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    users.add(userJson(call, user, me));
                }
            }
            users.sort(Comparator.comparingLong((JsonObject user) -> -user.get("userFansCount").getAsLong())
                    .thenComparingLong(user -> user.get("userId").getAsLong()));
            JsonObject reply = new JsonObject();
            if (!type.equals("user")) {
                reply.add("tags", TagArea.page(tags, tag -> tag.get("rowkey").getAsString(), call.param("startKey"), size).get("tags"));
                reply.addProperty("tagCount", tags.size());
            }
            if (!type.equals("tag")) {
                reply.add("users", TagArea.page(users, user -> user.get("rowkey").getAsString(), call.param("startKey"), size).get("tags"));
                reply.addProperty("userCount", users.size());
            }
            return reply;
        });
        // Tags holding the keyword, or with none the most used ones; with userId, only that user's.
        server.route("file/searchTags", call -> {
            String keyword = call.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            long uid = call.longParam("userId", 0);
            List<JsonObject> tags = new ArrayList<>();
            for (String tag : TagArea.tags(call.store)) {
                if (tag.toLowerCase(Locale.ROOT).contains(keyword) && (uid <= 0 || !call.store.select("videos",
                        video -> VideoArea.longOf(video, "uid") == uid && TagArea.tagsOf(video).contains(tag)).isEmpty())) {
                    JsonObject json = TagArea.tagJson(call, tag, null);
                    JsonObject item = new JsonObject();
                    item.add("key", json.get("key"));
                    item.add("backgroundUrl", json.get("backgroundUrl"));
                    tags.add(item);
                }
            }
            return TagArea.page(tags, tag -> tag.get("key").getAsString(), call.param("startKey"), call.intParam("count", 20));
        });
        // Hot topics from the offset "index": tags, and music tracks (type "audioId"), the ones
        // with the most videos first (then the latest video), each with its most liked videos.
        server.route("tag/hot", call -> {
            JsonObject me = call.user();
            List<JsonObject> topics = new ArrayList<>();
            Map<JsonObject, Long> latest = new IdentityHashMap<>();
            for (String tag : TagArea.tags(call.store)) {
                JsonObject topic = TagArea.tagJson(call, tag, me);
                topic.addProperty("type", "tag");
                topic.add("videoList", videoList(call, TagArea.videosOf(call.store, tag)));
                latest.put(topic, latest(TagArea.videosOf(call.store, tag)));
                topics.add(topic);
            }
            Map<Long, List<JsonObject>> tracks = new LinkedHashMap<>();
            for (JsonObject video : call.store.table("videos")) {
                if (TagArea.shown(video) && video.has("audioId") && video.has("audioTitle")) {
                    tracks.computeIfAbsent(video.get("audioId").getAsLong(), id -> new ArrayList<>()).add(video);
                }
            }
            for (List<JsonObject> videos : tracks.values()) {
                JsonObject topic = TagArea.audioJson(call, videos.get(0));
                topic.addProperty("type", "audioId");
                topic.add("key", topic.get("audioTitle"));
                topic.addProperty("rowkey", "audio" + topic.get("audioId").getAsLong());
                topic.add("audioName", topic.get("audioTitle"));
                topic.add("singer", topic.get("audioSinger"));
                topic.add("audioCoverUrl", topic.get("audioPosterUrl"));
                topic.addProperty("videoCount", videos.size());
                topic.add("videoList", videoList(call, videos));
                latest.put(topic, latest(videos));
                topics.add(topic);
            }
            topics.sort(Comparator.comparingLong((JsonObject topic) -> -topic.get("videoCount").getAsLong())
                    .thenComparingLong(topic -> -latest.get(topic)));
            int from = Math.min(Math.max(call.intParam("index", 0), 0), topics.size());
            int to = Math.min(topics.size(), from + Math.max(call.intParam("pageSize", 20), 1));
            JsonArray page = new JsonArray();
            topics.subList(from, to).forEach(page::add);
            JsonObject reply = new JsonObject();
            reply.add("tags", page);
            reply.addProperty("hasMore", to < topics.size());
            return reply;
        });
    }

    private static long latest(List<JsonObject> videos) {
        long time = 0;
        for (JsonObject video : videos) {
            time = Math.max(time, VideoArea.longOf(video, "createTime"));
        }
        return time;
    }

    private static JsonArray videoList(Call call, List<JsonObject> videos) {
        List<JsonObject> sorted = new ArrayList<>(videos);
        sorted.removeIf(video -> VideoArea.longOf(video, "uid") <= 0);
        sorted.sort(Comparator.comparingLong(video -> -VideoArea.likes(call.store, video.get("videoId").getAsLong())));
        JsonArray list = new JsonArray();
        for (JsonObject video : sorted.subList(0, Math.min(TOPIC_VIDEOS, sorted.size()))) {
            list.add(VideoArea.toJson(call, video));
        }
        return list;
    }

    /** A user as the search reads one (Ra2UserInfoResp), "isFollowed" by ME (or null). */
    private static JsonObject userJson(Call call, JsonObject user, JsonObject me) {
        long uid = user.get("uid").getAsLong();
        Store store = call.store;
        List<JsonObject> videos = store.select("videos", video -> TagArea.shown(video) && VideoArea.longOf(video, "uid") == uid);
        long likes = 0;
        for (JsonObject video : videos) {
            likes += VideoArea.likes(store, video.get("videoId").getAsLong());
        }
        JsonObject json = new JsonObject();
        json.addProperty("userId", uid);
        json.addProperty("rowkey", String.valueOf(uid));
        json.add("userName", user.get("nickname"));
        if (user.has("avatar")) {
            json.addProperty("headIconUrl", call.server.fileUrl(user.get("avatar").getAsString()));
        }
        json.addProperty("sex", user.has("gender") ? user.get("gender").getAsString() : "0");
        json.add("description", user.get("description"));
        json.add("desc", user.get("description"));
        json.add("registTime", user.get("createTime"));
        json.addProperty("videoCount", videos.size());
        json.addProperty("userPrasieCount", likes);
        json.addProperty("userFansCount", store.select("follows", row -> row.get("followUid").getAsLong() == uid).size());
        json.addProperty("userFollowCount", store.select("follows", row -> row.get("uid").getAsLong() == uid).size());
        json.addProperty("isFollowed", me != null && !store.select("follows", row -> row.get("followUid").getAsLong() == uid
                && row.get("uid").getAsLong() == me.get("uid").getAsLong()).isEmpty());
        json.add("userTypes", new JsonArray());
        return json;
    }
}
