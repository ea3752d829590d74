package cn.sybedor.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One action of a {@link QuickActionBar}: an id, a title and an icon. Disabling it dims its view
 * in the bar; disabled actions are not reported to the bar's listener.
 */
public class QuickAction {

    private final int id;
    private final CharSequence title;
    private final Drawable icon;
    private boolean enabled = true;
    private QuickActionBar parent;

    public QuickAction(int id, Context context, int titleRes, int iconRes) {
        this.id = id;
        this.title = context.getText(titleRes);
        this.icon = context.getResources().getDrawable(iconRes);
    }

    public int getId() {
        return id;
    }

    public int getActionId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setParent(QuickActionBar parent) {
        this.parent = parent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        View view = parent == null ? null : parent.findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QuickAction && ((QuickAction) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
