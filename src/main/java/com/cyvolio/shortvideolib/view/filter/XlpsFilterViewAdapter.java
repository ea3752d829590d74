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
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.xlmedia.filter.XlpsFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class XlpsFilterViewAdapter extends RecyclerView.Adapter<XlpsFilterViewAdapter.FilterItemHolder> {
    /**
     * -1 means no row is highlighted until a click or selectFilter().
     */
    private int mCurrSelectIndex = -1;        //当前选中
    private List<XlpsFilter> mDataList;
    private final Context mContext;
    private static final int TYPE_NONE = 0;
    private static final int TYPE_NORMAL = 1;
    private final OnClickItemListener mListener;

    public interface OnClickItemListener {
        void onClickItem(int position, XlpsFilter filter);
    }

    public XlpsFilterViewAdapter(Context context, List<XlpsFilter> dataList, OnClickItemListener onClickItemListener) {
        mDataList = dataList;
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
     * Appends to the list passed to the constructor. Nothing is notified here, so the caller must
     * refresh the view.
     */
    public void addDatalist(List<XlpsFilter> list) {
        mDataList.addAll(list);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each filter supplies its own type. onCreateViewHolder inflates the same layout for every
        // type.
        return mDataList.get(position).getType();
    }

    /**
     * 绑定视图
     */
    @Override
    public void onBindViewHolder(final FilterItemHolder holder, final int position) {
        final XlpsFilter item = mDataList.get(position);
        // TYPE_NONE rows show a fixed drawable instead of the filter's bitmap.
        if (getItemViewType(position) == XlpsFilter.TYPE_NONE) {
            holder.mIcon.setImageResource(R.drawable.xlps_filter_none_ic);
            holder.mNameTv.setText(item.getFilterName());
        } else {
            String name = item != null ? item.getFilterName() : "原片";
            holder.mNameTv.setText(name);
            holder.mIcon.setImageBitmap(item.getIcon());
        }

        // The click stores the selection before calling the listener, then refreshes every row so
        // the previously selected row loses its highlight.
        holder.mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrSelectIndex = position;
                notifyItemChanged(position);
                if (mListener != null) {
                    mListener.onClickItem(position, item);
                }
                notifyDataSetChanged();
            }
        });
        // Holders are recycled, so both selected and unselected states must be set on every bind,
        // or a reused view keeps an old highlight.
        if (mCurrSelectIndex != position) {
            holder.mIconBg.setVisibility(View.GONE);
            holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.xlps_filter_normal_tv));
        } else {
            holder.mNameTv.setTextColor(mContext.getResources().getColor(R.color.xlps_filter_selected_name_tv));
            holder.mIconBg.setVisibility(View.VISIBLE);
        }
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
            mIcon.setBorderWidth(0);
        }
    }

    /**
     * 构造视图
     */
    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.xlps_filter_item, parent, false);
        FilterItemHolder holder = new FilterItemHolder(itemView);
        return holder;
    }

    /**
     * Changes the highlight without calling the click listener.
     */
    public void selectFilter(int position) {
        mCurrSelectIndex = position;
        notifyDataSetChanged();
    }
}
