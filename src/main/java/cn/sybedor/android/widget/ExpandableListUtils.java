package cn.sybedor.android.widget;

import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Common setup of the app's lists: no cache colour hint (the lists lie on coloured or image
 * backgrounds) and, for expandable lists, no platform group indicator (the rows draw their own).
 */
public final class ExpandableListUtils {

    private ExpandableListUtils() {
    }

    public static void setupListView(AbsListView list) {
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDrawSelectorOnTop(false);
    }

    public static void setup(ExpandableListView list) {
        setupListView(list);
        list.setGroupIndicator(null);
        list.setChildIndicator(null);
    }
}
