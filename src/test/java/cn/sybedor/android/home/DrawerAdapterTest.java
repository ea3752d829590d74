package cn.sybedor.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sybedor.android.R;
import cn.sybedor.android.util.CodeTimeStore;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DrawerAdapter adapter() {
        return new DrawerAdapter(LayoutInflater.from(context), "someone",
                DrawerDataManager.getInstance(context).getItems());
    }

    @Test
    public void listsTheFeaturesAndFindsGroupsAndChildren() {
        DrawerAdapter adapter = adapter();
        assertEquals("feature:sybedor", adapter.findItem(0, -1).getAction());
        // the backup group holds the backup features; a group without action is not a feature
        DrawerItem backups = adapter.findItem(1, -1);
        assertNull(backups.getAction());
        assertEquals("feature:backup_gallery", adapter.findItem(1, 0).getAction());
        assertNull(adapter.findItem(1, 99));
        assertNull(adapter.findItem(adapter.getGroupCount(), -1));
        TextView title = (TextView) adapter.getChildView(1, 0, false, null,
                new FrameLayout(context)).findViewById(R.id.title);
        assertEquals(context.getString(R.string.title_gallery_backup), title.getText().toString());
    }

    @Test
    public void filterSelectsOnlyTheShownFeature() {
        DrawerAdapter adapter = adapter();
        adapter.filter("feature:backup_sms");
        DrawerDataManager ddm = DrawerDataManager.getInstance(context);
        assertTrue(ddm.findItem("feature:backup_sms").isSelected());
        assertFalse(ddm.findItem("feature:sybedor").isSelected());
        adapter.filter("feature:sybedor");
        assertFalse(ddm.findItem("feature:backup_sms").isSelected());
        assertTrue(ddm.findItem("feature:sybedor").isSelected());
    }

    @Test
    public void newActivitiesMarkTheActivityEntryUntilCleared() {
        DrawerAdapter adapter = adapter();
        DrawerItem activity = DrawerDataManager.getInstance(context).findItem("feature:activity");
        adapter.updateFeatures(context, true);
        assertTrue(activity.isNew());
        assertTrue(CodeTimeStore.isActivityFlagSet(context));
        adapter.updateFeatures(context, false);
        assertFalse(activity.isNew());
        assertFalse(CodeTimeStore.isActivityFlagSet(context));
    }
}
