package cn.sybedor.android.widget;

import android.view.View;

/** Click on a path item: the full path is the item view's tag. */
class PathItemClickHandler implements View.OnClickListener {

    private final PathNavigationBar bar;

    PathItemClickHandler(PathNavigationBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        Object path = v.getTag();
        if (bar.pathItemClickListener != null && path instanceof String) {
            bar.pathItemClickListener.onPathItemClick(bar, (String) path);
        }
    }
}
