package com.cyvolio.shortvideolib.activity.xlmedia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.preview.XlpsPreviewItem;
import com.cyvolio.xlmediasdk.media.xmplayer.view.XMPreviewView;
import com.sensetime.stmobile.model.ShotDraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit/preview screen opens from the local-video chooser's intent, over the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XlpsVideoPreviewActivityTest {

    @Test
    public void opensALocalVideoFromTheChoosersIntent() throws Exception {
        // The screen re-lays out on every global layout; frames wait for the clock, as on a device.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ShotDraft draft = new ShotDraft();
        draft.mId = 1L;
        draft.mIsLocalVideo = true;
        draft.mVideos = new LinkedHashMap<String, Long>();
        draft.mVideos.put(video.getPath(), 5000L);
        draft.mComposeVideoPath = video.getPath();
        XlpsPreviewItem item = new XlpsPreviewItem();
        item.mPreviewShotDraft = draft;
        item.mFrom = XlpsPreviewItem.FROM_LOCAL;
        Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
        XlpsVideoPreviewActivity.startActivity(chooser, item);

        Intent intent = shadowOf(chooser).getNextStartedActivity();
        XlpsVideoPreviewActivity activity = Robolectric.buildActivity(XlpsVideoPreviewActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(activity.isVideoFromLocal());
        assertTrue(activity.findViewById(R.id.xlps_render_view) instanceof XMPreviewView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish).getVisibility());
    }

    @Test
    public void previewViewPlaysAgainWhenItsSurfaceComesBack() {
        // The app goes to the background and comes back: the GL surface is destroyed and made again.
        XMPreviewView view = new XMPreviewView(RuntimeEnvironment.getApplication());
        view.onGLCreate();
        view.onGLChanged(480, 800);
        view.onGLDestroy();
        view.onGLCreate();
        view.onGLChanged(480, 800);

        assertNotNull(view.getMediaPlayer());
        assertNotNull(view.getXMPlayerController());
    }
}
