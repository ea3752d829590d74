package com.duanqu.qupaiui.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of assets (icon and title), with an optional first "none" entry, the active
 * asset highlighted. Clicks go to the item click listener.
 */
public class AssetListAdapter extends RecyclerView.Adapter<AssetListAdapter.Holder> {

    public interface OnItemClickListener {
        boolean onItemClick(AssetListAdapter adapter, View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(LinearLayout root, ImageView icon, TextView title) {
            super(root);
            this.icon = icon;
            this.title = title;
        }
    }

    private final Context context;
    private final boolean hasNullItem;
    private final List<AssetInfo> data = new ArrayList<>();
    private OnItemClickListener listener;
    private int nullTitle;
    private int nullImage;
    private AssetID activeId;

    public AssetListAdapter(Context context, boolean hasNullItem) {
        this.context = context;
        this.hasNullItem = hasNullItem;
    }

    public void setData(List<AssetInfo> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setNullTitle(int resId) {
        nullTitle = resId;
    }

    public void set_NullImage(int resId) {
        nullImage = resId;
    }

    /** Highlights the asset with this id (null: the "none" entry). */
    public void setActiveDataItem(AssetID id) {
        activeId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasNullItem ? 1 : 0);
    }

    /** The asset at a position; null for the "none" entry. */
    public AssetInfo getItem(int position) {
        int index = hasNullItem ? position - 1 : position;
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context c = context != null ? context : parent.getContext();
        float density = c.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (4 * density);
        root.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(c);
        int size = (int) (56 * density);
        root.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView title = new TextView(c);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(root, icon, title);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AssetInfo info = getItem(position);
        if (info == null) {
            if (nullTitle != 0) {
                holder.title.setText(nullTitle);
            } else {
                holder.title.setText(null);
            }
            holder.icon.setImageResource(nullImage);
        } else {
            holder.title.setText(info.getTitle());
            Glide.with(holder.itemView.getContext()).load(info.getIconURIString()).into(holder.icon);
        }
        boolean active = info == null ? activeId == null : info.getAssetID().equals(activeId);
        holder.itemView.setSelected(active);
        holder.title.setAlpha(active ? 1f : 0.6f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(AssetListAdapter.this, v, pos);
                }
            }
        });
    }
}
