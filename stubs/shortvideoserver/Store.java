// Part of the replacement for the short-video API server (see ShortVideoServer): its state, tables of
// JSON records (users, videos, comments ... each area keeps its own), kept in DATA/state.json and
// rewritten after each call, and the files it holds (uploads, seeded videos) under DATA/files/.
// A new data folder is filled from the run's seed file: {"TABLE": [records], ...}, where a text
// "file:PATH" (PATH relative to the seed file) is a file copied into the store and becomes its name.
package shortvideoserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final File stateFile;
    private final File filesDir;
    private final Map<String, List<JsonObject>> tables = new TreeMap<>();
    private final Map<String, Long> ids = new TreeMap<>();

    Store(File dataDir, File seed) throws IOException {
        stateFile = new File(dataDir, "state.json");
        filesDir = new File(dataDir, "files");
        filesDir.mkdirs();
        if (stateFile.isFile()) {
            JsonObject state = new JsonParser().parse(new String(Files.readAllBytes(stateFile.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : state.getAsJsonObject("tables").entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    table(table.getKey()).add(row.getAsJsonObject());
                }
            }
            for (Map.Entry<String, JsonElement> id : state.getAsJsonObject("ids").entrySet()) {
                ids.put(id.getKey(), id.getValue().getAsLong());
            }
        } else if (seed != null) {
            JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    table(table.getKey()).add(seedFiles(row, seed.getAbsoluteFile().getParentFile()).getAsJsonObject());
                }
            }
            save();
        }
    }

    private JsonElement seedFiles(JsonElement value, File base) throws IOException {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("file:")) {
            File file = new File(value.getAsString().substring(5));
            return new Gson().toJsonTree(putFile(file.isAbsolute() ? file : new File(base, file.getPath())));
        }
        if (value.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                copy.add(field.getKey(), seedFiles(field.getValue(), base));
            }
            return copy;
        }
        if (value.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) {
                copy.add(seedFiles(item, base));
            }
            return copy;
        }
        return value;
    }

    /** The rows of a table, live: add, remove and change them; {@link #save} keeps them. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    /** The first row whose FIELD is VALUE (compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** The rows that match, in the table's order. */
    public List<JsonObject> select(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A new id for a row of TABLE: one more than any that FIELD holds there and any handed out before. */
    public long nextId(String table, String field) {
        long id = ids.getOrDefault(table, 0L);
        for (JsonObject row : table(table)) {
            if (row.has(field)) {
                id = Math.max(id, row.get(field).getAsLong());
            }
        }
        ids.put(table, id + 1);
        return id + 1;
    }

    /**
     * What another user did that the user TO_UID is told of, as a row of "messages": KIND is
     * "follow", "like", "comment", "reply", "at", "commentLike" or "system"; FIELDS (or null) adds
     * what it concerns ("videoId", "commentId", "text").
     */
    public JsonObject addMessage(long toUid, long fromUid, String kind, JsonObject fields) {
        JsonObject message = fields == null ? new JsonObject() : fields.deepCopy();
        message.addProperty("id", nextId("messages", "id"));
        message.addProperty("toUid", toUid);
        message.addProperty("fromUid", fromUid);
        message.addProperty("kind", kind);
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("read", false);
        table("messages").add(message);
        return message;
    }

    /** A random hex text of N bytes (tickets, keys, codes of files). */
    public static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** Keeps the bytes as a file of the store; answers its name. */
    public String putFile(byte[] data, String extension) throws IOException {
        String name = randomHex(8) + (extension == null || extension.isEmpty() ? "" : "." + extension);
        Files.write(new File(filesDir, name).toPath(), data);
        return name;
    }

    public String putFile(File source) throws IOException {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String stored = randomHex(8) + (dot < 0 ? "" : name.substring(dot));
        Files.copy(source.toPath(), new File(filesDir, stored).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return stored;
    }

    /** The stored file of that name, or null. */
    public File file(String name) {
        File file = new File(filesDir, name);
        return name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile() ? null : file;
    }

    static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    /** Writes the state to DATA/state.json. */
    public void save() throws IOException {
        JsonObject state = new JsonObject();
        Gson gson = new Gson();
        state.add("tables", gson.toJsonTree(tables));
        state.add("ids", gson.toJsonTree(ids));
        File temp = new File(stateFile.getPath() + ".tmp");
        Files.write(temp.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
