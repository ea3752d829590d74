/*
 * Searches users by keyword, one page of 20 at a time, and lets one be picked and returned to the
 * calling activity. searchByKeyword stores the keyword, resets the inherited filterKeyword cursor
 * and requests the first page. Load-more gestures request the page after the last row key.
 * onSearchResult treats an empty cursor as a first page and replaces the adapter's rows, otherwise
 * appends. It then moves the cursor to the last returned rowkey and decides from userCount whether
 * more pages exist.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.activity.OtherUserCenterActivity;
import com.cyvolio.shortvideo.adapter.SearchUserAdapter;
import com.cyvolio.shortvideo.api.search.SearchResponse;
import com.cyvolio.shortvideo.api.search.SearchService;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 搜索用户的Fragment
 */
public class UserSearchFragment extends BaseUserFragment implements SearchUserAdapter.OnSearchUserClickListener {

    private SearchUserAdapter adapter;
    /**
     * Current search text. It is read on the io thread when each request runs, so requests made
     * after a new searchByKeyword use the new keyword.
     */
    private String keyword;

    /**
     * The launch type is stored under the key lauch_type only when non-empty. An arguments bundle
     * is always set, possibly empty.
     */
    public static UserSearchFragment newInstance(String launchType) {
        UserSearchFragment searchFragment = new UserSearchFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(launchType)) {
            bundle.putString("lauch_type", launchType);
        }
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    private void onSearchResult(SearchResponse searchResponse) {
        if (searchResponse != null) {
            // An empty cursor marks the first page of a keyword, so earlier results are cleared
            // even if this page turns out empty.
            if (TextUtils.isEmpty(filterKeyword)) {
                adapter.clear();
            }

            if (null == searchResponse.users || searchResponse.users.isEmpty()) {
                // With no users returned, the no-result tip is shown only when the adapter holds
                // no rows.
                emptyView.showEmpty(adapter.isEmpty(), R.string.no_search_content);
            } else {
                if (TextUtils.isEmpty(filterKeyword)) {
                    // The keyword is passed to the adapter only on a first page. Later pages are
                    // appended with the keyword already set.
                    adapter.setKeyword(keyword);
                    adapter.setUsers(searchResponse.users);
                } else {
                    adapter.addUsers(searchResponse.users);
                }
                // The last user's rowkey becomes the cursor for onLoadMore.
                filterKeyword = searchResponse.users.get(searchResponse.users.size() - 1).rowkey;
                emptyView.hide();
            }

            // More pages remain while the server's total exceeds the rows held. For example,
            // userCount 45 with 40 rows after two pages keeps load-more on, and a third page
            // bringing the count to 45 turns it off.
            listView.setHasMore(searchResponse.userCount > adapter.getCount(), !adapter.isEmpty());
        } else {
            // null means the request threw an IOException. The network tip appears only if nothing
            // is listed.
            emptyView.showEmpty(adapter.isEmpty(), R.string.user_no_net_video_tip);
        }
        stopRefreshAndLoading();
    }

    private void initListView() {
        adapter = new SearchUserAdapter(getActivity());
        adapter.setOnSearchUserClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                SearchResponse.Ra2UserInfoResp ra2UserInfoResp = (SearchResponse.Ra2UserInfoResp) parent.getAdapter().getItem(pos);
                // Unless launched with record_sdk, a tap returns user_name (empty when null) and
                // user_id with RESULT_OK and closes the host activity. A null row still returns
                // RESULT_OK, just without extras.
                if (!"record_sdk".equals(launchType)) {
                    Intent intent = new Intent();
                    if (ra2UserInfoResp != null) {
                        intent.putExtra("user_name", ra2UserInfoResp.userName == null ? "" : ra2UserInfoResp.userName);
                        intent.putExtra("user_id", ra2UserInfoResp.userId);
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        super.bindViews(inflater, view, savedInstanceState);
        if (listView != null) {
            // Only load-more is enabled here; pull-to-refresh is off and its onRefresh does
            // nothing.
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(false);
            ViewCompat.setNestedScrollingEnabled(listView, true);
            listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    // Requests the page after the current cursor, 20 rows per page.
                    searchUsers(filterKeyword, 20);
                }
            });
        }
        // Called after super.bindViews, since initListView uses listView.
        initListView();
    }

    @Override
    public void onSearchUserClick(SearchResponse.Ra2UserInfoResp user) {
        if (user != null) {
            OtherUserCenterActivity.start(getActivity(), user.userId);
        }
    }

    /**
     * Nothing is emitted when keyword is empty or the response code isn't 0, so onSearchResult
     * runs for a successful page, or with null after a network failure.
     */
    public void searchUsers(final String rowKey, final int pageSize) {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<SearchResponse>() {
            @Override
            public void call(Subscriber<? super SearchResponse> subscriber) {
                if (!TextUtils.isEmpty(keyword)) {
                    try {
                        // Executes the Retrofit call synchronously on the io thread. body() is
                        // null for an unsuccessful HTTP status, and in that case nothing is
                        // emitted either.
                        SearchResponse rsp = HttpClientManager.getInstance(ShortVideoApplication
                                .getInstance().getApplicationContext()).getDefaultRetrofit().create(SearchService.class)
                                .search("user", keyword, rowKey, pageSize, 1).execute().body();
                        if (null != rsp && rsp.code == 0) {
                            subscriber.onNext(rsp);
                            subscriber.onCompleted();
                        }
                    } catch (IOException e) {
                        // An IOException is turned into a null item so that onSearchResult can
                        // show the network tip.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }

            }
        }).subscribeOn(Schedulers.io()), new Action1<SearchResponse>() {
            @Override
            public void call(SearchResponse searchResponse) {
                onSearchResult(searchResponse);
            }
        });

    }

    public void searchByKeyword(String keyword) {
        this.keyword = keyword;
        filterKeyword = null; //表示是新的关键字搜索，所以要清空filterKeyword,用于重新加载数据
        if (listView != null) {
            // Load-more is switched back on before the first page of the new keyword is requested.
            listView.setPullLoadEnable(true);
        }
        searchUsers(filterKeyword, 20);
    }
}
