package shortvideoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

/** Videos of the test server: published video rows with the seed's clip and cover. */
public final class ServerVideos {

    private static final File SEED = new File("src/test/resources/shortvideoserver");

    private ServerVideos() {
    }

    /** A new published video of the user UID, tagged with TAGS (the first one is its topic). */
    public static JsonObject add(Store store, long uid, String title, String... tags) throws IOException {
        synchronized (store) {
            JsonObject video = new JsonObject();
            video.addProperty("videoId", store.nextId("videos", "videoId"));
            video.addProperty("gcid", Store.randomHex(20));
            video.addProperty("uid", uid);
            video.addProperty("title", title);
            video.addProperty("file", store.putFile(new File(SEED, "cat.mp4")));
            video.addProperty("cover", store.putFile(new File(SEED, "cat.jpg")));
            video.addProperty("length", 15000);
            video.addProperty("width", 720);
            video.addProperty("height", 1280);
            video.addProperty("createTime", System.currentTimeMillis());
            JsonArray tagList = new JsonArray();
            for (String tag : tags) {
                tagList.add(tag);
            }
            video.add("tags", tagList);
            video.addProperty("topic", tags.length > 0 ? tags[0] : "");
            video.addProperty("status", 1);
            store.table("videos").add(video);
            return video;
        }
    }
}
