package com.cyvolio.shortvideolib.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The upload states the service gets are shown in the status bar. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {

    @Test
    public void uploadProgressIsShownAsANotification() {
        FileUploadService service = Robolectric.buildService(FileUploadService.class).create().get();
        service.onStartCommand(new Intent("upload_progress_update").putExtra("progress", 42), 0, 1);
        service.onStartCommand(new Intent("upload_progress_update").putExtra("progress", 43), 0, 2);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }
}
