/*
 * Shows an editor where the user types a video title or, in topic mode (mode 2), a topic, and
 * hands the chosen text back to the host through FragmentCallback. onCreate reads the mode, title
 * and ids from saved state or arguments, and onCreateView builds the input, the tag area and their
 * listeners. In topic mode, initTags starts a TagSearchLoader. Each real edit to the input updates
 * the loader's query and marks its content changed. The loader fetches hot topics for an empty
 * query and search results otherwise, and onLoadFinished lays them out as clickable tags wrapped
 * in '#'. Confirm, the keyboard's Done action and a tag click all end in finishWithTitle, while
 * back reports result code 1 with no data.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.michael.corelib.internet.core.NetWorkException;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.TopicHotRequest;
import com.cyvolio.shortvideo.api.video.TopicHotResponse;
import com.cyvolio.shortvideo.api.video.VideoTagSearchRequest;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.video.FragmentCallback;
import com.cyvolio.shortvideo.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class VideoEditTitleFragment
        extends Fragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks, BackPressHandler
{
    /**
     * Cached in onCreate and used to inflate tags, to reach the input method service and as the
     * loader's context.
     */
    private Activity activity;

    private EditText titleInput;

    /**
     * 选中的标签监听器
     */
    private View.OnClickListener tagClickListener;

    private FlowLayout tagLayout;

    private FragmentCallback listener;

    /**
     * Kept with packageName in saved state and copied onto the VideoItem built by reportTag and
     * reportVideo.
     */
    private String gcid;

    /**
     * Sent as the first argument of every onFragmentResult call so the host can tell which
     * fragment answered; it is -1 when the fragment was created without arguments.
     */
    private int fragmentId;

    private String packageName;

    /**
     * Only assigned in topic mode, by onCreateLoader and initLoader; afterTextChanged touches it
     * only when mode is 2.
     */
    private TagSearchLoader loader;

    /**
     * Holds the latest trimmed input. afterTextChanged compares against it so whitespace-only
     * edits do not reload tags: "cat" to "cat " trims to the same text and nothing happens.
     */
    private String title;

    /**
     * 2 comes from newTopicInstance; 1 comes from newPublishInstance and from both defaults in
     * onCreate.
     */
    private int mode;// 标题 或 话题

    public VideoEditTitleFragment() {
    }

    public static VideoEditTitleFragment newTopicInstance(String title, String gcid, String pkgName, int id) {
        return createFragment(title, gcid, pkgName, 2, id);
    }

    public static VideoEditTitleFragment newPublishInstance(String title, String gcid, String pkgName, int id) {
        return createFragment(title, gcid, pkgName, 1, id);
    }

    /**
     * The keys written here must match the ones read in onCreate and written in
     * onSaveInstanceState, or restoration silently falls back to defaults.
     */
    private static VideoEditTitleFragment createFragment(String title, String gcid, String pkgName, int mode, int id) {
        VideoEditTitleFragment fragment = new VideoEditTitleFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("gcid", gcid);
        args.putString("packname", pkgName);
        args.putInt("mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Null or empty text is skipped. The shown text is wrapped, so "cat" appears as "#cat#", and
     * tagClickListener returns that displayed text unchanged.
     */
    private void addTagView(TagItem tag) {
        if (tag == null || TextUtils.isEmpty(tag.text)) {
            return;
        }

        TextView tagView = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_publish_tags, null, false);
        tagView.setText(wrapTopic(tag.text));
        // Only hot-topic tags with isValidActivity == 1 get the icon; the else branch explicitly
        // clears drawables.
        if (tag.hasTopicIcon) {
            tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_operation_topic, 0);
        } else {
            tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        tagView.setOnClickListener(tagClickListener);
        tagLayout.addView(tagView);
    }

    /**
     * Every completion path reports result code 2 with the text under "title"; once onDetach has
     * cleared the listener the result is dropped.
     */
    private void finishWithTitle(String result) {
        Intent data = new Intent();
        data.putExtra("title", result);
        if (listener != null) {
            listener.onFragmentResult(fragmentId, 2, data);
        }
    }

    /**
     * Rebuilds the tag area from scratch on each load. A null list leaves it empty.
     */
    private void showTags(List<TagItem> tags)
    {
        tagLayout.removeAllViews();
        if(tags != null) {
            // When the server returns no tags, the user's own trimmed input is offered as the
            // single tag. If the input is blank too, addTagView skips it and the area stays empty.
            if (tags.isEmpty()) {
                String text = titleInput.getText().toString().trim();
                TagItem item = new TagItem(text);
                addTagView(item);
            }

            for (TagItem tag : tags) {
                addTagView(tag);
            }
        }

        tagLayout.requestLayout();
    }

    /**
     * Both branches need the view to exist; before onCreateView, titleInput is null and nothing
     * happens.
     */
    private void toggleKeyboard(boolean show) {
        // 键盘切换
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (titleInput != null) {
            if (!show) {
                imm.hideSoftInputFromWindow(titleInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.showSoftInput(titleInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * For example "travel" becomes "#travel#"; the input's TextWatcher strips '#' so typed text
     * does not get doubled marks.
     */
    private String wrapTopic(String s) {
        return "#" + s + "#";
    }

    /**
     * Must run after tagLayout and titleInput are assigned, because loader results go straight to
     * showTags. initLoader reuses an existing loader with id 0 and only calls onCreateLoader when
     * none exists; the current title is the first query.
     */
    private void initTags() {
        if (mode == 2) {
            Bundle args = new Bundle();
            args.putString("title", title);
            loader = (TagSearchLoader) getLoaderManager().initLoader(0, args, this);
            reportVideo();
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentCallback, otherwise attaching throws
        // immediately.
        if (context instanceof FragmentCallback) {
            listener = (FragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                hideKeyboard();
                if (listener != null) {
                    listener.onFragmentResult(fragmentId, 1, null);
                }
                break;
            case R.id.confirm:
                title = titleInput.getText().toString().trim();
                hideKeyboard();
                // In topic mode non-empty text is wrapped, and blank input returns "" rather than
                // "##".
                if(mode == 2) {
                    if (!TextUtils.isEmpty(title)) {
                        finishWithTitle(wrapTopic(title));
                    } else {
                        finishWithTitle("");
                    }
                } else {
                    // Title mode returns the trimmed text as is, even when it is empty.
                    finishWithTitle(title);
                }
                break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments so text edited before recreation is restored; mode falls
        // back to 1 when arguments lack it.
        if (savedInstanceState != null) {
            fragmentId = savedInstanceState.getInt("id");
            title = savedInstanceState.getString("title");
            gcid = savedInstanceState.getString("gcid");
            packageName = savedInstanceState.getString("packname");
            mode = savedInstanceState.getInt("mode");
        } else if (getArguments() != null) {
            fragmentId = getArguments().getInt("id");
            title = getArguments().getString("title");
            gcid = getArguments().getString("gcid");
            packageName = getArguments().getString("packname");
            mode = getArguments().getInt("mode", 1);
        } else {
            title = "";
            gcid = "";
            packageName = "";
            mode = 1;
            fragmentId = -1;
        }
        activity = getActivity();
    }

    @Override
    public Loader<List<TagItem>> onCreateLoader(int i, Bundle bundle) {
        String title = bundle.getString("title");
        loader = new TagSearchLoader(activity, title);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.activity_video_edit_title, container, false);

        TextView titleView = (TextView) resultView.findViewById(R.id.title);
        if (mode == 2) {
            titleView.setText(R.string.video_edit_topic);
        } else {
            titleView.setText(R.string.video_edit_title);
        }

        TextView confirm = (TextView) resultView.findViewById(R.id.confirm);
        TextView back =  (TextView) resultView.findViewById(R.id.back);

        if (confirm != null) {
            confirm.setOnClickListener(this);
        }
        if (back != null) {
            back.setOnClickListener(this);
        }
        
        tagClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                TextView tagView = (TextView) view;
                hideKeyboard();
                finishWithTitle((String) tagView.getText());
                reportTag((String) tagView.getText());
            }
        };
        // Must be assigned before initLoader runs, since a cached result can be delivered during
        // initTags.
        tagLayout = (FlowLayout) resultView.findViewById(R.id.tags);

        TextView tSign = (TextView) resultView.findViewById(R.id.topic_sign);
        tSign.setVisibility(View.GONE);

        titleInput = (EditText) resultView.findViewById(android.R.id.input);
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        if (mode == 1) {
            titleInput.setHint(R.string.video_publish_hint3);
        } else {
            titleInput.setHint(R.string.video_tag_search_hint);
        }
        // Done with blank text consumes the action but keeps the screen open; any other action
        // returns false so default handling runs.
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = view.getText().toString().trim();
                    if (!TextUtils.isEmpty(text.trim())) {
                        hideKeyboard();
                        String title;
                        if(mode == 2) {
                            title = wrapTopic(text.trim());
                        } else {
                            title = text.trim();
                        }
                        finishWithTitle(title);
                        reportTag(title);
                    }
                    return true;
                }
                return false;
            }
        });
        // The text is set before the TextWatcher is added, so it does not trigger a reload. title
        // must be non-null here because its length places the cursor at the end.
        titleInput.setText(title);
        titleInput.setSelection(title.length());

        // Removes any inserted text containing '#'. onTextChanged records the inserted range and
        // afterTextChanged deletes all of it: pasting "a#b" at position 3 records 3..6 and removes
        // all three characters, not just the '#'.
        titleInput.addTextChangedListener(new TextWatcher() {
            private int changeStart = -1;
            private int changeEnd = -1;
            private boolean pendingDelete = false;
            private CharSequence previousText;

            @Override
            public void afterTextChanged(Editable s) {
                if (pendingDelete) {
                    // The flag is cleared before replace because replace re-enters this watcher,
                    // and the nested call must not delete again.
                    pendingDelete = false;
                    s.replace(changeStart, changeEnd, "");
                }
                String text = s.toString().trim();
                if (!VideoEditTitleFragment.this.title.equals(text)) {
                    if (mode == 2) {
                        // onContentChanged forces a new load if the loader is started; otherwise
                        // it leaves a flag that onStartLoading picks up through
                        // takeContentChanged.
                        loader.setQuery(text);
                        loader.onContentChanged();
                    }
                    VideoEditTitleFragment.this.title = text;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String replaceText = s.subSequence(start, start + count).toString();

                if (replaceText.contains("#")) {
                    changeStart = start;
                    changeEnd = start + count;
                    pendingDelete = true;
                }

            }
        });
        // Makes the root clickable so it consumes taps; its id matches neither case in onClick, so
        // nothing else happens.
        resultView.setOnClickListener(this);

        initTags();
        return resultView;
    }

    private void hideKeyboard() {
        toggleKeyboard(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so results arriving after detach never reach the old host; every caller
        // null-checks it.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        onTagsLoaded(loader, (List<TagItem>) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader's data is gone, so its tag views are removed too.
        tagLayout.removeAllViews();
    }

    public void onTagsLoaded(Loader<List<TagItem>> stringLoader, List<TagItem> tags)
    {
        showTags(tags);
    }

    @Override
    public boolean onBackPressed()
    {
        if(listener != null) {
            listener.onFragmentResult(fragmentId, 1, null);
            return true;
        }
        return false;
    }

    /**
     * Fills a VideoItem with this fragment's gcid and package name.
     */
    private void reportTag(String s) {
        VideoItem videoItem = new VideoItem();
        videoItem.setGcid(gcid);
        videoItem.setPackageName(packageName);
    }

    private void reportVideo() {
        VideoItem videoItem = new VideoItem();
        videoItem.setGcid(gcid);
        videoItem.setPackageName(packageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // title is the latest trimmed input, so recreation restores what the user typed rather
        // than the initial argument.
        outState.putString("title", title);
        outState.putString("gcid", gcid);
        outState.putString("packname", packageName);
        outState.putInt("mode", mode);
        outState.putInt("id", fragmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registers with the host before super.onStart so the host knows the current fragment from
        // the start.
        if (listener != null) {
            listener.setCurrentFragment(this);
        }
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * text is stored without '#' marks; hasTopicIcon is set only by fetchHotTags.
     */
    public static class TagItem {
        String text;
        boolean hasTopicIcon;
        public TagItem(String text) {this.text = text;}
    }

    /**
     * Keeps the last delivered list so it can be redelivered on restart. The application context
     * lets the loader outlive the activity that created it.
     */
    public static class TagSearchLoader extends AsyncTaskLoader<List<TagItem>> {
        private List<TagItem> results = null;
        private String query;
        private Context context;

        public TagSearchLoader(Context context, String query) {
            super(context);
            this.query = query;
            this.context = context.getApplicationContext();
        }

        /**
         * Requests the first page of up to 100 hot topics. A null response or a NetWorkException
         * gives an empty list, since the exception is thrown before anything is added.
         */
        private List<TagItem> fetchHotTags() {
            List<TagItem> tags = new ArrayList<>();
            try {
                TopicHotRequest request = new TopicHotRequest();
                request.pageSize = 100;
                request.index = 0;
                TopicHotResponse response = InternetUtil.request(context, request);
                if (response != null) {
                    if (response.tags != null && !response.tags.isEmpty()) {
                        for (TopicHotResponse.TopicRes res : response.tags) {
                            TagItem tag = new TagItem(res.key);
                            tag.hasTopicIcon = res.isValidActivity == 1;
                            tags.add(tag);
                        }
                    }
                }
            } catch (NetWorkException e) {
                e.printStackTrace();
            }
            return tags;
        }

        /**
         * A null or empty query loads hot topics; otherwise it searches for up to 100 matching
         * tags. The result is never null, and an empty list makes showTags offer the typed text.
         */
        public List<TagItem> fetchTags() {
            List<TagItem> tags;
            if (TextUtils.isEmpty(query)) {
                tags = fetchHotTags();
            } else {
                tags = new ArrayList<>();
                try {
                    VideoTagSearchRequest request = new VideoTagSearchRequest(query, 100, null, null);
                    VideoTagSearchResponse response = InternetUtil.request(context, request);
                    if (response != null && response.tags != null) {
                        if (response.tags.size() != 0) {
                            for (VideoTagSearchResponse.VideoTagDTO dto : response.tags) {
                                tags.add(new TagItem(dto.key));
                            }
                        }
                    }
                } catch (NetWorkException e) {
                    e.printStackTrace();
                }
            }

            return tags;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        /**
         * Stores the newest list so onStartLoading can redeliver it; delivery to the fragment
         * happens only while the loader is started.
         */
        public void setResults(List<TagItem> data) {
            if (isReset()) {
                if (data != null) {
                    releaseResults(data);
                }
            }
            List<TagItem> oldApps = results;
            results = data;

            if (isStarted()) {
                super.deliverResult(data);
            }

            if (oldApps != null) {
                releaseResults(oldApps);
            }
        }

        /**
         * Lets the base class finish cancel bookkeeping before the discarded list is released.
         */
        public void cancelResults(List<TagItem> data) {
            super.onCanceled(data);
            releaseResults(data);
        }

        @Override
        public void deliverResult(List<TagItem> list) {
            setResults(list);
        }

        @Override
        public List<TagItem> loadInBackground() {
            return fetchTags();
        }

        @Override
        public void onCanceled(List<TagItem> list) {
            cancelResults(list);
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Cancels any running load, then drops the cached list so the next start fetches fresh
            // tags.
            onStopLoading();

            // At this point we can release the resources associated with the results
            // if needed.
            if (results != null) {
                releaseResults(results);
                results = null;
            }
        }

        @Override
        protected void onStartLoading() {
            // A cached list is redelivered first. A new load follows if the query changed while
            // stopped or nothing is cached yet.
            if (results != null) {
                setResults(results);
            }

            if (takeContentChanged() || results == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @SuppressWarnings("unused")
        protected void releaseResults(List<TagItem> apps) {
            // For a simple List<> there is nothing to do. For something like a Cursor, we
            // would close it here.
        }
    }
}
