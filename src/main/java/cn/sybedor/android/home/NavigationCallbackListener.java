package cn.sybedor.android.home;

/**
 * The drawer registered with {@link DrawerDataManager}: it tells the manager when it is shown
 * ("show") or hidden ("hide"), and the manager keeps the drawer's items up to date for it.
 */
public interface NavigationCallbackListener {

    default void notifyDrawerState(String state) {
        DrawerDataManager.dispatchDrawerState(this, state);
    }
}
