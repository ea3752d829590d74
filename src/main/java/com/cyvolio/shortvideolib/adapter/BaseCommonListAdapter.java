/*
 * Keeps a list of items and turns it into rows for an Android list view, leaving each row's look
 * to subclasses. The add, remove, update and clear methods change the list and then call
 * notifyDataSetChanged so the list redraws. For a new row, getView asks bindView for a view and
 * falls back to inflating getLayoutId's layout when bindView returns null. A recycled row reuses
 * the ViewHolder kept in its tag. Either way, refreshData then fills the holder with the item.
 */
package com.cyvolio.shortvideolib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommonListAdapter<T extends MultiViewInfo> extends BaseSafeAdapter
        implements ViewHolder.Callback {

    /**
     * Position last passed to getView; it is only written in this class.
     */
    private int curPos;

    /**
     * Supplies the Context for the inflater and for bindView.
     */
    public interface Callback {
        Context getContext();
    }

    protected Callback mCallback;
    protected LayoutInflater mInflater;
    private List<T> mDatas;

    /**
     * The callback must already return a Context here, since the inflater is made from it once.
     */
    public BaseCommonListAdapter(Callback callback) {
        super();
        mCallback = callback;
        mInflater = LayoutInflater.from(callback.getContext());
        mDatas = new ArrayList<T>();
    }

    /**
     * An index equal to the size appends; an index below zero or above the size makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public void addItem(int index, T item) {
        checkListNull();
        if (index == mDatas.size()) {
            mDatas.add(item);
        } else {
            mDatas.add(index, item);
        }
        notifyDataSetChanged();
    }

    public void addItem(int end, List<T> listItem) {
        checkListNull();
        mDatas.addAll(end, listItem);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        checkListNull();
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public void addItem(List<T> listItem) {
        checkListNull();
        mDatas.addAll(listItem);
        notifyDataSetChanged();
    }

    protected abstract View bindView(Context mContext, int position, T item);

    public void checkListNull() {
        if (null == mDatas) {
            mDatas = new ArrayList<T>();
        }
    }

    /**
     * Notifies only when something was removed, so clearing an empty list redraws nothing.
     */
    public void clear() {
        if (mDatas != null && !mDatas.isEmpty()) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    /**
     * Assumes pages of 20 items: 45 items give 45 / 20 = 2.
     */
    public int getCurrentPage() {
        int total = getCount();
        return total / 20;
    }

    /**
     * Returns the live list, so changes made through it are not announced until a notify call.
     */
    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public LayoutInflater getInflate() {
        return mInflater;
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    @Override
    public T getItem(int position) {
        if (position >= 0 && position < mDatas.size())
            return mDatas.get(position);
        else
            return null;

    }

    /**
     * Ids are positions, so an item's id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        T multiViewInfo = getItem(position);
        return multiViewInfo.viewType;
    }

    protected abstract int getLayoutId(int position, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        curPos = position;
        T multiViewInfo = getItem(position);

        ViewHolder viewholder;
        View itemView;
        if (convertView == null) {
            itemView = bindView(mCallback.getContext(), position, multiViewInfo);
            // Subclasses that return no custom view get one inflated from their layout id
            if (itemView == null) {
                viewholder = ViewHolder.getViewHolder(this, itemView, parent,
                        getLayoutId(position, multiViewInfo), position);
            } else {
                viewholder = ViewHolder.getViewHolder(this, itemView, parent, position);
            }
        } else {
            itemView = convertView;
            // The tag is cast to ViewHolder, so every recycled row must carry its holder there.
            viewholder = (ViewHolder) itemView.getTag();
        }

        refreshData(viewholder, itemView, multiViewInfo, position);
        return viewholder.getConvertView();
    }

    /**
     * One type, MultiViewInfo's default viewType 0; a subclass whose items have more types returns
     * their count. The list reads it once, when the adapter is set, so it may not follow the data.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    protected abstract void refreshData(ViewHolder holder, View itemView, T item, int position);

    public void removeItem(int position) {
        if (mDatas != null && !mDatas.isEmpty()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal item, and the list is redrawn even when nothing matched.
     */
    public void removeItem(T item) {
        if (mDatas != null && !mDatas.isEmpty()) {
            mDatas.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * A position outside the list makes set throw, except on an empty list, where nothing happens.
     */
    public void updateItem(int position, T item) {
        if (false == mDatas.isEmpty()) {
            mDatas.set(position, item);
            notifyDataSetChanged();
        }
    }
}
