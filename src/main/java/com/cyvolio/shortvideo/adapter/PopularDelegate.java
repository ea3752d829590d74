/*
 * Handles the discovery list rows that isForViewType accepts: VideoGroup items whose item type is
 * 2. createViewHolder inflates the row. onBindViewHolder either does a full bind through bindItem
 * or, for a single delete payload, refreshes only the video strip. Exposure reporting shares two
 * fields, hasReportedExposure and exposedGcids. onDataLoaded and onStateChanged walk the visible
 * positions through reportVisibleItems, and once the flag is set every bind reports as well.
 * setVideosPlaying walks the same visible positions to switch autoplay on each row's video strip.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.MusicVideoActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.analytics.event.DiscoveryPageClickEvent;
import com.cyvolio.shortvideo.analytics.event.FileExpoEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.DurationUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.share.ListItem;
import com.cyvolio.shortvideo.share.VideoGroup;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.VideoLimitView;

import java.util.HashMap;
import java.util.List;

/**
 * Binds one VideoGroup row: a topic or music header plus a limited video strip. It also reports
 * video exposure once per gcid, unless a report is made with the time limit off.
 */
public class PopularDelegate extends AdapterDelegate<List<ListItem>> {
    /**
     * Used to inflate rows, start the music, topic and detail screens, and report events.
     */
    private Activity activity;
    /**
     * Visible positions and holders are looked up here. If its layout manager isn't a
     * LinearLayoutManager, reporting and autoplay changes do nothing.
     */
    private final XRecyclerView recyclerView;

    /**
     * 实现上报曝光逻辑相关的变量 Start
     */
    private boolean hasReportedExposure = false;
    /**
     * Keys are gcids already reported, and the value is always true, so only key presence matters.
     * Time-limited reports skip these keys, and onDataLoaded clears the map when the list is not
     * visible to the user.
     */
    private HashMap<String, Boolean> exposedGcids = new HashMap<>();
    /**
     * 实现上报曝光逻辑相关的变量 End
     */

