package cn.sybedor.android.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.sybedor.android.R;
import cn.sybedor.android.util.CodeTimeStore;

/**
 * The entries of the navigation drawer: groups with their children, the entry of the feature
 * shown marked as selected, entries with news marked as new.
 */
public class DrawerAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final String account;
    private final List<DrawerItem> items;

    public DrawerAdapter(LayoutInflater inflater, String account, List<DrawerItem> items) {
        this.inflater = inflater;
        this.account = account;
        this.items = items;
    }

    public String getAccount() {
        return account;
    }

    /** Marks the entry whose action is the tag as selected, and no other. */
    public void filter(String tag) {
        for (DrawerItem group : items) {
            group.setSelected(TextUtils.equals(tag, group.getAction()));
            for (DrawerItem child : group.getChildren()) {
                child.setSelected(TextUtils.equals(tag, child.getAction()));
            }
        }
        notifyDataSetChanged();
    }

    /** The group at the position, or its child when childPosition is 0 or more; else null. */
    public DrawerItem findItem(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= items.size()) {
            return null;
        }
        DrawerItem group = items.get(groupPosition);
        if (childPosition < 0) {
            return group;
        }
        List<DrawerItem> children = group.getChildren();
        return childPosition < children.size() ? children.get(childPosition) : null;
    }

    /** Sets the stored activity flag and the news mark of the activity entry. */
    public void updateFeatures(Context context, boolean hasNew) {
        CodeTimeStore.setActivityFlag(context, hasNew);
        for (DrawerItem group : items) {
            if (TextUtils.equals("feature:activity", group.getAction())) {
                group.setNew(hasNew);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getChildren().size();
    }

    @Override
    public DrawerItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public DrawerItem getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        return bind(getGroup(groupPosition), R.layout.item_drawer_group, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return bind(getChild(groupPosition, childPosition), R.layout.item_drawer_child,
                convertView, parent);
    }

    private View bind(DrawerItem item, int layout, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null || !Integer.valueOf(layout).equals(v.getTag())) {
            v = inflater.inflate(layout, parent, false);
            v.setTag(layout);
        }
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
        v.findViewById(R.id.new_flag).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        v.setSelected(item.isSelected());
        v.setActivated(item.isSelected());
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
