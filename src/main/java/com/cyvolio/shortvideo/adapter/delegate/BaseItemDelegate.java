package com.cyvolio.shortvideo.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter made of delegates: each view type is served by the
 * {@link AdapterDelegate} registered for it, the first whose isForViewType accepts the item at a
 * position. A position no delegate accepts goes to the fallback delegate. Subclasses register
 * their delegates in delegatesManager, hand over the data with setItems and count the rows.
 */
public abstract class BaseItemDelegate<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final DelegatesManager<T> delegatesManager = new DelegatesManager<>();
    protected T items;

    public void setItems(T items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.getDelegate(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        delegatesManager.getDelegate(holder.getItemViewType())
                .onBindViewHolder(items, position, holder, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegatesManager.getDelegate(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegatesManager.getDelegate(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegatesManager.getDelegate(holder.getItemViewType()).onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegatesManager.getDelegate(holder.getItemViewType()).onFailedToRecycleView(holder);
    }

    /**
     * The delegates by view type, asked in the order of their view types.
     */
    public static class DelegatesManager<T> {
        /**
         * The view type of positions no registered delegate accepts.
         */
        public static final int FALLBACK_VIEW_TYPE = Integer.MAX_VALUE - 1;

        private final SparseArray<AdapterDelegate<T>> delegates = new SparseArray<>();
        private AdapterDelegate<T> fallbackDelegate;

        public void addDelegate(int viewType, @NonNull AdapterDelegate<T> delegate) {
            if (viewType == FALLBACK_VIEW_TYPE) {
                throw new IllegalArgumentException("view type " + viewType + " is reserved");
            }
            delegates.put(viewType, delegate);
        }

        public void setFallbackDelegate(AdapterDelegate<T> delegate) {
            this.fallbackDelegate = delegate;
        }

        int getItemViewType(T items, int position) {
            for (int i = 0; i < delegates.size(); i++) {
                if (delegates.valueAt(i).isForViewType(items, position)) {
                    return delegates.keyAt(i);
                }
            }
            if (fallbackDelegate != null) {
                return FALLBACK_VIEW_TYPE;
            }
            throw new IllegalStateException("no delegate for position " + position);
        }

        AdapterDelegate<T> getDelegate(int viewType) {
            AdapterDelegate<T> delegate = viewType == FALLBACK_VIEW_TYPE ? fallbackDelegate
                    : delegates.get(viewType);
            if (delegate == null) {
                throw new IllegalStateException("no delegate for view type " + viewType);
            }
            return delegate;
        }
    }
}
