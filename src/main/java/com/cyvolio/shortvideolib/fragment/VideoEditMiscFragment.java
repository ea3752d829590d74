/*
 * Edits two publishing options of a video, an "origin" flag and an "only to fans" flag, both held
 * in a VideoMiscConfig. The video, config and tab id arrive through newInstance arguments, are
 * written out in onSaveInstanceState and are read back in onCreate. onCreateView sets each sliding
 * button from the config and sends user toggles to onCheckedChanged, which writes them into that
 * same config object. Confirm passes the config to the host through onAction code 2 inside an
 * Intent, while back sends code 1 with no data. The host must implement
 * OnVideoFragmentInteractionListener, or onAttach throws.
 */
package com.cyvolio.shortvideolib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.upload.VideoMiscConfig;
import com.cyvolio.shortvideolib.user.UserInfoManager;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.view.SlidingButton;

/**
 * 杂项设置
 */
public class VideoEditMiscFragment extends Fragment
        implements View.OnClickListener, OnFragmentBackListener {

    /**
     * The same keys are used for the arguments bundle and the saved state, so both restore paths
     * in onCreate read them identically.
     */
    private static final String EXTRA_VIDEO = "video";
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_TABID = "id";
    private static final int ONLY_FANS_WATCHABLE_LIMITATION = 10;

    /**
     * Set in onAttach and cleared in onDetach, so every use is null-checked.
     */
    private OnVideoFragmentInteractionListener mListener;
    private Activity mActivity;

    private SlidingButton mOriginBtn, mWatchableBtn;

    private ShortVideo mVideo;
    /**
     * The config edited in place by the switches; this exact instance is put into the Intent on
     * confirm. It may be null until initData creates a default.
     */
    private VideoMiscConfig mVideoMisc;
    /**
     * Tab id, passed as the first argument of every onAction call so the host can tell which tab
     * reported.
     */
    private int mId;

    public static VideoEditMiscFragment newInstance(ShortVideo video, VideoMiscConfig config, int id) {
        VideoEditMiscFragment fragment = new VideoEditMiscFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_VIDEO, video);
        args.putSerializable(EXTRA_CONFIG, config);
        args.putInt(EXTRA_TABID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoEditMiscFragment() {
        // Required empty public constructor
    }

    // Looks up the current user's info, but "only fans" visibility is never allowed.
    private boolean canChooseOnlyFansWatch() {
        UserInfoManager.getInstance(mActivity).getUserInfo(Long.valueOf(LoginSDKManager.getInstance(mActivity).getUserId()), "mine");
        return false;
    }

    private void showFansWatchableDialog(Context context, int min) {
    }

    /**
     * Maps each known switch id to its config flag. An unknown id or a null config gives false, so
     * in that case the switch starts unchecked.
     */
    protected boolean isSlideButtonChecked(CompoundButton view) {
        VideoMiscConfig miscConfig = mVideoMisc;
        if (miscConfig != null) {
            if (view.getId() == R.id.origin_checkbox) {
                return miscConfig.isOrigin();
            } else if (view.getId() == R.id.watchable_checkbox) {
                return miscConfig.isOnlyToFans();
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVideoFragmentInteractionListener) {
            mListener = (OnVideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean onBack() {
        if (mListener != null) {
            // Action code 1 means leaving without a result. True is returned only when a listener
            // was there to be told.
            mListener.onAction(mId, 1, null);
            return true;
        }
        return false;
    }

    /**
     * Called by both switch listeners. The origin flag is stored as given. For the watchable
     * switch, turning it on is replaced by the answer of canChooseOnlyFansWatch and the switch is
     * forced to that value. With that answer false, checking the switch sets it back off and
     * stores false. Turning it off is stored as given.
     */
    protected void onCheckedChanged(CompoundButton v, boolean isCheck) {
        VideoMiscConfig miscConfig = mVideoMisc;
        if (v.getId() == R.id.origin_checkbox) {
            if (miscConfig != null) {
                miscConfig.setOrigin(isCheck);
            }
        } else if (v.getId() == R.id.watchable_checkbox) {
            if (isCheck) {
                isCheck = canChooseOnlyFansWatch();
                mWatchableBtn.setChecked(isCheck);
            }
            if (miscConfig != null) {
                miscConfig.setOnlyToFans(isCheck);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Code 2 carries the edited config under VIDEO_MISC_CONFIG; the config is null if neither
        // the arguments nor initData supplied one.
        if (v.getId() == R.id.confirm) {
            Intent intent = new Intent();
            intent.putExtra(VideoMiscConfig.VIDEO_MISC_CONFIG, mVideoMisc);
            if (mListener != null) {
                mListener.onAction(mId, 2, intent);
            }
        } else if (v.getId() == R.id.back) {
            if (mListener != null) {
                mListener.onAction(mId, 1, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Saved state is read first, but arguments are read afterwards, so whenever arguments
        // exist they replace these restored values.
        if (savedInstanceState != null) {
            mVideo = (ShortVideo) savedInstanceState.getSerializable(EXTRA_VIDEO);
            mVideoMisc = (VideoMiscConfig) savedInstanceState.getSerializable(EXTRA_CONFIG);
            mId = savedInstanceState.getInt(EXTRA_TABID);
        }
        if (getArguments() != null) {
            mVideo = (ShortVideo) getArguments().getSerializable(EXTRA_VIDEO);
            mVideoMisc = (VideoMiscConfig) getArguments().getSerializable(EXTRA_CONFIG);
            mId = getArguments().getInt(EXTRA_TABID);
        } else {
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xlps_activity_video_edit_misc, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.xlps_video_edit_misc_title);
        TextView confirmView = (TextView) view.findViewById(R.id.confirm);
        TextView backView = (TextView) view.findViewById(R.id.back);
        if (confirmView != null) {
            confirmView.setOnClickListener(this);
        }
        if (backView != null) {
            backView.setOnClickListener(this);
        }

        mOriginBtn = (SlidingButton) view.findViewById(R.id.origin_checkbox);
        mWatchableBtn = (SlidingButton) view.findViewById(R.id.watchable_checkbox);
        if (mOriginBtn != null) {
            // The initial state is applied before the listener is registered, so it is not routed
            // through onCheckedChanged.
            mOriginBtn.setChecked(isSlideButtonChecked(mOriginBtn));
            mOriginBtn.setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    VideoEditMiscFragment.this.onCheckedChanged(buttonView, isChecked);
                }
            });
        }
        if (mWatchableBtn != null) {
            mWatchableBtn.setChecked(isSlideButtonChecked(mWatchableBtn));
            mWatchableBtn.setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    VideoEditMiscFragment.this.onCheckedChanged(buttonView, isChecked);
                }
            });
        }

        // The root view's id matches neither branch of onClick, so clicks on it do nothing, though
        // the view now takes them.
        view.setOnClickListener(this);

        // Runs after the switches were set, so a default config created here does not change them;
        // they already show false because the config was null.
        initData();
        return view;
    }

    private void initData() {
        // A default is built only when there is no config and no usable video path. For example, a
        // null config with a video whose path is "" gets a new config made of empty strings and
        // false values. A null config with a non-empty path stays null.
        if (mVideoMisc == null && (mVideo == null || TextUtils.isEmpty(mVideo.path))) {
            mVideoMisc = new VideoMiscConfig("", false, false, "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_VIDEO, mVideo);
        outState.putSerializable(EXTRA_CONFIG, mVideoMisc);
        outState.putInt(EXTRA_TABID, mId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Registers as the selected fragment before super.onStart on every start.
        if (mListener != null) {
            mListener.setSelectedFragment(this);
        }
        super.onStart();
    }
}
