/*
 * Implements a search screen for topics or users, chosen by the "isTopic" extra stored in
 * searchType, with a keyword box, a paged result list and a grid of recent keywords. Typing is
 * debounced through SearchHandler, which calls fetchSearchPage; the request runs on an IO thread
 * and onSearchResult merges each page into the shared results list that SearchResultAdapter
 * renders. Pages are chained by passing the rowkey of the last loaded item, and loadingMore blocks
 * a second load-more request until a response arrives. Recent keywords live in historyList, which
 * is loaded from and saved to SharedPreferences and shown by SearchHistoryAdapter. Following or
 * unfollowing a user from a row goes through toggleFollow, which sends the user to login first
 * when no session exists.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.SearchResultClickEvent;
import com.cyvolio.shortvideo.analytics.event.SearchSendEvent;
import com.cyvolio.shortvideo.api.search.SearchResponse;
import com.cyvolio.shortvideo.api.search.SearchService;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.user.event.FollowList;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.view.AvatarView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DetailSearchActivity extends BaseActivity {
    private EditText searchEdit;
    private RefreshListView resultList;
    private View historyContainer;
    private ImageView clearButton;
    /**
     * Current trimmed query text; onTextChanged rewrites it on every edit, and both the request
     * and the row highlighting read it.
     */
    private String keyword = "";
    /**
     * The same list object is given to SearchResultAdapter, so it is cleared and appended in place
     * and never replaced once the adapter exists.
     */
    private List<SearchResponse.SearchBase> results;
    private SearchResultAdapter resultAdapter;
    /**
     * Total hit counts from the first page of a search; the header row shows them.
     */
    private long totalUserCount;
    private long totalTopicCount;
    private TextView emptyMessageView;
    private ImageView emptyIconView;
    private View loadingView;
    /**
     * Set when a load-more request starts and cleared in onSearchResult, so at most one next-page
     * request runs at a time.
     */
    private boolean loadingMore = false;
    /**
     * User id whose follow button was pressed last; toggleFollow and onActivityResult act on this
     * id, not on the position they receive.
     */
    private long selectedUserId;
    /**
     * Holds the debounce message (what = 1) that turns typing into a search.
     */
    private SearchHandler handler;
    private Context context;
    /**
     * Marks a keyword set from a history tap so the next debounced search skips its "auto" report;
     * SearchHandler resets it.
     */
    private boolean fromHistory;
    private SharedPreferences preferences;
    /**
     * Recent keywords, newest first; the history grid adapter holds this same list object.
     */
    private List<String> historyList;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Either "tag" (topic search) or "user"; it selects the hint, the request type, the row casts
     * and which response list is read.
     */
    private String searchType = "tag";

    /**
     * With isSearching true, the spinner, icon and message are all hidden and the message text is
     * preset to the loading string. Otherwise the spinner is hidden, and the empty icon and "no
     * content" text show only when emptyResult is true.
     */
    private void setLoadingState(boolean isSearching, boolean emptyResult) {
        if (isSearching) {
            loadingView.setVisibility(View.GONE);
            emptyIconView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.GONE);
            emptyMessageView.setText(R.string.file_loading);
        } else {
            loadingView.setVisibility(View.GONE);
            if (emptyResult) {
                emptyMessageView.setVisibility(View.VISIBLE);
                emptyMessageView.setText(R.string.no_search_content);
                emptyIconView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.GONE);
                emptyMessageView.setText("");
                emptyIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the history part of the screen. preferences must be assigned before setupStatusBar
     * reads it, and setupStatusBar must run before setHistory, because it replaces historyList
     * with a new list that the adapter then shares.
     */
    private void close() {
        historyContainer = findViewById(R.id.rl_history_container);
        preferences = getSharedPreferences("search_history", MODE_PRIVATE);
        setupStatusBar();
        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setContext(this);
        historyAdapter.setHistory(historyList);
        GridView gridView = (GridView) findViewById(R.id.gv_search_history);
        gridView.setAdapter(historyAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped history entry is put into the box; the text watcher then schedules the
                // debounced search, so no request is made here.
                String keyword = historyList.get(position);
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword == null ? 0 : keyword.length());
                historyContainer.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                //这里把之前的删了，然后加到第一个
                historyList.remove(position);
                historyList.add(0, keyword);
                historyAdapter.notifyDataSetChanged();
                // Lets SearchHandler skip its "direct/auto" report for this search, since the
                // "history" report below already covers it.
                fromHistory = true;
                EventReporter.report(context,
                        SearchSendEvent.create(context, "history", "ok"));
            }
        });
        findViewById(R.id.tv_clear_search_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                historyContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds historyList from the stored string, which is keywords joined by "#div#". Example:
     * "cat#div#dog#div#" splits to ["cat", "dog"], because String.split drops the trailing empty
     * piece; an empty or missing value leaves the list empty.
     */
    private void setupStatusBar() {
        historyList = new ArrayList<>();
        String history = preferences.getString("search_history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] strings = history.split("#div#");
            List<String> temp = Arrays.asList(strings);
            historyList.addAll(temp);
        }
    }

    /**
     * Writes only the first six entries back to preferences, each followed by "#div#", and then
     * posts a FollowList whose ids field is the history list on RxBus.
     */
    private void isHuaweiDevice() {
        //存储历史记录，只存最近的六条
        int num = historyList.size() > 6 ? 6 : historyList.size();
        String temp = "";
        for (int i = 0; i < num; i++) {
            temp += (historyList.get(i) + "#div#");
        }
        preferences.edit().putString("search_history", temp).apply();
        FollowList followList = new FollowList();
        followList.ids = historyList;
        RxBus.getInstance().post(followList);
    }

    /**
     * Records the current box text at the front of the history. The trimmed text is compared, so
     * "cat " and "cat" count as the same entry. The list is then cut back to six and written out
     * through isHuaweiDevice.
     */
    private void addKeywordToHistory() {
        Editable input = searchEdit.getText();
        if (!TextUtils.isEmpty(input)) {
            //如果存在了，应该把它放在第一位
            if (historyList.contains(input.toString().trim())) {
                for (int i = 0; i < historyList.size(); i++) {
                    if (historyList.get(i).equals(input.toString().trim())) {
                        historyList.remove(i);
                        historyList.add(0, input.toString().trim());
                    }
                }
            } else {
                historyList.add(0, input.toString().trim());
            }
            //只存最近的六条
            if (historyList.size() > 6) {
                historyList.remove(historyList.size() - 1);
            }
            historyAdapter.notifyDataSetChanged();
            isHuaweiDevice();
        }
    }

    /**
     * Empties the history, hides its panel and writes the empty list to preferences, which stores
     * "".
     */
    private void clearHistory() {
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        historyContainer.setVisibility(View.GONE);
        isHuaweiDevice();
    }

    /**
     * On API 21 and up the header gets extra top padding equal to the status bar height plus 8dp,
     * so it sits below the status bar.
     */
    private void initSearchBar() {
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_search_header);
        if (Build.VERSION.SDK_INT >= 21) {
            container.setPadding(0, AppUtils.getStatusBarHeight(this) + AppUtils.dpToPx(this, 8.0F),
                    0, AppUtils.dpToPx(this, 8.0F));
        }

        searchEdit = (EditText) findViewById(android.R.id.input);

        // Must run after searchEdit is found; it also sets the starting text, which triggers the
        // text watcher and so needs handler to exist already.
        initSearchInput();

        clearButton = (ImageView) findViewById(R.id.iv_search_bar_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which schedules the empty-keyword branch of
                // SearchHandler that empties the result list.
                searchEdit.setText(null);
                // historyList may still be null here because it is only created in close(), which
                // onCreate calls after this method.
                if (historyList != null && !historyList.isEmpty()) {
                    historyContainer.setVisibility(View.VISIBLE);
                }
                resultList.setVisibility(View.GONE);
                setLoadingState(false, false);
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.iv_detail_search_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The hint depends on searchType, so searchType must be set from the intent before this runs.
     */
    private void initSearchInput() {
        if ("tag".equals(searchType)) {
            searchEdit.setHint(getString(R.string.search_topic));
        } else {
            searchEdit.setHint(getString(R.string.search_user));
        }
        searchEdit.setHintTextColor(getResources().getColor(R.color.search_text4));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the first page at once, without waiting for the
                // debounce. Blank input is ignored but the action is still consumed by returning
                // true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        // Hides the soft keyboard after a 100 ms delay.
                        AppUtils.toggleSoftInputDelayed(DetailSearchActivity.this, false, 100L);
                        fetchSearchPage("", 20);
                        EventReporter.report(context,
                                SearchSendEvent.create(context, "direct", "ok"));
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit cancels any pending search message and schedules a new one 500 ms
                // later, so only a pause in typing starts a request. For example, typing "abc"
                // quickly gives one search for "abc".
                keyword = s.toString().trim();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
                // The debounce is scheduled even when isResumed() reports false, as during setup
                // in onCreate; only the visibility changes below are skipped.
                if (!isResumed()) {
                    return;
                }
                // An empty box shows history instead of results, when history exists, and hides
                // the clear button; any text hides the history.
                if (TextUtils.isEmpty(keyword)) {
                    resultList.setVisibility(View.GONE);
                    if (historyList != null && !historyList.isEmpty()) {
                        historyContainer.setVisibility(View.VISIBLE);
                    }
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    historyContainer.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fills the box with the keyword from the intent. A null keyword is set as empty text, and
        // the selection call is skipped because keyword is null.
        searchEdit.setText(keyword);
        if (keyword != null) {
            searchEdit.setSelection(keyword.length());
        }
    }

    /**
     * Pull to refresh and load-more both start disabled; onSearchResult enables load-more once a
     * page shows more results remain.
     */
    private void initResultList() {
        findViewById(R.id.empty_message).setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_progress);
        emptyIconView = (ImageView) findViewById(R.id.empty_icon);
        emptyIconView.setImageResource(R.drawable.icon_empty);
        emptyMessageView = (TextView) findViewById(R.id.empty_message);
        emptyMessageView.setText(R.string.file_loading);

        resultList = (RefreshListView) findViewById(R.id.list);
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(false);
        resultList.setRefreshingText(R.string.file_loading);
        // results must already exist here because the adapter keeps this reference.
        resultAdapter = new SearchResultAdapter(this, results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The cursor for the next page is the rowkey of the last row, cast to the row
                // class of the current searchType. An empty list sends "", which asks for the
                // first page.
                if (!loadingMore) {
                    String rowkey;
                    if ("tag".equals(searchType)) {
                        rowkey = results.isEmpty() ? "" : ((SearchResponse.VideoTagDTO) results.get(results.size() - 1)).rowkey;
                    } else {
                        rowkey = results.isEmpty() ? "" : ((SearchResponse.Ra2UserInfoResp) results.get(results.size() - 1)).rowkey;
                    }
                    fetchSearchPage(rowkey, 20);
                    loadingMore = true;
                }
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_view_more_user;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    /**
     * Request code 1003 is the login screen started by toggleFollow. After a successful login the
     * pending follow is sent for selectedUserId with position -1001, the first page is fetched
     * again and a ReloadEvent is posted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1003 == requestCode && Activity.RESULT_OK == resultCode) {

            UserApiImpl.getInstance().followUserFromPage(String.valueOf(selectedUserId), -1001,"search_more_result");
            fetchSearchPage("", 20);
            RxBus.getInstance().post(new ReloadEvent());
        }
    }

    /**
     * Empty marker posted on RxBus after a login-then-follow so other listeners can reload.
     */
    class ReloadEvent {

    }

    /**
     * Without a session this starts login with request code 1003, and onActivityResult finishes
     * the follow afterward. With a session it follows or unfollows selectedUserId, passing
     * position and the "search_more_result" source to the API.
     */
    public void toggleFollow(int position, boolean isFollow) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.startLoginFromActivity(this, 1003, "");
        } else {
            UserApiImpl api = UserApiImpl.getInstance();
            if (isFollow) {
                api.followUserFromPage(String.valueOf(selectedUserId), position,"search_more_result");
            } else {
                api.unfollowUser(String.valueOf(selectedUserId), position,"search_more_result");
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a delayed message does not keep a finished
     * activity alive; if the activity is gone, the message is dropped.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<DetailSearchActivity> activityRef;

        private SearchHandler(DetailSearchActivity activity) {
            activityRef = new WeakReference<DetailSearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailSearchActivity activity = activityRef.get();
            if (activity != null) {
                // An empty keyword clears the results in place and resets the list and empty
                // views. No request is made in this case.
                if (TextUtils.isEmpty(activity.keyword)) {
                    activity.results.clear();
                    activity.resultAdapter.notifyDataSetChanged();
                    activity.resultList.stopLoadMore();
                    activity.resultList.setPullLoadEnable(false);
                    activity.setLoadingState(false, false);
                } else {
                    // A non-empty keyword always fetches the first page, which replaces the
                    // current results.
                    activity.fetchSearchPage("", 20);
                    if (!activity.fromHistory) {
                        EventReporter.report(activity.context,
                                SearchSendEvent.create(activity.context, "direct", "auto"));
                    }
                    activity.fromHistory = false;
                }
            }
        }
    }

    /**
     * Order matters: handler and results are created before the init methods because setting the
     * text fires the watcher and the adapter keeps the results list. The history setup in close()
     * comes after the search bar so the text watcher's null checks on historyList hold.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is missing; initSearchInput copes with a
            // null keyword.
            keyword = getIntent().getStringExtra("search_keyword");
            String type = getIntent().getStringExtra("isTopic");
            if (type != null) {
                searchType = type;
            }
        }
        handler = new SearchHandler(this);
        results = new ArrayList<>();

        initSearchBar();
        initResultList();
        close();
        // Starts in the searching state with all status views hidden until the first response
        // arrives.
        setLoadingState(true, true);
        // The listeners and SearchHandler read context only when they fire later, by which time
        // this assignment has run.
        context = getApplicationContext();
        // Follow changes arriving as UserProfile events update the matching row's follow state and
        // fan count.
        subscribeEvent(UserProfile.class,
                new Action1<UserProfile>() {
                    @Override
                    public void call(final UserProfile item) {
                        onFollowChanged(item);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns at once when userName equals the current uid as a string, or when userId is
     * non-zero. Otherwise it finds the first user row whose userId, as text, equals item.userName.
     * It sets isFollowed and moves the fan count by one; for example 10 fans becomes 11 on follow
     * or 9 on unfollow.
     */
    public void onFollowChanged(UserProfile item) {
        if (item.userName.equals(String.valueOf(UserSession.getInstance().getUid())) || item.userId != 0) {
            return;
        }
        for (int i = 0; i < results.size(); i++) {
            if (!(results.get(i) instanceof SearchResponse.Ra2UserInfoResp)) {
                continue;
            }
            SearchResponse.Ra2UserInfoResp user = (SearchResponse.Ra2UserInfoResp) results.get(i);
            if (!String.valueOf(user.userId).equals(item.userName)) {
                continue;
            }
            user.isFollowed = item.isFollowed;
            if (item.isFollowed) {
                user.userFansCount += 1;
            } else {
                user.userFansCount -= 1;
            }
            resultAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * lastRowkey "" means a first page, which replaces results; any other value appends the page
     * after that row. limit is the page size, which is 20 in every call here.
     */
    public void fetchSearchPage(final String lastRowkey, final int limit) {
        // The blocking HTTP call runs on Schedulers.io(), and each emitted value is handed to
        // onSearchResult along with the cursor that was used.
        RxUtils.subscribeOnMain(Observable.create(
                new Observable.OnSubscribe<SearchResponse>() {
                    @Override
                    public void call(Subscriber<? super SearchResponse> subscriber) {
                        // An empty keyword emits nothing, so onSearchResult does not run. A failed
                        // request or a non-zero response code emits null. loadingMore is only
                        // cleared there.
                        if (!TextUtils.isEmpty(keyword)) {
                            try {
                                // executeBody runs the request synchronously on the IO thread; the
                                // trailing 1 is sent unchanged with every request.
                                SearchResponse response = HttpClientManager.getInstance(getApplicationContext()).getDefaultRetrofit().create(SearchService.class)
                                        .search(searchType, keyword, lastRowkey, limit, 1).executeBody();
                                if (response != null && response.code == 0) {
                                    subscriber.onNext(response);
                                } else {
                                    subscriber.onNext(null);
                                }
                                subscriber.onCompleted();
                            } catch (IOException e) {
                                // 请求失败时不做处理
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()), new Action1<SearchResponse>() {
            @Override
            public void call(SearchResponse response) {
                onSearchResult(lastRowkey, response);
            }
        });
    }

    /**
     * A null response only stops the refresh and load-more indicators, so the rows already shown
     * remain.
     */
    public void onSearchResult(String lastRowkey, SearchResponse rsp) {
        loadingMore = false;
        if (this.results == null) {
            this.results = new ArrayList<>();
        }
        if (rsp != null) {
            // An empty cursor marks a first page, so old rows are dropped before the new ones are
            // added.
            if (TextUtils.isEmpty(lastRowkey)) {
                results.clear();
            }
            if (rsp.tags != null && "tag".equals(searchType)) {
                if (!rsp.tags.isEmpty()) {
                    // On a first page with hits, a placeholder row of type 0 goes in front to act
                    // as the count header, and the total count is saved for it.
                    if (TextUtils.isEmpty(lastRowkey)) {
                        SearchResponse.VideoTagDTO video = new SearchResponse.VideoTagDTO();
                        video.type = 0;
                        totalTopicCount = rsp.tagCount;
                        results.add(video);
                    }
                    results.addAll(rsp.tags);
                } else {
                    resultList.setPullLoadEnable(false);
                }
            } else if (rsp.users != null && "user".equals(searchType)) {
                if (!rsp.users.isEmpty()) {
                    if (TextUtils.isEmpty(lastRowkey)) {
                        SearchResponse.Ra2UserInfoResp user = new SearchResponse.Ra2UserInfoResp();
                        user.type = 0;
                        totalUserCount = rsp.userCount;
                        results.add(user);
                    }
                    // User rows are forced to type 1 so the adapter draws them with buildUserView.
                    for (int i = 0; i < rsp.users.size(); i++) {
                        rsp.users.get(i).type = 1;
                    }
                    results.addAll(rsp.users);
                } else {
                    resultList.setPullLoadEnable(false);
                }
            } else {
                resultList.setPullLoadEnable(false);
            }
            // The list is refreshed, the empty view shows when no rows are left, and the list
            // replaces the history panel.
            resultAdapter.notifyDataSetChanged();
            setLoadingState(false, results.isEmpty());
            resultList.stopRefresh();
            resultList.stopLoadMore();
            resultList.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
            loadingMore = false;
            // 列表中除结果外还有一个头部项
            long resultCount = "tag".equals(searchType) ? rsp.tagCount : rsp.userCount;
            // The load-more state is decided here, after the branches above. It is enabled only
            // while the row count, which includes the header, is between 1 and 1000 and differs
            // from total + 1. Example: tagCount 45 after one page gives 21 rows, not 46, so
            // load-more stays on; after three pages there are 46 rows and it turns off.
            if (!results.isEmpty() && results.size() <= 1000 && results.size() != resultCount + 1) {
                resultList.setPullLoadEnable(true);
            } else {
                resultList.setPullLoadEnable(false);
            }
        } else {
            // The loading indicators are stopped even when the request failed, so the list does
            // not stay stuck in a loading state.
            resultList.stopRefresh();
            resultList.stopLoadMore();
        }
    }

    /**
     * Caches the child views of a reused user row so findViewById runs only when the row is first
     * inflated.
     */
    private class UserViewHolder {
        AvatarView avatarView;

        TextView nameView;

        TextView descView;

        ImageView followButton;
    }

    private class TopicViewHolder {
        TextView titleView;
        TextView countView;
    }

    /**
     * Maps each row's type field to a layout. The header, user, topic and divider rows are built
     * from the same results list the activity fills.
     */
    private class SearchResultAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<SearchResponse.SearchBase> items;

        private SearchResultAdapter(Context context, List<SearchResponse.SearchBase> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * A single header layout serves both modes; the class of the placeholder row picks whether
         * it shows the topic total or the user total.
         */
        private View buildHeaderView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.lv_search_user_header, null);
            }
            TextView headerView = (TextView) convertView.findViewById(R.id.tv_search_header_title);
            headerView.setTextColor(getResources().getColor(R.color.text_color_secondary));
            headerView.setCompoundDrawables(null, null, null, null);
            if (items.get(position) instanceof SearchResponse.VideoTagDTO) {
                String totalCount = NumberFormatUtils.formatCountChinese(totalTopicCount);
                headerView.setText(getString(R.string.total_topic_num, totalCount));
            } else {
                String totalCount = NumberFormatUtils.formatCountChinese(totalUserCount);
                headerView.setText(getString(R.string.total_user_num, totalCount));
            }
            return convertView;
        }

        /**
         * Asks for confirmation before unfollowing; only the confirm button calls
         * toggleFollow(position, false), and the soft keyboard is hidden as the dialog opens.
         */
        private void showUnfollowDialog(final int position) {
            new CustomAlertDialog.Builder(context)
                    .setMessage(R.string.tip)
                    .setTitleResource(R.string.dialog_unfollow_user)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleFollow(position, false);
                        }
                    }).create().show();
            AppUtils.toggleSoftInput(DetailSearchActivity.this, false);
        }

        /**
         * Reuses convertView and its UserViewHolder tag when the list recycles a row; otherwise it
         * inflates the layout and stores a new holder.
         */
        private View buildUserView(final int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_user, null);
                holder = new UserViewHolder();
                holder.avatarView = (AvatarView) convertView.findViewById(R.id.user_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_user_name);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_search_user_desc);
                holder.followButton = (ImageView) convertView.findViewById(R.id.btn_search_user_follow);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }

            final SearchResponse.Ra2UserInfoResp user = (SearchResponse.Ra2UserInfoResp) items.get(position);
            // An empty avatar URL falls back to the default head icon.
            if (!TextUtils.isEmpty(user.headIconUrl)) {
                holder.avatarView.setAvatar(user.headIconUrl);
            } else {
                holder.avatarView.setAvatar(R.drawable.default_head_icon);
            }
            holder.avatarView.setUserType(UserInfo.maxTypeKey(user.userTypes));
            // The part of the name that matches the keyword is highlighted; a null name is shown
            // as empty text.
            AppUtils.highlightText(holder.nameView, user.userName == null ? "" : user.userName, keyword, getResources().getColor(R.color.search_emphasize));
            holder.descView.setText(context.getString(R.string.user_search_desc, user.videoCount, user.userFansCount));
            // The signed-in user's own row hides the follow button and removes its listener, since
            // a recycled row may still carry one.
            if (user.userId == UserSession.getInstance().getUid()) {
                holder.followButton.setVisibility(View.INVISIBLE);
                holder.followButton.setOnClickListener(null);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                // The button's selected state mirrors isFollowed; the click handler reads it to
                // choose unfollow (with a dialog) or follow.
                holder.followButton.setSelected(user.isFollowed);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before either path runs, because toggleFollow and
                        // onActivityResult read selectedUserId rather than the row.
                        selectedUserId = user.userId;
                        if (holder.followButton.isSelected()) {
                            showUnfollowDialog(position);
                        } else {
                            toggleFollow(position, true);
                        }
                        EventReporter.report(DetailSearchActivity.this.context,
                                SearchResultClickEvent.create(DetailSearchActivity.this.context, URLEncoder.encode(keyword), "search_more_result",
                                        "user_follow", "" + selectedUserId));
                    }
                });
            }

            // Tapping the row opens that user's profile, adds the current keyword to history and
            // reports the click with the URL-encoded keyword.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long uid = user.userId;
                    OtherUserCenterActivity.start(context, uid);
                    addKeywordToHistory();
                    EventReporter.report(DetailSearchActivity.this.context,
                            SearchResultClickEvent.create(DetailSearchActivity.this.context, URLEncoder.encode(keyword), "search_more_result",
                                    "user", "" + uid));
                }
            });
            return convertView;
        }

        /**
         * Topic rows are inflated against parent without attaching, and the view holder is reused
         * when convertView is recycled.
         */
        private View buildTopicView(final int position, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_search_topic, parent, false);
                holder = new TopicViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_video_count);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            final SearchResponse.VideoTagDTO tag = (SearchResponse.VideoTagDTO) items.get(position);
            AppUtils.highlightText(holder.titleView, tag.key, keyword, getResources().getColor(R.color.search_emphasize));
            // videoCount is cast to int only to choose the plural form; the full value is still
            // formatted into the text.
            String videoCountText = getResources().getQuantityString(R.plurals.video_count, (int) tag.videoCount, tag.videoCount);
            holder.countView.setText(videoCountText);

            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DetailSearchActivity.this, TopicVideoActivity.class);
                            // The topic screen receives the tag key and this row's list position,
                            // which counts the header row.
                            intent.putExtra("tag", tag.key);
                            intent.putExtra("pos", position);
                            startActivity(intent);
                            addKeywordToHistory();
                            EventReporter.report(DetailSearchActivity.this.context,
                                    SearchResultClickEvent.create(DetailSearchActivity.this.context, URLEncoder.encode(keyword), "search_more_result",
                                            "tag", URLEncoder.encode(tag.key)));
                        }
                    });
            return convertView;
        }

        /**
         * The footer's empty click listener keeps taps on it from reaching the list's item click
         * handling.
         */
        private View buildFooterView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.lv_search_user_footer, null);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        private View buildDividerView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_divider, null);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must cover every type value returned below, 0 to 4, for the ListView to recycle views by
         * type.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * The type comes from each row object: 0 is set on the header placeholder, 1 on user rows,
         * and topic rows keep the type they arrived with.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 0 is the header, 1 a user, 2 the footer, 3 a topic and 4 a divider; any other
            // value returns no view.
            switch (getItemViewType(position)) {
                case 0:
                    return buildHeaderView(position, convertView, parent);
                case 1:
                    return buildUserView(position, convertView, parent);
                case 2:
                    return buildFooterView(position, convertView, parent);
                case 3:
                    return buildTopicView(position, convertView, parent);
                case 4:
                    return buildDividerView(position, convertView, parent);
            }
            return null;
        }
    }

    /**
     * Shows the recent-keyword grid; it renders the activity's historyList directly, so the
     * activity must call notifyDataSetChanged after changing that list.
     */
    private class SearchHistoryAdapter extends BaseAdapter {
        private Context context;
        private List<String> history;

        public String getHistoryItem(int position) {
            return history.get(position);
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * The list is kept by reference, not copied, so later changes by the activity show after a
         * refresh.
         */
        public void setHistory(List<String> history) {
            this.history = history;
        }

        @Override
        public int getCount() {
            return history == null ? 0 : history.size();
        }

        @Override
        public Object getItem(int position) {
            return getHistoryItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_history_text, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_search_gv_text);
            textView.setText(history.get(position));
            return convertView;
        }
    }
}
