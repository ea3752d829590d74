/*
 * Builds and drives the header of the video page: an operation ad area, optionally overlaid with a
 * scrolling message marquee, and a horizontal list of hot topics. Callers set the options, call
 * onCreate with an activity to inflate the layout, and then call onLoadData. Topic and message
 * requests run on background threads and come back through TopicHandler to loadTopicListSucceed
 * and loadMessageListSucceed. onResume and onPause flip mIsResume, and each late-arriving part
 * checks that flag so it starts in the current lifecycle state.
 */
package com.cyvolio.shortvideo.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.util.JsonUtils;
import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.api.ResponseCacheManager;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.message.MarqueeMessageRequest;
import com.cyvolio.shortvideo.api.message.MarqueeMessageResponse;
import com.cyvolio.shortvideo.api.video.GetTopTagsRequest;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;
import com.cyvolio.shortvideo.utils.CommonUtils;
import com.cyvolio.shortvideo.utils.ThreadUtils;
import com.cyvolio.shortvideo.view.RollView;
import com.cyvolio.shortvideo.view.RollViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Video视频页面的头布局，目前可能包含运营、热搜等
 *
 */
public class VideoHeaderView {

    Context mContext;
    /**
     * Filled in place rather than replaced, because TopicAdapter reads it through this object.
     */
    List<VideoTagSearchResponse.VideoTagDTO> mHotTopicList = new ArrayList<>();
    FrameLayout mOperationLayout;
    OperationAd mOperationAd;
    private RollView mMessageRollView;
    OperationPage mOperationPage;
    private RecyclerView mTopicRecycleView;
    private View mHeaderView;
    /**
     * Created with the object, so it is bound to the looper of the thread that constructs the
     * header, and results arrive on that thread.
     */
    TopicHandler mTopicHandler = new TopicHandler(this);
    private boolean mShowTopicList;// 是否显示话题推荐列表
    boolean mShowTopicMessage;// 是否显示话题消息通知

    /**
     * Number of marquee rows visible at once.
     */
    private static final int ROLL_VIEW_COUNT = 3;
    private static final String TOPIC_LIST_CACHE_KEY = "top_topic_list";
    private static final int MESSAGE_COUNT = 100;

    /**
     * These values must match the cases handled in TopicHandler.
     */
    private static final int WHAT_LOAD_TOPIC = 1;
    private static final int WHAT_LOAD_MESSAGE = 2;

    boolean mIsResume = false;

    public VideoHeaderView() {

    }

