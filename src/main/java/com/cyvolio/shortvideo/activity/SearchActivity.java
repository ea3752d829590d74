/*
 * Runs the search screen: typed text is debounced into a network search, and the response is
 * flattened into typed rows shown in a single list, with a recent-keyword history grid when there
 * is no input. Each edit stores the trimmed text in keyword and re-posts message 1 to
 * SearchHandler, which calls search(""), and search passes the response to showResults.
 * showResults refills searchItems, the list that SearchResultAdapter also holds, and the adapter
 * picks a row builder from each item's type. Clicking a result calls recordKeyword, which persists
 * at most six keywords in SharedPreferences. Following from a row goes through pendingUserId and
 * followUser, or through the login screen and onActivityResult when the user is logged out.
 */
package com.cyvolio.shortvideo.activity;

import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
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
import com.cyvolio.shortvideo.common.utils.LogUtils;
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

public class SearchActivity extends BaseActivity {
    private ImageView clearButton;
    private EditText searchInput;
    /**
     * Most-recent-first history keywords. HistoryAdapter holds this same list instance, so changes
     * show after notifyDataSetChanged.
     */
    private List<String> historyKeywords;
    private HistoryAdapter historyAdapter;
    private SharedPreferences historyPrefs;
    private View historyContainer;
    /**
     * Flattened result rows. It is created in onCreate before the adapter and only refilled in
     * place afterwards, because SearchResultAdapter keeps this reference and never sees a new
     * list.
     */
    private List<SearchResponse.SearchBase> searchItems;
    private SearchResultAdapter resultAdapter;
    private RefreshListView resultList;
    /**
     * Latest trimmed input, set by the text watcher. search reads it when its request runs, and
     * the row builders use it for highlighting, event reports and detail-screen extras.
     */
    private String keyword = "";
    private Context appContext;
    /**
     * Delivers the debounced "run search" message, what 1.
     */
    private SearchHandler uiHandler;
    /**
     * User id from the last follow-button click. followUser and the post-login follow in
     * onActivityResult act on this id, not on the row position.
     */
    private long pendingUserId;
    private View loadingView;
    private ImageView emptyIcon;
    private TextView emptyMessage;
    /**
     * Set when a history item fills the input, so the debounced search that follows skips its
     * "auto" analytics event. SearchHandler resets it after each search.
     */
    private boolean fromHistory;

