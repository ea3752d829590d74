package cn.sybedor.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import java.util.ArrayList;

/** Rows (icon and title) of the overflow actions of a {@link QuickActionBar}. */
class QuickActionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private ArrayList actions;

    QuickActionAdapter(Context context, ArrayList actions) {
        this.inflater = LayoutInflater.from(context);
        this.actions = new ArrayList(actions);
    }

    void setActions(ArrayList actions) {
        this.actions = new ArrayList(actions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((QuickAction) actions.get(position)).getId();
    }

    @Override
    public boolean isEnabled(int position) {
        return ((QuickAction) actions.get(position)).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_quick_action, parent, false);
        QuickAction action = (QuickAction) actions.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(action.getTitle());
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(action.getIcon());
        view.setAlpha(action.isEnabled() ? 1f : 0.4f);
        return view;
    }
}
