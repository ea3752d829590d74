package cn.sybedor.android.widget;

import android.content.Context;

/**
 * Gives the name a {@link PathNavigationBar} shows for a path (e.g. the label of a root folder);
 * null or empty keeps the path's own name.
 */
public interface DisplayNameParser {
    String getDisplayName(Context context, String fullPath);
}
