package cn.sybedor.android.widget;

import android.view.View;

/** Told when an enabled action of a {@link QuickActionBar} is picked. */
public interface QuickActionListener {

    void onItemClick(QuickActionBar parent, View view, QuickAction action);
}
