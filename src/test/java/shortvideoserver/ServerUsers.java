package shortvideoserver;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Users of the test server, signed in as login leaves them (a users row with a ticket and a secret
 * key, and the app's session holding both), what a screen shows, and a wait for what the app's
 * requests bring back.
 */
public final class ServerUsers {

    private ServerUsers() {
    }

    /** A new users row with a ticket and a secret key of USK_BYTES random bytes. */
    public static JsonObject add(Store store, String nickname, int uskBytes) {
        synchronized (store) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", store.nextId("users", "uid"));
            user.addProperty("nickname", nickname);
            user.addProperty("token", Store.randomHex(16));
            user.addProperty("usk", Store.randomHex(uskBytes));
            store.table("users").add(user);
            return user;
        }
    }

    public static void signIn(JsonObject user) {
        UserInfo info = new UserInfo();
        info.setUid(user.get("uid").getAsLong());
        info.setUserName(user.get("nickname").getAsString());
        info.setToken(user.get("token").getAsString());
        info.setUserSecretKey(user.get("usk").getAsString());
        UserSession.getInstance().login(info);
    }

    /** The texts the screen shows, laid out on a 480x1600 window. */
    public static String shownTexts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until DONE holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not shown in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
