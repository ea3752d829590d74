/*
 * Lets the user pick one slice position from a video project's thumbnail strip and reports it as a
 * VideoSliceConfig. onCreate reads the project URI, tab id and index, then parses the Project file
 * for its duration. onCreateView shows a loading state, resets the shared VideoSlideHelper and
 * starts thumbnail loading. It also registers a load listener that gathers distinct results in
 * mCounter; once their number reaches the total, it posts an EventBus event that the main-thread
 * subscriber turns into either the content or an empty view. The fragment registers on EventBus in
 * onCreateView and unregisters in onDestroyView, and its host activity must be a
 * VideoPublishLocal3Activity for getProjectContent.
 */
package com.cyvolio.shortvideolib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.stage.android.Stage;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.stage.android.Thumbnailer;
import com.duanqu.qupaiui.editor.EditorSession;
import com.duanqu.qupaiui.editor.ProjectClientDelegate;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.VideoPublishLocal3Activity;
import com.cyvolio.shortvideolib.model.VideoSlideHelper;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideolib.video.VideoSliceConfig;
import com.cyvolio.shortvideolib.view.EmptyView;
import com.cyvolio.shortvideolib.view.SlideImageView;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频切片编辑
 */
public class VideoEditThumb2Fragment extends Fragment
        implements View.OnClickListener, OnFragmentBackListener {

    private static final String EXTRA_PROJECT = "extra_project";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_TABID = "id";
    private static final int FRAME_PER_SECOND = 3;

    private OnVideoFragmentInteractionListener mActionListener;
    private Activity mActivity;

    private ImageView mLargeIv;
    private SlideImageView mSlideView;

    private Uri mProjectUri;
    private Project mProject;
    private VideoSessionClient mSessionClient;

    private VideoSlideHelper mSliceHelper;
    /**
     * Slice count taken from the slide view after its project is set; it is the divisor that turns
     * an index into a start time.
     */
    private int mTotal;
    /**
     * mIndex follows the last slid position and is saved across recreation; mId is the tab id sent
     * with every onAction.
     */
    private int mIndex, mId;
    private EmptyView mEmptyView;
    private LinearLayout mContainer ;

    /**
     * Kept so the same instance can be removed from the helper later.
     */
    private VideoSlideHelper.OnLoadListener mListener;

    /**
     * tabId is stored as the tab id and index as the slice index, in that order.
     */
    public static VideoEditThumb2Fragment newInstance(Uri projectUri, int tabId, int index) {
        VideoEditThumb2Fragment fragment = new VideoEditThumb2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PROJECT, projectUri);
        args.putInt(EXTRA_TABID, tabId);
        args.putInt(EXTRA_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoEditThumb2Fragment() {
        // Required empty public constructor
    }

    /**
     * Shows exactly one of the empty view and the content container, and sets the empty view's
     * image and the file-not-found text.
     */
    private void showEmptyView(boolean isEmtpy) {
        if (isEmtpy) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
        mEmptyView.showEmptyImgAndText(isEmtpy,R.string.xlps_file_not_exist);
    }

    /**
     * Same visibility swap as showEmptyView, but sets the empty view's loading bar and text
     * instead.
     */
    private void showLoadingView(boolean isLoading) {
        if (isLoading) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
        mEmptyView.showLoadingBarAndText(isLoading,R.string.xlps_empty_text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVideoFragmentInteractionListener) {
            mActionListener = (OnVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onBack() {
        if (mActionListener != null) {
            mActionListener.onAction(mId, 1, null);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // Duration is converted from nanoseconds to milliseconds, and the product is computed
            // as a long before the int cast. For example, 30000 ms with mTotal 10 and mIndex 3
            // gives 3 * 30000 / 10 = 9000.
            long duration = TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano());
            int startTime = (int) (mIndex * duration / mTotal);
            // Index 0 always gives 0 here, which is replaced by 5.
            if (startTime == 0) {
                startTime = 5;
            }
            // The project file path, duration, slice count, chosen index and start time are
            // bundled for the host, which receives them with action code 2.
            VideoSliceConfig sliceConfig = new VideoSliceConfig(mProjectUri.getPath(), duration, mTotal, mIndex, startTime);
            Intent intent = new Intent();
            intent.putExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG, sliceConfig);
            if (mActionListener != null) {
                mActionListener.onAction(mId, 2, intent);
            }
        } else if (v.getId() == R.id.back) {
            if (mActionListener != null) {
                mActionListener.onAction(mId, 1, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (savedInstanceState != null) {
            mProjectUri = savedInstanceState.getParcelable(EXTRA_PROJECT);
            mIndex = savedInstanceState.getInt(EXTRA_INDEX);
            mId = savedInstanceState.getInt(EXTRA_TABID);
        }
        // Arguments override saved state whenever present, except for a saved slice index.
        if (getArguments() != null) {
            mProjectUri = getArguments().getParcelable(EXTRA_PROJECT);
            if (savedInstanceState == null) {
                mIndex = getArguments().getInt(EXTRA_INDEX);
            }
            mId = getArguments().getInt(EXTRA_TABID);
        } else {
            mActivity.finish();
        }

        // The project file is parsed once here using the session client's JSON support; only its
        // duration is used later, in onClick.
        mSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(mActivity, null);
        mProject = ProjectUtil.readProject(new File(mProjectUri.getPath()), mSessionClient.getJSONSupport());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("dev_tag","this ="+ this.getClass().getName());
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.xlps_sdk_activity_video_thumb_edit, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.xlps_video_thumb_edit);
        TextView confirmView = (TextView) view.findViewById(R.id.confirm);
        ImageView backView = (ImageView) view.findViewById(R.id.back);
        if (confirmView != null) {
            confirmView.setOnClickListener(this);
        }
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        mContainer = (LinearLayout) view.findViewById(R.id.baseContainer);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        // The loading state lasts until every slice has reported and the subscriber switches it
        // off.
        showLoadingView(true);
        mSliceHelper = VideoSlideHelper.getInstance(mActivity);
        // The shared helper is reset with this project before any load or preview request below
        // uses it.
        mSliceHelper.resetQupai(mProjectUri, getProjectContent());
        mLargeIv = (ImageView) view.findViewById(R.id.image);
        mSlideView = (SlideImageView) view.findViewById(R.id.videoslice);
        if (mSlideView != null) {
            mSlideView.setProject(mProjectUri, getProjectContent());
            // Restores the slide position from the saved or argument index.
            mSlideView.setPosition(mIndex);
            // Each slide updates the large preview for the new position and stores it in mIndex,
            // so confirm and saved state use the last position slid to.
            mSlideView.setOnSlideListener(new SlideImageView.OnSlideListener(){
                        @Override
                        public void onSlide(String path, int position, int totalCount) {
                            Uri uri = Uri.fromFile(new File(path));
                            mSliceHelper.setIconByQuPai(uri, mLargeIv, position, totalCount, R.drawable.xlps_default_video_bg,getProjectContent());
                            mIndex = position;
                        }
                    }
            );
        }
        // Read after setProject, because the count comes from the project the slide view was
        // given.
        mTotal = mSlideView.getLoadCount();
        // Errors add their error code and successes add their position into the same set, so a
        // repeated value counts once. When the set size reaches totalCount, the event reports the
        // kind of callback that completed the count. For example, with 3 slices, successes for
        // positions 0, 1 and 2 post result 0.
        mListener = new VideoSlideHelper.OnLoadListener(){
            @Override
            public void onError(int errorCode, int totalCount) {
                mCounter.add(errorCode);
                if (mCounter.size() == totalCount) {
                    EventBus.getDefault().post(new EventLoadVideoSlice(1));
                }
            }
            @Override
            public void onSuccess(int position, int totalCount) {
                mCounter.add(position);
                if (mCounter.size() == totalCount) {
                    EventBus.getDefault().post(new EventLoadVideoSlice(0));
                }
            }
        };
        // Registered under the project path; each removal must use that same path.
        mSliceHelper.addOnLoadListener(mListener, mProjectUri.getPath());
        // Loads the large preview for the current index before any slide happens.
        mSliceHelper.setIconByQuPai(mProjectUri, mLargeIv, mIndex, mTotal, R.drawable.xlps_default_video_bg,getProjectContent());

        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also covers leaving before loading finished, in which case the event handler never
        // removed the listener.
        mSliceHelper.removeOnLoadListener(mListener, mProjectUri.getPath());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Collects the results reported to the load listener; its size is compared with the slice
     * total.
     */
    private HashSet<Integer> mCounter = new HashSet<>();
    /**
     * EventBus delivers by type, so this class routes load completion to onEventMainThread only.
     */
    static class EventLoadVideoSlice {
        public int result; // 0 success, 1 failure
        EventLoadVideoSlice(int result) {
            this.result = result;
        }
    }
    /**
     * MAIN mode runs this on the main thread, whichever thread posted, so view changes here are
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventLoadVideoSlice ev) {
        if (ev.result == 0) {
            showLoadingView(false);
        } else {
            showEmptyView(true);
        }
        // After the first completion event the listener is detached, so later load callbacks no
        // longer reach it.
        mSliceHelper.removeOnLoadListener(mListener, mProjectUri.getPath());
    }


    private ProjectClient   mClient;
    private ProjectConnection   mProjectConnection;
    private ProjectClientDelegate       mClientDelegate;
    private AssetRepository mDataProvider;
    private EditorSession mEditorSession;
    private Stage mStage;
    private StageHost mStageHost;
    private Thumbnailer mThumbnailer;

    /**
     * Casts the host activity; any other host type throws ClassCastException. The content is
     * passed to the helper and the slide view with every load.
     */
    private String getProjectContent() {
        VideoPublishLocal3Activity activity = (VideoPublishLocal3Activity) getActivity();
        return activity.getProjectContent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActionListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved index is restored in onCreate ahead of the argument index, so slide progress
        // survives recreation.
        outState.putParcelable(EXTRA_PROJECT, mProjectUri);
        outState.putInt(EXTRA_TABID, mId);
        outState.putInt(EXTRA_INDEX, mIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registers as the selected fragment before super.onStart on every start.
        if (mActionListener != null) {
            mActionListener.setSelectedFragment(this);
        }
        super.onStart();
    }

}
