/*
 * Shows a location's name, an optional expandable description and three counts in a header
 * inflated from header_location. All constructors funnel into initViews, so the child views exist
 * before any setter runs. When the description is set, or is expanded or collapsed, the single
 * OnUpdateLayoutListener, if one is set, is handed this view so its owner can react to the changed
 * content.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.ReadMoreTextView;

public class LocationHeaderLayout extends RelativeLayout implements ReadMoreTextView.OnExpandListener {


    private TextView nameView;
    private ReadMoreTextView descView;
    private TextView videoCountView;
    private TextView playCountView;
    private TextView userCountView;
    /**
     * Container of the three count views, shown or hidden as one by setCountVisibility.
     */
    private View countLayout;

    /**
     * At most one listener; a later set replaces it, and null is allowed since each use checks for
     * it.
     */
    private OnUpdateLayoutListener updateListener;

    public LocationHeaderLayout(Context context) {
        this(context, null);
    }

    public LocationHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.header_location, this);
        countLayout = ViewUtils.findChildView(this, R.id.count_layout);
        nameView = (TextView) ViewUtils.findChildView(this, R.id.location_name);
        descView = (ReadMoreTextView) ViewUtils.findChildView(this, R.id.location_desc);
        descView.setOnExpandClickListener(this);
        // Hidden until setLocationDesc receives non-empty text.
        descView.setVisibility(GONE);
        videoCountView = (TextView) ViewUtils.findChildView(this, R.id.location_video_count);
        playCountView = (TextView) ViewUtils.findChildView(this, R.id.location_play_count);
        userCountView = (TextView) ViewUtils.findChildView(this, R.id.location_user_count);
    }

    @Override
    public void onExpandChanged(boolean isCollapsed) {
        if (updateListener != null) {
            updateListener.onUpdateHeaderLayout(this);
        }
    }

    public void setCountVisibility(int visibility) {
        countLayout.setVisibility(visibility);
    }

    /**
     * Null or empty text hides the view and leaves its old text in place; the listener is told
     * either way, so set it first to hear the first change.
     */
    public void setLocationDesc(String description) {
        if (TextUtils.isEmpty(description)) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(description);
            descView.setVisibility(VISIBLE);
        }
        if (updateListener != null) {
            updateListener.onUpdateHeaderLayout(this);
        }
    }

    public void setLocationName(String name) {
        nameView.setText(name);
    }


    public void setLocationPlayCount(long num) {
        // Each count is formatted with DurationUtils.formatDuration and this view's context; the
        // three count setters differ only in the target view.
        String cntStr = DurationUtils.formatDuration(getContext(), num);
        playCountView.setText(cntStr);
    }

    public void setLocationUserCount(long num) {
        String cntStr = DurationUtils.formatDuration(getContext(), num);
        userCountView.setText(cntStr);
    }

    public void setLocationVideoCount(long num) {
        String cntStr = DurationUtils.formatDuration(getContext(), num);
        videoCountView.setText(cntStr);
    }

    public void setUpdateLayoutListener(OnUpdateLayoutListener updateLayoutListener) {
        updateListener = updateLayoutListener;
    }

    public interface OnUpdateLayoutListener {
        void onUpdateHeaderLayout(View v);
    }

}
