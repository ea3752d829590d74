package cn.sybedor.android.home;

import android.os.Bundle;

/**
 * Callbacks interface that all activities using {@link NavigationDrawerFragment} must implement.
 */
public interface NavigationDrawerCallbacks {

    /**
     * Shows the feature named by the tag ("feature:..."), with its arguments. True when the
     * screen changed to another feature.
     */
    boolean switchFeature(String tag, Bundle args);

    /** An item of the navigation drawer was selected: the host switches to its feature. */
    default boolean onNavigationItemSelected(String tag, Bundle args) {
        return switchFeature(tag, args);
    }
}
