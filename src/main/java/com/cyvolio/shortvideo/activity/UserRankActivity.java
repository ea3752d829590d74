/*
 * Lists the ranked users of one category string. onCreate maps the category ("daren", "nvshen",
 * "nanshen" or "hongren") to a title, an empty-state tip and a rank type. close then wires the
 * list, empty view and adapter, and setupStatusBar fetches the ranking on an io thread and
 * receives it on the main thread. The rank type also tags the page-view event and the click events
 * sent when a user row or a video thumbnail is tapped. Pull refresh and load-more are switched
 * off, so one fetch fills the screen.
 */
package com.cyvolio.shortvideo.activity;

import rx.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.UserRankAdapter;
import com.cyvolio.shortvideo.analytics.event.RankClickEvent;
import com.cyvolio.shortvideo.analytics.event.RankGoddessPvEvent;
import com.cyvolio.shortvideo.analytics.event.RankHeroPvEvent;
import com.cyvolio.shortvideo.analytics.event.RankUserPvEvent;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserRankResponse;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscriber;

public class UserRankActivity extends BaseActivity
        implements UserRankAdapter.OnUserItemClickListener, UserRankAdapter.OnVideoThumbClickListener {

    private RefreshListView listView;
    private UserRankAdapter adapter;
    private EmptyView emptyView;

    private String referer;
    private int emptyTip;
    private String category;
    private String locationCode;
    private String rankType;
    private List<UserRankResponse.UserRankResp> users = new ArrayList<>();

    /**
     * Builds the same intent as start but returns it unlaunched, for callers that start it
     * themselves.
     */
    public static Intent createIntent(Context context, String category, String referer) {
        Intent intent = new Intent(context, UserRankActivity.class);
        intent.putExtra("referer", referer);
        intent.putExtra("category", category);
        return intent;
    }

    public static void start(Context context, String category, String referer) {
        Intent intent = new Intent(context, UserRankActivity.class);
        intent.putExtra("referer", referer);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    private void close() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.showLoading(true, null);

        listView = (RefreshListView) findViewById(R.id.user_list);
        // Refresh and paging are both off because the ranking comes from a single request.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        adapter = new UserRankAdapter(this, category);
        // The activity is both listeners, so taps come back to onUserItemClick and
        // onVideoThumbClick.
        adapter.setOnUserItemClickListener((UserRankAdapter.OnUserItemClickListener) this);
        adapter.setOnVideoThumbClickListener((UserRankAdapter.OnVideoThumbClickListener) this);
        listView.setAdapter(adapter);
    }

    private void setupStatusBar() {
        emptyView.showLoading(true, null);
        listView.setVisibility(View.GONE);
        // The blocking getRankUsers call runs inside Observable.create on Schedulers.io(), and
        // RxUtils.subscribeOnMain hands the list to the Action1 below; each raw callback's call
        // method casts its argument and forwards it to the typed method.
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe() {
            public void subscribe(Subscriber<? super List<UserRankResponse.UserRankResp>> subscriber) {
                // locationCode comes from the "location_code" extra, which start and createIntent
                // don't put, so it is null for intents built by them.
                List<UserRankResponse.UserRankResp> response = UserApiImpl.getInstance().getRankUsers(category, locationCode);
                subscriber.onNext(response);
                subscriber.onCompleted();
            }

            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }
        }).subscribeOn(Schedulers.io()), new Action1() {
            public void onLoaded(List<UserRankResponse.UserRankResp> response) {
                // The list is shown and the empty view hidden first, and the empty view comes back
                // for the null or empty cases.
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // A null result shows the network tip and an empty list shows the category's empty
                // tip; the first argument of each tells whether no users are held yet.
                if (response == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showTip(users.isEmpty(), R.string.user_no_net_video_tip);
                } else if (response.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showEmpty(users.isEmpty(), emptyTip, R.drawable.icon_empty);
                } else {
                    // Results are appended to the users field and the whole list is handed to the
                    // adapter.
                    users.addAll(response);
                    adapter.setUsers(users);
                }
            }

            @Override
            public void call(Object o) {
                onLoaded((List) o);
            }
        });

        // Only three rank types send a page-view event; "rankstar", from the hongren category,
        // sends none.
        if (TextUtils.equals("rankuser", rankType)) {
            EventReporter.report(getApplicationContext(), new RankUserPvEvent(referer));
        } else if (TextUtils.equals("rankgoddess", rankType)) {
            EventReporter.report(getApplicationContext(), new RankGoddessPvEvent(referer));
        } else if (TextUtils.equals("rankhero", rankType)) {
            EventReporter.report(getApplicationContext(), new RankHeroPvEvent(referer));
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_rank;
    }

    @Override
    public void onUserItemClick(long userId, long videoId) {
        OtherUserCenterActivity.start(this, userId);
        EventReporter.report(getApplicationContext(), RankClickEvent.create(rankType, "headinfo", userId, videoId));
    }

    @Override
    public void onVideoThumbClick(long userId, long videoId) {
        // A video id of zero or less is answered with a toast instead of opening details; the
        // cover click is reported in both cases.
        if (videoId <= 0) {
            showToast(R.string.msg_video_delete_content);
        } else {
            VideoDetailActivity.start(this, videoId, rankType);
        }
        EventReporter.report(getApplicationContext(), RankClickEvent.create(rankType, "cover", userId, videoId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        referer = intent.getStringExtra("referer");
        category = intent.getStringExtra("category");
        locationCode = intent.getStringExtra("location_code");
        // An unknown category leaves the title empty, emptyTip 0 and rankType null.
        String title = "";
        if (TextUtils.equals("daren", category)) {
            title = getString(R.string.user_daren_title);
            emptyTip = R.string.no_daren_tip;
            rankType = "rankuser";
        } else if (TextUtils.equals("nvshen", category)) {
            title = getString(R.string.user_goddess_title);
            emptyTip = R.string.no_goddess_tip;
            rankType = "rankgoddess";
        } else if (TextUtils.equals("nanshen", category)) {
            title = getString(R.string.user_god_title);
            emptyTip = R.string.no_god_tip;
            rankType = "rankhero";
        } else if (TextUtils.equals("hongren", category)) {
            title = getString(R.string.user_star_title);
            emptyTip = R.string.no_star_tip;
            rankType = "rankstar";
        }
        
        setTitle(title);
        // close must run before setupStatusBar, which uses the emptyView and listView it looks up.
        close();
        setupStatusBar();
    }
}
