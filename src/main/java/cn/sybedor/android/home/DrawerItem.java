package cn.sybedor.android.home;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the navigation drawer: a group or a child of a group. Its action is the feature
 * tag the host switches to when the entry is chosen; a group that only holds children has none.
 */
public class DrawerItem {

    private final String action;
    private final int titleRes;
    private final int iconRes;
    private final List<DrawerItem> children = new ArrayList<DrawerItem>();
    private boolean newFlag;
    private boolean selected;

    public DrawerItem(String action, int titleRes, int iconRes) {
        this.action = action;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public String getAction() {
        return action;
    }

    public int getTitle() {
        return titleRes;
    }

    public int getIcon() {
        return iconRes;
    }

    public DrawerItem addChild(DrawerItem child) {
        children.add(child);
        return this;
    }

    public List<DrawerItem> getChildren() {
        return children;
    }

    /** Whether the entry shows the mark of news (e.g. a new activity). */
    public boolean isNew() {
        return newFlag;
    }

    public void setNew(boolean newFlag) {
        this.newFlag = newFlag;
    }

    /** Whether the entry is the feature now shown. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