    public PopularDelegate(Activity activity, XRecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false so the parent's layout params apply while RecyclerView adds the
        // view itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_popular, parent, false);
        return new PopularViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(List<ListItem> data, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        // Returns null for an out-of-range position or a non-VideoGroup item, and then nothing is
        // bound.
        final VideoGroup group = this.getTopicItem(data, position);
        if (group == null || viewHolder == null) {
            return;
        }
        final PopularViewHolder holder = (PopularViewHolder) viewHolder;
        // With exactly one payload, only the string "payload_video_delete" refreshes the video
        // strip. Any other string does nothing, and a non-String payload throws a cast error that
        // is swallowed. A null payload list, an empty one or one with several entries leads to a
        // full bind.
        if (payloads != null && payloads.size() == 1) {
            try {
                String payload = (String) payloads.get(0);
                if ("payload_video_delete".equals(payload)) {
                    holder.videoLimitView.setList(group.videos);
                }
            } catch (Exception e) {
            }
        } else {
            this.bindItem(holder, group, position);
        }

        // After onDataLoaded has run with the list visible, every bind also reports the group's
        // videos. The time limit is on, so gcids already in exposedGcids are skipped.
        if (hasReportedExposure) {
            reportExposures(group.videos, true);
        }
    }

    private void bindItem(PopularViewHolder holder, final VideoGroup group, final int position) {
        // An audio group shows the music icon with its cover text as the title. Any other group
        // shows the topic icon with its title.
        holder.topicIcon.setImageResource(group.isAudioGroup() ? R.drawable.icon_music_tag : R.drawable.icon_topic_video);
        holder.topicTitle.setText(group.isAudioGroup() ? group.cover : group.title);
        // Resource id 0 clears the end drawable. This is needed because holders are reused and may
        // still carry the icon from an expanded topic.
        int resid = (!group.isAudioGroup() && group.expanded) ? R.drawable.icon_operation_topic : 0;
        holder.topicTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
        // A non-positive updateTime shows a literal "0" instead of a formatted duration.
        String time = group.updateTime <= 0 ? "0" : DurationUtils.formatDuration(activity, group.updateTime);
        holder.topicCount.setText(time);
        // The header click and the "more" click do the same thing. Both open the music screen with
        // the "utag" event for audio groups, or the topic screen with the "tag" event otherwise.
        holder.topicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.isAudioGroup()) {
                    MusicVideoActivity.start(activity, group.createTime, group.cover, group.tag, group.url);
                    EventReporter.report(activity, DiscoveryPageClickEvent.create(group.cover, "utag"));
                } else {
                    // position is the adapter position captured at bind time, not looked up again
                    // on click.
                    TopicVideoActivity.start(activity, group.title, position);
                    EventReporter.report(activity, DiscoveryPageClickEvent.create(group.title, "tag"));
                }
            }
        });
        holder.videoLimitView.setList(group.videos);
        holder.videoLimitView.setOnMoreClickListener(new VideoLimitView.MoreClickListener() {
            @Override
            public void onMoreClick(View view) {
                if (group.isAudioGroup()) {
                    MusicVideoActivity.start(activity, group.createTime, group.cover, group.tag, group.url);
                    EventReporter.report(activity, DiscoveryPageClickEvent.create(group.cover, "utag"));
                } else {
                    TopicVideoActivity.start(activity, group.title, position);
                    EventReporter.report(activity, DiscoveryPageClickEvent.create(group.title, "tag"));
                }
            }
        });
        holder.videoLimitView.setOnItemClickListener(new VideoLimitView.ItemClickListener() {
            @Override
            public void onItemClick(int index, View v, ShortVideo video) {
                // The whole group list and the tapped index are passed so the detail screen starts
                // at that video within its group.
                VideoDetailActivity.startFromList(
                        activity, group.videos, index, v, "discovery", null);
                EventReporter.report(activity, DiscoveryPageClickEvent.create(String.valueOf(video.videoId), "video"));
            }
        });
    }

    /**
     * Non-static inner class, so that setVideosPlaying's instanceof check can pick out this
     * delegate's rows among the recycler's holders.
     */
    private class PopularViewHolder extends RecyclerView.ViewHolder {
        VideoLimitView videoLimitView;
        ImageView topicIcon;
        TextView topicTitle;
        TextView topicCount;

        View topicItem;

        public PopularViewHolder(View itemView) {
            super(itemView);
            videoLimitView = (VideoLimitView) ViewUtils.findChildView(itemView, R.id.video_limit);
            topicIcon = (ImageView) ViewUtils.findChildView(itemView, R.id.topic_icon);
            topicTitle = (TextView) ViewUtils.findChildView(itemView, R.id.topic_title);
            topicCount = (TextView) ViewUtils.findChildView(itemView, R.id.topic_count);
            topicItem = ViewUtils.findChildView(itemView, R.id.topic_item);
        }
    }

    /**
     * When the list is visible, the flag turns on so that later binds report too. All visible rows
     * are then reported with the time limit off, so each video is sent again even if its gcid is
     * already in the map. When the list is not visible, the map is only cleared, so the next
     * limited report starts fresh.
     */
    protected void onDataLoaded(List<ListItem> data, boolean isUserVisible) {
        if (isUserVisible) {
            hasReportedExposure = true; // 实现上报曝光逻辑相关的变量
            reportVisibleItems(data, false);
        } else {
            exposedGcids.clear(); // 实现上报曝光逻辑相关的变量
        }
    }

    /**
     * 发送热门视频列表曝光事件
     */
    public void onStateChanged(List<ListItem> data, int newState) {
        // Only newState 2 triggers a report. It reports the visible rows with the time limit on,
        // and every other state is ignored.
        if (newState == 2) {
            reportVisibleItems(data, true);
        }
    }

    @Override
    protected boolean isForViewType(List<ListItem> data, int position) {
        ListItem item = getTopicItem(data, position);
        // True only for a VideoGroup at a valid position whose item type is 2.
        return item != null && item.getItemType() == 2;
    }

    /**
     * Goes through the first to the last visible layout position and turns autoplay on or off for
     * each row of this delegate's type. Other holder types are skipped. When nothing is visible
     * the positions are negative and the loop doesn't run. Any exception is swallowed.
     */
    public void setVideosPlaying(boolean play) {
        try {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager plm = (LinearLayoutManager) lm;
                int viewStart = plm.findFirstVisibleItemPosition();
                int viewEnd = plm.findLastVisibleItemPosition();
                if (viewStart >= 0 && viewEnd >= 0) {
                    for (int i = viewStart; i <= viewEnd; i++) {
                        RecyclerView.ViewHolder applyHolder = recyclerView.findViewHolderForLayoutPosition(i);
                        if (applyHolder instanceof PopularViewHolder) {
                            PopularViewHolder holder = (PopularViewHolder) applyHolder;
                            if (holder != null) {
                                holder.videoLimitView.setAutoPlay(play);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Null list, empty list, out-of-range position, null item or a non-VideoGroup item all give
     * null.
     */
    private VideoGroup getTopicItem(List<ListItem> data, int position) {
        // Example: with 3 items, positions 0 to 2 are checked, while -1 or 3 return null at once.
        int count = (data == null) ? 0 : data.size();
        if (count <= 0 || position < 0 || position >= count) {
            return null;
        }

        ListItem item = data.get(position);
        if (item == null) {
            return null;
        }

        if ((item instanceof VideoGroup)) {
            return (VideoGroup) item;
        }

        return null;
    }

    /**
     * bTimeLimit is passed through to reportExposures. True skips gcids already reported, and
     * false reports every video in the visible groups.
     */
    private void reportVisibleItems(List<ListItem> data, boolean bTimeLimit) {
        try {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager plm = (LinearLayoutManager) lm;
                int viewStart = plm.findFirstVisibleItemPosition();
                int viewEnd = plm.findLastVisibleItemPosition();
                int count = (data == null) ? 0 : data.size();
                // Visible layout positions are used directly as indexes into data. Positions
                // outside 0 to count-1 are skipped, so a -1 from an empty layout reports nothing.
                // Exceptions are logged, not rethrown.
                for (int pos = viewStart; pos <= viewEnd; pos++) {
                    if (pos < 0 || pos >= count) {
                        continue;
                    }
                    VideoGroup item = getTopicItem(data, pos);
                    if (item != null) {
                        reportExposures(item.videos, bTimeLimit);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PopularDelegate", e.toString());
        }
    }

    /**
     * 聚合视频列表上报曝光
     */
    private void reportExposures(List<ShortVideo> list, boolean bTimeLimit) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (ShortVideo video : list) {
            // This skip only applies when the time limit is on. Without it, a video is reported on
            // every call and its gcid is written again.
            if (bTimeLimit && exposedGcids.containsKey(video.gcid)) {
                continue;
            }
            reportExposure(video);
        }
    }

    private void reportExposure(ShortVideo video) {
        if (video == null) {
            return;
        }
        LogUtils.verbose("PopularDelegate", "video expo --> gcid = " + video.gcid + " title = " + video.title);
        // The gcid is recorded before the event is sent, so a later time-limited pass skips this
        // video. HashMap also accepts a null gcid as a key.
        exposedGcids.put(video.gcid, true);
        // Each event carries the video and the source "discovery", with an empty third argument.
        FileExpoEvent event = FileExpoEvent.create(video, "discovery", "");
        EventReporter.report(activity, event);
    }
}
