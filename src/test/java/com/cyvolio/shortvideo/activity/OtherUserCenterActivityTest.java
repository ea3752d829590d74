package com.cyvolio.shortvideo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's page: another user's profile as the server holds it; a look at it is counted as a
 * visit, a follow from it reaches the followed user's fans and messages; the page's owner sees the
 * visitor and the fan in their own lists.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserCenterActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void aVisitAndAFollowReachTheUsersOwnLists() throws Exception {
        Store store = server.store();
        JsonObject visitor = ServerUsers.add(store, "Visitor" + Store.randomHex(2), 8);
        JsonObject owner = ServerUsers.add(store, "Owner" + Store.randomHex(2), 8);
        owner.addProperty("description", "Sunsets only");
        long ownerUid = owner.get("uid").getAsLong(), visitorUid = visitor.get("uid").getAsLong();
        ServerUsers.signIn(visitor);

        OtherUserCenterActivity page = open(OtherUserCenterActivity.class, new Intent().putExtra("userId", ownerUid));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(page).contains("[Sunsets only]"));
        assertTrue(ServerUsers.shownTexts(page).contains("[" + owner.get("nickname").getAsString() + "]"));
        assertEquals(1, store.select("visits", row -> row.get("uid").getAsLong() == ownerUid).size());

        page.findViewById(R.id.btn_follow).performClick();
        ServerUsers.waitFor(() -> "1".contentEquals(((TextView) page.findViewById(R.id.fans_num)).getText()));
        assertEquals(1, store.select("messages", row -> row.get("toUid").getAsLong() == ownerUid
                && row.get("fromUid").getAsLong() == visitorUid && row.get("kind").getAsString().equals("follow")).size());

        UserSession.getInstance().clear();
        ServerUsers.signIn(owner);
        String visitorName = "[" + visitor.get("nickname").getAsString() + "]";
        UserVisitActivity visits = open(UserVisitActivity.class, new Intent().putExtra("referer", "user"));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(visits).contains(visitorName));
        UserFansActivity fans = open(UserFansActivity.class, new Intent().putExtra("userId", ownerUid)
                .putExtra("user_count", 1L).putExtra("category", VideoListCategory.Own.ordinal()));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(fans).contains(visitorName));
    }

    @Test
    public void aFollowTheUsersBlacklistForbidsIsRefused() throws Exception {
        Store store = server.store();
        JsonObject fan = ServerUsers.add(store, "Fan" + Store.randomHex(2), 8);
        JsonObject owner = ServerUsers.add(store, "Blocker" + Store.randomHex(2), 8);
        long fanUid = fan.get("uid").getAsLong();
        JsonObject black = new JsonObject();
        black.addProperty("uid", owner.get("uid").getAsLong());
        black.addProperty("blackUid", fanUid);
        black.addProperty("time", 1L);
        synchronized (store) {
            store.table("blacklist").add(black);
        }
        ServerUsers.signIn(fan);

        OtherUserCenterActivity page = open(OtherUserCenterActivity.class,
                new Intent().putExtra("userId", owner.get("uid").getAsLong()));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(page).contains(owner.get("nickname").getAsString()));
        page.findViewById(R.id.btn_follow).performClick();

        String refused = page.getString(R.string.blacklist_error_operation);
        ServerUsers.waitFor(() -> toasted(refused));
        assertTrue(store.select("follows", row -> row.get("uid").getAsLong() == fanUid).isEmpty());
        assertEquals("0", ((TextView) page.findViewById(R.id.fans_num)).getText().toString());
    }

    @Test
    public void theBlacklistFromAPageEndsItsFollowsUntilTakenOff() throws Exception {
        Store store = server.store();
        JsonObject me = ServerUsers.add(store, "Me" + Store.randomHex(2), 8);
        JsonObject other = ServerUsers.add(store, "Pest" + Store.randomHex(2), 8);
        long myUid = me.get("uid").getAsLong(), otherUid = other.get("uid").getAsLong();
        synchronized (store) {
            for (long[] pair : new long[][] {{myUid, otherUid}, {otherUid, myUid}}) {
                JsonObject follow = new JsonObject();
                follow.addProperty("uid", pair[0]);
                follow.addProperty("followUid", pair[1]);
                follow.addProperty("time", 1L);
                store.table("follows").add(follow);
            }
        }
        ServerUsers.signIn(me);

        OtherUserCenterActivity page = open(OtherUserCenterActivity.class, new Intent().putExtra("userId", otherUid));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(page).contains(other.get("nickname").getAsString()));
        page.findViewById(R.id.toolbar_overflow).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Add to blacklist", menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, 1);
        tap(ShadowDialog.getLatestDialog(), page.getString(R.string.confirm));
        ServerUsers.waitFor(() -> toasted(page.getString(R.string.blacklist_add_success)));
        assertTrue(store.select("follows", row -> row.get("uid").getAsLong() == myUid
                || row.get("followUid").getAsLong() == myUid).isEmpty());

        UserBlacklistActivity blacklist = open(UserBlacklistActivity.class, new Intent());
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(blacklist).contains(other.get("nickname").getAsString()));
        blacklist.findViewById(R.id.btn_remove).performClick();
        tap(ShadowDialog.getLatestDialog(), page.getString(R.string.confirm));
        ServerUsers.waitFor(() -> toasted(page.getString(R.string.blacklist_cancel_success)));
        assertTrue(store.select("blacklist", row -> row.get("uid").getAsLong() == myUid).isEmpty());
    }

    @Test
    public void aRotatedPageShowsTheUserAgain() throws Exception {
        JsonObject owner = ServerUsers.add(server.store(), "Turner" + Store.randomHex(2), 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserCenterActivity.class)
                .putExtra("userId", owner.get("uid").getAsLong());

        OtherUserCenterActivity page = Robolectric.buildActivity(OtherUserCenterActivity.class, intent).setup().recreate().get();
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(page).contains(owner.get("nickname").getAsString()));
    }

    @Test
    public void aRefusedUserReportIsNotToldAsSent() throws Exception {
        JsonObject owner = ServerUsers.add(server.store(), "Reported" + Store.randomHex(2), 8);
        OtherUserCenterActivity page = open(OtherUserCenterActivity.class, new Intent().putExtra("userId", owner.get("uid").getAsLong()));
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(page).contains(owner.get("nickname").getAsString()));
        page.findViewById(R.id.toolbar_overflow).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom).getParent());
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) {
                ((ListView) root.getChildAt(i)).performItemClick(null, 2, 2);
            }
        }
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(toasted(page.getString(R.string.report_user_success)));
    }

    @Test
    public void aPageOfNoUserSaysSo() throws Exception {
        OtherUserCenterActivity page = open(OtherUserCenterActivity.class, new Intent().putExtra("userId", 987654321L));

        String error = page.getString(R.string.get_user_info_err);
        ServerUsers.waitFor(() -> toasted(error));
    }

    /** Whether a toast showed TEXT (a plain toast, or one of the app's own with a text view). */
    static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            if (view != null && text.contentEquals(((TextView) view.findViewById(android.R.id.text1)).getText())) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }

    /** Taps the view of the dialog that shows TEXT. */
    static void tap(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
