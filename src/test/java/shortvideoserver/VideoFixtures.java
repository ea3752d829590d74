package shortvideoserver;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the video jobs' tests: users, videos and comments in the server's store, a signed-in session, waiting. */
public final class VideoFixtures {

    private VideoFixtures() {
    }

    /** A new user row with a ticket, as login leaves it. */
    public static JsonObject user(Store store, String nickname) {
        synchronized (store) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", store.nextId("users", "uid"));
            user.addProperty("nickname", nickname);
            user.addProperty("phone", "139" + Store.randomInt(100000000));
            user.addProperty("token", Store.randomHex(16));
            user.addProperty("usk", Store.randomHex(16));
            store.table("users").add(user);
            return user;
        }
    }

    /** The app's session for that user, as the app's login leaves it. */
    public static void signIn(JsonObject user) {
        UserInfo info = new UserInfo();
        info.setUid(user.get("uid").getAsLong());
        info.setToken(user.get("token").getAsString());
        info.setUserSecretKey(user.get("usk").getAsString());
        info.setPhoneNum(user.get("phone").getAsString());
        UserSession.getInstance().login(info);
    }

    /** A published video of that user, posted now, with PLAYS plays. */
    public static JsonObject video(Store store, JsonObject author, String title, long plays) throws Exception {
        synchronized (store) {
            JsonObject video = new JsonObject();
            long id = store.nextId("videos", "videoId");
            video.addProperty("videoId", id);
            video.addProperty("gcid", "gcid" + id);
            video.add("uid", author.get("uid"));
            video.addProperty("title", title);
            video.addProperty("file", store.putFile(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}, "mp4"));
            video.addProperty("cover", store.putFile(new byte[] {(byte) 0xff, (byte) 0xd8}, "jpg"));
            video.addProperty("length", 12000);
            video.addProperty("createTime", System.currentTimeMillis());
            JsonArray tags = new JsonArray();
            tags.add("fixture");
            video.add("tags", tags);
            video.addProperty("status", 1);
            video.addProperty("plays", plays);
            store.table("videos").add(video);
            return video;
        }
    }

    /** A comment of that user under the video, made now. */
    public static JsonObject comment(Store store, JsonObject video, JsonObject user, String text) {
        synchronized (store) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.nextId("comments", "id"));
            comment.add("videoId", video.get("videoId"));
            comment.add("uid", user.get("uid"));
            comment.addProperty("text", text);
            comment.addProperty("time", System.currentTimeMillis());
            store.table("comments").add(comment);
            return comment;
        }
    }

    /** The device on Wi-Fi, its media player playing any video for 10 s. */
    public static void wifiAndPlayer() {
        CloudDrive.connect(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    /** The latest dialog's views. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A tap on the text shown under ROOT, as a person taps it (on a list's item, the item is picked). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text + " shown", view != null);
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView && !at.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
            if (at.isClickable()) {
                at.performClick();
                return;
            }
        }
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the app's clock run on (animations end). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock going on) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
