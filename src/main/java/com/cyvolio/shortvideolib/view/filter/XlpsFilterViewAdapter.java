/*
 * Feeds a RecyclerView of filter choices from one list that holds either XlpsFilter entries or
 * AssetInfo entries plus a null original-video entry. onBindViewHolder sends null and AssetInfo
 * entries to bindAsset and handles XlpsFilter entries itself, but both paths set the icon, name
 * and click handling the same way. A click stores the row in mCurrSelectIndex, calls the listener
 * form for that entry kind, and rebinds every row. After the rebind only the stored row shows its
 * background and the selected text colour. selectFilter sets the same index from outside.
 */
package com.cyvolio.shortvideolib.view.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widget.CircleImageView;
import com.duanqu.qupai.asset.AssetInfo;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.xlmedia.filter.XlpsFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class XlpsFilterViewAdapter extends RecyclerView.Adapter<XlpsFilterViewAdapter.FilterItemHolder> {
    /**
     * -1 matches no row, so nothing is highlighted until a click or selectFilter.
     */
    private int mCurrSelectIndex = -1;        //当前选中
    /**
     * Either XlpsFilter entries (the xlmedia editor) or the Qupai editor's filter assets, whose
     * list starts with a null entry for the original video.
     */
    private List<Object> mDataList;
    private final Context mContext;
    private static final int TYPE_NONE = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * May be null; clicks then only move the highlight.
     */
    private final OnClickItemListener mListener;

    /**
     * The adapter calls the form for the kind of entry clicked; a listener takes the form of the
     * list it hands in.
     */
    public interface OnClickItemListener {
        /**
         * The empty default bodies let a listener override just one form, and the other form then
         * does nothing.
         */
        default void onClickItem(int position, XlpsFilter filter) {
        }

        default void onClickItem(int position, AssetInfo assetInfo) {
        }
    }

    @SuppressWarnings("unchecked")
    public XlpsFilterViewAdapter(Context context, List<?> dataList, OnClickItemListener onClickItemListener) {
        // The caller's own list, so entries it appends later show after a notify.
        mDataList = (List<Object>) dataList;
        mContext = context;
        mListener = onClickItemListener;
    }

    private Bitmap getImageFromAssetsFile(String fileName) {
        fileName = fileName.replace("assets://", "");
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        InputStream is;
        try {
            is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Appends into the caller's own list without notifying, so the caller must call a notify
     * method before the new rows show.
     */
    public void addDatalist(List<?> list) {
        mDataList.addAll(list);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so nothing is bound.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object data = mDataList.get(position);
        if (!(data instanceof XlpsFilter)) {
            // A filter asset; the null entry is the original video.
            return data == null ? TYPE_NONE : TYPE_NORMAL;
        }
        // An XlpsFilter supplies its own type. onBindViewHolder compares it with
        // XlpsFilter.TYPE_NONE, not with this class's constants.
        return ((XlpsFilter) data).getType();
    }

    /**
     * 绑定视图
     */
    @Override
    public void onBindViewHolder(final FilterItemHolder holder, final int position) {
        // A null entry also fails instanceof, so it goes to bindAsset, which shows the
        // original-video row.
        if (!(mDataList.get(position) instanceof XlpsFilter)) {
            bindAsset(holder, position, (AssetInfo) mDataList.get(position));
            return;
        }
        final XlpsFilter item = (XlpsFilter) mDataList.get(position);
        if (getItemViewType(position) == XlpsFilter.TYPE_NONE) {
            // A none-type filter gets the fixed no-filter icon but keeps its own name.
            holder.mIcon.setImageResource(R.drawable.xlps_filter_none_ic);
            holder.mNameTv.setText(item.getFilterName());
        } else {
            String name = item != null ? item.getFilterName() : "原片";
            holder.mNameTv.setText(name);
            holder.mIcon.setImageBitmap(item.getIcon());
        }

        holder.mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was bound.
                mCurrSelectIndex = position;
                notifyItemChanged(position);
                if (mListener != null) {
                    mListener.onClickItem(position, item);
                }
                // Rebinding every row clears the highlight from the previously selected row.
                // Without it, that row would stay highlighted.
                notifyDataSetChanged();
            }
        });
        // The check runs on every bind, so a recycled holder loses any highlight left from another
        // row.
        if (mCurrSelectIndex != position) {
            holder.mIconBg.setVisibility(View.GONE);
            holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.xlps_filter_normal_tv));
        } else {
            holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.xlps_filter_selected_name_tv));
            holder.mIconBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A Qupai filter asset: its title and its icon from the app's assets ("assets://..." URI);
     * the null entry shows the no-filter icon.
     */
    private void bindAsset(final FilterItemHolder holder, final int position, final AssetInfo asset) {
        if (asset == null) {
            holder.mIcon.setImageResource(R.drawable.xlps_filter_none_ic);
            holder.mNameTv.setText("原片");
        } else {
            holder.mNameTv.setText(asset.getTitle());
            // The bitmap is decoded from assets each time the row is bound.
            holder.mIcon.setImageBitmap(getImageFromAssetsFile(asset.getIconURIString()));
        }
        holder.mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrSelectIndex = position;
                if (mListener != null) {
                    mListener.onClickItem(position, asset);
                }
                // Rebinds all rows so that only the clicked one shows the background and the
                // selected colour.
                notifyDataSetChanged();
            }
        });
        boolean selected = mCurrSelectIndex == position;
        holder.mIconBg.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.mNameTv.setTextColor(mContext.getResources().getColor(selected
                ? R.color.xlps_filter_selected_name_tv : R.color.xlps_filter_normal_tv));
    }

    /**
     * 构造ViewHolder
     */
    class FilterItemHolder extends RecyclerView.ViewHolder {
        public CircleImageView mIcon;
        public ImageView mIconBg;
        public TextView mNameTv;

        public FilterItemHolder(View itemView) {
            super(itemView);
            mIcon = (CircleImageView) itemView.findViewById(R.id.xlps_filter_item_icon);
            mIconBg = (ImageView) itemView.findViewById(R.id.xlps_filter_item_bg);
            mNameTv = (TextView) itemView.findViewById(R.id.xlps_filter_item_tv);
            // A zero border means the circular icon is drawn without a ring.
            mIcon.setBorderWidth(0);
        }
    }

    /**
     * 构造视图
     */
    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. viewType is ignored, so
        // every row uses this one layout.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.xlps_filter_item, parent, false);
        FilterItemHolder holder = new FilterItemHolder(itemView);
        return holder;
    }

    public void selectFilter(int position) {
        // Passing -1 clears the highlight, because no row index equals it.
        mCurrSelectIndex = position;
        notifyDataSetChanged();
    }
}