    /**
     * Sets the loading and empty indicators. isRefreshing hides all of them and puts back the
     * loading text. Otherwise the empty icon and message show only when emptyResult is true.
     */
    private void setLoadingState(boolean isRefreshing, boolean emptyResult) {
        if (isRefreshing) {
            loadingView.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
            emptyMessage.setText(R.string.file_loading);
        } else {
            loadingView.setVisibility(View.GONE);
            if (emptyResult) {
                emptyMessage.setVisibility(View.VISIBLE);
                emptyMessage.setText(R.string.no_search_content);
                emptyIcon.setVisibility(View.VISIBLE);
            } else {
                emptyMessage.setVisibility(View.GONE);
                emptyMessage.setText("");
                emptyIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the header: the input field, the cancel button that finishes the activity, and the
     * clear button.
     */
    private void initSearchBar() {
        LinearLayout layoutHeader = (LinearLayout) findViewById(R.id.ll_search_header);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, the top padding is the status bar height plus 8dp, so the
            // header content starts below the status bar. The bottom padding is a plain 8dp.
            layoutHeader.setPadding(0, AppUtils.getStatusBarHeight(this) + AppUtils.dpToPx(this, 8.0f), 0,
                    AppUtils.dpToPx(this, 8.0f));
        }
        searchInput = (EditText) findViewById(android.R.id.input);
        initSearchInput();
        findViewById(R.id.tv_search_bar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton = (ImageView) findViewById(R.id.iv_search_bar_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text fires the text watcher with an empty keyword, which posts a
                // debounced message. That message empties the result rows.
                searchInput.setText(null);
                if (historyKeywords != null && !historyKeywords.isEmpty()) {
                    historyContainer.setVisibility(View.VISIBLE);
                }
                resultList.setVisibility(View.GONE);
                setLoadingState(false, false);
            }
        });
    }

    /**
     * Input behaviour: keyboard search action, debounced search on every edit, and auto-focus with
     * the soft keyboard shown after 300ms.
     */
    private void initSearchInput() {
        searchInput.setHint(getString(R.string.video_topic_hint));
        searchInput.setHintTextColor(getResources().getColor(R.color.search_text4));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The local keyword only checks for empty input. search("") itself reads the field
                // that the text watcher has already updated. The action is consumed (true) even
                // when the text is blank.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        AppUtils.toggleSoftInputDelayed(SearchActivity.this, false, 100L);
                        search("");
                        EventReporter.report(appContext, SearchSendEvent.create(appContext, "direct", "ok"));
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString().trim();
                // debounce: search runs once typing has paused
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessageDelayed(1, 500);
                // Empty input hides results and hides the clear button (INVISIBLE, so its space in
                // the layout is kept). History comes back only if there is at least one keyword.
                if (TextUtils.isEmpty(keyword)) {
                    resultList.setVisibility(View.GONE);
                    if (historyKeywords != null && !historyKeywords.isEmpty()) {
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
        searchInput.requestFocus();
        AppUtils.toggleSoftInputDelayed(this, true, 300L);
    }

    /**
     * Prepares the result list with pull-refresh and load-more turned off, which is why the
     * refresh callbacks are empty. The list stays hidden until showResults has rows.
     */
    private void initResultList() {
        findViewById(R.id.empty_message).setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_progress);
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.icon_empty);
        emptyMessage = (TextView) findViewById(R.id.empty_message);
        emptyMessage.setText(R.string.file_loading);
        resultList = (RefreshListView) findViewById(R.id.list);
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(false);
        resultList.setRefreshingText(R.string.file_loading);
        resultList.setVisibility(View.GONE);
        // The adapter shares searchItems, so it must already exist, which onCreate ensures before
        // this call.
        resultAdapter = new SearchResultAdapter(this, searchItems);
        resultList.setAdapter(resultAdapter);
        resultList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * Loads persisted keywords into the history grid and wires item clicks and the clear-history
     * action. historyContainer and historyPrefs are assigned before loadHistory because it uses
     * both.
     */
    private void initHistory() {
        historyContainer = findViewById(R.id.rl_history_container);
        historyPrefs = getSharedPreferences("search_history", MODE_PRIVATE);
        loadHistory();
        historyAdapter = new HistoryAdapter();
        historyAdapter.setContext(this);
        historyAdapter.setKeywords(historyKeywords);
        GridView historyGrid = (GridView) findViewById(R.id.gv_search_history);
        historyGrid.setAdapter(historyAdapter);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = historyKeywords.get(position);
                // Setting the text triggers the watcher, so the search runs through the same 500ms
                // debounce as typing.
                searchInput.setText(keyword);
                searchInput.setSelection(keyword == null ? 0 : keyword.length());
                historyContainer.setVisibility(View.GONE);
                // Moves the chosen keyword to the front of the list in memory only. It is written
                // to storage on the next saveHistory call, made by recordKeyword or clearHistory.
                historyKeywords.remove(position);
                historyKeywords.add(0, keyword);
                historyAdapter.notifyDataSetChanged();
                fromHistory = true;
                EventReporter.report(appContext, SearchSendEvent.create(appContext, "history", "ok"));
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
     * Rebuilds historyKeywords from the stored divider-joined string. A missing or empty value
     * gives an empty list and leaves the container hidden.
     */
    private void loadHistory() {
        historyKeywords = new ArrayList<String>();
        String string = historyPrefs.getString("search_history", "");
        if (!TextUtils.isEmpty(string)) {
            final String KEYWORD_DIVIDER = "#div#";
            // The stored string ends with a divider, and String.split drops trailing empty
            // strings. For example, "a#div#b#div#" splits to [a, b].
            String[] keywords = string.split(KEYWORD_DIVIDER);
            historyKeywords.addAll(Arrays.asList(keywords));
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the first six keywords at most, each followed by the divider. For example, [x, y] is
     * saved as "x#div#y#div#", and an empty list is saved as "".
     */
    private void saveHistory() {
        final String KEYWORD_DIVIDER = "#div#";
        int size = historyKeywords.size();
        int limit = size > 6 ? 6 : size;
        String recent = "";
        for (int i = 0; i < limit; i++) {
            recent += historyKeywords.get(i) + KEYWORD_DIVIDER;
        }
        historyPrefs.edit().putString("search_history", recent).apply();
    }

    /**
     * Adds the current trimmed input to the front of the history. An existing copy is moved rather
     * than duplicated: with history [a, b, c], the input "b" gives [b, a, c]. The list is then cut
     * to six and saved. Empty input changes nothing.
     */
    private void recordKeyword() {
        CharSequence word = searchInput.getText();
        if (!TextUtils.isEmpty(word)) {
            if (historyKeywords.contains(word.toString().trim())) {
                for (int i = 0; i < historyKeywords.size(); i++) {
                    if (historyKeywords.get(i).equals(word.toString().trim())) {
                        historyKeywords.remove(i);
                        historyKeywords.add(0, word.toString().trim());
                    }
                }
            } else {
                historyKeywords.add(0, word.toString().trim());
            }
            // At most one entry is added per call, so removing a single last element is enough to
            // keep the six-item cap.
            if (historyKeywords.size() > 6) {
                historyKeywords.remove(historyKeywords.size() - 1);
            }
            historyAdapter.notifyDataSetChanged();
            saveHistory();
        }
    }

    /**
     * Empties the history in memory, hides the grid, and saves an empty string, so loadHistory
     * later finds nothing.
     */
    private void clearHistory() {
        historyKeywords.clear();
        historyAdapter.notifyDataSetChanged();
        historyContainer.setVisibility(View.GONE);
        saveHistory();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_topic_search;
    }

    /**
     * Follows or unfollows pendingUserId. The position is passed through to the API call. When
     * logged out it opens login with request code 1003, and onActivityResult finishes the follow
     * if login succeeds.
     */
    public void followUser(int position, boolean follow) {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.startLoginFromActivity(this, 1003, "");
        } else {
            UserApiImpl api = UserApiImpl.getInstance();
            if (follow) {
                api.followUserFromPage(String.valueOf(pendingUserId), position, "search_result");
            } else {
                api.unfollowUser(String.valueOf(pendingUserId), position, "search_result");
            }
        }
    }

    public void onFollowListChanged(final FollowList list) {
        if (list.ids != null) {
            historyKeywords.clear();
            historyKeywords.addAll(list.ids);
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors a follow-state change onto the matching user row. It only acts when profile.userName
     * is not the current uid as a string and userId is 0. It updates isFollowed, adjusts the fan
     * count by one, refreshes the list, and stops at the first row whose userId string matches
     * userName.
     */
    public void onUserProfileChanged(UserProfile profile) {
        if (!profile.userName.equals(String.valueOf(UserSession.getInstance().getUid()))) {
            if (profile.userId == 0) {
                for (int i = 0; i < searchItems.size(); i++) {
                    if (searchItems.get(i) instanceof SearchResponse.Ra2UserInfoResp) {
                        SearchResponse.Ra2UserInfoResp userInfo = (SearchResponse.Ra2UserInfoResp)searchItems.get(i);
                        if (profile.userName.equals(String.valueOf(userInfo.userId))) {
                            userInfo.isFollowed = profile.isFollowed;
                            if (profile.isFollowed) {
                                userInfo.userFansCount = userInfo.userFansCount + 1;
                            } else {
                                userInfo.userFansCount = userInfo.userFansCount - 1;
                            }
                            resultAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the search request on an io scheduler and gives the response to showResults through
     * RxUtils.subscribeOnMain. searchType is passed to the service and also to showResults, where
     * it decides whether a topic header is added.
     */
    public void search(final String searchType) {
        LogUtils.warning("loadData", searchType);
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<SearchResponse>() {
            @Override
            public void call(rx.Subscriber<? super SearchResponse> subscriber) {
                // An empty keyword emits nothing, so showResults is not called and the current
                // rows stay.
                if (!TextUtils.isEmpty(keyword)) {
                    try {
                        SearchService service = HttpClientManager.getInstance(getApplicationContext())
                                .getDefaultRetrofit().create(SearchService.class);
                        SearchResponse response = service.search("all",
                                keyword, searchType, 6, 1).executeBody();
                        // Only a non-null response with code 0 reaches showResults. Any other
                        // response just completes.
                        if (response != null && response.code == 0) {
                            subscriber.onNext(response);
                        }
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        ;
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()), new rx.functions.Action1<SearchResponse>() {
            @Override
            public void call(SearchResponse response) {
                showResults(searchType, response);
            }
        });
    }

    /**
     * Builds the flat row list. User section: header (type 0), at most five users (type 1), and a
     * "more" footer (type 2) when there are more than five. Topic section: an optional header, at
     * most five tags, and a footer when there are more than five. A divider (type 4) goes between
     * the two sections. The method then updates the list visibility and the empty state.
     */
    public void showResults(String searchType, SearchResponse response) {
        if (searchItems == null) {
            searchItems = new ArrayList<SearchResponse.SearchBase>();
        }
        // Refilled in place so the adapter's reference stays valid.
        searchItems.clear();
        if (response.users != null && !response.users.isEmpty()) {
            SearchResponse.Ra2UserInfoResp userHeader = new SearchResponse.Ra2UserInfoResp();
            userHeader.type = 0;
            searchItems.add(userHeader);
            for (int i = 0; i < response.users.size(); i++) {
                SearchResponse.Ra2UserInfoResp ra2UserInfoResp = response.users.get(i);
                ra2UserInfoResp.type = 1;
            }
            // The type on every user is set to 1 before the first five are added. For example, 8
            // users give a header, 5 user rows and a footer, which is 7 rows.
            searchItems.addAll(response.users.size() > 5 ? response.users.subList(0, 5) : response.users);
            if (response.users.size() > 5) {
                SearchResponse.Ra2UserInfoResp userInfo = new SearchResponse.Ra2UserInfoResp();
                userInfo.type = 2;
                searchItems.add(userInfo);
            }
        }
        if (response.tags != null && !response.tags.isEmpty()) {
            // The topic header is added only for the default empty searchType. The tags keep the
            // type value they arrived with.
            if (TextUtils.isEmpty(searchType)) {
                SearchResponse.VideoTagDTO topic = new SearchResponse.VideoTagDTO();
                topic.type = 0;
                searchItems.add(topic);
            }
            searchItems.addAll(response.tags.size() > 5 ? response.tags.subList(0, 5) : response.tags);
            if (response.tags.size() > 5) {
                SearchResponse.VideoTagDTO tag = new SearchResponse.VideoTagDTO();
                tag.type = 2;
                searchItems.add(tag);
            }
        }
        // The divider is added only when both users and tags are non-empty.
        if (!(response.users == null || response.users.isEmpty())
                && !(response.tags == null || response.tags.isEmpty())) {
            SearchResponse.SearchBase divider = new SearchResponse.SearchBase();
            divider.type = 4;
            // the divider goes right after the user section (header, users and optional footer)
            if (response.users.size() > 5) {
                // With more than five users, the user section always has 7 rows (header, 5 users,
                // footer), so index 7 is the first tag row. With 3 users, the index is 3 + 1 = 4.
                searchItems.add(7, divider);
            } else {
                searchItems.add(response.users.size() + 1, divider);
            }
        }
        resultAdapter.notifyDataSetChanged();
        // An empty refill shows the "no content" indicator and hides the list. Non-empty results
        // show the list and hide the history.
        setLoadingState(false, searchItems.isEmpty());
        resultList.stopRefresh();
        resultList.stopLoadMore();
        resultList.setVisibility(searchItems.isEmpty() ? View.GONE : View.VISIBLE);
        resultList.setPullLoadEnable(false);
        historyContainer.setVisibility(View.GONE);
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a successful login started by followUser: it follows pendingUserId, passing
        // -1001 as the position, and reruns the search so the rows pick up the new state.
        if (1003 == requestCode && RESULT_OK == resultCode) {
            UserApiImpl.getInstance().followUserFromPage(String.valueOf(pendingUserId), -1001, "search_result");
            search("");
        }
    }

    /**
     * Builds the views in order: the search bar, then the result list, then history. The handler
     * is created afterwards and is needed only once text changes. The method also subscribes to
     * reload, profile and follow-list events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initResultList, because the adapter keeps this list reference.
        searchItems = new ArrayList<SearchResponse.SearchBase>();
        initSearchBar();
        initResultList();
        initHistory();
        setLoadingState(true, false);
        uiHandler = new SearchHandler(this);
        appContext = this.getApplicationContext();
        // A reload event from the detail search screen reruns the default search on the current
        // keyword.
        subscribeEvent(DetailSearchActivity.ReloadEvent.class, new rx.functions.Action1<DetailSearchActivity.ReloadEvent>() {
            @Override
            public void call(DetailSearchActivity.ReloadEvent o) {
                search("");
            }
        });
        subscribeEvent(UserProfile.class, new rx.functions.Action1<UserProfile>() {
            @Override
            public void call(UserProfile o) {
                onUserProfileChanged(o);
            }
        });
        subscribeEvent(FollowList.class, new rx.functions.Action1<FollowList>() {
            @Override
            public void call(FollowList o) {
                onFollowListChanged(o);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced search, so it does not run after destroy.
        uiHandler.removeMessages(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Grid adapter over the shared history list. It shows one text cell per keyword and counts
     * zero while no list is set.
     */
    private class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List<String> keywords;

        public String getKeyword(int position) {
            return keywords.get(position);
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
        }

        @Override
        public int getCount() {
            return keywords == null ? 0 : keywords.size();
        }

        @Override
        public Object getItem(int position) {
            return getKeyword(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when one is given and only rebinds the text.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_history_text, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_search_gv_text);
            textView.setText(keywords.get(position));
            return convertView;
        }
    }

    /**
     * Debounce target for message 1. It holds the activity through a WeakReference, so a pending
     * delayed message does not keep a destroyed activity reachable.
     */
    private static class SearchHandler extends Handler {
        WeakReference<SearchActivity> activityRef;

        private SearchHandler(SearchActivity activity) {
            activityRef = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null activity means it has already been collected, and the message is ignored.
            final SearchActivity activity = activityRef.get();
            if (activity != null) {
                // When the input is empty by the time the delay ends, the rows are cleared and no
                // request is made.
                if (TextUtils.isEmpty(activity.keyword)) {
                    activity.searchItems.clear();
                    activity.resultAdapter.notifyDataSetChanged();
                    activity.setLoadingState(false, false);
                } else {
                    activity.search("");
                    // Only searches typed by the user report the "auto" event. History picks
                    // already reported their own event on click.
                    if (!activity.fromHistory) {
                        EventReporter.report(activity.appContext, SearchSendEvent.create(activity.appContext, "direct", "auto"));
                    }
                    activity.fromHistory = false;
                }
            }
        }
    }

    /**
     * Renders searchItems by each item's type: 0 is a section header, 1 a user, 2 a "see more"
     * footer, 3 a topic and 4 a divider. The same list holds both user and topic rows.
     */
    private class SearchResultAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<SearchResponse.SearchBase> items;

        private SearchResultAdapter(Context context, List<SearchResponse.SearchBase> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * The title depends on the row's class: a VideoTagDTO row gets the topic title, and any
         * other row gets the user title.
         */
        private View buildHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.lv_search_user_header, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_search_header_title);
            if (items.get(position) instanceof SearchResponse.VideoTagDTO) {
                textView.setText(R.string.topic_title);
            } else {
                textView.setText(R.string.user);
            }
            return convertView;
        }

        /**
         * Asks for confirmation before unfollowing, and only calls followUser(position, false)
         * when the user confirms. It also hides the soft keyboard.
         */
        private void showUnfollowDialog(final int position) {
            new CustomAlertDialog.Builder(context)
                    .setMessage(R.string.tip)
                    .setTitleResource(R.string.dialog_unfollow_user)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            followUser(position, false);
                        }
                    })
                    .create()
                    .show();
            AppUtils.toggleSoftInput(SearchActivity.this, false);
        }

        /**
         * Binds a user row through a cached UserViewHolder. It shows the avatar (or the default
         * icon), the highlighted name, the video and fan counts, and a follow toggle. Clicking the
         * row opens that user's page and records the keyword.
         */
        private View buildUserView(final int position, View convertView, ViewGroup parent) {
            final UserViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_user, null);
                holder = new UserViewHolder();
                holder.avatar = (AvatarView) convertView.findViewById(R.id.user_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_user_name);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_search_user_desc);
                holder.followButton = (ImageView) convertView.findViewById(R.id.btn_search_user_follow);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder) convertView.getTag();
            }
            final SearchResponse.Ra2UserInfoResp user = (SearchResponse.Ra2UserInfoResp) items.get(position);
            if (!TextUtils.isEmpty(user.headIconUrl)) {
                holder.avatar.setAvatar(user.headIconUrl);
            } else {
                holder.avatar.setAvatar(R.drawable.default_head_icon);
            }
            holder.avatar.setUserType(UserInfo.maxTypeKey(user.userTypes));
            AppUtils.highlightText(holder.nameView, user.userName == null ? "" : user.userName,
                    keyword, getResources().getColor(R.color.search_emphasize));
            holder.descView.setText(context.getString(R.string.user_search_desc, user.videoCount, user.userFansCount));
            // The follow button is hidden on the current user's own row. Its listener is cleared
            // because a recycled view may still carry another user's listener.
            if (user.userId == UserSession.getInstance().getUid()) {
                holder.followButton.setVisibility(View.INVISIBLE);
                holder.followButton.setOnClickListener(null);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                // The selected state mirrors isFollowed. The click handler reads it to choose
                // between unfollow with confirmation and a direct follow.
                holder.followButton.setSelected(user.isFollowed);
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before followUser because followUser, and any later
                        // onActivityResult, act on this field.
                        pendingUserId = user.userId;
                        if (holder.followButton.isSelected()) {
                            showUnfollowDialog(position);
                        } else {
                            followUser(position, true);
                        }
                        EventReporter.report(appContext, SearchResultClickEvent.create(appContext,
                                URLEncoder.encode(keyword), "search_result", "user_follow", pendingUserId + ""));
                    }
                });
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long uid = user.userId;
                    OtherUserCenterActivity.start(context, uid);
                    recordKeyword();
                    EventReporter.report(appContext, SearchResultClickEvent.create(appContext, URLEncoder.encode(keyword),
                            "search_result", "user", uid + ""));
                }
            });
            return convertView;
        }

