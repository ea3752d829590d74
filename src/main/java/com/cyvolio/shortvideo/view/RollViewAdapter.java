package com.cyvolio.shortvideo.view;

import android.view.View;

/**
 * A {@link RollView.RollAdapter} written with the view-holder style names: getItemCount items,
 * getViewCount rows on screen.
 */
public abstract class RollViewAdapter implements RollView.RollAdapter {

    public abstract View onCreateView();

    public abstract void onBindView(View itemView, int position);

    public abstract int getViewCount();

    public abstract int getItemCount();

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getVisibleCount() {
        return getViewCount();
    }

    @Override
    public View createView() {
        return onCreateView();
    }

    @Override
    public void bindView(View view, int position) {
        onBindView(view, position);
    }
}
