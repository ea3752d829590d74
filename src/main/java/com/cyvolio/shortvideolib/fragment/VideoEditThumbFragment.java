/*
 * Lets the user pick a thumbnail frame from a local video. A slide strip loads frame slices, and
 * sliding shows the chosen slice in a large image and updates the selected index. Confirming hands
 * a VideoSliceConfig to the host activity, which must implement OnVideoFragmentInteractionListener
 * and receives action 1 for back and action 2 with the config. Slice load callbacks are counted
 * per index, and once every slice has reported, an EventBus event on the main thread replaces the
 * loading view with the content or an empty view. Arguments and saved state carry the video, tab
 * id and index across recreation.
 */
package com.cyvolio.shortvideolib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.model.Util;
import com.cyvolio.shortvideolib.model.VideoSlideHelper;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.video.VideoSliceConfig;
import com.cyvolio.shortvideolib.view.EmptyView;
import com.cyvolio.shortvideolib.view.SlideImageView;

import java.util.HashSet;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoEditThumbFragment extends Fragment implements View.OnClickListener, OnFragmentBackListener {

    private Activity mActivity;

    private static final String EXTRA_SHORTVIDEO = "short_video";

    private static final String EXTRA_INDEX = "index";

    private static final String EXTRA_TABID = "id";

    private static final int FRAME_PER_SECOND = 3;
    /**
     * Number of slices the slide view loads, read in onCreateView and used as the divisor when
     * mapping the selected index to a time.
     */
    private int mTotal;

    private ShortVideo mVideo;

    /**
     * Tab id passed as the first argument of every onAction call to the host.
     */
    private int mId;

    /**
     * Selected slice position, starting from the arguments or saved state and then following the
     * slide view as the user slides.
     */
    private int mIndex;

    private VideoSlideHelper mSliceHelper;

    private VideoSlideHelper.OnLoadListener mListener;

    private ImageView mLargeIv;

    /**
     * Distinct slice indices whose load has finished, successfully or not; because this is a set,
     * a repeated callback for the same index is counted once.
     */
    private HashSet<Integer> mCounter = new HashSet<Integer>();

    private SlideImageView mSlideView;

    private OnVideoFragmentInteractionListener mActionListener;

    private LinearLayout mContainer;

    private EmptyView mEmptyView;

    /**
     * Packs the video, tab id and index into the arguments bundle, which onCreate reads back, so
     * they survive recreation of the fragment by the system.
     */
    public static VideoEditThumbFragment newInstance(ShortVideo video, int id, int index) {
        VideoEditThumbFragment fragment = new VideoEditThumbFragment();
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_SHORTVIDEO, video);
        data.putInt(EXTRA_TABID, id);
        data.putInt(EXTRA_INDEX, index);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity receives every action, so attaching to any other context fails at once
        // with a RuntimeException.
        if (context instanceof OnVideoFragmentInteractionListener) {
            mActionListener = (OnVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onBack() {
        // Reports action 1 (back) to the host and returns true as handled; once detached it
        // returns false, leaving back handling to the caller.
        if (mActionListener != null) {
            mActionListener.onAction(mId, 1, null);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // 选中帧在视频中的时间点
            int perFrame = (int) (mVideo.length * mIndex / mTotal);
            // A zero time, as for index 0 or a zero-length video, is replaced by 5; for example,
            // length 12000, index 3 and total 12 give 3000, while index 0 gives 0 and then 5.
            perFrame = perFrame == 0 ? 5 : perFrame;

            VideoSliceConfig videoConfig = new VideoSliceConfig(mVideo.path, mVideo.length,
                    mTotal, mIndex, perFrame);
            Intent data = new Intent();
            data.putExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG, videoConfig);
            if (mActionListener != null) {
                // Action 2 carries the config in the Intent under VIDEO_SLICE_CONFIG.
                mActionListener.onAction(mId, 2, data);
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
        // Saved state is read after the arguments, so when both exist the restored values replace
        // the argument ones.
        if (getArguments() != null) {
            mVideo = (ShortVideo) getArguments().getSerializable(EXTRA_SHORTVIDEO);
            mIndex = getArguments().getInt(EXTRA_INDEX);
            mId = getArguments().getInt(EXTRA_TABID);
        } else {
            mActivity.finish();
        }

        if (savedInstanceState != null) {
            mVideo = (ShortVideo) savedInstanceState.getSerializable(EXTRA_SHORTVIDEO);
            mIndex = savedInstanceState.getInt(EXTRA_INDEX);
            mId = savedInstanceState.getInt(EXTRA_TABID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v("VideoEditThumb", "this =" + getClass().getName());
        // Registered here and unregistered in onDestroyView, so the load event reaches only a
        // fragment whose view exists.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.xlps_sdk_activity_video_thumb_edit, container,
                false);

        // header title
        TextView titleTv = (TextView) rootView.findViewById(R.id.title);
        titleTv.setText(R.string.xlps_video_thumb_edit);
        TextView confirm = (TextView) rootView.findViewById(R.id.confirm);
        ImageView backBtn = (ImageView) rootView.findViewById(R.id.back);
        if (confirm != null) {
            confirm.setOnClickListener(this);
        }
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        mContainer = (LinearLayout) rootView.findViewById(R.id.baseContainer);
        mEmptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        // fill data
        showLoadingView(true);
        mSliceHelper = VideoSlideHelper.getInstance(mActivity);

        mLargeIv = (ImageView) rootView.findViewById(R.id.image);
        mSlideView = (SlideImageView) rootView.findViewById(R.id.videoslice);
        if (mSlideView != null) {
            mSlideView.setImagePath(mVideo.path);
            mSlideView.setPosition(mIndex);
            mSlideView.setOnSlideListener(new SlideImageView.OnSlideListener() {

                @Override
                public void onSlide(String src, int index, int total) {
                    mSliceHelper.setIcon(src, mLargeIv, index, total,
                            R.drawable.xlps_default_video_bg);
                    // Keeps the selected index in step with the strip, so confirm and saved state
                    // use the slid position.
                    mIndex = index;
                }
            });
        }

        // The duration is reread from the local file, overwriting the serialized value before the
        // confirm time is computed from it.
        mVideo.length = Util.getLocalVideoDuration(mActivity,
                mVideo.path);
        mTotal = mSlideView.getLoadCount();
        mListener = new VideoSlideHelper.OnLoadListener() {
            @Override
            public void onSuccess(int index, int total) {
                // Success and error share one counter; when the distinct count reaches the
                // callback's total, the posted result is 0 if that last callback was a success and
                // 1 if it was an error.
                mCounter.add(index);
                if (mCounter.size() == total) {
                    EventBus.getDefault().post(new EventLoadVideoSlice(0));
                }
            }

            @Override
            public void onError(int index, int total) {
                mCounter.add(index);
                if (mCounter.size() == total) {
                    EventBus.getDefault().post(new EventLoadVideoSlice(1));
                }
            }
        };
        // The listener is registered for this video path before the large image is requested, so
        // loads for this path are counted.
        mSliceHelper.addOnLoadListener(mListener, mVideo.path);
        mSliceHelper.setIcon(mVideo.path, mLargeIv, mIndex, mTotal,
                R.drawable.xlps_default_video_bg);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener here also covers the case where the completion event never
        // arrived.
        mSliceHelper.removeOnLoadListener(mListener, mVideo.path);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActionListener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventLoadVideoSlice event) {
        // Runs on the main thread, so views can be changed; 0 reveals the content, and any other
        // result shows the not-exist message.
        if (event.result == 0) {
            showLoadingView(false);
        } else {
            showEmptyView(true);
        }
        // Counting stops once loading has settled.
        mSliceHelper.removeOnLoadListener(mListener, mVideo.path);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_SHORTVIDEO, mVideo);
        outState.putInt(EXTRA_TABID, mId);
        // The current, possibly slid, index is saved rather than the one from the arguments.
        outState.putInt(EXTRA_INDEX, mIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Tells the host this fragment is the current one each time it starts, before the base
        // class starts it.
        if (mActionListener != null) {
            mActionListener.setSelectedFragment(VideoEditThumbFragment.this);
        }
        super.onStart();
    }

    private void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the container's space in the layout while it is hidden.
            mContainer.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
        // Differs from showLoadingView only in what the empty view shows: the not-exist image and
        // text instead of the loading bar.
        mEmptyView.showEmptyImgAndText(show, R.string.xlps_file_not_exist);
    }

    private void showLoadingView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
        mEmptyView.showLoadingBarAndText(show, R.string.xlps_empty_text);
    }

    /**
     * Main-thread signal that all slices have reported, with result 0 or 1 as set by the load
     * listener.
     */
    static class EventLoadVideoSlice {
        EventLoadVideoSlice(int result) {
            this.result = result;
        }

        public int result;
    }
}
