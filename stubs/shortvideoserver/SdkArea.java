// Part of the replacement for the short-video API server (see ShortVideoServer): what the recording
// and publishing library asks (ApiConstant's "api/..." addresses): the sticker effects
// ("file/op/magic/list"), the music ("audio/category/list", "audio/list", "audio/query",
// "audio/search"), the hot topics of the title screen ("topic/list") and the place of a video
// ("device/coordinate/report", "device/university/list"). Its tables are filled by an operator (the
// run's seed): "stickerClassifys" and "stickers" (with their zip files), "audioCategories" and
// "audios" (with their mp3 files), "universities"; "coordinates" keeps what each device reported.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class SdkArea implements ShortVideoServer.Area {

    /** The answer of "device/university/list" for a device that reported no coordinate. */
    static final int CODE_NO_COORDINATE = 93000;

    @Override
    public void register(ShortVideoServer server) {
        server.route("file/op/magic/list", this::magicList);
        server.route("audio/category/list", this::audioCategories);
        server.route("audio/list", this::audioList);
        server.route("audio/query", this::audioQuery);
        server.route("audio/search", this::audioSearch);
        server.route("topic/list", this::topicList);
        server.route("device/coordinate/report", this::reportCoordinate);
        server.route("device/university/list", this::universities);
    }

    /** The sticker classes, each with its stickers, in their order; "lastUpdateTime": the latest change. */
    private JsonObject magicList(Call call) throws IOException {
        JsonArray classes = new JsonArray();
        long updated = 0;
        for (JsonObject row : sorted(call.store.table("stickerClassifys"), "orderBy")) {
            JsonObject item = new JsonObject();
            long classifyId = row.get("classifyId").getAsLong();
            item.addProperty("classifyId", classifyId);
            item.addProperty("name", text(row, "name"));
            item.addProperty("icon", url(call, row, "icon"));
            item.addProperty("orderBy", row.get("orderBy").getAsLong());
            JsonArray stickers = new JsonArray();
            for (JsonObject sticker : sorted(call.store.select("stickers",
                    s -> s.get("classifyId").getAsLong() == classifyId), "orderBy")) {
                JsonObject out = new JsonObject();
                out.addProperty("stickerId", text(sticker, "stickerId"));
                out.addProperty("name", text(sticker, "name"));
                out.addProperty("icon", url(call, sticker, "icon"));
                out.addProperty("magic", url(call, sticker, "magic"));
                out.addProperty("magicMd5", md5(call, text(sticker, "magic")));
                out.addProperty("motion", text(sticker, "motion"));
                out.addProperty("description", text(sticker, "description"));
                out.addProperty("sign", text(sticker, "sign"));
                out.addProperty("orderBy", sticker.get("orderBy").getAsLong());
                stickers.add(out);
                updated = Math.max(updated, number(sticker, "updateTime"));
            }
            item.add("stickers", stickers);
            classes.add(item);
            updated = Math.max(updated, number(row, "updateTime"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("lastUpdateTime", updated);
        reply.add("stickerClassifys", classes);
        return reply;
    }

    /** One page of music categories after "startOrderId", in their order. */
    private JsonObject audioCategories(Call call) {
        List<JsonObject> rows = sorted(call.store.table("audioCategories"), "orderId");
        return page(rows, call, row -> {
            JsonObject item = new JsonObject();
            item.addProperty("categoryId", row.get("categoryId").getAsLong());
            item.addProperty("name", text(row, "name"));
            item.addProperty("iconUrl", url(call, row, "icon"));
            item.addProperty("orderId", row.get("orderId").getAsLong());
            return item;
        });
    }

    /** One page of the tracks of category "categoryId" after "startOrderId". */
    private JsonObject audioList(Call call) {
        JsonPrimitive category = new JsonPrimitive(call.longParam("categoryId", -1));
        List<JsonObject> rows = sorted(call.store.select("audios",
                row -> row.getAsJsonArray("categoryIds").contains(category)),
                "orderId");
        JsonObject reply = page(rows, call, row -> track(call, row));
        reply.addProperty("dataType", "audio");
        return reply;
    }

    /** A page of ROWS: those whose "orderId" comes after "startOrderId", at most "pageSize" of them. */
    private static JsonObject page(List<JsonObject> rows, Call call, Function<JsonObject, JsonObject> item) {
        long start = call.longParam("startOrderId", 0);
        int size = Math.max(1, call.intParam("pageSize", 20));
        JsonArray data = new JsonArray();
        int after = 0;
        for (JsonObject row : rows) {
            if (row.get("orderId").getAsLong() <= start) {
                continue;
            }
            if (data.size() < size) {
                data.add(item.apply(row));
            } else {
                after++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("hasMore", after > 0);
        return reply;
    }

    /** The track "audioId", its fields at the top of the answer. */
    private JsonObject audioQuery(Call call) throws ShortVideoServer.Failure {
        JsonObject row = call.store.find("audios", "audioId", call.longParam("audioId", -1));
        if (row == null) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_NOT_FOUND, "no such music");
        }
        return track(call, row);
    }

    /**
     * The tracks whose title or singer holds "keyword" (any case), "count" of them after the one
     * whose "rowKey" is "startKey"; "count" in the answer is the number of all that match.
     */
    private JsonObject audioSearch(Call call) throws ShortVideoServer.Failure {
        String keyword = call.require("keyword").toLowerCase(Locale.ROOT).trim();
        String startKey = call.param("startKey", "");
        int size = Math.max(1, call.intParam("count", 20));
        List<JsonObject> found = sorted(call.store.select("audios",
                row -> (text(row, "title") + "\n" + text(row, "singer")).toLowerCase(Locale.ROOT).contains(keyword)),
                "orderId");
        JsonArray data = new JsonArray();
        boolean started = startKey.isEmpty();
        int after = 0;
        for (JsonObject row : found) {
            String rowKey = text(row, "audioId");
            if (!started) {
                started = rowKey.equals(startKey);
            } else if (data.size() < size) {
                JsonObject item = track(call, row);
                item.addProperty("rowKey", rowKey);
                data.add(item);
            } else {
                after++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("hasMore", after > 0);
        reply.addProperty("count", found.size());
        return reply;
    }

    private static JsonObject track(Call call, JsonObject row) {
        JsonObject item = new JsonObject();
        long categoryId = row.getAsJsonArray("categoryIds").get(0).getAsLong();
        JsonObject category = call.store.find("audioCategories", "categoryId", categoryId);
        item.addProperty("audioId", row.get("audioId").getAsLong());
        item.addProperty("categoryId", categoryId);
        item.addProperty("name", category == null ? "" : text(category, "name"));
        item.addProperty("title", text(row, "title"));
        item.addProperty("singer", text(row, "singer"));
        item.addProperty("posterUrl", url(call, row, "poster"));
        item.addProperty("url", url(call, row, "file"));
        item.addProperty("md5", md5(call, text(row, "file")));
        item.addProperty("type", "mp3");
        item.addProperty("filename", text(row, "title") + ".mp3");
        item.addProperty("duration", number(row, "duration"));
        item.addProperty("orderId", row.get("orderId").getAsLong());
        item.addProperty("version", number(row, "version"));
        return item;
    }

    /**
     * The topics of the published videos, the newest first, "pageSize" of them begun before
     * "startCreateTime": each with the number of authors who took part (a video without an author, one
     * to claim, adds none) and its first and last video's times; a row of "topics" of that name adds
     * its id, description and icon.
     */
    private JsonObject topicList(Call call) {
        long before = call.longParam("startCreateTime", Long.MAX_VALUE);
        Map<String, JsonObject> topics = new LinkedHashMap<>();
        Map<String, Set<Long>> authors = new HashMap<>();
        for (JsonObject video : sorted(call.store.select("videos", v -> number(v, "status") == 1
                && !text(v, "topic").isEmpty() && !UploadArea.deleted(v)), "createTime")) {
            String name = text(video, "topic");
            JsonObject topic = topics.computeIfAbsent(name, key -> {
                JsonObject item = new JsonObject();
                JsonObject row = call.store.find("topics", "name", key);
                item.addProperty("id", row != null && row.has("id") ? row.get("id").getAsInt() : topics.size() + 1);
                item.addProperty("name", key);
                item.addProperty("description", row == null ? "" : text(row, "description"));
                item.addProperty("icon", row == null ? "" : url(call, row, "icon"));
                item.addProperty("status", 1);
                item.addProperty("ctime", number(video, "createTime"));
                return item;
            });
            topic.addProperty("utime", number(video, "createTime"));
            Set<Long> taken = authors.computeIfAbsent(name, key -> new HashSet<>());
            if (number(video, "uid") != 0) {
                taken.add(number(video, "uid"));
            }
            topic.addProperty("participantCount", taken.size());
        }
        List<JsonObject> list = new ArrayList<>(topics.values());
        list.removeIf(topic -> number(topic, "ctime") >= before);
        list.sort(Comparator.comparingLong((JsonObject topic) -> number(topic, "utime")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject topic : list.subList(0, Math.min(list.size(), Math.max(1, call.intParam("pageSize", 20))))) {
            out.add(topic);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", out);
        return reply;
    }

    /** Keeps where the device (or, without a device id, the user) is; "result" 0: kept. */
    private JsonObject reportCoordinate(Call call) throws ShortVideoServer.Failure {
        String device = device(call);
        double lat = Double.parseDouble(call.require("lat"));
        double lng = Double.parseDouble(call.require("lng"));
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "no such coordinate");
        }
        JsonObject row = call.store.find("coordinates", "device", device);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("device", device);
            call.store.table("coordinates").add(row);
        }
        row.addProperty("lat", lat);
        row.addProperty("lng", lng);
        row.addProperty("cityCode", call.param("cityCode", ""));
        row.addProperty("cityName", call.param("cityName", ""));
        row.addProperty("time", System.currentTimeMillis());
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 0);
        return reply;
    }

    /**
     * The universities nearest the device's reported coordinate, "pageSize" of them from "index"
     * (-1: the first page), each with its distance in meters; 93000 for a device that reported none.
     */
    private JsonObject universities(Call call) throws ShortVideoServer.Failure {
        JsonObject at = call.store.find("coordinates", "device", device(call));
        if (at == null) {
            throw new ShortVideoServer.Failure(CODE_NO_COORDINATE, "coordinate of current user not exist");
        }
        double lat = at.get("lat").getAsDouble(), lng = at.get("lng").getAsDouble();
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject row : call.store.table("universities")) {
            JsonObject item = new JsonObject();
            item.addProperty("locationCode", row.get("locationCode").getAsInt());
            item.addProperty("locationName", text(row, "locationName"));
            item.addProperty("lat", row.get("lat").getAsDouble());
            item.addProperty("lng", row.get("lng").getAsDouble());
            item.addProperty("distance", Math.round(meters(lat, lng, row.get("lat").getAsDouble(), row.get("lng").getAsDouble())));
            near.add(item);
        }
        near.sort(Comparator.comparingDouble(item -> item.get("distance").getAsDouble()));
        int from = Math.max(0, call.intParam("index", -1));
        int to = Math.min(near.size(), from + Math.max(1, call.intParam("pageSize", 10)));
        JsonArray list = new JsonArray();
        for (JsonObject item : near.subList(Math.min(from, to), to)) {
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cityCode", Long.parseLong(text(at, "cityCode").isEmpty() ? "-1" : text(at, "cityCode")));
        reply.addProperty("cityName", text(at, "cityName"));
        reply.add("universityList", list);
        reply.addProperty("hasMore", to < near.size());
        return reply;
    }

    private static String device(Call call) {
        JsonObject user = call.user();
        return call.param("deviceId", user == null ? "" : "uid:" + user.get("uid").getAsString());
    }

    /** The distance on the earth's surface between two coordinates, in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String field) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparingLong(row -> number(row, field)));
        return copy;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long number(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    /** The address of the stored file that FIELD names, or "". */
    private static String url(Call call, JsonObject row, String field) {
        String name = text(row, field);
        return name.isEmpty() ? "" : call.server.fileUrl(name);
    }

    /** The md5 (hex) of a stored file, or "". */
    static String md5(Call call, String name) {
        try {
            File file = name.isEmpty() ? null : call.store.file(name);
            if (file == null) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
