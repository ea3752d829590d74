package com.cyvolio.shortvideo.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cyvolio.shortvideo.helper.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The youliao:// deep links: each opens its screen, a bad one nothing, and without permissions the splash first. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkActivityTest {

    private AppLinkActivity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(AppLinkActivity.class, intent).setup().get();
    }

    @Test
    public void linksOpenTheirScreensOnceThePermissionsAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Permissions.requiredPermissions);

        AppLinkActivity link = open("youliao://video/detail/42");
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, next.getLongExtra("video_id", 0));
        assertTrue(link.isFinishing());

        next = shadowOf(open("youliao://topic/video/dance")).getNextStartedActivity();
        assertEquals(TopicVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dance", next.getStringExtra("tag"));

        // A profile id that is not a number opens nothing.
        assertNull(shadowOf(open("youliao://user/profile/abc")).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionsTheLinkGoesThroughTheSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Permissions.requiredPermissions);

        Intent next = shadowOf(open("youliao://main")).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Intent jump = next.getParcelableExtra("jump_intent");
        assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());
    }
}