    /**
     * 加载话题通知消息数据
     *
     * @param context 可用的上下文
     * @param handler 用于回调结果到主线程的handler
     */
    static void loadMessageList(final Context context, final Handler handler) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MarqueeMessageRequest request = new MarqueeMessageRequest(MESSAGE_COUNT);
                    request.setIgnoreResponse(true);
                    MarqueeMessageResponse response = InternetUtil.request(context, request);
                    // Only a non-empty message list is posted; an empty reply or a network failure
                    // sends nothing, so the marquee is never added.
                    if (response != null && response.messages != null && !response.messages.isEmpty()) {
                        handler.obtainMessage(WHAT_LOAD_MESSAGE, 0, 0, response.messages).sendToTarget();
                    }
                } catch (NetWorkException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void loadMessageListSucceed(List<MarqueeMessageResponse.MarqueeMessage> messageList) {
        if (messageList != null) {
            mMessageRollView = new RollView(mContext);
            int padding = CommonUtils.dip2px(mContext, 5);
            mMessageRollView.setPadding(0, padding, 0, padding);

            final List<CharSequence> texts = new ArrayList<>();
            for (MarqueeMessageResponse.MarqueeMessage message : messageList) {
                texts.add(mContext.getString(R.string.marquee_message_pattern, message.userName, message.title));
            }

            mMessageRollView.setAdapter(new RollViewAdapter() {
                @Override
                public View onCreateView() {
                    // 初始化列表项View
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_marquee_message, null);
                    return itemView;
                }

                @Override
                public void onBindView(View itemView, int position) {
                    // 绑定参数到列表项View，按消息数量循环取文本
                    CharSequence message = texts.get(position % texts.size());
                    TextView messageTv = (TextView) itemView.findViewById(R.id.message);
                    messageTv.setText(message);
                }

                @Override
                public int getViewCount() {
                    // 返回显示在控件的子列表项数量
                    return ROLL_VIEW_COUNT;
                }

                @Override
                public int getItemCount() {
                    // 返回一个很大的数量，使消息循环滚动
                    return Integer.MAX_VALUE / 2;
                }
            });

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Added after the ad and anchored to the bottom of the FrameLayout, so the marquee
            // draws over the lower edge of the ad.
            lp.gravity = Gravity.BOTTOM;
            mOperationLayout.addView(mMessageRollView, lp);

            // If the page is paused now, onResume starts the roll later.
            if (mIsResume) {
                mMessageRollView.startRoll();
            }
        }
    }

    /**
     * 加载运营页面数据
     */
    private void loadOperation() {
        // Without an operation page, neither the ad nor the marquee is loaded.
        if (mOperationPage != null) {
            final OperationAd ad = new OperationAd(mContext);
            ad.load(mOperationPage, new IOperationAdListener() {
                @Override
                public void onLoaded(boolean isSucceed) {
                    // Views are touched only if the activity is still running; on failure,
                    // mOperationAd stays null and the layout stays hidden.
                    if (isSucceed && !((Activity) mContext).isFinishing()) {
                        mOperationAd = ad;
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mOperationLayout.addView(mOperationAd, lp);

                        if (mIsResume) {
                            mOperationAd.onResume();
                        }

                        // mOperationAd was just set, so this makes the layout visible.
                        mOperationLayout.setVisibility(showOperationAd() ? View.VISIBLE : View.GONE);

                        // Messages are requested only after a successful ad load, since the
                        // marquee sits inside the ad layout; the application context keeps the
                        // background task from holding the activity.
                        if (mShowTopicMessage) {
                            loadMessageList(mContext.getApplicationContext(), mTopicHandler);
                        }
                    }
                }
            });
        }
    }

    private static void loadTopicList(final Context context, final Handler handler) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the cache fallback below can check it.
                VideoTagSearchResponse response = null;
                try {
                    GetTopTagsRequest request = new GetTopTagsRequest();
                    request.setIgnoreResponse(true);
                    response = InternetUtil.request(context, request);

                    if (response != null && response.tags != null) {
                        // Only a reply with tags is cached, stored as its raw content string under
                        // a fixed key.
                        ResponseCacheManager.getInstance(context).put(TOPIC_LIST_CACHE_KEY, response.getContent());
                    }
                } catch (NetWorkException e) {
                    e.printStackTrace();
                }

                // The cache is used only when no reply object came back; a reply whose tags are
                // null is not replaced from the cache and posts nothing.
                if (response == null) {
                    // 主动刷新失败，从本地缓存加载
                    String content = ResponseCacheManager.getInstance(context).get(TOPIC_LIST_CACHE_KEY);
                    if (!TextUtils.isEmpty(content)) {
                        response = JsonUtils.parse(content, VideoTagSearchResponse.class);
                    }
                }

                // An empty list posts nothing, so the topic list stays hidden.
                if (response != null && response.tags != null && !response.tags.isEmpty()) {
                    handler.obtainMessage(WHAT_LOAD_TOPIC, 0, 0, response.tags).sendToTarget();
                }
            }
        });
    }

    final void loadTopicListSucceed(List<VideoTagSearchResponse.VideoTagDTO> topicList) {
        if (topicList != null) {
            mHotTopicList.clear();
            mHotTopicList.addAll(topicList);

            // A new adapter and layout manager are made on each successful load.
            TopicAdapter adapter = new TopicAdapter(this);
            LinearLayoutManager lm = new LinearLayoutManager(mContext);
            lm.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTopicRecycleView.setLayoutManager(lm);

            // All three spacings read the same dimension, so the gaps before, between and after
            // the cards are equal.
            int start = mContext.getResources().getDimensionPixelSize(R.dimen.item_short_video_horizontal_divider_space_more);
            int middle = mContext.getResources().getDimensionPixelSize(R.dimen.item_short_video_horizontal_divider_space_more);
            int end = mContext.getResources().getDimensionPixelSize(R.dimen.item_short_video_horizontal_divider_space_more);
            mTopicRecycleView.addItemDecoration(new DividerItemDecoration(this, start, end, middle));
            mTopicRecycleView.setAdapter(adapter);

            // Shown only when the option is on and the list is non-empty.
            mTopicRecycleView.setVisibility(showTopicList() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean showDivider() {
        return showOperationAd() || showTopicList();
    }

    final boolean showOperationAd() {
        return mOperationAd != null;
    }

    private boolean showTopicList() {
        return mShowTopicList && mHotTopicList != null && !mHotTopicList.isEmpty();
    }

    /**
     * Null until onCreate has run.
     */
    public View getView() {
        return mHeaderView;
    }

    public void onCreate(Activity context) {
        mContext = context;
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.header_video_layout, null);
        mOperationLayout = (FrameLayout) mHeaderView.findViewById(R.id.layout_operation);
        mTopicRecycleView = (RecyclerView) mHeaderView.findViewById(R.id.recycle_view);

        // Both parts are normally hidden at this point, since no ad has loaded and the topic list
        // is still empty.
        mOperationLayout.setVisibility(showOperationAd() ? View.VISIBLE : View.GONE);
        mTopicRecycleView.setVisibility(showTopicList() ? View.VISIBLE : View.GONE);
    }

    public void onDestroy() {

    }

    /**
     * 加载数据
     */
    public void onLoadData() {
        // Must follow onCreate, because the loaders use mContext and the views that onCreate sets
        // up.
        loadOperation();
        // The topic list loads only if setShowTopicList(true) was called before this.
        if (mShowTopicList) {
            loadTopicList(mContext.getApplicationContext(), mTopicHandler);
        }
    }

    public void onPause() {
        // Cleared first, so that parts finishing their load after this point stay stopped.
        mIsResume = false;
        if (mOperationAd != null) {
            mOperationAd.onPause();
        }

        if (mMessageRollView != null) {
            mMessageRollView.stopRoll();
        }
    }

    public void onResume() {
        // Set first, so that parts finishing their load later start themselves.
        mIsResume = true;
        if (mOperationAd != null) {
            mOperationAd.onResume();
        }

        if (mMessageRollView != null) {
            mMessageRollView.startRoll();
        }
    }

    /**
     * 设置运营详情页
     *
     * @param operationPage 运营详情页信息
     */
    public void setOperationPage(OperationPage operationPage) {
        // Must be set before onLoadData, which reads it once to decide whether to load the ad.
        mOperationPage = operationPage;
    }

    public void setShowTopicList(boolean showTopicList) {
        // Read both when loading starts and when deciding visibility after the list arrives.
        mShowTopicList = showTopicList;
    }

    public void setShowTopicMessage(boolean showTopicMessage) {
        // Read when the ad finishes loading, to decide whether to request messages.
        mShowTopicMessage = showTopicMessage;
    }
}
