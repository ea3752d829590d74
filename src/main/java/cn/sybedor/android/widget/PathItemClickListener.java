package cn.sybedor.android.widget;

/** Told which path of a {@link PathNavigationBar} was clicked. */
public interface PathItemClickListener {
    void onPathItemClick(PathNavigationBar bar, String path);
}