        /**
         * The "see more" footer opens DetailSearchActivity with the current keyword. The "isTopic"
         * extra is "tag" for VideoTagDTO rows and "user" otherwise, and the click also records the
         * keyword.
         */
        private View buildFooterView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.lv_search_user_footer, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_search_footer);
            if (items.get(position) instanceof SearchResponse.VideoTagDTO) {
                textView.setText(R.string.see_more_topic);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailSearchActivity.class);
                        intent.putExtra("search_keyword", keyword);
                        intent.putExtra("isTopic", "tag");
                        startActivity(intent);
                        recordKeyword();
                        EventReporter.report(appContext, SearchResultClickEvent.create(appContext,
                                URLEncoder.encode(keyword), "search_result", "tag_more", ""));
                    }
                });
            } else {
                textView.setText(R.string.see_more_user);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetailSearchActivity.class);
                        intent.putExtra("search_keyword", keyword);
                        intent.putExtra("isTopic", "user");
                        startActivity(intent);
                        recordKeyword();
                        EventReporter.report(appContext, SearchResultClickEvent.create(appContext,
                                URLEncoder.encode(keyword), "search_result", "user_more", ""));
                    }
                });
            }
            return convertView;
        }

        private View buildDividerView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_search_divider, null);
            }
            return convertView;
        }

        /**
         * Binds a topic row: the highlighted tag key and a plural video-count label. Clicking
         * opens TopicVideoActivity with the tag and the row position, then records the keyword.
         */
        private View buildTopicView(final int position, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            if (convertView == null) {
                // Inflating with the parent and attach set to false gives the row the ListView's
                // layout params without adding it to the list.
                convertView = inflater.inflate(R.layout.item_search_topic, parent, false);
                holder = new TopicViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_video_count);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            final SearchResponse.VideoTagDTO tag = (SearchResponse.VideoTagDTO) items.get(position);
            AppUtils.highlightText(holder.titleView, tag.key,
                    keyword, getResources().getColor(R.color.search_emphasize));
            // The quantity used to pick the plural form is videoCount cast to int, and the same
            // value fills the format argument.
            String countText = getResources().getQuantityString(R.plurals.video_count, (int) tag.videoCount, tag.videoCount);
            holder.countView.setText(countText);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, TopicVideoActivity.class);
                    intent.putExtra("tag", tag.key);
                    intent.putExtra("pos", position);
                    startActivity(intent);
                    recordKeyword();
                    EventReporter.report(appContext, SearchResultClickEvent.create(appContext,
                            URLEncoder.encode(keyword),
                            "search_result", "tag",
                            URLEncoder.encode(tag.key)));
                }
            });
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
         * The item's type field is used directly as the view type. ListView requires it to be in
         * the range 0 to getViewTypeCount() - 1, so each type must be 0 to 4.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        /**
         * Five recycling pools, one for each row type the getView switch handles.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            switch (getItemViewType(position)) {
                case 0:
                    view = buildHeaderView(position, convertView, parent);
                    break;
                case 1:
                    view = buildUserView(position, convertView, parent);
                    break;
                case 2:
                    view = buildFooterView(position, convertView, parent);
                    break;
                case 3:
                    view = buildTopicView(position, convertView, parent);
                    break;
                case 4:
                    view = buildDividerView(position, convertView, parent);
                    break;
            }
            return view;
        }
    }

    /**
     * Caches the title and count views of a recycled topic row.
     */
    private class TopicViewHolder {
        TextView titleView;
        TextView countView;
    }

    /**
     * Caches the child views of a recycled user row, so it can be rebound without repeated
     * findViewById lookups.
     */
    public static class UserViewHolder {
        public AvatarView avatar;
        public TextView nameView;
        public TextView descView;
        public ImageView followButton;
    }
}
