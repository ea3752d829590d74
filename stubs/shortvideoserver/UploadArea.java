// Part of the replacement for the short-video API server (see ShortVideoServer): uploading and
// publishing a video. "file/requestUpload" (and "file/requestImageUpload" for pictures) hands the
// signed-in user a token for each file not yet held; the bytes then go, as the storage SDK (Qiniu)
// sends them, to BASE/upload (a form with the token, the key = the file's gcid, the file and its
// crc32) or, for a file over the SDK's form limit, in chunks to BASE/upload/mkblk, bput and mkfile
// (see chunk), where they are checked and stored; "file/commit" publishes each uploaded video as a
// row of "videos" (status 1), which stands in the author's list and the feed; "file/exists" tells
// which gcids stand published; "file/releaseVideo" publishes a video whose link the user parsed.
// "uploads" keeps each upload: gcid, uid, kind, token, file, size, time.
// Refused: a user without a valid ticket (7), one an operator blacklisted (70008, users'
// "blacklisted"), one who published DAILY_LIMIT videos in the last day (70009), a file over
// MAX_SIZE (2), bytes under an unknown token or whose crc32 is not the one sent.
package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;

public final class UploadArea implements ShortVideoServer.Area {

    /** The most bytes one upload may have. */
    static final long MAX_SIZE = 200L << 20;
    /** The most videos one user may publish in a day. */
    static final int DAILY_LIMIT = 20;
    static final int CODE_BLACKLISTED = 70008;
    static final int CODE_LIMITED = 70009;

    @Override
    public void register(ShortVideoServer server) {
        server.route("file/requestUpload", call -> requestUpload(call, "video"));
        server.route("file/requestImageUpload", call -> requestUpload(call, "image"));
        server.route("upload", this::upload);
        server.route("upload/*", this::chunk);
        server.route("file/commit", this::commit);
        server.route("file/exists", this::exists);
        server.route("file/releaseVideo", this::release);
    }

