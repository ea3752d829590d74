package cn.sybedor.android.home;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.R;
import cn.sybedor.android.util.CodeTimeStore;

/**
 * Holds the entries of the navigation drawer, the features the home screen switches between and
 * the screens it opens, and keeps their news marks in step with the stored flags each time the
 * drawer registered here is shown.
 */
public final class DrawerDataManager {

    private static DrawerDataManager instance;

    private final Context context;
    private final List<DrawerItem> items = new ArrayList<DrawerItem>();
    private WeakReference<NavigationCallbackListener> listener;

    private DrawerDataManager(Context context) {
        this.context = context.getApplicationContext();
        items.add(new DrawerItem("feature:sybedor", R.string.drawer_item_files,
                R.drawable.ic_drawer_files));
        items.add(new DrawerItem(null, R.string.drawer_group_backup, R.drawable.ic_drawer_backup)
                .addChild(new DrawerItem("feature:backup_gallery", R.string.title_gallery_backup,
                        R.drawable.ic_drawer_gallery))
                .addChild(new DrawerItem("feature:backup_file", R.string.title_file_backup,
                        R.drawable.ic_drawer_file))
                .addChild(new DrawerItem("feature:backup_sms", R.string.title_sms_backup,
                        R.drawable.ic_drawer_sms))
                .addChild(new DrawerItem("feature:backup_calllog", R.string.title_calllog_backup,
                        R.drawable.ic_drawer_calllog))
                .addChild(new DrawerItem("feature:backup_contacts", R.string.title_contact_backup,
                        R.drawable.ic_drawer_contacts)));
        items.add(new DrawerItem("feature:p2p", R.string.drawer_item_p2p, R.drawable.ic_drawer_p2p));
        items.add(new DrawerItem("feature:activity", R.string.drawer_item_activity,
                R.drawable.ic_drawer_activity));
        updateFlags();
    }

    public static synchronized DrawerDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DrawerDataManager(context);
        }
        return instance;
    }

    /** The drawer whose shown/hidden state this manager follows. */
    public void register(NavigationCallbackListener l) {
        listener = new WeakReference<NavigationCallbackListener>(l);
    }

    public List<DrawerItem> getItems() {
        return items;
    }

    /** The entry with the action, among the groups and their children, else null. */
    public DrawerItem findItem(String action) {
        for (DrawerItem group : items) {
            if (action.equals(group.getAction())) {
                return group;
            }
            for (DrawerItem child : group.getChildren()) {
                if (action.equals(child.getAction())) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The activity entry shows news while the stored activity flag is set. */
    void updateFlags() {
        DrawerItem activity = findItem("feature:activity");
        if (activity != null) {
            activity.setNew(CodeTimeStore.isActivityFlagSet(context));
        }
    }

    static void dispatchDrawerState(NavigationCallbackListener l, String state) {
        DrawerDataManager ddm = instance;
        if (ddm == null || ddm.listener == null || ddm.listener.get() != l) {
            return;
        }
        if ("show".equals(state)) {
            ddm.updateFlags();
        }
    }
}
