package com.cyvolio.shortvideo.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cyvolio.shortvideo.activity.CameraPreviewActivity;
import com.cyvolio.shortvideo.activity.UploadActivity;
import com.cyvolio.shortvideo.activity.VideoPublishRecord2Activity;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.duanqu.qupai.minisdk.record.ClipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.sybedor.android.DeviceCamera;
import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record tab hands its project and topic to the publish screen, which opens from them. */
@RunWith(RobolectricTestRunner.class)
public class RecordPublishFlowTest {

    @Test
    public void doneRecordingOpensPublishScreenWithProjectAndTopic() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("topic", "cats");
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, start).setup().get();
        RecordVideoFragment record = (RecordVideoFragment) upload.getSupportFragmentManager()
                .findFragmentByTag("recordVideoFragment");

        // Done is usable from the shortest length on (3 s; the recorder reports ms), then tapped.
        record.recorderCallback.onProgress(2000);
        assertFalse(upload.findViewById(R.id.btn_camera_preview_ok).isEnabled());
        record.recorderCallback.onProgress(4000);
        assertTrue(upload.findViewById(R.id.btn_camera_preview_ok).isEnabled());
        upload.findViewById(R.id.btn_camera_preview_ok).performClick();
        record.recorderCallback.OnCompletion();

        ShadowActivity.IntentForResult next = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(VideoPublishRecord2Activity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(101, next.requestCode);
        assertEquals("cats", next.intent.getStringExtra("topic"));
        Uri project = next.intent.getParcelableExtra("project");
        File projectDir = new File(upload.getExternalFilesDir(null), "project");
        assertEquals(new File(projectDir, "project.json").getPath(), project.getPath());
        assertNotNull(next.intent.getSerializableExtra("short_video"));

        // The recorder engine wrote the project there; the publish screen opens on it.
        ClipManager clips = new ClipManager();
        clips.setPath(projectDir.getPath());
        assertEquals(0, clips.createProjectJson());
        VideoPublishRecord2Activity publish = Robolectric.buildActivity(VideoPublishRecord2Activity.class, next.intent)
                .setup().get();
        assertFalse(publish.isFinishing());
        assertEquals("#cats#", ((TextView) publish.findViewById(R.id.title)).getText().toString());

        // Back asks first; confirming leaves with RESULT_CANCELED, so the record screen stays.
        publish.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(publish.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(publish).getResultCode());
    }

    @Test
    public void publishWhenTheProjectCanNoLongerBeReadTellsTheRenderFailed() {
        File projectDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "project");
        ClipManager clips = new ClipManager();
        clips.setPath(projectDir.getPath());
        assertEquals(0, clips.createProjectJson());
        File json = new File(projectDir, "project.json");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoPublishRecord2Activity.class)
                .putExtra("project", Uri.fromFile(json)).putExtra("short_video", new ShortVideo()).putExtra("topic", "cats");
        VideoPublishRecord2Activity publish = Robolectric.buildActivity(VideoPublishRecord2Activity.class, start)
                .setup().get();

        // The project file is gone (a folder holds its name), so the render has no project to read.
        assertTrue(json.delete() && json.mkdir());
        publish.findViewById(R.id.publish).performClick();
        assertEquals(publish.getString(R.string.video_publish_render_error), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        // Publish can be tapped again after the failure: it renders again and fails again.
        publish.findViewById(R.id.publish).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aSecondTakePausedOnceIsPublishedWithItsOwnClip() throws Exception {
        DeviceCamera.install();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        DeviceCamera.makeSurfaces(camera);
        camera.findViewById(R.id.record_button).performClick();
        camera.findViewById(R.id.finish_button).performClick();
        ShortVideo first = (ShortVideo) shadowOf(camera).getNextStartedActivity().getSerializableExtra("short_video");
        // The second take is paused and resumed: its two parts are joined, then published.
        for (int tap = 0; tap < 3; tap++) {
            camera.findViewById(R.id.record_button).performClick();
        }
        camera.findViewById(R.id.finish_button).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && (next = shadowOf(camera).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(next);
        assertNotEquals(first.path, ((ShortVideo) next.getSerializableExtra("short_video")).path);
    }
}
