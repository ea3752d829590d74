package cn.sybedor.android.appwidget;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.SignedInDrive;
import cn.sybedor.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



import static org.junit.Assert.assertTrue;

/** The recent-upload widget's list shows the account's latest uploads. */
@RunWith(RobolectricTestRunner.class)
public class RecentUploadWidgetJobTest {

    @Rule
    public SignedInDrive drive = new SignedInDrive();

    @Test
    public void listShowsTheLatestUploads() throws Exception {
        assertTrue(CloudDrive.filesSynced(5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatestUploadRemoteViewService.class);
        LatestUploadRemoteViewService service = Robolectric.buildService(LatestUploadRemoteViewService.class, intent).create().get();
        final RemoteViewsService.RemoteViewsFactory list = service.onGetViewFactory(intent);
        assertTrue(CloudDrive.await(() -> list.getCount() > 0, null));

        // the two pictures of /Photos, uploaded together, stand in one row
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getViewAt(i).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
            names.append('[').append(((TextView) row.findViewById(R.id.name)).getText()).append(']');
        }
        assertTrue(names.toString(), names.toString().matches(".*\\[(beach|sunset)\\.png and 1 more\\].*")
                && names.toString().contains("[notes.txt]") && names.toString().contains("[IMG_0412.png]"));
    }
}
