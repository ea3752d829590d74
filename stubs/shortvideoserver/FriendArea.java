// Part of the replacement for the short-video API server (see ShortVideoServer): finding friends.
// The phone contacts the app uploads (friend/sync/mobile) are kept in the table contacts (uid,
// phone, name); the users among them that the user doesn't follow yet are listed
// (friend/nofollow/list); users are recommended in groups by the topics of their videos
// (shoulei/follow/guide_recommend).
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FriendArea implements ShortVideoServer.Area {

    /** Users recommended in one topic group at most. */
    static final int GROUP_SIZE = 6;

    private ShortVideoServer server;
    private Store store;

    @Override
    public void register(ShortVideoServer server) {
        this.server = server;
        this.store = server.store();
        server.route("friend/sync/mobile", this::syncContacts);
        server.route("friend/nofollow/list", this::notFollowed);
        server.route("shoulei/follow/guide_recommend", this::guideRecommend);
    }

    /** "friendJsonStr": {"friends": [{"friendId": PHONE, "userName": NAME}]}, kept for the user. */
    private JsonObject syncContacts(Call call) throws Exception {
        long uid = UserArea.uid(call.requireUser());
        JsonArray friends;
        try {
            friends = new JsonParser().parse(call.require("friendJsonStr")).getAsJsonObject().getAsJsonArray("friends");
        } catch (RuntimeException e) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "friendJsonStr is not {\"friends\": [...]}");
        }
        for (JsonElement item : friends) {
            String phone = UserArea.text(item.getAsJsonObject(), "friendId");
            if (phone.isEmpty()) {
                continue;
            }
            store.table("contacts").removeIf(row -> row.get("uid").getAsLong() == uid && UserArea.text(row, "phone").equals(phone));
            JsonObject contact = new JsonObject();
            contact.addProperty("uid", uid);
            contact.addProperty("phone", phone);
            contact.addProperty("name", UserArea.text(item.getAsJsonObject(), "userName"));
            store.table("contacts").add(contact);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    /** The users among the user's contacts whom the user neither follows nor blacklists, nor is blacklisted by. */
    private JsonObject notFollowed(Call call) throws Exception {
        long uid = UserArea.uid(call.requireUser());
        JsonArray list = new JsonArray();
        for (JsonObject contact : store.select("contacts", row -> row.get("uid").getAsLong() == uid)) {
            JsonObject user = store.find("users", "phone", UserArea.text(contact, "phone"));
            if (user == null || UserArea.uid(user) == uid || !available(uid, UserArea.uid(user))) {
                continue;
            }
            JsonObject friend = new JsonObject();
            friend.addProperty("userId", UserArea.uid(user));
            friend.addProperty("userName", UserArea.text(user, "nickname"));
            friend.addProperty("avatar", UserArea.avatarUrl(server, user));
            friend.addProperty("isFollowed", false);
            friend.addProperty("addressBookUserName", UserArea.text(contact, "name"));
            friend.addProperty("source", "addressBook");
            list.add(friend);
        }
        JsonObject reply = new JsonObject();
        reply.add("friendList", list);
        return reply;
    }

    /** OTHER is someone UID may be recommended: not followed and no blacklist between them. */
    private boolean available(long uid, long other) {
        return !UserArea.follows(store, uid, other) && !UserArea.blacklisted(store, uid, other)
                && !UserArea.blacklisted(store, other, uid);
    }

    /**
     * Groups of users for the user of the ticket to follow: one group per topic of the shown
     * videos, holding the authors of its videos (and saying their names); a video without an author
     * (one to claim) adds none.
     */
    private JsonObject guideRecommend(Call call) throws Exception {
        long uid = UserArea.uid(call.requireUser());
        Map<String, List<Long>> groups = new LinkedHashMap<>();
        for (JsonObject video : store.select("videos", row -> UserArea.shown(row) && !UserArea.text(row, "topic").isEmpty())) {
            long author = video.get("uid").getAsLong();
            List<Long> authors = groups.computeIfAbsent(UserArea.text(video, "topic"), key -> new ArrayList<>());
            if (author != uid && !authors.contains(author) && authors.size() < GROUP_SIZE && available(uid, author)
                    && store.find("users", "uid", author) != null) {
                authors.add(author);
            }
        }
        JsonArray list = new JsonArray();
        long groupId = 0;
        for (Map.Entry<String, List<Long>> group : groups.entrySet()) {
            groupId++;
            if (group.getValue().isEmpty()) {
                continue;
            }
            JsonArray users = new JsonArray();
            List<String> names = new ArrayList<>();
            for (long author : group.getValue()) {
                JsonObject user = store.find("users", "uid", author);
                JsonObject entry = new JsonObject();
                entry.addProperty("uid", author);
                entry.addProperty("group_id", groupId);
                entry.addProperty("title", UserArea.text(user, "nickname"));
                entry.addProperty("description", UserArea.text(user, "description"));
                entry.addProperty("icon_url", UserArea.avatarUrl(server, user));
                entry.addProperty("fans_count", UserArea.count(store, "follows", "followUid", author));
                entry.addProperty("follow_count", UserArea.count(store, "follows", "uid", author));
                entry.addProperty("recommend_reason", group.getKey());
                users.add(entry);
                names.add(UserArea.text(user, "nickname"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("group_id", groupId);
            item.addProperty("title", group.getKey());
            item.addProperty("desc", String.join(", ", names));
            item.addProperty("count", users.size());
            item.add("pub_list", users);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("list", list);
        return reply;
    }
}
