/*
 * Header view for a topic's video list, showing the topic title, a joined-video count and an
 * optional expandable description. onFinishInflate looks up the three child views and registers
 * this view as the description's expand listener, so setMsgData must run only after inflation.
 * setMsgData copies a TopicData into the views and keeps the title. When the description reports a
 * collapse, the stored title is used to launch sharing.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.share.ShareLauncher;
import com.cyvolio.shortvideo.share.model.TopicShareInfo;
import com.cyvolio.shortvideo.utils.CountFormatter;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.ReadMoreTextView;

public class TopicVideoListHeader extends RelativeLayout
        implements ReadMoreTextView.OnExpandListener {

    private TextView titleView;
    private TextView countView;
    private ReadMoreTextView descView;

    private String topicTitle;

    private Context context;

    public TopicVideoListHeader(Context context) {
        this(context, null);
    }

    public TopicVideoListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Keeps the application context, which is later used for count formatting, the string
        // resource and launching the share.
        this.context = context.getApplicationContext();
    }

    private void setTopicDesc(String desc) {
        // A null or empty description hides the view instead of showing blank text.
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(desc);
            descView.setVisibility(VISIBLE);
        }
    }

    private void setTopicTitle(String title) {
        topicTitle = title;
        titleView.setText(title);
    }

    private void setTopicVideoCount(long count) {
        // Zero or negative counts skip the formatter and show "0".
        String countStr = count > 0 ? CountFormatter.formatCount(context, count) : "0";
        countView.setText(context.getString(R.string.topic_join_num, countStr));
        countView.setVisibility(VISIBLE);
    }

    @Override
    public void onExpandChanged(boolean isExpand) {
        // Only a false (collapsed) event triggers sharing; topicTitle is still null if setMsgData
        // has not run.
        if (!isExpand) {
            ShareLauncher.launch(context, new TopicShareInfo(topicTitle));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) ViewUtils.findChildView(this, R.id.tag_name);
        countView = (TextView) ViewUtils.findChildView(this, R.id.tag_count);
        descView = (ReadMoreTextView) ViewUtils.findChildView(this, R.id.desc);
        descView.setOnExpandClickListener(this);
    }

    public void setMsgData(TopicData data) {
        // Null data leaves every view unchanged.
        if (data != null) {
            setTopicTitle(data.getTitle());
            setTopicDesc(data.getDesc());
            setTopicVideoCount(data.getCount());
        }
    }
}
