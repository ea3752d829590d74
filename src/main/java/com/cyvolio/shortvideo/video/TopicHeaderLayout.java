/*
 * Fills a topic header from a TagDetail with a title, an expandable description and a join count,
 * using the layout inflated from header_topic. setMsgData is the only public way to load data and
 * runs title, description and count in that order. Description changes and expand or collapse
 * toggles notify the single OnUpdateLayoutListener, and expanding also reports a TagDescClickEvent
 * carrying the stored title.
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

import com.cyvolio.shortvideo.analytics.event.TagDescClickEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.ReadMoreTextView;

public class TopicHeaderLayout extends RelativeLayout implements ReadMoreTextView.OnExpandListener {

    /**
     * Application context, used for string lookup, count formatting and event reporting.
     */
    private Context context;

    private TextView titleView;
    /**
     * Kept so onExpandChanged can name the topic in its analytics event.
     */
    private String title;
    private ReadMoreTextView descView;
    private TextView countView;

    private OnUpdateLayoutListener updateListener;

    public TopicHeaderLayout(Context context) {
        this(context, null);
    }

    public TopicHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context.getApplicationContext();
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.header_topic, this);
        titleView = (TextView) ViewUtils.findChildView(this, R.id.tag_name);
        countView = (TextView) ViewUtils.findChildView(this, R.id.tag_count);
        descView = (ReadMoreTextView) ViewUtils.findChildView(this, R.id.desc);
        descView.setOnExpandClickListener(this);
    }

    private void setTopicDesc(String description) {
        if (TextUtils.isEmpty(description)) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(description);
            descView.setVisibility(VISIBLE);
        }
        // The listener is told even when the description is hidden.
        if (updateListener != null) {
            updateListener.onUpdateHeaderLayout(this);
        }
    }

    private void setTopicTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    private void setTopicVideoCount(long num) {
        // Zero or negative counts show "0" without formatting; the count view is made visible on
        // every call.
        String cntStr = "0";
        if (num > 0) {
            cntStr = DurationUtils.formatDuration(context, num);
        }
        countView.setText(context.getString(R.string.topic_join_num, cntStr));
        countView.setVisibility(VISIBLE);
    }

    @Override
    public void onExpandChanged(boolean isCollapsed) {
        // Only the expanding change is reported; collapsing just notifies the listener.
        if (!isCollapsed) {
            EventReporter.report(context, new TagDescClickEvent(title));
        }
        if (updateListener != null) {
            updateListener.onUpdateHeaderLayout(this);
        }
    }

    public void setMsgData(TagDetail tagDetail) {
        // A null TagDetail leaves every view as it was.
        if (tagDetail != null) {
            // Title goes first, so a later expand event reports the current name.
            setTopicTitle(tagDetail.getName());
            setTopicDesc(tagDetail.getDescription());
            setTopicVideoCount(tagDetail.getCount());
        }
    }

    public void setUpdateLayoutListener(OnUpdateLayoutListener updateLayoutListener) {
        updateListener = updateLayoutListener;
    }

    public interface OnUpdateLayoutListener {
        void onUpdateHeaderLayout(View v);
    }
}
