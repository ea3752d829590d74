/*
 * Shows one user ranking, chosen by the category argument, fetched once on first visibility on the
 * io scheduler and displayed through UserRankAdapter. onCreate maps the category to an empty-list
 * tip and a rank type. The rank type tags the page-view event sent by loadRankData and the click
 * events for avatar and video cover taps. A null result shows the network tip and an empty one
 * shows the category tip; otherwise rows are appended to rankList.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.adapter.UserRankAdapter;
import com.cyvolio.shortvideo.analytics.event.RankClickEvent;
import com.cyvolio.shortvideo.analytics.event.RankGoddessPvEvent;
import com.cyvolio.shortvideo.analytics.event.RankHeroPvEvent;
import com.cyvolio.shortvideo.analytics.event.RankUserPvEvent;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserRankResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserRankFragment extends BaseFragment implements UserRankAdapter.OnUserItemClickListener, UserRankAdapter.OnVideoThumbClickListener {

    private RefreshListView listView;
    private EmptyView emptyView;
    private String referer;
    private String category;
    /**
     * String resource for the empty-list tip. It stays 0 when the category matches none of the
     * three known values.
     */
    private int emptyTipRes;
    private Activity activity;
    private Context appContext;
    private UserRankAdapter adapter;
    private List<UserRankResponse.UserRankResp> rankList = new ArrayList<>();
    /**
     * One of rankuser, rankgoddess or rankhero, set from category in onCreate. It stays null for
     * any other category, so no page-view event is sent.
     */
    private String rankType;

    private void loadRankData(){
        // Loading state: the empty view is shown and the list hidden until the result arrives.
        emptyView.showEmpty(true, null);
        listView.setVisibility(View.GONE);
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<List<UserRankResponse.UserRankResp>>() {
                        @Override
                        public void call(Subscriber<? super List<UserRankResponse.UserRankResp>> subscriber) {
                            // The list for category is fetched on the io thread, with null passed
                            // as the second argument.
                            List<UserRankResponse.UserRankResp> response = UserApiImpl.getInstance().getRankUsers(category, null);

                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()),
                new Action1<List<UserRankResponse.UserRankResp>>() {

                    @Override
                    public void call(List<UserRankResponse.UserRankResp> list) {
                        // The list is made visible in every case, and the empty view is shown
                        // again below for a null or empty result.
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // null signals a failed request and gets the network tip. An empty list
                        // gets the category's tip with an icon.
                        if (list == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.showEmpty(rankList.isEmpty(), R.string.user_no_net_video_tip);
                        } else if (list.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.showEmptyWithIcon(rankList.isEmpty(), emptyTipRes, R.drawable.icon_empty);
                        } else {
                            // Rows are appended to rankList and the whole list is handed to the
                            // adapter. loadRankData runs only when onUserVisible reports the first
                            // visibility.
                            rankList.addAll(list);
                            adapter.setUsers(rankList);
                        }
                    }
                }
        );
        // The page-view event is reported right after the request is started, before its result
        // arrives and whatever that result is, tagged with the referer argument.
        if(TextUtils.equals("rankuser", rankType)){
            EventReporter.report(appContext, new RankUserPvEvent(referer));
        }else if(TextUtils.equals("rankgoddess", rankType)){
            EventReporter.report(appContext, new RankGoddessPvEvent(referer));
        }else if(TextUtils.equals("rankhero", rankType)){
            EventReporter.report(appContext, new RankHeroPvEvent(referer));
        }
    }

    @Override
    public void onUserItemClick(long userId, long vId) {
        OtherUserCenterActivity.start(activity, userId);

        EventReporter.report(appContext, RankClickEvent.create(rankType, "headinfo", userId, vId));
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View contentView, Bundle savedInstanceState) {
        emptyView = (EmptyView) ViewUtils.findChildView(contentView, R.id.empty_view);
        emptyView.showEmpty(true, null);
        listView = (RefreshListView) ViewUtils.findChildView(contentView, R.id.user_list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new UserRankAdapter(activity, category);
        adapter.setOnUserItemClickListener(this);
        adapter.setOnVideoThumbClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        if(isFirstVisible){
            loadRankData();
        }
    }

    @Override
    public void onVideoThumbClick(long userId, long vId) {
        // A video id of 0 or less is treated as deleted, so a toast is shown instead of the detail
        // page. The cover click is still reported.
        if (vId <= 0) {
            Toast.makeText(activity, R.string.msg_video_delete_content, Toast.LENGTH_SHORT).show();
        } else {
            VideoDetailActivity.start(activity, vId, rankType);
        }

        EventReporter.report(appContext, RankClickEvent.create(rankType, "cover", userId, vId));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_rank;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The application context is used for event reporting. getActivity() must be non-null at
        // this point.
        appContext = activity.getApplicationContext();
        Bundle bundle = getArguments();
        // Without arguments, referer and category stay null and none of the branches below match.
        if (bundle != null) {
            referer = bundle.getString("referer");
            category = bundle.getString("category");
        }
        if (TextUtils.equals("daren", category)) {
            emptyTipRes = R.string.no_daren_tip;
            rankType = "rankuser";
        } else if (TextUtils.equals("nvshen", category)) {
            emptyTipRes = R.string.no_goddess_tip;
            rankType = "rankgoddess";
        } else if (TextUtils.equals("nanshen", category)) {
            emptyTipRes = R.string.no_god_tip;
            rankType = "rankhero";
        }
    }
}
