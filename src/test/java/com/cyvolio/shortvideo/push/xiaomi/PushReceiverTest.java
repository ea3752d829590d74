package com.cyvolio.shortvideo.push.xiaomi;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message, handed to the app's receivers as the push service delivers it, is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        AppSteps.end();
    }

    @Test
    public void aCommentPushIsANotificationThatOpensTheVideosComments() throws Exception {
        XiaomiPushManagerTest.newProcess();
        ServerUsers.signIn(ServerUsers.add(server.store(), "Ana", 8));
        // The person allows what push needs; the main screen then starts push and its handlers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppSteps.open(MainActivity.class, null);
        Context context = RuntimeEnvironment.getApplication();

        String content = "{\"type\":111,\"message\":{\"title\":\"Ravi commented on your video\",\"content\":\"Lovely light\"},"
                + "\"extra\":{\"videoId\":\"12\",\"commenter_sourceId\":\"31\",\"commenter_userName\":\"Ravi\"}}";
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("mipush_message", new MiPushMessage(null, null, content, 1)));
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("message", 0);
        assertEquals("Ravi commented on your video", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lovely light", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VideoDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(12L, opens.getLongExtra("video_id", 0));
        assertEquals(31L, opens.getLongExtra("cid", 0));
        assertTrue(opens.getBooleanExtra("view_comment", false));
    }

    @Test
    public void aPushOfPlainTextIsDroppedWithoutANotification() {
        XiaomiPushManagerTest.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("mipush_message", new MiPushMessage(null, null, "Good morning", 1)));
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
