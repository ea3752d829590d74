/*
 * Lets the user edit either a video title or a topic, picked by the mode argument, and hands the
 * chosen text back to the host activity. In topic mode, each accepted edit feeds the input into
 * TagLoader, which searches tags over the network. onLoadFinished then fills a FlowLayout with
 * "#tag#" chips, while a hot-topic list fetched once per view creation shows whenever the input is
 * empty. The confirm button, a hot topic, a tag chip and the keyboard's done action all end in
 * setResult, which sends an Intent carrying EXTRA_TITLE to the host's
 * OnVideoFragmentInteractionListener. State comes from saved state first, then arguments, then
 * defaults.
 */
package com.cyvolio.shortvideolib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.filter.MaxLengthFilter;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;
import com.cyvolio.shortvideolib.api.video.XunleiTagSearchRequest;
import com.cyvolio.shortvideolib.api.video.XunleiTagSearchResponse;
import com.cyvolio.shortvideolib.hottopic.XlpsHotTopicManager;
import com.cyvolio.shortvideolib.hottopic.XlpsHotTopicRequestCallback;
import com.cyvolio.shortvideolib.hottopic.request.XlpsHotTopicError;
import com.cyvolio.shortvideolib.hottopic.view.XlpsHotTopic;
import com.cyvolio.shortvideolib.hottopic.view.XlpsHotTopicAdapter;
import com.cyvolio.shortvideolib.hottopic.view.XlpsHotTopicDivider;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.utils.JsonParser;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideolib.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * editor for title
 */
public class VideoEditTitleFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<String>>, View.OnClickListener, OnFragmentBackListener {
    /**
     * Shared key for the argument bundle, the saved state, the loader bundle and the result
     * Intent, so all four stay in step.
     */
    static final public String EXTRA_TITLE = "title";
    private static final int MODE_EDIT_TITLE = 1;
    private static final int MODE_EDIT_TOPIC = 2;
    /**
     * Upper bound on tags requested per search, sent as the request's count.
     */
    private static final int TAGS_COUNT = 100;
    private static final String EXTRA_PACKNAME = "packname";
    private static final String EXTRA_GCID = "gcid";
    private static final String EXTRA_TABID = "id";
    private static final String EXTRA_MODE = "mode";
    /**
     * Character limit used twice: the input's MaxLengthFilter and the filter in createTextView
     * that drops longer tags from the chip list, in both modes.
     */
    private static final int TOPIC_LIMIT = 12;
    /**
     * Character the TextWatcher refuses in the input; topic chips and autoAddSharp add it around
     * text themselves.
     */
    private static final CharSequence FORBID_CHAR = "#";


    private Activity mActivity;
    private FlowLayout mFlowLayout;
    private TagLoader mLoader;
    private View mRootView;
    /**
     * Current text of the input, never null after onCreate; afterTextChanged keeps it updated and
     * onSaveInstanceState persists it.
     */
    private String mVideoTitle;
    private OnVideoFragmentInteractionListener mListener;
    private int mId, mMode;
    private String mGcid;
    private String mPackName;
    private EditText mInputView;
    /**
     * Mirrors whether the input has focus; the hot-topic chooser reads it to decide whether to
     * toggle the keyboard away.
     */
    private boolean mIsEditingTitle = false;

    private RecyclerView mHotTopicRecyclerView;
    private List<XlpsHotTopic> mHotTopicData;
    private XlpsHotTopicAdapter mHotTopicAdapter;
    private LinearLayoutManager mHotTopicLayoutManager;
    private XlpsHotTopicDivider mHotTopicDivider;
    private XlpsHotTopicManager mHotTopicManager;
    private TextView mHotTopicTv;
    private LinearLayout mHotTopicLy;

    private Handler mHandler;
    /**
     * One listener shared by every tag chip, built in onCreateView before any chip exists.
     */
    private View.OnClickListener mOnTextClicked;


