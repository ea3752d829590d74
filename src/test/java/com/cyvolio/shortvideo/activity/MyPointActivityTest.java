package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rewards jobs on the points screen against the replacement server: tasks counted from what
 * the user did, check-in, the records, the new-user gift and the prize shop.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPointActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @Test
    public void checksInAndSeesTheTasksAndRecords() throws Exception {
        Store store = server.store();
        JsonObject user = ServerUsers.add(store, "Mia", 16);
        synchronized (store) {
            JsonObject like = new JsonObject();
            like.add("uid", user.get("uid"));
            like.addProperty("videoId", 1);
            like.addProperty("time", System.currentTimeMillis());
            store.table("likes").add(like);
        }
        ServerUsers.signIn(user);
        MyPointActivity activity = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(activity).contains("[Balance 2]"));
        assertTrue(ServerUsers.shownTexts(activity).contains("[Like videos][2 points for each video you like][2 / 10 points]"));

        tap(activity.getWindow().getDecorView(), "Check in");
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(activity).contains("[Balance 12]"));
        assertTrue(ServerUsers.shownTexts(activity).contains("[Daily check-in][Check in once a day][Checked in]"));
        assertEquals(12, user.get("point").getAsLong());

        tap(activity.getWindow().getDecorView(), activity.getString(R.string.title_point_record));
        Activity records = open(activity);
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(records).contains("[Daily check-in]"));
        assertTrue(ServerUsers.shownTexts(records).contains("[Like videos]"));
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.title_gold_record));
        Activity gold = open(activity);
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(gold).contains("[Daily check-in]"));
        assertTrue(ServerUsers.shownTexts(gold).contains("[Balance 12]"));
    }

    @Test
    public void opensTheNewUserGiftAndSeesThePrize() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Noor", 16);
        ServerUsers.signIn(user);
        MyPointActivity activity = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(activity).contains("[New user gift]"));

        tap(activity.getWindow().getDecorView(), activity.getString(R.string.task_new_user_unfinish));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), activity.getString(R.string.prize_draw));
        ServerUsers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrizeResultActivity.class.getName(), result.getComponent().getClassName());
        String prize = result.getStringExtra("prize_name");
        assertTrue(prize, prize.endsWith(activity.getString(R.string.goldpieces)));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(activity).contains("[Done]"));

        tap(activity.getWindow().getDecorView(), activity.getString(R.string.title_prize_record));
        Activity prizes = open(activity);
        String won = prize.substring(0, prize.length() - activity.getString(R.string.goldpieces).length());
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(prizes).contains("[" + won + " gold]"));
    }

    @Test
    public void opensThePrizeShopInTheWebPage() throws Exception {
        JsonObject user = ServerUsers.add(server.store(), "Ravi", 16);
        user.addProperty("point", 40);
        ServerUsers.signIn(user);
        MyPointActivity activity = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.prize_shop));
        ServerUsers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity page = open(activity);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_user_agreement)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.get().baseUrl()));
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>Prize shop</title>") && html.contains("Ravi: 40 points"));
        }
    }

    /** Opens the screen the activity started last, as the system would. */
    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the shown text view of that text (or the nearest clickable view holding it). */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue("nothing shows " + text, view != null && view.performClick());
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    private static View find(View view, String text) {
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
}
