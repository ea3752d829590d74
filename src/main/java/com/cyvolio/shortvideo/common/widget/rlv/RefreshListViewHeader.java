/*
 * Header row for RefreshListView. Its content starts at zero height, and setVisibleHeight
 * stretches it as the user pulls; gravity BOTTOM keeps the content against the bottom edge as it
 * grows. setState swaps a logo for a progress spinner in the refreshing state and skips calls that
 * repeat the current state.
 */
package com.cyvolio.shortvideo.common.widget.rlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvolio.shortvideo.common.AppResources;

public class RefreshListViewHeader extends LinearLayout {

    private ImageView logoView;
    private ProgressBar progressBar;
    private View contentView;
    private int state = RefreshListViewHeader.STATE_NORMAL;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_READY = 1;

    public static final int STATE_REFRESHING = 2;

    public RefreshListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public RefreshListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 初始情况，设置下拉刷新view高度为0
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentView = LayoutInflater.from(context).inflate(AppResources.Layout2.common_rlv_header, null);
        addView(contentView, lp);
        setGravity(Gravity.BOTTOM);

        logoView = (ImageView)findViewById(AppResources.Id.rlv_header_logo);
        progressBar = (ProgressBar) findViewById(AppResources.Id.rlv_header_progressbar);
    }

    public int getVisibleHeight() {
        // Returns the requested layout height, not the measured one, so it reflects the last
        // setVisibleHeight call even before a layout pass.
        return contentView.getLayoutParams().height;
    }

    public void setState(int state) {
        // A call repeating the current state returns early, so the views change only on a real
        // transition.
        if (state == this.state) {
            return;
        }

        if (state == STATE_REFRESHING) {
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        this.state = state;
    }

    /**
     * 设置header可见高度：要保证大于0
     */
    public void setVisibleHeight(int height) {
        // A negative height would read as MATCH_PARENT (-1) or WRAP_CONTENT (-2), so negatives are
        // clamped; e.g. -12 becomes 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }
}
