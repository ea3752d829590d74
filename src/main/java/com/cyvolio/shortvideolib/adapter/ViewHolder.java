package com.cyvolio.shortvideolib.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of a list row: the row's view (kept as the view's tag so a recycled row finds its
 * holder again), its position, and the child views already looked up.
 */
public class ViewHolder {

    /** Gives the holder the inflater of the adapter's screen. */
    public interface Callback {
        LayoutInflater getInflate();
    }

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(View convertView, int position) {
        mConvertView = convertView;
        mPosition = position;
        mConvertView.setTag(this);
    }

    /**
     * Holder of a row inflated from layoutId (itemView is only used when it's already there).
     */
    public static ViewHolder getViewHolder(Callback callback, View itemView, ViewGroup parent, int layoutId, int position) {
        if (itemView == null) {
            itemView = callback.getInflate().inflate(layoutId, parent, false);
        }
        return getViewHolder(callback, itemView, parent, position);
    }

    /**
     * Holder of a row the adapter built itself; a row that already has one gets it back.
     */
    public static ViewHolder getViewHolder(Callback callback, View itemView, ViewGroup parent, int position) {
        Object tag = itemView.getTag();
        if (tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            holder.mPosition = position;
            return holder;
        }
        return new ViewHolder(itemView, position);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }
}
