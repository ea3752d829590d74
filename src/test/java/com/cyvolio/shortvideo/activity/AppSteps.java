package com.cyvolio.shortvideo.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.api.user.GetPhoneCodeRequest;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shortvideoserver.Store;

/** What a person does in the tests of the sign-in jobs, and waiting for the app to answer. */
public final class AppSteps {

    /** The screens a test opened (the RxBus outlives a test: each is closed at its end). */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private AppSteps() {
    }

    /** Opens the screen (with the intent its caller started it with, or none). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The end of a test: its screens closed, its user signed out. */
    public static void end() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
        UserSession.getInstance().clear();
    }

    /** Runs the main looper (its clock going on) until the condition holds, for at most 15 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not so after 15 s: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Taps the view once the screen listens to it. */
    public static void tap(View view) throws InterruptedException {
        await("a click listener on " + view, view::hasOnClickListeners);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text (a dialog's button) under ROOT. */
    public static boolean tapText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The code the server texted to the phone last (as the person reads it), once it is there. */
    public static String textedCode(Store store, String phone) throws InterruptedException {
        JsonObject[] code = new JsonObject[1];
        await("a code texted to " + phone, () -> {
            synchronized (store) {
                code[0] = store.find("mobileCodes", "mobile", phone);
            }
            return code[0] != null;
        });
        return code[0].get("code").getAsString();
    }

    /** Signs the phone's user in through the app's phone sign-in; answers the uid. */
    public static long signInByPhone(Store store, String phone) throws InterruptedException {
        LoginApi.getInstance().sendVerificationCode(phone, GetPhoneCodeRequest.TYPE_LOGIN_BY_MOBILE);
        LoginApi.getInstance().loginByMobile(phone, textedCode(store, phone));
        return UserSession.getInstance().getUid();
    }
}
