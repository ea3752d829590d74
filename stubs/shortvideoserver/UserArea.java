// Part of the replacement for the short-video API server (see ShortVideoServer): users' pages and
// profiles (user/getRa2UserInfo, user/getNewUserInfo), profile edits (nickname, gender,
// description, avatar), follows (file/user/relation/*), visitors of a page, the blacklist, user
// ranks and notification settings. Its tables besides users and follows:
// visits (uid visited, visitorUid, category 1: the page, time), blacklist (uid, blackUid, time),
// settings (uid, key, value), avatarUploads (uid, key of the avatar's row of "uploads").
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserArea implements ShortVideoServer.Area {

    /** A follow that the followed user's blacklist forbids (the app shows blacklist_error_operation). */
    static final int CODE_BLACKLISTED = 4300;
    static final int NICKNAME_MAX = 20;
    static final int DESCRIPTION_MAX = 60;
    /** Visits this recent count as "recent visitors". */
    static final long RECENT_VISITS_MS = 7L * 24 * 3600 * 1000;
    /** The notification and download settings the app reads, and their values before a change. */
    static final String[] SETTINGS = {"ra2.newCommentMessage", "ra2.newPraiseMessage", "ra2.newDynamicsMessage",
            "ra2.newFollowedMessage", "ra2.videoPlayMessage", "ra2.downloadVideo"};

    private ShortVideoServer server;
    private Store store;

    @Override
    public void register(ShortVideoServer server) {
        this.server = server;
        this.store = server.store();
        server.route("user/getRa2UserInfo", this::userInfo);
        server.route("user/getNewUserInfo", this::chatUserInfo);
        server.route("user/updateUserInfo", this::updateUserInfo);
        server.route("user/updateNickName", call -> update(call, call.require("nickName"), null, null));
        server.route("user/updateDescription", call -> update(call, null, call.param("description", ""), null));
        server.route("user/updateGender", call -> update(call, null, null, call.require("gender")));
        server.route("user/requestUploadAvatar", this::requestAvatarUpload);
        server.route("user/commitUploadAvatar", this::commitAvatar);
        server.route("file/user/relation/list", this::relationList);
        server.route("file/user/relation/follow", call -> follow(call, true));
        server.route("file/user/relation/unFollow", call -> follow(call, false));
        server.route("user/visitor/list", this::visitors);
        server.route("blacklist/list", this::blacklist);
        server.route("blacklist/defriend", call -> defriend(call, true));
        server.route("blacklist/cancelDefriend", call -> defriend(call, false));
        server.route("user/ranking", this::ranking);
        server.route("user/getSettings", this::settings);
        server.route("user/updateSetting", this::updateSettings);
    }

    // ---- what other areas read of a user

    static JsonObject requireUser(Store store, long uid) throws ShortVideoServer.Failure {
        JsonObject user = store.find("users", "uid", uid);
        if (user == null) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no user " + uid);
        }
        return user;
    }

    static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    /** The row's number FIELD, 0 when it has none. */
    static long number(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsLong() : 0;
    }

    static long uid(JsonObject user) {
        return user.get("uid").getAsLong();
    }

    /** "male", "female" or "" for the users table's gender 1, 2 or other. */
    static String sex(JsonObject user) {
        String gender = text(user, "gender");
        return gender.equals("1") ? "male" : gender.equals("2") ? "female" : "";
    }

    static String avatarUrl(ShortVideoServer server, JsonObject user) {
        String avatar = text(user, "avatar");
        return avatar.isEmpty() ? "" : server.fileUrl(avatar);
    }

    static boolean follows(Store store, long uid, long followUid) {
        return !store.select("follows", row -> row.get("uid").getAsLong() == uid
                && row.get("followUid").getAsLong() == followUid).isEmpty();
    }

    static boolean blacklisted(Store store, long uid, long blackUid) {
        return !store.select("blacklist", row -> row.get("uid").getAsLong() == uid
                && row.get("blackUid").getAsLong() == blackUid).isEmpty();
    }

    static int count(Store store, String table, String field, long value) {
        return store.select(table, row -> row.has(field) && row.get(field).getAsLong() == value).size();
    }

    /** A video that is shown: published, neither deleted nor locked. */
    static boolean shown(JsonObject video) {
        return text(video, "status").equals("1") && !text(video, "deleted").equals("true") && !text(video, "locked").equals("true");
    }

    /** The user's shown videos, newest first. */
    static List<JsonObject> videos(Store store, long uid) {
        List<JsonObject> videos = store.select("videos", row -> row.get("uid").getAsLong() == uid && shown(row));
        videos.sort(Comparator.comparingLong((JsonObject row) -> number(row, "createTime")).reversed());
        return videos;
    }

    private JsonElement types(JsonObject user, String field) {
        return user.has(field) ? user.get(field) : new JsonArray();
    }

    // ---- pages and profiles

    /** A user's page; a signed-in user's look at another's page ("user") counts as a visit to it. */
    private JsonObject userInfo(Call call) throws Exception {
        long uid = call.longParam("userId", 0);
        JsonObject user = requireUser(store, uid);
        JsonObject viewer = call.user();
        long viewerUid = viewer == null ? 0 : uid(viewer);
        if (viewer != null && viewerUid != uid && "user".equals(call.param("pageName"))) {
            JsonObject visit = new JsonObject();
            visit.addProperty("id", store.nextId("visits", "id"));
            visit.addProperty("uid", uid);
            visit.addProperty("visitorUid", viewerUid);
            visit.addProperty("category", 1);
            visit.addProperty("time", System.currentTimeMillis());
            store.table("visits").add(visit);
        }
        JsonObject reply = profile(user);
        reply.addProperty("point", number(user, "point"));
        reply.addProperty("messageCount", count(store, "messages", "toUid", uid));
        reply.addProperty("newMessageCount", store.select("messages", row -> row.get("toUid").getAsLong() == uid
                && !row.get("read").getAsBoolean()).size());
        reply.addProperty("userFollowCount", count(store, "follows", "uid", uid));
        reply.addProperty("userFansCount", count(store, "follows", "followUid", uid));
        reply.addProperty("videoCount", videos(store, uid).size());
        long plays = 0;
        for (JsonObject video : videos(store, uid)) {
            plays += number(video, "plays");
        }
        reply.addProperty("videoPlayCount", plays);
        reply.addProperty("userPrasieCount", count(store, "likes", "uid", uid));
        reply.addProperty("followedTagCount", count(store, "tagFollows", "uid", uid));
        reply.addProperty("visitorCount", visitorRows(uid, 0).size());
        reply.addProperty("darenNotify", number(user, "darenNotify"));
        reply.add("userTypes", types(user, "userTypes"));
        reply.add("userTypeNames", types(user, "userTypeNames"));
        reply.addProperty("isFollowed", follows(store, viewerUid, uid));
        reply.addProperty("isDefriended", blacklisted(store, viewerUid, uid));
        return reply;
    }

    private JsonObject profile(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", uid(user));
        reply.addProperty("userName", text(user, "nickname"));
        reply.addProperty("headIconUrl", avatarUrl(server, user));
        reply.addProperty("headIcon600Url", avatarUrl(server, user));
        reply.addProperty("sex", sex(user));
        reply.addProperty("birthday", text(user, "birthday"));
        reply.addProperty("location", text(user, "location"));
        reply.addProperty("province", text(user, "province"));
        reply.addProperty("description", text(user, "description"));
        reply.addProperty("registTime", number(user, "createTime"));
        return reply;
    }

    /** The user that a chat account (the users' "chatName", see ChatArea) belongs to. */
    private JsonObject chatUserInfo(Call call) throws Exception {
        JsonObject user = store.find("users", "chatName", call.require("huanXinUserName"));
        if (user == null) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such chat user");
        }
        JsonObject reply = profile(user);
        reply.addProperty("headIcon1000Url", avatarUrl(server, user));
        return reply;
    }

    private JsonObject updateUserInfo(Call call) throws Exception {
        JsonObject user = call.requireUser();
        if (call.longParam("userId", uid(user)) != uid(user)) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "not this user's profile");
        }
        String birthday = call.param("birthday", "");
        if (!birthday.isEmpty()) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                format.setLenient(false);
                format.parse(birthday);
            } catch (ParseException e) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "birthday is not yyyyMMdd");
            }
        }
        JsonObject reply = update(call, call.param("nickName"), call.param("description"), call.param("gender", null));
        for (String field : new String[] {"birthday", "province", "location"}) {
            if (call.param(field) != null) {
                user.addProperty(field, call.param(field));
            }
        }
        return reply;
    }

    /**
     * Sets the signed-in user's nickname, description and gender ("male", "female"), those given:
     * a nickname is 1 to NICKNAME_MAX characters and no other user's.
     */
    private JsonObject update(Call call, String nickname, String description, String gender) throws Exception {
        JsonObject user = call.requireUser();
        if (nickname != null) {
            String name = nickname.trim();
            if (name.isEmpty() || name.length() > NICKNAME_MAX) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "nickname must have 1 to " + NICKNAME_MAX + " characters");
            }
            JsonObject other = store.find("users", "nickname", name);
            if (other != null && uid(other) != uid(user)) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "nickname is taken");
            }
            nickname = name;
        }
        if (description != null && description.trim().length() > DESCRIPTION_MAX) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "description is longer than " + DESCRIPTION_MAX);
        }
        if (gender != null && !gender.equals("male") && !gender.equals("female")) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "gender is male or female");
        }
        if (nickname != null) {
            user.addProperty("nickname", nickname);
        }
        if (description != null) {
            user.addProperty("description", description.trim());
        }
        if (gender != null) {
            user.addProperty("gender", gender.equals("male") ? 1 : 2);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    // ---- avatar

    /**
     * A key and a token for one upload of the signed-in user's new avatar: the image then goes to
     * BASE/upload (UploadArea) as the storage SDK sends it, held as a row of "uploads".
     */
    private JsonObject requestAvatarUpload(Call call) throws Exception {
        long uid = uid(call.requireUser());
        String key = "avatar-" + uid + "-" + Store.randomHex(6);
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "avatars:" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        JsonObject upload = new JsonObject();
        upload.addProperty("gcid", key);
        upload.addProperty("uid", uid);
        upload.addProperty("kind", "image");
        upload.addProperty("token", "sv:" + Store.randomHex(16) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8)));
        upload.addProperty("time", System.currentTimeMillis());
        store.table("uploads").add(upload);
        store.table("avatarUploads").removeIf(row -> row.get("uid").getAsLong() == uid);
        JsonObject pending = new JsonObject();
        pending.addProperty("uid", uid);
        pending.addProperty("key", key);
        store.table("avatarUploads").add(pending);
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("uploadToken", upload.get("token").getAsString());
        return reply;
    }

    /** The image uploaded under the user's last avatar key becomes the avatar. */
    private JsonObject commitAvatar(Call call) throws Exception {
        JsonObject user = call.requireUser();
        JsonObject pending = store.find("avatarUploads", "uid", uid(user));
        JsonObject upload = pending == null ? null : store.find("uploads", "gcid", text(pending, "key"));
        String file = upload == null ? "" : text(upload, "file");
        if (file.isEmpty()) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no avatar was uploaded");
        }
        store.table("avatarUploads").remove(pending);
        user.addProperty("avatar", file);
        JsonObject reply = new JsonObject();
        reply.addProperty("avatarUrl", server.fileUrl(file));
        return reply;
    }

    // ---- follows

    /** A page of a user's follows or fans ("category"), newest first, after the user "startKey". */
    private JsonObject relationList(Call call) throws Exception {
        long uid = call.longParam("userId", 0);
        requireUser(store, uid);
        boolean fans = "fans".equals(call.require("category"));
        JsonObject viewer = call.user();
        long viewerUid = viewer == null ? 0 : uid(viewer);
        List<JsonObject> rows = store.select("follows", row -> row.get(fans ? "followUid" : "uid").getAsLong() == uid);
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("time").getAsLong()).reversed());
        List<Long> uids = new ArrayList<>();
        for (JsonObject row : rows) {
            uids.add(row.get(fans ? "uid" : "followUid").getAsLong());
        }
        JsonArray list = new JsonArray();
        int size = call.intParam("pageSize", 20);
        int from = after(uids, call.param("startKey"));
        for (int i = from; i < uids.size() && i < from + size; i++) {
            JsonObject user = store.find("users", "uid", uids.get(i));
            if (user == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("userId", uid(user));
            item.addProperty("rowKey", String.valueOf(uid(user)));
            item.addProperty("nickName", text(user, "nickname"));
            item.addProperty("headIconUrl", avatarUrl(server, user));
            item.addProperty("description", text(user, "description"));
            item.addProperty("auditedVideoCount", videos(store, uid(user)).size());
            item.addProperty("fansCount", count(store, "follows", "followUid", uid(user)));
            item.addProperty("isFollowed", follows(store, viewerUid, uid(user)));
            item.add("userTypes", types(user, "userTypes"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("dataList", list);
        reply.addProperty("followCount", uids.size());
        reply.addProperty("hasMore", from + size < uids.size());
        return reply;
    }

    static long id(String text) throws ShortVideoServer.Failure {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "bad user id " + text);
        }
    }

    /** The index after the id KEY in IDS (0 without a key or when it is gone). */
    private static int after(List<Long> ids, String key) {
        if (key == null || key.isEmpty()) {
            return 0;
        }
        try {
            return ids.indexOf(Long.parseLong(key)) + 1;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Follows (or unfollows) each of "followUserIds": not oneself, not a user whose blacklist
     * holds the follower; a new follow reaches the followed user's messages.
     */
    private JsonObject follow(Call call, boolean follow) throws Exception {
        long uid = uid(call.requireUser());
        List<Long> targets = new ArrayList<>();
        for (String id : call.require("followUserIds").split(",")) {
            long target = uid(requireUser(store, id(id)));
            if (target == uid) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "a user can't follow themselves");
            }
            if (follow && blacklisted(store, target, uid)) {
                throw new ShortVideoServer.Failure(CODE_BLACKLISTED, "blacklisted by user " + target);
            }
            targets.add(target);
        }
        for (long target : targets) {
            if (follow && !follows(store, uid, target)) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("followUid", target);
                row.addProperty("time", System.currentTimeMillis());
                store.table("follows").add(row);
                store.addMessage(target, uid, "follow", null);
            } else if (!follow) {
                store.table("follows").removeIf(row -> row.get("uid").getAsLong() == uid
                        && row.get("followUid").getAsLong() == target);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        JsonObject user = store.find("users", "uid", uid);
        reply.addProperty("point", number(user, "point"));
        reply.addProperty("newPoint", 0);
        return reply;
    }

    // ---- visitors

    /** The latest visit of each visitor to UID (none since SINCE ms left out), newest first. */
    private List<JsonObject> visitorRows(long uid, long since) {
        List<JsonObject> visits = store.select("visits", row -> row.get("uid").getAsLong() == uid
                && row.get("time").getAsLong() >= since);
        visits.sort(Comparator.comparingLong((JsonObject row) -> row.get("time").getAsLong()).reversed());
        Map<Long, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject visit : visits) {
            latest.putIfAbsent(visit.get("visitorUid").getAsLong(), visit);
        }
        return new ArrayList<>(latest.values());
    }

    private JsonObject visitors(Call call) throws Exception {
        long uid = uid(call.requireUser());
        List<JsonObject> visits = visitorRows(uid, 0);
        List<Long> ids = new ArrayList<>();
        for (JsonObject visit : visits) {
            ids.add(visit.get("id").getAsLong());
        }
        int size = call.intParam("pageSize", 20);
        int from = after(ids, call.param("startKey"));
        JsonArray list = new JsonArray();
        for (int i = from; i < visits.size() && i < from + size; i++) {
            JsonObject visit = visits.get(i);
            JsonObject visitor = store.find("users", "uid", visit.get("visitorUid").getAsLong());
            if (visitor == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("rowkey", visit.get("id").getAsString());
            item.addProperty("userId", uid(visitor));
            item.addProperty("userName", text(visitor, "nickname"));
            item.addProperty("headIconUrl", avatarUrl(server, visitor));
            item.addProperty("sex", sex(visitor));
            item.addProperty("birthday", text(visitor, "birthday"));
            item.addProperty("location", text(visitor, "location"));
            item.addProperty("videoCount", videos(store, uid(visitor)).size());
            item.addProperty("category", visit.get("category").getAsInt());
            item.addProperty("createTime", visit.get("time").getAsLong());
            item.add("userTypes", types(visitor, "userTypes"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("visitors", list);
        reply.addProperty("visitorCount", visits.size());
        reply.addProperty("lastVisitorCount", visitorRows(uid, System.currentTimeMillis() - RECENT_VISITS_MS).size());
        reply.addProperty("hasMore", from + size < visits.size());
        return reply;
    }

    // ---- blacklist

    private JsonObject blacklist(Call call) throws Exception {
        long uid = uid(call.requireUser());
        List<JsonObject> rows = store.select("blacklist", row -> row.get("uid").getAsLong() == uid);
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("time").getAsLong()).reversed());
        List<Long> ids = new ArrayList<>();
        for (JsonObject row : rows) {
            ids.add(row.get("blackUid").getAsLong());
        }
        int size = call.intParam("len", 20);
        String startKey = call.param("startKey", "0");
        int from = after(ids, startKey.equals("0") ? null : startKey);
        JsonArray list = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            JsonObject user = store.find("users", "uid", ids.get(i));
            JsonObject item = new JsonObject();
            item.addProperty("blackListUserId", ids.get(i));
            item.addProperty("blackListTime", rows.get(i).get("time").getAsLong());
            item.addProperty("nickName", user == null ? "" : text(user, "nickname"));
            item.addProperty("portrait", user == null ? "" : avatarUrl(server, user));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("blackList", list);
        reply.addProperty("total", rows.size());
        reply.addProperty("userId", uid);
        reply.addProperty("hasMore", from + size < rows.size());
        return reply;
    }

    /** Puts "deUserIds" on the user's blacklist (ending the follows both ways), or takes them off. */
    private JsonObject defriend(Call call, boolean add) throws Exception {
        long uid = uid(call.requireUser());
        for (String id : call.require("deUserIds").split(",")) {
            long black = uid(requireUser(store, id(id)));
            if (black == uid) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "a user can't blacklist themselves");
            }
            if (add && !blacklisted(store, uid, black)) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("blackUid", black);
                row.addProperty("time", System.currentTimeMillis());
                store.table("blacklist").add(row);
                store.table("follows").removeIf(row2 -> row2.get("uid").getAsLong() == uid && row2.get("followUid").getAsLong() == black
                        || row2.get("uid").getAsLong() == black && row2.get("followUid").getAsLong() == uid);
            } else if (!add) {
                store.table("blacklist").removeIf(row -> row.get("uid").getAsLong() == uid && row.get("blackUid").getAsLong() == black);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    // ---- ranks

    /**
     * Users ranked in each "category" given (comma-separated): nvshen and nanshen (women and men by
     * fans), daren (by likes their videos got) and hongren (by plays of their videos; of a place's
     * videos with a "locationCode"; with "loadVideo", each with its newest videos); 20 of each.
     */
    private JsonObject ranking(Call call) throws Exception {
        JsonObject viewer = call.user();
        boolean withVideos = "true".equals(call.param("loadVideo"));
        JsonObject reply = new JsonObject();
        for (String category : call.require("category").split(",")) {
            List<JsonObject> users;
            Comparator<JsonObject> order;
            switch (category.trim()) {
                case "nvshen":
                case "nanshen":
                    String gender = category.trim().equals("nvshen") ? "2" : "1";
                    users = store.select("users", user -> text(user, "gender").equals(gender));
                    order = Comparator.comparingLong(user -> count(store, "follows", "followUid", uid(user)));
                    break;
                case "daren":
                    users = store.select("users", user -> !videos(store, uid(user)).isEmpty());
                    order = Comparator.comparingLong(this::likesReceived);
                    break;
                case "hongren":
                    // with a "locationCode", the authors of that place's videos
                    String place = call.param("locationCode");
                    users = store.select("users", user -> videos(store, uid(user)).stream().anyMatch(video ->
                            place == null || place.isEmpty() || place.equals(text(video, "locationCode"))));
                    order = Comparator.comparingLong(this::playsReceived);
                    break;
                default:
                    throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "no rank " + category);
            }
            users.sort(order.reversed());
            JsonArray list = new JsonArray();
            for (JsonObject user : users.subList(0, Math.min(20, users.size()))) {
                list.add(rankEntry(user, withVideos, viewer));
            }
            reply.add(category.trim() + "s", list);
        }
        return reply;
    }

    private long likesReceived(JsonObject user) {
        long likes = 0;
        for (JsonObject video : videos(store, uid(user))) {
            likes += count(store, "likes", "videoId", video.get("videoId").getAsLong());
        }
        return likes;
    }

    private long playsReceived(JsonObject user) {
        long plays = 0;
        for (JsonObject video : videos(store, uid(user))) {
            plays += number(video, "plays");
        }
        return plays;
    }

    private JsonObject rankEntry(JsonObject user, boolean withVideos, JsonObject viewer) {
        long uid = uid(user);
        List<JsonObject> videos = videos(store, uid);
        JsonObject item = new JsonObject();
        item.addProperty("userId", uid);
        item.addProperty("userName", text(user, "nickname"));
        item.addProperty("headIconUrl", avatarUrl(server, user));
        item.addProperty("headIcon600Url", avatarUrl(server, user));
        item.addProperty("sex", sex(user));
        item.addProperty("description", text(user, "description"));
        item.addProperty("birthday", text(user, "birthday"));
        item.addProperty("location", text(user, "location"));
        item.addProperty("userFansCount", count(store, "follows", "followUid", uid));
        item.addProperty("videoCount", videos.size());
        item.add("userTypes", types(user, "userTypes"));
        item.add("userTypeNames", types(user, "userTypeNames"));
        if (!videos.isEmpty()) {
            item.addProperty("videoId", videos.get(0).get("videoId").getAsLong());
            item.addProperty("videoCover", server.fileUrl(text(videos.get(0), "cover")));
        }
        if (withVideos) {
            JsonArray list = new JsonArray();
            for (JsonObject video : videos.subList(0, Math.min(3, videos.size()))) {
                JsonObject entry = new JsonObject();
                long videoId = video.get("videoId").getAsLong();
                entry.addProperty("videoId", videoId);
                entry.addProperty("gcid", text(video, "gcid"));
                entry.addProperty("status", 1);
                entry.addProperty("title", text(video, "title"));
                entry.addProperty("userId", uid);
                entry.addProperty("userName", text(user, "nickname"));
                entry.addProperty("headIconUrl", avatarUrl(server, user));
                entry.addProperty("vframeUrl", server.fileUrl(text(video, "cover")));
                entry.addProperty("playUrl", server.fileUrl(text(video, "file")));
                for (String field : new String[] {"length", "width", "height", "createTime"}) {
                    entry.addProperty(field, number(video, field));
                }
                entry.addProperty("praiseNum", count(store, "likes", "videoId", videoId));
                entry.addProperty("praised", viewer != null && !store.select("likes", row -> row.get("videoId").getAsLong() == videoId
                        && row.get("uid").getAsLong() == uid(viewer)).isEmpty());
                list.add(entry);
            }
            item.add("videos", list);
        }
        return item;
    }

    // ---- settings

    private JsonObject settings(Call call) throws Exception {
        long uid = uid(call.requireUser());
        JsonArray list = new JsonArray();
        for (String key : SETTINGS) {
            JsonObject setting = new JsonObject();
            setting.addProperty("key", key);
            setting.addProperty("value", setting(store, uid, key));
            list.add(setting);
        }
        JsonObject reply = new JsonObject();
        reply.add("settings", list);
        return reply;
    }

    /** A user's setting ("on" or "off"; "on" until changed). */
    static String setting(Store store, long uid, String key) {
        for (JsonObject row : store.select("settings", row -> row.get("uid").getAsLong() == uid)) {
            if (text(row, "key").equals(key)) {
                return text(row, "value");
            }
        }
        return "on";
    }

    /** "settings": a JSON array of {"key", "value"}, each a known key set to "on" or "off". */
    private JsonObject updateSettings(Call call) throws Exception {
        long uid = uid(call.requireUser());
        JsonArray settings;
        try {
            settings = new JsonParser().parse(call.require("settings")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "settings is not a JSON array");
        }
        List<String> known = java.util.Arrays.asList(SETTINGS);
        for (JsonElement item : settings) {
            JsonObject setting = item.getAsJsonObject();
            String value = text(setting, "value");
            if (!known.contains(text(setting, "key")) || !value.equals("on") && !value.equals("off")) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "bad setting " + setting);
            }
        }
        for (JsonElement item : settings) {
            String key = text(item.getAsJsonObject(), "key");
            store.table("settings").removeIf(row -> row.get("uid").getAsLong() == uid && text(row, "key").equals(key));
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("key", key);
            row.addProperty("value", text(item.getAsJsonObject(), "value"));
            store.table("settings").add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }
}
