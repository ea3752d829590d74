package com.cyvolio.shortvideo.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class AdapterDelegate<T> {
    //创建ViewHolder
    @NonNull
    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    //绑定ViewHolder
    protected abstract void onBindViewHolder(@NonNull T item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads);

    //判断支持数组中指定的position上的数据的Item类型
    protected abstract boolean isForViewType(@NonNull T item, int position);

    protected DelegateCallback callback;

    public void setCallback(DelegateCallback callback) {
        this.callback = callback;
    }

    /**
     * Call if it is used for the adapter in {@link android.support.v7.widget.RecyclerView}
     */
    protected void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {}

    protected boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) { return false; }

    /**
     * Call if it is used for the adapter in {@link android.support.v7.widget.RecyclerView}
     */
    protected void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {}

    protected void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {}
}
