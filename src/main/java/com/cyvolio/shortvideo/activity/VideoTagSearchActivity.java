/*
 * Lets the user pick a tag for a video, either by typing one and pressing the keyboard's search
 * action or by tapping a suggested tag, and returns it wrapped as "#tag#" to the activity that
 * started it for a result. The caller passes a gcid and a package name through start(), and
 * onCreate reads them back from the intent or from saved state. Suggestions come from
 * SearchLoader. onCreate starts it with an empty query, and each change to the trimmed input swaps
 * the query and marks the content changed. The loader's background request then delivers tag keys,
 * which onLoadFinished lays out as clickable tag views.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.VideoTagSearchRequest;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callbacks for loader id 0, so SearchLoader results arrive in
 * onLoadFinished.
 */
public class VideoTagSearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    private FlowLayout tagLayout;
    private EditText searchInput;
    /**
     * Last trimmed query handed to the loader; the text watcher compares new input against it to
     * skip repeat requests, so it must be non-null before the first text change, which onCreate
     * ensures by setting it to "".
     */
    private String searchText;

    private Handler handler;
    private View.OnClickListener tagClickListener;
    private SearchLoader searchLoader;

    private String videoGcid;
    private String packageName;


    /**
     * Background loader for tag suggestions that caches its last list in results and follows the
     * AsyncTaskLoader start, stop and reset cycle; onReleaseResults is a hook that does nothing
     * here.
     */
    public static class SearchLoader extends AsyncTaskLoader {

        private Context context;
        private List<String> results;
        private String query;

        public SearchLoader(Context context, String query) {
            super(context);
            this.query = query;
            this.context = context;
        }

        /**
         * Runs on the loader's worker thread through loadInBackground and sends a
         * VideoTagSearchRequest for the current query, copying each returned DTO's key; a
         * NetWorkException or a null or empty response yields an empty list, never null, which
         * showTags then turns into a single tag built from the typed text.
         */
        public List<String> loadTags() {
            List<String> tags = new ArrayList<>();
            try {
                VideoTagSearchRequest req = new VideoTagSearchRequest(query, 100, null, null);
                VideoTagSearchResponse response = InternetUtil.request(context, req);
                if (response != null && response.tags != null && response.tags.size() != 0) {
                    for (VideoTagSearchResponse.VideoTagDTO dto : response.tags) {
                        tags.add(dto.key);
                    }
                }
            } catch (NetWorkException e) {
                e.printStackTrace();
            }
            return tags;
        }

        /**
         * Only updates the field; a new load happens when onContentChanged is called afterwards,
         * as the text watcher does.
         */
        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public void deliverResult(Object data) {
            // Routes every delivered list through setResults, so the list is cached and is
            // forwarded to the activity only while the loader is started.
            setResults((List<String>) data);
        }

        @Override
        public Object loadInBackground() {
            return loadTags();
        }

        @Override
        public void onCanceled(Object data) {
            // A load that completes after being canceled hands its list here instead of to the
            // activity.
            releaseResults((List<String>) data);
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Cancels any running load and drops the cached list, so the next start forces a fresh
            // request.
            onStopLoading();
            if (results != null) {
                onReleaseResults(results);
                results = null;
            }
        }

        @Override
        protected void onStartLoading() {
            // On start, a cached list is redelivered at once; a new request is forced when nothing
            // is cached, as on the first start, or when onContentChanged was called while the
            // loader was stopped.
            if (results != null) {
                setResults(results);
            }
            if (takeContentChanged() || results == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * 取消正在加载的内容
         *
         * @param results 待取消的内容
         */
        public void releaseResults(List<String> results) {
            super.onCanceled(results);

            onReleaseResults(results);
        }

        /**
         * 释放加载结果
         *
         * @param results 待释放的数据
         */
        protected void onReleaseResults(List<String> results) {
        }

        /**
         * 设置加载结果
         *
         * @param results 加载结果
         */
        public void setResults(List<String> results) {
            // Swaps in the new list and forwards it to the callbacks only while the loader is
            // started; the previously cached list is released only after the new one has been
            // delivered.
            if (isReset() && results != null) {
                onReleaseResults(results);
            }
            List<String> immediateResults = this.results;
            this.results = results;
            if (isStarted()) {
                super.deliverResult(results);
            }
            if (immediateResults != null) {
                onReleaseResults(immediateResults);
            }
        }
    }

    /**
     * @param parent        你的Activity.
     * @param requestCode   请求码.
     * @param videoGcid     视频标识
     * @param package_name  视频对应包名
     */
    public static void start(Activity parent, int requestCode, String videoGcid, String package_name) {
        // The extra keys "gcid" and "packname" must match the ones read in onCreate and written in
        // onSaveInstanceState.
        Intent it = new Intent(parent, VideoTagSearchActivity.class);
        it.putExtra("gcid", videoGcid);
        it.putExtra("packname", package_name);
        parent.startActivityForResult(it, requestCode);
    }

    private void showTags(List<String> tags) {
        // Rebuilds the tag area from scratch. A null list leaves it empty. An empty list shows the
        // trimmed input as the only tag, so typing "cat" with no matches offers "#cat#", while
        // blank input shows nothing because addTagView skips empty text.
        tagLayout.removeAllViews();
        if (tags != null) {
            if (tags.isEmpty()) {
                addTagView(searchInput.getText().toString().trim());
            }
            for (String tag : tags) {
                addTagView(tag);
            }
        }
        tagLayout.requestLayout();
    }

    private void setKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Does nothing if the search input has not been looked up yet.
        if (searchInput != null) {
            if (!visible) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Hands the keyword back under the "result" extra with RESULT_OK and closes the screen; tag
     * taps and the search action both end here, each with the "#...#" form.
     */
    private void returnResult(String keyword) {
        Intent it = new Intent();
        it.putExtra("result", keyword);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * Empty strings are skipped; each tag view is inflated from layout_publish_tags and shares the
     * single tagClickListener.
     */
    private void addTagView(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            TextView tv = (TextView) inflater.inflate(
                    R.layout.layout_publish_tags, null, false);
            tv.setText(formatTag(tag));
            tv.setOnClickListener(tagClickListener);
            tagLayout.addView(tv);
        }
    }

    private String formatTag(String tag) {
        StringBuilder formatTag = new StringBuilder();
        formatTag.append("#").append(tag).append("#");
        return formatTag.toString();
    }

    private void createVideoItem() {
        VideoItem item = new VideoItem();
        item.setGcid(videoGcid);
        item.setPackageName(packageName);
    }

    private void initViews() {
        initSearchBar();
        tagClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TextView tv = (TextView) v;
                // The view's text was already wrapped by formatTag, so it is returned exactly as
                // shown.
                returnResult((String) tv.getText());
                createVideoItemForTag((String) tv.getText());
            }
        };
        tagLayout = (FlowLayout) findViewById(R.id.tags);
    }

    private void createVideoItemForTag(String tag) {
        VideoItem item = new VideoItem();
        item.setGcid(videoGcid);
        item.setPackageName(packageName);
    }

    private void initSearchBar() {
        // actionBar comes from BaseActivity; without it the custom title bar is skipped, but the
        // input field is still looked up below.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = LayoutInflater.from(this);
            View titleView = inflator.inflate(R.layout.layout_video_edit_titlebar, null, false);
            android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(ActionBar
                    .LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(titleView, layout);
        }

        searchInput = (EditText) findViewById(android.R.id.input);
        searchInput.setHint(R.string.video_tag_search_hint);
        searchInput.setHintTextColor(getResources().getColor(R.color.search_text4));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is handled. It is consumed even when the text is blank,
                // so a blank submit does nothing; input "  dog " is returned as "#dog#".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = tv.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchText.trim())) {
                        // 执行搜索操作.
                        hideKeyboard();
                        String keyword = formatTag(searchText.trim());
                        returnResult(keyword);
                        createVideoItemForTag(keyword);
                    }
                    result = true;
                }
                return result;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim();
                // Comparing trimmed text means edits that only add or remove outer spaces, such as
                // "cat" to "cat ", send no new request; onContentChanged forces a load at once if
                // the loader is started, otherwise it flags the change for onStartLoading.
                if (!VideoTagSearchActivity.this.searchText.equals(query)) {
                    searchLoader.setQuery(query);
                    searchLoader.onContentChanged();
                    VideoTagSearchActivity.this.searchText = query;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void hideKeyboard() {
        setKeyboardVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_tag_search;
    }

    public void showSearchResults(Loader<List<String>> loader, List<String> data) {
        showTags(data);
    }

    @Override
    protected boolean useToolbar() {
        return true;
    }

    @Override
    protected boolean isTransitionEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so the gcid and package name survive
        // recreation; with no intent, both fall back to empty strings.
        if (savedInstanceState != null) {
            videoGcid = savedInstanceState.getString("gcid");
            packageName = savedInstanceState.getString("packname");
        } else {
            if (getIntent() != null) {
                videoGcid = getIntent().getStringExtra("gcid");
                packageName = getIntent().getStringExtra("packname");
            } else {
                videoGcid = "";
                packageName = "";
            }
        }

        handler = new Handler();
        initViews();
        // The tags are loaded by the search loader started below.

        searchText = "";
        Bundle args = new Bundle();
        args.putString("search_text", searchText);
        // initLoader calls onCreateLoader only when no loader with id 0 exists yet; either way
        // searchLoader is assigned here, and the text watcher relies on it.
        searchLoader = (SearchLoader) getLoaderManager().initLoader(0, args, this);
        createVideoItem();
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        // args always carries "search_text" because onCreate builds the bundle.
        String query = args.getString("search_text");
        searchLoader = new SearchLoader(this, query);
        return searchLoader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showSearchResults(loader, (List<String>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the tag views when the loader is reset.
        tagLayout.removeAllViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted with a 100 ms delay instead of run inline, so focusing the input and requesting
        // the keyboard happen after onResume has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                setKeyboardVisible(true);
            }
        }, 100);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the intent extras, which onCreate reads back.
        outState.putString("gcid", videoGcid);
        outState.putString("packname", packageName);
        super.onSaveInstanceState(outState);
    }
}