    /**
     * Adds 0.5 before the int cast so the result rounds to nearest; 10dp at density 1.5 gives
     * 15.5, cast to 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding with scaledDensity, so user font scaling counts; 14sp at scale 2.0 gives 28.5,
     * cast to 28.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public VideoEditTitleFragment() {

    }

    /**
     * @param mode 1, to edit title; 2, to edit topic;
     */
    private static VideoEditTitleFragment newInstance(String title,
                                                      String gcid,
                                                      String packName,
                                                      int mode, int id) {
        // Values go through setArguments so they survive the framework re-creating the fragment;
        // onCreate reads them back under the same keys.
        VideoEditTitleFragment fragment = new VideoEditTitleFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TABID, id);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_GCID, gcid);
        args.putString(EXTRA_PACKNAME, packName);
        args.putInt(EXTRA_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoEditTitleFragment newTitleInstance(String title,
                                                          String gcid,
                                                          String packName, int id) {
        // Title mode passes the text through untouched, unlike newTopicInstance.
        return newInstance(title, gcid, packName, MODE_EDIT_TITLE, id);
    }

    public static VideoEditTitleFragment newTopicInstance(String topic,
                                                          String gcid,
                                                          String packName, int id) {
        // Removes every '#', so "#travel#" becomes "travel" and the watcher never starts from
        // forbidden text; null or empty passes through as is.
        String title = TextUtils.isEmpty(topic) ? topic : topic.replaceAll("#", "");
        return newInstance(title, gcid, packName, MODE_EDIT_TOPIC, id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnVideoFragmentInteractionListener) {
            mListener = (OnVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onBack() {
        // Reports the back press as handled only while attached; after onDetach clears mListener
        // it returns false so the caller can handle back itself.
        boolean ret = true;
        if (mListener != null) {
            mListener.onAction(mId, 1, null, null);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // Trimmed input goes back as is; no '#' wrapping is added here, even in topic mode.
            mVideoTitle = mInputView.getText().toString().trim();
            hideSoftInput();
            setResult(mVideoTitle);
        } else if (v.getId() == R.id.back) {
            hideSoftInput();
            if (mListener != null) {
                mListener.onAction(mId, 1, null, null);
            }
        }
    }

    /**
     * 设置编辑返回
     */
    private void setResult(String content) {
        // The result Intent is handed to the host with action code 2; with no listener attached
        // the result is dropped.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TITLE, content);
        if (mListener != null) {
            mListener.onAction(mId, 2, intent, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments because it holds the user's latest edit; both use the
        // same keys, so either source fills the same fields.
        if (savedInstanceState != null) {
            mId = savedInstanceState.getInt(EXTRA_TABID);
            mVideoTitle = savedInstanceState.getString(EXTRA_TITLE);
            mGcid = savedInstanceState.getString(EXTRA_GCID);
            mPackName = savedInstanceState.getString(EXTRA_PACKNAME);
            mMode = savedInstanceState.getInt(EXTRA_MODE);
        } else if (getArguments() != null) {
            mId = getArguments().getInt(EXTRA_TABID);
            mVideoTitle = getArguments().getString(EXTRA_TITLE);
            mGcid = getArguments().getString(EXTRA_GCID);
            mPackName = getArguments().getString(EXTRA_PACKNAME);
            // A missing mode defaults to 1, the same value as MODE_EDIT_TITLE.
            mMode = getArguments().getInt(EXTRA_MODE, 1);
        } else {
            mVideoTitle = "";
            mGcid = "";
            mPackName = "";
            mMode = MODE_EDIT_TITLE;
            mId = -1;
        }
        // Later code calls setText and equals on this value, so null is replaced by an empty
        // string.
        if (mVideoTitle == null) {
            mVideoTitle = "";
        }

        // Cached for soft-keyboard calls, chip inflation and the TagLoader context.
        mActivity = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_activity_video_edit_title, container, false);
        TextView title = (TextView) mRootView.findViewById(R.id.title);
        if (mMode == MODE_EDIT_TOPIC) {
            title.setText(R.string.xlps_video_edit_topic);
        } else {
            title.setText(R.string.xlps_video_edit_title);
        }

        TextView confirm = (TextView) mRootView.findViewById(R.id.confirm);
        ImageView back = (ImageView) mRootView.findViewById(R.id.back);

        if (confirm != null) {
            confirm.setOnClickListener(this);
        }
        if (back != null) {
            back.setOnClickListener(this);
        }

        // Strips at most one leading and one trailing '#', so "#cat#" becomes "cat". A lone "#" is
        // kept, since each strip needs length over 1. An empty chip does nothing.
        mOnTextClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = (TextView) view;
                hideSoftInput();

                String content = textView.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    if (content.startsWith("#") && content.length() > 1) {
                        content = content.substring(1, content.length());
                    }

                    if (content.endsWith("#") && content.length() > 1) {
                        content = content.substring(0, content.length() - 1);
                    }

                    setResult(content);
                    statistic_click(content);
                }
            }
        };
        mFlowLayout = (FlowLayout) mRootView.findViewById(R.id.tags);
        mInputView = (EditText) mRootView.findViewById(R.id.xlps_topic_input_et);
        MaxLengthFilter.OverLengthListener listener = new MaxLengthFilter.OverLengthListener() {
            @Override
            public void onOverLength() {
                ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "不可超过12字符");
            }
        };
        // Replaces any filters from the layout; typing past 12 characters shows a toast through
        // the listener.
        mInputView.setFilters(new InputFilter[] { new MaxLengthFilter(TOPIC_LIMIT, listener)});
        if (mMode == MODE_EDIT_TITLE) {
            mInputView.setHint(R.string.xlps_video_publish_hint3);
        } else {
            mInputView.setHint(R.string.xlps_video_tag_search_hint);
        }

        mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String content = textView.getText().toString().trim();
                    if (!TextUtils.isEmpty(content.trim())) {
                        hideSoftInput();

                        if (mMode == MODE_EDIT_TOPIC) {
                            content = autoAddSharp(content.trim());
                        } else {
                            content = content.trim();
                        }
                        setResult(mInputView.getText().toString());
                        statistic_click(content);
                    }

                    consumed = true;
                }
                return consumed;
            }
        });

        // Text is set before the watcher below is added, so the initial value neither triggers a
        // tag search nor toggles the panels.
        mInputView.setText(mVideoTitle);
        if (!TextUtils.isEmpty(mVideoTitle)) {
            // Puts the cursor after the restored text.
            mInputView.setSelection(mInputView.getText().length());
        }

        mInputView.addTextChangedListener(new TextWatcher() {
            // The field names stand as written. before holds the last text that passed the '#'
            // check and is restored whenever an edit adds '#'.
            private boolean fristInput = true;
            private String before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // On the first edit only, before is seeded with the text as it stood then, usually
                // the initial title.
                if (fristInput) {
                    fristInput = false;
                    before = mInputView.getText().toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = mInputView.getText().toString().trim();
                if (text.contains(FORBID_CHAR)) {
                    // setText re-enters this watcher; that nested pass sees text without '#' and
                    // runs the rest normally before this outer pass continues.
                    mInputView.setText(before);
                    int index = text.indexOf("#");
                    // Cursor goes where the '#' was, capped at the restored length. With before
                    // "abc", typing to "ab#c" puts it at 2; a paste with '#' at index 5 puts it at
                    // 3.
                    if (index > before.length() || index == -1) {
                        mInputView.setSelection(before.length());
                    } else {
                        mInputView.setSelection(index);
                    }
                    ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "不可输入#");
                }
                before = mInputView.getText().toString();

                // Also true when the text is empty, so clearing the field still searches. mLoader
                // exists only in topic mode; onContentChanged reloads now if the loader is
                // started, else flags a reload for its next start.
                if (TextUtils.isEmpty(mVideoTitle) || !mVideoTitle.equals(before)) {
                    if (mMode == MODE_EDIT_TOPIC) {
                        mLoader.setSearchText(before);
                        mLoader.onContentChanged();
                    }

                    mVideoTitle = before;
                }

                // Empty input shows the hot-topic list and hides the chips; any text swaps them,
                // in both modes.
                if(TextUtils.isEmpty(before)) {
                    mHotTopicLy.setVisibility(View.VISIBLE);
                    mFlowLayout.setVisibility(View.GONE);
                }else{
                    mHotTopicLy.setVisibility(View.GONE);
                    mFlowLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mRootView.setOnClickListener(this);

        // mHotTopicLy is only assigned inside initHotTopic below; the watcher above reads it only
        // on later edits, so this order holds.
        initData();

        //热门话题
        initHotTopic();

        // Keeps mIsEditingTitle in step with focus; onPause and onResume clear focus, which sets
        // it false.
        mInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIsEditingTitle = true;
                } else {
                    mIsEditingTitle = false;
                }
            }
        });

        return mRootView;
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * mHotTopicData is the same list object the adapter holds, so onSuccess can append to it and
     * just call notifyDataSetChanged.
     */
    private void initHotTopic(){
        mHotTopicLy = (LinearLayout) findViewById(R.id.xlps_hot_topic_ly);
        mHotTopicTv = (TextView) findViewById(R.id.xlps_hot_topic_tv);
        mHotTopicRecyclerView = (RecyclerView) findViewById(R.id.xlps_hot_topic_rv);
        mHotTopicData = new ArrayList<XlpsHotTopic>();
        mHotTopicAdapter = new XlpsHotTopicAdapter(getContext(), mHotTopicData);
        mHotTopicAdapter.setListener(new XlpsHotTopicAdapter.OnChooseTopicListener() {
            @Override
            public void onChoose(XlpsHotTopic topic) {
                // The keyboard is toggled only while the input has focus, so an already hidden
                // keyboard is not toggled open.
                if (mIsEditingTitle) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                setResult(topic.getTopic());
                // The host activity must be an XlpsVideoPreviewActivity here, or the cast throws.
                EditPageReport.reportHotTopicSelected(topic,
                        ((XlpsVideoPreviewActivity) getActivity()).isVideoFromLocal());
            }
        });
        mHotTopicRecyclerView.setAdapter(mHotTopicAdapter);
        mHotTopicLayoutManager = new LinearLayoutManager(getContext());
        mHotTopicLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHotTopicRecyclerView.setLayoutManager(mHotTopicLayoutManager);
        mHotTopicDivider = new XlpsHotTopicDivider();
        mHotTopicRecyclerView.addItemDecoration(mHotTopicDivider);

        XlpsHotTopicRequestCallback callback = new XlpsHotTopicRequestCallback() {
            @Override
            public void onFail(XlpsHotTopicError error) {
                Log.i("xlps_hottopic", "request fail for errorcode=" + error.getErrorCode());
            }

            @Override
            public void onSuccess(List<XlpsHotTopic> topics) {
                // A null or empty list leaves the panel as it was; failures are only logged, so
                // the list simply stays empty.
                if (topics != null && topics.size() > 0) {
                    mHotTopicData.addAll(topics);
                    mHotTopicAdapter.notifyDataSetChanged();
                } else {
                    Log.i("xlps_hottopic", "request success but data empty");
                }
            }
        };
        mHotTopicManager = new XlpsHotTopicManager();
        mHotTopicManager.requestHotTopic(callback);
    }

    private void initData() {
        // initLoader reuses a loader that survives re-creation without calling onCreateLoader, so
        // mLoader is taken from its return value. Title mode never creates a loader and hides the
        // chips.
        if (mMode == MODE_EDIT_TOPIC) {
            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, mVideoTitle);
            mLoader = (TagLoader) getLoaderManager().initLoader(0, args, this);
            statistic_open();
        } else {
            mFlowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void hideSoftInput() {
        showSoftInput(false);
    }

    private void showSoftInput(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if the view is not created yet; both paths go through the input's window.
        if (mInputView != null) {
            if (!isShow) {
                imm.hideSoftInputFromWindow(mInputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> list) {
        // Results may arrive after the input was cleared; chips are then removed instead of
        // showing tags for older text.
        if (!TextUtils.isEmpty(mInputView.getText().toString())) {
            createTextView(list);
        } else {
            mFlowLayout.removeAllViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
        mFlowLayout.removeAllViews();
    }


    @Override
    public Loader<List<String>> onCreateLoader(int i, Bundle bundle) {
        // Bundle built in initData; the title becomes the loader's first search keyword.
        String title = bundle.getString(EXTRA_TITLE);
        mLoader = new TagLoader(mActivity, title);
        return mLoader;
    }


    private void createTextView(List<String> tags) {
        mFlowLayout.removeAllViews();
        if (tags == null) {
            return;
        }

        // An empty result adds one chip from the current input, so typing "cat" with no matches
        // offers "#cat#". Tags that are empty or over 12 characters are skipped.
        if (tags != null) {
            if (tags.isEmpty()) {
                String currTag = mInputView.getText().toString().trim();
                addTextView(currTag);
            }

            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag) && tag.length() <= TOPIC_LIMIT) {
                    addTextView(tag);
                }
            }
        }

        mFlowLayout.requestLayout();
    }

    private void addTextView(String content) {
        if (!TextUtils.isEmpty(content)) {
            // Inflated with no parent; the FlowLayout supplies layout parameters when the chip is
            // added.
            TextView item = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.xlps_layout_publish_tags, null, false);

            item.setText(autoAddSharp(content));
            item.setOnClickListener(mOnTextClicked);
            mFlowLayout.addView(item);
        }
    }

    private String autoAddSharp(String content) {
        // Wraps both ends, e.g. "cat" becomes "#cat#"; mOnTextClicked strips this wrapping again.
        return "#"+content+"#";
    }


    /**
     * Static, so it keeps no reference to the fragment; it holds only the application context,
     * which is safe to outlive the screen.
     */
    static public class TagLoader extends AsyncTaskLoader<List<String>> {
        private Context mContext;
        private List<String> mTags;
        private String mSearch;
        /**
         * When false, loadInBackground returns null without a request; the constructor sets it
         * true.
         */
        private boolean mNeedLoadTopics = true;

        public TagLoader(Context context, String input) {
            super(context);
            mSearch = input;
            mContext = context.getApplicationContext();
            setNeedLoadTopics(true);
        }

        public void setSearchText(String content) {
            mSearch = content;
        }

        /**
         * Runs on a worker thread and blocks on performConnect. It collects each returned tag's
         * key in server order. It returns null only when loading is switched off; otherwise a list
         * that is empty on any failure.
         */
        @Override
        public List<String> loadInBackground() {
            List<String> rows = null;
            Log.v("TagLoader", "loadInBackground");
            if (!mNeedLoadTopics) {
                return null;
            }

            rows = new ArrayList<String>();
            String baseUrl = ApiConstant.getBaseMcpApiUrl() + "api/file/searchTags";
            XunleiTagSearchRequest request = new XunleiTagSearchRequest(baseUrl);
            request.keyword = mSearch;
            request.count = TAGS_COUNT;

            XunleiTagSearchResponse response = (XunleiTagSearchResponse) request.performConnect();
            String result = null;
            try {
                VideoTagSearchResponse videoTag;
                if(response != null && response.isResponseOk()) {
                    result = response.getResult();
                }
                // result stays null when the response is missing or not OK; the parse then gives
                // no tags, and any exception is caught, so the empty list is returned.
                videoTag = JsonParser.parseJson2Object(VideoTagSearchResponse.class, result);
                if (videoTag != null && videoTag.tags != null && videoTag.tags.size() != 0) {
                    for (VideoTagSearchResponse.VideoTagDTO item : videoTag.tags) {
                        rows.add(item.key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rows;
        }

        /**
         * Caches the newest list in mTags so onStartLoading can redeliver it, delivers only while
         * started, and then releases the list it replaced.
         */
        @Override
        public void deliverResult(List<String> videos) {
            if (isReset()) {
                if (videos != null) {
                    onReleaseResources(videos);
                }
            }

            List<String> oldVideos = mTags;
            mTags = videos;
            if (isStarted()) {
                super.deliverResult(videos);
            }
            if (oldVideos != null) {
                onReleaseResources(oldVideos);
            }
        }

        @Override
        public void onCanceled(List<String> videos) {
            super.onCanceled(videos);
            onReleaseResources(videos);
        }

        @Override
        protected void onStartLoading() {
            // A cached list is redelivered at once. A network load runs only if content changed
            // while stopped or nothing is cached yet.
            if (mTags != null) {
                deliverResult(mTags);
            }

            if (takeContentChanged() || mTags == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * Stops any running load before dropping the cache, so a later start loads afresh.
         */
        @Override
        protected void onReset() {
            super.onReset();

            onStopLoading();

            if (mTags != null) {
                onReleaseResources(mTags);
                mTags = null;
            }
        }

        /**
         * Hook for freeing per-result resources; plain string lists need nothing.
         */
        protected void onReleaseResources(List<String> videos) {
        }

        public void setNeedLoadTopics(boolean needLoadTopics) {
            mNeedLoadTopics = needLoadTopics;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing focus also resets mIsEditingTitle through the focus listener.
        mInputView.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        mInputView.clearFocus();
        // Clearing the input's focus and requesting it on the root keeps the input from regaining
        // focus on return.
        mRootView.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mVideoTitle reflects the latest accepted edit, so re-creation restores what the user
        // typed, not the original argument.
        outState.putString(EXTRA_TITLE, mVideoTitle);
        outState.putString(EXTRA_GCID, mGcid);
        outState.putString(EXTRA_PACKNAME, mPackName);
        outState.putInt(EXTRA_MODE, mMode);
        outState.putInt(EXTRA_TABID, mId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // The host is told this fragment is selected before the framework's start.
        if (mListener != null) {
            mListener.setSelectedFragment(this);
        }
        super.onStart();
    }

    private void statistic_click(String topic) {
        VideoItem item = new VideoItem();
        item.setGcid(mGcid);
        item.setPackageName(mPackName);
    }

    private void statistic_open() {
        VideoItem item = new VideoItem();
        item.setGcid(mGcid);
        item.setPackageName(mPackName);
    }
}
