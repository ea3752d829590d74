package com.cyvolio.shortvideolib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.location.LocationManager;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideolib.upload.VideoUploadManager;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shortvideoserver.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the recording and publishing jobs do: sign in, wait for the app, tap what shows. */
public final class ShootSteps {

    private ShootSteps() {
    }

    /**
     * A new user of the server, signed in as the app's login leaves its session (a ticket and key
     * the server holds), and the recording SDK set up as the splash does; answers the uid.
     */
    public static long signIn(Store store) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The managers that keep the setting's upload hosts or the application of the test that
        // made them are made anew, as in a new process (each is made once per process).
        for (Class<?> manager : new Class<?>[] {VideoUploadManager.class, UploadManager.class, LocationManager.class}) {
            for (Field field : manager.getDeclaredFields()) {
                if (field.getType() == manager) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        UserInfo user = new UserInfo();
        synchronized (store) {
            long uid = store.nextId("users", "uid");
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("nickname", "Shooter " + uid);
            row.addProperty("phone", "1390000" + uid);
            row.addProperty("token", "t-" + Store.randomHex(8));
            row.addProperty("usk", "k-" + Store.randomHex(8));
            store.table("users").add(row);
            user.setUid(uid);
            user.setPhoneNum(row.get("phone").getAsString());
            user.setToken(row.get("token").getAsString());
            user.setUserSecretKey(row.get("usk").getAsString());
        }
        UserSession.getInstance().login(user);
        UploadSdkHelper.initSdk(app);
        return user.getUid();
    }

    /** The screen of class SCREEN that FROM started, opened (other screens it started are passed over). */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(screen.getSimpleName() + " started", () -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The end of a test: its user signed out of the app and of the recording SDK. */
    public static void end() {
        UserSession.getInstance().clear();
        XunleiShortVideoSdk.clearLoginInfo();
    }

    /** Runs the main looper (its clock going on) until the condition holds, for at most 20 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not so after 20 s: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * ROOT after a layout pass, as the next frame gives it (lists make their items then), on a
     * screen tall enough for the screens' stacked views.
     */
    public static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        return root;
    }

    /** The shown view under ROOT whose text is TEXT, or null. */
    public static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drawn leftwards across VIEW, as its own touch listener reads it (the editor's filter layer). */
    public static void swipe(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.8f;
        float y = view.getHeight() / 2f;
        float step = view.getWidth() * 0.2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, MotionEvent.ACTION_MOVE, x - step * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - step * 3, y, 0));
    }

    /** Taps the shown text TEXT under ROOT once it shows: its clickable holder, or the list item it stands in. */
    public static void tap(View root, String text) throws InterruptedException {
        await(text + " shown", () -> text(layout(root), text) != null);
        for (View at = text(root, text); at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView && !at.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                break;
            }
            if (at.isClickable()) {
                at.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