    /**
     * For each file of "files" (gcid, size): "uploaded" when its bytes are here already,
     * "notRequireUpload" for a video the user published before, else "requireUpload" and the
     * token under which to send the bytes.
     */
    private JsonObject requestUpload(Call call, String kind) throws ShortVideoServer.Failure {
        JsonObject user = call.requireUser();
        long uid = user.get("uid").getAsLong();
        if (user.has("blacklisted") && user.get("blacklisted").getAsBoolean()) {
            throw new ShortVideoServer.Failure(CODE_BLACKLISTED, "you may not publish");
        }
        long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
        if (kind.equals("video") && call.store.select("videos", v -> v.get("uid").getAsLong() == uid
                && v.get("createTime").getAsLong() > dayAgo).size() >= DAILY_LIMIT) {
            throw new ShortVideoServer.Failure(CODE_LIMITED, "you published " + DAILY_LIMIT + " videos today");
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : files(call)) {
            JsonObject file = element.getAsJsonObject();
            String gcid = file.get("gcid").getAsString();
            if (file.has("size") && file.get("size").getAsLong() > MAX_SIZE) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "file too large");
            }
            JsonObject item = new JsonObject();
            item.addProperty("gcid", gcid);
            JsonObject upload = upload(call.store, uid, gcid);
            if (kind.equals("video") && published(call.store, uid, gcid) != null) {
                item.addProperty("status", "notRequireUpload");
            } else if (upload != null && upload.has("file")) {
                item.addProperty("status", "uploaded");
            } else {
                if (upload == null) {
                    upload = new JsonObject();
                    upload.addProperty("gcid", gcid);
                    upload.addProperty("uid", uid);
                    call.store.table("uploads").add(upload);
                }
                upload.addProperty("kind", kind);
                upload.addProperty("token", token(gcid));
                upload.addProperty("time", System.currentTimeMillis());
                item.addProperty("status", "requireUpload");
                item.addProperty("uploadToken", upload.get("token").getAsString());
            }
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * A token in the storage SDK's form, "KEY:SIGN:POLICY" (POLICY: base64 of the JSON of the
     * scope and the deadline, which the SDK reads); only the server knows it.
     */
    private static String token(String gcid) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "videos:" + gcid);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        return "sv:" + Store.randomHex(16) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** BASE/upload: the bytes of one file, sent as the storage SDK's form upload. */
    private JsonObject upload(Call call) throws Exception {
        JsonObject upload = call.store.find("uploads", "token", call.param("token", ""));
        byte[] bytes = call.file("file");
        if (upload == null || !upload.get("gcid").getAsString().equals(call.param("key"))) {
            throw new ShortVideoServer.Failure(401, "unknown upload token");
        }
        if (bytes == null || bytes.length > MAX_SIZE) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "no file, or a file too large");
        }
        if (call.param("crc32") != null && Long.parseLong(call.param("crc32")) != crc32(bytes)) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "crc32 does not match");
        }
        return keep(call.store, upload, bytes);
    }

    /** Stores the BYTES that came for the UPLOAD, whose token is then spent. */
    private static JsonObject keep(Store store, JsonObject upload, byte[] bytes) throws IOException {
        upload.addProperty("file", store.putFile(bytes, upload.get("kind").getAsString().equals("image") ? "jpg" : "mp4"));
        upload.addProperty("size", bytes.length);
        upload.remove("token");
        JsonObject reply = new JsonObject();
        reply.addProperty("key", upload.get("gcid").getAsString());
        reply.addProperty("hash", Long.toHexString(crc32(bytes)));
        return reply;
    }

    /**
     * BASE/upload/...: the storage SDK's chunked upload, under the token of its "Authorization:
     * UpToken" header. "mkblk/SIZE" opens a block with its first chunk (the body), "bput/CTX/OFFSET"
     * adds the next chunk at OFFSET of the block CTX; each is answered with the block's "ctx" (a
     * file of the store holding the block so far), the chunk's "crc32" and the block's "offset".
     * "mkfile/SIZE/.../key/KEY" joins the blocks whose ctx the body lists (comma-separated) into the
     * file of SIZE bytes, stored as a form upload is.
     */
    private JsonObject chunk(Call call) throws Exception {
        String token = String.valueOf(call.header("Authorization")).replaceFirst("^UpToken ", "");
        JsonObject upload = call.store.find("uploads", "token", token);
        String[] path = call.rest().split("/");
        if (upload == null) {
            throw new ShortVideoServer.Failure(401, "unknown upload token");
        }
        if (path[0].equals("mkfile")) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            List<File> blocks = new ArrayList<>();
            for (String ctx : new String(call.body, StandardCharsets.UTF_8).split(",")) {
                blocks.add(block(call.store, ctx));
                file.write(Files.readAllBytes(blocks.get(blocks.size() - 1).toPath()));
            }
            int key = Arrays.asList(path).indexOf("key") + 1;
            if (file.size() != Long.parseLong(path[1]) || file.size() > MAX_SIZE || key == 0 || !upload.get("gcid").getAsString()
                    .equals(new String(Base64.getUrlDecoder().decode(path[key]), StandardCharsets.UTF_8))) {
                throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "the blocks are not the file of that size and key");
            }
            blocks.forEach(File::delete);
            return keep(call.store, upload, file.toByteArray());
        }
        File block = path[0].equals("bput") && path.length == 3 ? block(call.store, path[1]) : null;
        if (block != null && block.length() != Long.parseLong(path[2]) || block == null && !path[0].equals("mkblk")) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "not a chunk at the end of a block");
        }
        if (block == null) {
            block = call.store.file(call.store.putFile(call.body, "blk"));
        } else {
            Files.write(block.toPath(), call.body, StandardOpenOption.APPEND);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ctx", block.getName());
        reply.addProperty("crc32", crc32(call.body));
        reply.addProperty("offset", block.length());
        return reply;
    }

    /** The block of the chunked upload CTX names. */
    private static File block(Store store, String ctx) throws ShortVideoServer.Failure {
        File block = ctx.endsWith(".blk") ? store.file(ctx) : null;
        if (block == null) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "no block " + ctx);
        }
        return block;
    }

    private static long crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    /**
     * Publishes each uploaded video of "files": a row of "videos" (title, tag as its topic, length,
     * cover from the uploaded picture "vframeGcid", music, place), "ok" and its videoId; "fail"
     * for a file whose bytes did not come.
     */
    private JsonObject commit(Call call) throws ShortVideoServer.Failure {
        JsonObject user = call.requireUser();
        long uid = user.get("uid").getAsLong();
        JsonArray data = new JsonArray();
        for (JsonElement element : files(call)) {
            JsonObject file = element.getAsJsonObject();
            String gcid = file.get("gcid").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("gcid", gcid);
            JsonObject upload = upload(call.store, uid, gcid);
            JsonObject video = published(call.store, uid, gcid);
            if (video == null && (upload == null || !upload.has("file"))) {
                item.addProperty("status", "fail");
                item.addProperty("errorMessage", "the file was not uploaded");
                data.add(item);
                continue;
            }
            if (video == null) {
                video = new JsonObject();
                video.addProperty("videoId", call.store.nextId("videos", "videoId"));
                video.addProperty("gcid", gcid);
                video.addProperty("uid", uid);
                video.addProperty("title", text(file, "title"));
                video.addProperty("file", upload.get("file").getAsString());
                JsonObject cover = upload(call.store, uid, text(file, "vframeGcid"));
                if (cover != null && cover.has("file")) {
                    video.addProperty("cover", cover.get("file").getAsString());
                }
                video.addProperty("length", file.has("length") ? file.get("length").getAsLong() : 0);
                video.addProperty("width", 0);
                video.addProperty("height", 0);
                video.addProperty("size", upload.get("size").getAsLong());
                video.addProperty("createTime", System.currentTimeMillis());
                JsonArray tags = new JsonArray();
                if (!text(file, "tag").isEmpty()) {
                    tags.add(text(file, "tag"));
                }
                video.add("tags", tags);
                video.addProperty("topic", text(file, "tag"));
                video.addProperty("status", 1);
                for (String field : new String[] {"filterType", "movingId", "effectId", "lat", "lng", "cityCode", "original"}) {
                    if (file.has(field) && !file.get(field).isJsonNull()) {
                        video.add(field, file.get(field));
                    }
                }
                JsonObject audio = call.store.find("audios", "audioId", file.has("audioId") ? file.get("audioId").getAsLong() : -1);
                if (audio != null) {
                    video.add("audioId", audio.get("audioId"));
                    video.add("audioTitle", audio.get("title"));
                    video.add("audioSinger", audio.get("singer"));
                }
                JsonObject place = call.store.find("universities", "locationCode", file.has("locationCode") ? file.get("locationCode").getAsLong() : -1);
                if (place != null) {
                    video.addProperty("locationCode", place.get("locationCode").getAsString());
                    video.add("locationName", place.get("locationName"));
                    video.addProperty("locationType", 1);
                }
                call.store.table("videos").add(video);
            }
            item.addProperty("status", "ok");
            item.addProperty("videoId", video.get("videoId").getAsString());
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** For each of the comma-separated "gcids": whether a video of those bytes stands published. */
    private JsonObject exists(Call call) throws ShortVideoServer.Failure {
        JsonArray data = new JsonArray();
        for (String gcid : call.require("gcids").split(",")) {
            JsonObject item = new JsonObject();
            item.addProperty("gcid", gcid);
            item.addProperty("exists", !call.store.select("videos", v -> gcid.equals(text(v, "gcid"))
                    && v.get("status").getAsInt() == 1 && !deleted(v)).isEmpty());
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /**
     * Publishes, as the signed-in user's video, the one whose link the user had parsed (its task,
     * a row of "linkTasks" that "file/analysisDetailUrl" keeps), under the title given; "result" 0:
     * published, 1: no such task of this user.
     */
    private JsonObject release(Call call) throws ShortVideoServer.Failure {
        JsonObject user = call.requireUser();
        JsonObject task = call.store.find("linkTasks", "taskId", call.require("taskId"));
        JsonObject linked = task == null ? null : call.store.find("videos", "videoId", task.get("videoId").getAsLong());
        JsonObject reply = new JsonObject();
        if (linked == null || task.get("uid").getAsLong() != user.get("uid").getAsLong()) {
            reply.addProperty("result", 1);
            return reply;
        }
        call.store.table("linkTasks").remove(task);
        JsonObject video = new JsonObject();
        video.addProperty("videoId", call.store.nextId("videos", "videoId"));
        for (String field : new String[] {"gcid", "file", "cover", "length", "width", "height", "tags", "topic"}) {
            if (linked.has(field)) {
                video.add(field, linked.get(field).deepCopy());
            }
        }
        video.add("uid", user.get("uid"));
        video.addProperty("title", call.param("title", text(linked, "title")));
        video.addProperty("original", call.intParam("original", 0));
        video.addProperty("createTime", System.currentTimeMillis());
        video.addProperty("status", 1);
        call.store.table("videos").add(video);
        reply.addProperty("result", 0);
        return reply;
    }

    private static JsonArray files(Call call) throws ShortVideoServer.Failure {
        try {
            return new JsonParser().parse(call.require("files")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ShortVideoServer.Failure(ShortVideoServer.CODE_BAD_PARAM, "files is not a list");
        }
    }

    private static JsonObject upload(Store store, long uid, String gcid) {
        return store.select("uploads", u -> u.get("uid").getAsLong() == uid && gcid.equals(text(u, "gcid")))
                .stream().findFirst().orElse(null);
    }

    private static JsonObject published(Store store, long uid, String gcid) {
        return store.select("videos", v -> v.get("uid").getAsLong() == uid && gcid.equals(text(v, "gcid"))
                && v.get("status").getAsInt() == 1 && !deleted(v)).stream().findFirst().orElse(null);
    }

    static boolean deleted(JsonObject video) {
        return video.has("deleted") && video.get("deleted").getAsBoolean();
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
