// Part of the replacement for the short-video API server (see ShortVideoServer): points, check-in,
// tasks and prizes. Points are booked in the table "points" (rowkey, uid, type, title, point,
// balance, createTime, day, task), newest last; the user's balance is the users row's "point".
// The daily tasks (DAILY) are counted from the server's own tables, each task's points capped a
// day; what a user did is booked when any call of this area is made for the user (settle). The
// new-user tasks: the first prize (prize.firstGet, once) and following FOLLOW_GOAL people (once
// booked). A draw (prize.get) costs DRAW_COST points and picks from the prize pool (table
// "prizeItems", else PRIZES) by weight; prizes won are points, kept in "prizeLogs". The prize shop
// is an outside service: prize.duibaLogin answers the address of a plain stand-in page of the shop
// that this server keeps for the user (a stored file).
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class RewardArea implements ShortVideoServer.Area {

    /** The answer to a draw without the points it costs. */
    public static final int CODE_NOT_ENOUGH_POINTS = 3;
    /** The answer to a second first prize. */
    public static final int CODE_ALREADY_DONE = 5;

    static final int TYPE_SIGN = 1, TYPE_PRIZE = 10, TYPE_DRAW = 11, TYPE_NEW_TASK = 12;
    static final int DRAW_COST = 20, SIGN_POINTS = 10, FOLLOW_GOAL = 3, FOLLOW_GOAL_POINTS = 30;

    /** The daily tasks: type, title, desc, the table whose rows of the user count, points each, most a day. */
    static final Object[][] DAILY = {
        {TYPE_SIGN, "Daily check-in", "Check in once a day", null, SIGN_POINTS, SIGN_POINTS},
        {2, "Publish videos", "20 points for each video you publish", "videos", 20, 60},
        {3, "Like videos", "2 points for each video you like", "likes", 2, 10},
        {4, "Comment", "3 points for each comment", "comments", 3, 15},
        {5, "Share videos", "5 points for each share", "shares", 5, 20},
        {6, "Follow people", "5 points for each person you follow", "follows", 5, 20},
    };

    /** The prize pool when the table "prizeItems" has none: name, desc, points, weight (points 0: no prize). */
    static final String PRIZES = "[{\"name\":\"50 gold\",\"desc\":\"50 points to your balance\",\"score\":50,\"weight\":1},"
            + "{\"name\":\"20 gold\",\"desc\":\"20 points to your balance\",\"score\":20,\"weight\":3},"
            + "{\"name\":\"5 gold\",\"desc\":\"5 points to your balance\",\"score\":5,\"weight\":6},"
            + "{\"name\":\"\",\"desc\":\"\",\"score\":0,\"weight\":10}]";

    @Override
    public void register(ShortVideoServer server) {
        server.route("user/getPoints", this::getPoints);
        server.route("user/sign", this::sign);
        server.route("user/getDailyTasks", this::getDailyTasks);
        server.route("user/getNewTasks", this::getNewTasks);
        server.route("user/addDarenNotify", call -> {
            JsonObject user = call.requireUser();
            user.addProperty("darenNotify", System.currentTimeMillis());
            return new JsonObject();
        });
        server.route("prize/get", call -> draw(call, false));
        server.route("prize/firstGet", call -> draw(call, true));
        server.route("prize/log", this::prizeLog);
        server.route("prize/duibaLogin", this::duibaLogin);
    }

    /** One page of the user's point records, newest first: pageSize of them after the record startKey. */
    private JsonObject getPoints(Call call) throws Exception {
        JsonObject user = call.requireUser();
        List<JsonObject> records = settle(call.store, user);
        String startKey = call.param("startKey", "");
        int pageSize = Math.max(call.intParam("pageSize", 20), 1);
        JsonArray page = new JsonArray();
        boolean started = startKey.isEmpty();
        for (int i = records.size() - 1; i >= 0 && page.size() < pageSize; i--) {
            JsonObject record = records.get(i);
            if (started) {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"rowkey", "createTime", "point", "type", "title", "balance"}) {
                    item.add(field, record.get(field));
                }
                page.add(item);
            }
            started |= record.get("rowkey").getAsString().equals(startKey);
        }
        JsonObject reply = new JsonObject();
        reply.add("points", page);
        return reply;
    }

    /** Check-in: SIGN_POINTS once a day; a second one the same day earns none (result 1). */
    private JsonObject sign(Call call) throws Exception {
        JsonObject user = call.requireUser();
        settle(call.store, user);
        JsonObject reply = new JsonObject();
        boolean signed = booked(call.store, uid(user), today(), TYPE_SIGN) > 0;
        if (!signed) {
            book(call.store, user, "Daily check-in", SIGN_POINTS, TYPE_SIGN, today());
        }
        reply.addProperty("result", signed ? 1 : 0);
        reply.addProperty("newPoint", signed ? 0 : SIGN_POINTS);
        reply.addProperty("point", balance(user));
        reply.addProperty("memo", signed ? "already checked in today" : "checked in");
        reply.addProperty("source", "sign");
        return reply;
    }

    /** Today's tasks, each with the points it earned today ("point") of its most ("maxPoint"). */
    private JsonObject getDailyTasks(Call call) throws Exception {
        JsonObject user = call.requireUser();
        settle(call.store, user);
        JsonArray tasks = new JsonArray();
        for (Object[] task : DAILY) {
            JsonObject item = new JsonObject();
            item.addProperty("type", (int) task[0]);
            item.addProperty("title", (String) task[1]);
            item.addProperty("desc", (String) task[2]);
            item.addProperty("point", booked(call.store, uid(user), today(), (int) task[0]));
            item.addProperty("maxPoint", (int) task[5]);
            item.addProperty("userId", uid(user));
            item.addProperty("balance", balance(user));
            item.addProperty("rowkey", uid(user) + "-" + today() + "-" + task[0]);
            item.addProperty("createTime", System.currentTimeMillis());
            tasks.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("points", tasks);
        return reply;
    }

    /** The new-user tasks: the first prize (type 1) and following FOLLOW_GOAL people (type 2). */
    private JsonObject getNewTasks(Call call) throws Exception {
        JsonObject user = call.requireUser();
        settle(call.store, user);
        JsonArray tasks = new JsonArray();
        JsonObject prize = new JsonObject();
        prize.addProperty("type", 1);
        prize.addProperty("title", "New user gift");
        prize.addProperty("desc", "Open your gift box: a prize for sure");
        prize.addProperty("finished", user.has("firstPrizeTime"));
        prize.addProperty("value", user.has("firstPrizeTime") ? 1 : 0);
        prize.addProperty("maxValue", 1);
        tasks.add(prize);
        JsonObject follow = new JsonObject();
        long follows = follows(call.store, uid(user));
        follow.addProperty("type", 2);
        follow.addProperty("title", "Follow " + FOLLOW_GOAL + " people");
        follow.addProperty("desc", FOLLOW_GOAL_POINTS + " points once you follow " + FOLLOW_GOAL + " people");
        follow.addProperty("finished", follows >= FOLLOW_GOAL);
        follow.addProperty("value", Math.min(follows, FOLLOW_GOAL));
        follow.addProperty("maxValue", FOLLOW_GOAL);
        tasks.add(follow);
        JsonObject reply = new JsonObject();
        reply.add("tasks", tasks);
        return reply;
    }

    /**
     * A draw: the first prize of a new user (free, once, a prize for sure) or one that costs
     * DRAW_COST points. Result 0: won (its points booked), 1: no prize.
     */
    private JsonObject draw(Call call, boolean first) throws Exception {
        JsonObject user = call.requireUser();
        settle(call.store, user);
        if (first && user.has("firstPrizeTime")) {
            throw new ShortVideoServer.Failure(CODE_ALREADY_DONE, "the new user gift is already open");
        }
        if (!first && balance(user) < DRAW_COST) {
            throw new ShortVideoServer.Failure(CODE_NOT_ENOUGH_POINTS, "a draw costs " + DRAW_COST + " points");
        }
        List<JsonObject> pool = new ArrayList<>();
        long total = 0;
        for (JsonObject item : prizes(call.store)) {
            if (!first || item.get("score").getAsLong() > 0) {
                pool.add(item);
                total += item.get("weight").getAsLong();
            }
        }
        long at = Store.randomInt((int) total);
        JsonObject won = pool.get(pool.size() - 1);
        for (JsonObject item : pool) {
            at -= item.get("weight").getAsLong();
            if (at < 0) {
                won = item;
                break;
            }
        }
        long now = System.currentTimeMillis();
        if (first) {
            user.addProperty("firstPrizeTime", now);
        } else {
            book(call.store, user, "Prize draw", -DRAW_COST, TYPE_DRAW, today());
        }
        int score = won.get("score").getAsInt();
        if (score > 0) {
            book(call.store, user, "Prize: " + won.get("name").getAsString(), score, TYPE_PRIZE, today());
            JsonObject log = new JsonObject();
            log.add("uid", user.get("uid"));
            log.add("prizeName", won.get("name"));
            log.add("prizeDesc", won.get("desc"));
            log.addProperty("prizeTime", now);
            log.addProperty("prizeType", first ? 1 : 2);
            call.store.table("prizeLogs").add(log);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", score > 0 ? 0 : 1);
        reply.add("prizeName", won.get("name"));
        reply.add("prizeDes", won.get("desc"));
        reply.addProperty("prizeScore", score);
        reply.addProperty("prizeType", first ? 1 : 2);
        return reply;
    }

    /** The prizes the user won, newest first: len of them from offset. */
    private JsonObject prizeLog(Call call) throws Exception {
        JsonObject user = call.requireUser();
        List<JsonObject> logs = call.store.select("prizeLogs", row -> row.get("uid").getAsLong() == uid(user));
        JsonArray data = new JsonArray();
        int offset = Math.max(call.intParam("offset", 0), 0), len = call.intParam("len", 20);
        for (int i = logs.size() - 1 - offset; i >= 0 && data.size() < len; i--) {
            JsonObject item = logs.get(i).deepCopy();
            item.remove("uid");
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * Signs the user in to the prize shop (an outside service): its page for the user, with the
     * user's points and the prizes, which this server keeps as a stored file; "url" is the shop
     * page asked for, kept in the page's address.
     */
    private JsonObject duibaLogin(Call call) throws Exception {
        JsonObject user = call.requireUser();
        settle(call.store, user);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Prize shop</title>"
                + "</head><body><h1>Prize shop</h1><p>" + html(user.has("nickname") ? user.get("nickname").getAsString() : "") + ": "
                + balance(user) + " points</p><ul>");
        for (JsonObject item : prizes(call.store)) {
            if (item.get("score").getAsLong() > 0) {
                page.append("<li>").append(html(item.get("name").getAsString())).append(": ")
                        .append(html(item.get("desc").getAsString())).append("</li>");
            }
        }
        page.append("</ul></body></html>");
        byte[] bytes = page.toString().getBytes(StandardCharsets.UTF_8);
        String name = user.has("shopPage") ? user.get("shopPage").getAsString() : null;
        if (name == null || call.store.file(name) == null) {
            user.addProperty("shopPage", name = call.store.putFile(bytes, "html"));
        } else {
            Files.write(call.store.file(name).toPath(), bytes);
        }
        JsonObject reply = new JsonObject();
        String redirect = call.param("url", "");
        reply.addProperty("url", call.server.fileUrl(name) + "?uid=" + uid(user) + "&credits=" + balance(user)
                + (redirect.isEmpty() ? "" : "&redirect=" + java.net.URLEncoder.encode(redirect, StandardCharsets.UTF_8)));
        return reply;
    }

    /**
     * Books what the user did that earns points and was not booked yet: each daily task's points
     * of each day (capped at its most), and the follow goal of the new-user tasks. Answers the
     * user's point records, oldest first.
     */
    static List<JsonObject> settle(Store store, JsonObject user) {
        long uid = uid(user);
        for (Object[] task : DAILY) {
            if (task[3] == null) {
                continue;
            }
            Map<String, Integer> perDay = new TreeMap<>();
            for (JsonObject row : store.select((String) task[3], row -> row.has("uid") && row.get("uid").getAsLong() == uid
                    && (!row.has("status") || row.get("status").getAsInt() == 1))) {
                String time = row.has("time") ? "time" : "createTime";
                if (row.has(time)) {
                    perDay.merge(day(row.get(time).getAsLong()), 1, Integer::sum);
                }
            }
            for (Map.Entry<String, Integer> day : perDay.entrySet()) {
                long earned = Math.min((long) day.getValue() * (int) task[4], (int) task[5]);
                long before = booked(store, uid, day.getKey(), (int) task[0]);
                if (earned > before) {
                    book(store, user, (String) task[1], earned - before, (int) task[0], day.getKey());
                }
            }
        }
        if (follows(store, uid) >= FOLLOW_GOAL && store.select("points", row -> row.get("uid").getAsLong() == uid
                && row.get("task").getAsInt() == TYPE_NEW_TASK).isEmpty()) {
            book(store, user, "New user task: follow " + FOLLOW_GOAL + " people", FOLLOW_GOAL_POINTS, TYPE_NEW_TASK, today());
        }
        return store.select("points", row -> row.get("uid").getAsLong() == uid);
    }

    /** Books POINT (negative: spent) to the user for the TASK (its type) of the DAY, with the balance after it. */
    static JsonObject book(Store store, JsonObject user, String title, long point, int task, String day) {
        long balance = balance(user) + point;
        JsonObject record = new JsonObject();
        record.addProperty("rowkey", uid(user) + "-" + store.nextId("points", "id"));
        record.add("uid", user.get("uid"));
        record.addProperty("type", task);
        record.addProperty("title", title);
        record.addProperty("point", point);
        record.addProperty("balance", balance);
        record.addProperty("createTime", System.currentTimeMillis());
        record.addProperty("day", day);
        record.addProperty("task", task);
        store.table("points").add(record);
        user.addProperty("point", balance);
        return record;
    }

    /** The points booked to the user for the task on the day. */
    static long booked(Store store, long uid, String day, int task) {
        long sum = 0;
        for (JsonObject row : store.select("points", row -> row.get("uid").getAsLong() == uid
                && row.get("day").getAsString().equals(day) && row.get("task").getAsInt() == task)) {
            sum += row.get("point").getAsLong();
        }
        return sum;
    }

    static long balance(JsonObject user) {
        return user.has("point") ? user.get("point").getAsLong() : 0;
    }

    private static long follows(Store store, long uid) {
        return store.select("follows", row -> row.get("uid").getAsLong() == uid).size();
    }

    private static List<JsonObject> prizes(Store store) {
        List<JsonObject> items = new ArrayList<>(store.table("prizeItems"));
        if (items.isEmpty()) {
            new JsonParser().parse(PRIZES).getAsJsonArray().forEach(item -> items.add(item.getAsJsonObject()));
        }
        return items;
    }

    private static long uid(JsonObject user) {
        return user.get("uid").getAsLong();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    private static String day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
