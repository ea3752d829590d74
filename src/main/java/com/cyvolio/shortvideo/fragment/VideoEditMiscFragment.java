/*
 * Lets the user set two publishing switches for a short video, an origin flag and a fans-only
 * flag, held in one VideoMiscConfig that the host passes in through newInstance. When the view is
 * built, the config is filled in if it is absent, both SlidingButtons take their state from it,
 * and each toggle is written back through handleCheckChanged. Turning fans-only on goes through
 * canSetWatchable, which may refuse and show a dialog. Back and confirm both report to the host
 * FragmentCallback with this fragment's id: back with code 1 and no data, confirm with code 2 and
 * an Intent carrying the config.
 */
package com.cyvolio.shortvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.user.UserInfoManager;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.video.FragmentCallback;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.SlidingButton;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

public class VideoEditMiscFragment extends Fragment implements View.OnClickListener, BackPressHandler {
    /**
     * The host activity, cast in onAttach and cleared in onDetach; every result path checks it for
     * null before calling.
     */
    private FragmentCallback listener;
    /**
     * Id given by the host in newInstance and passed back unchanged in each onFragmentResult call,
     * so the host can tell which fragment answered.
     */
    private int fragmentId;
    private SlidingButton originCheckBox, watchableCheckBox;

    private Activity activity;
    private ShortVideo video;
    /**
     * The one working config: readCheckedState reads it, handleCheckChanged changes it, confirm
     * sends it and onSaveInstanceState stores it.
     */
    private VideoMiscConfig miscConfig;

    public VideoEditMiscFragment() {
    }

    /**
     * Packs the video, config and id under the same keys that onCreate and onSaveInstanceState
     * use. The config may be null, in which case initConfig builds one when the view is created.
     */
    public static VideoEditMiscFragment newInstance(ShortVideo video, VideoMiscConfig config, int id) {
        VideoEditMiscFragment instance = new VideoEditMiscFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("video", video);
        bundle.putSerializable("config", config);
        bundle.putInt("id", id);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * 提示不满足20个粉丝
     */
    private void showWatchableLimitDialog(Context context) {
        new CommonDialog.DialogBuilder(context)
                .setMessage(context.getResources().getString(R.string.video_publish_watchable_limit))
                .setPositiveButton(R.string.user_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 提示满足20个粉丝的高级功能解锁
     */
    private void showWatchableHintDialog(Context context, int count) {
        new CommonDialog.DialogBuilder(context)
                .setMessage(context.getResources().getString(R.string.video_publish_watchable_hint, count))
                .setPositiveButton(R.string.user_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Returns true only when DimenUtil reports a watchable level above 0 and the user has at least
     * 20 fans; a negative fan count counts as 0. Every false result shows a dialog. For example,
     * with level 1 and 13 fans the hint dialog shows 7 (20 - 13) and false is returned; with level
     * 0 the limit dialog shows whatever the fan count is.
     */
    private boolean canSetWatchable() {
        boolean canSet = false;

        UserInfoManager infoManager = UserInfoManager.getInstance(activity);
        UserManager manager = UserManager.getInstance(activity);
        infoManager.requestUserInfo(manager.getUserId(), "mine");
        long fansNum = manager.getUser().getFansCount();
        fansNum = fansNum >= 0 ? fansNum : 0;
        if (DimenUtil.getWatchableLevel() > 0) {
            if (fansNum >= 20) {
                canSet = true;
            } else {
                canSet = false;
                showWatchableHintDialog(activity, (int) (20 - fansNum));
            }
        } else {
            canSet = false;
            showWatchableLimitDialog(activity);
        }

        return canSet;
    }


    /**
     * Fills miscConfig only when the arguments carried none. With no video or an empty path it
     * starts from a blank config with both flags false; otherwise it uses VideoMiscConfig.copy of
     * the config MiscConfigManager holds for the video's path.
     */
    private void initConfig() {
        if (miscConfig == null) {
            if (video == null || TextUtils.isEmpty(video.path)) {
                miscConfig = new VideoMiscConfig("", false, false, "");
            } else {
                miscConfig = VideoMiscConfig.copy(MiscConfigManager.getInstance(activity).getConfig(video.path));
            }
        }
    }

    /**
     * Writes a switch change into miscConfig, chosen by view id. Turning fans-only on runs
     * canSetWatchable first and pushes its answer back onto the switch, so a refusal turns the
     * switch off again and stores false. Turning it off needs no check.
     */
    protected void handleCheckChanged(CompoundButton buttonView, boolean isChecked) {
        VideoMiscConfig config = miscConfig;

        switch (buttonView.getId()) {
            case R.id.origin_checkbox:
                if (config != null) {
                    config.setOrigin(isChecked);
                }
                break;
            case R.id.watchable_checkbox:
                if (isChecked) {
                    isChecked = canSetWatchable();
                    watchableCheckBox.setChecked(isChecked);
                }
                if (config != null) {
                    config.setOnlyToFans(isChecked);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives a switch its starting state from miscConfig; it returns false when the config is null
     * or the view is neither switch.
     */
    protected boolean readCheckedState(CompoundButton buttonView) {
        VideoMiscConfig config = miscConfig;
        if (config != null) {
            switch (buttonView.getId()) {
                case R.id.origin_checkbox:
                    return config.isOrigin();
                case R.id.watchable_checkbox:
                    return config.isOnlyToFans();
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (listener != null) {
            listener.onFragmentResult(fragmentId, 1, null);

            return true;
        }

        return false;
    }

    /**
     * Throws a RuntimeException when the host does not implement FragmentCallback, so listener is
     * set for as long as the fragment is attached.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentCallback)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        listener = (FragmentCallback) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (listener != null) {
                    listener.onFragmentResult(fragmentId, 1, null);
                }
                break;
            // The Intent carries the current miscConfig, including any toggles made on this
            // screen.
            case R.id.confirm:
                Intent intent = new Intent();
                intent.putExtra(VideoMiscConfig.VIDEO_MISC_CONFIG, miscConfig);
                if (listener != null) {
                    listener.onFragmentResult(fragmentId, 2, intent);
                }

                break;
        }
    }

    /**
     * Restores video, config and id from the saved bundle, then reads the arguments. Argument
     * values replace the saved ones whenever arguments exist; without arguments the host activity
     * is finished.
     */
    public void onCreate(Bundle b) {
        super.onCreate(b);
        activity = getActivity();
        if (b != null) {
            video = (ShortVideo) b.getSerializable("video");
            miscConfig = (VideoMiscConfig) b.getSerializable("config");
            fragmentId = b.getInt("id");
        }

        if (getArguments() != null) {
            video = (ShortVideo) getArguments().getSerializable("video");
            miscConfig = (VideoMiscConfig) getArguments().getSerializable("config");
            fragmentId = getArguments().getInt("id");
        } else {
            getActivity().finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tempView = inflater.inflate(R.layout.activity_video_edit_misc, container,
                false);

        TextView titleView = (TextView) tempView.findViewById(R.id.title);
        titleView.setText(R.string.video_edit_misc_title);

        TextView confirmView = (TextView) tempView.findViewById(R.id.confirm);
        TextView backView = (TextView) tempView.findViewById(R.id.back);
        if (confirmView != null) {
            confirmView.setOnClickListener(this);
        }
        if (backView != null) {
            backView.setOnClickListener(this);
        }

        // Runs before both switches take their state from readCheckedState, so they show the
        // config that confirm sends. Later toggles write into it.
        initConfig();

        //滑动检查按钮相关
        originCheckBox = (SlidingButton) tempView.findViewById(R.id.origin_checkbox);
        watchableCheckBox = (SlidingButton) tempView.findViewById(R.id.watchable_checkbox);
        if (originCheckBox != null) {
            //设置状态
            originCheckBox.setChecked(readCheckedState(originCheckBox));

            //监听选中事件
                originCheckBox.setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleCheckChanged(buttonView, isChecked);
                }
            });
        }

        if (watchableCheckBox != null) {
            //设置状态
            watchableCheckBox.setChecked(readCheckedState(watchableCheckBox));

            //监听选中事件
            watchableCheckBox.setOnPerformCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleCheckChanged(buttonView, isChecked);
                }
            });
        }

        // Clicks on the root view are routed to onClick too, which acts only on the back and
        // confirm ids.
        tempView.setOnClickListener(this);

        return tempView;
    }

    /**
     * With listener cleared, back and confirm send nothing after detach.
     */
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // Uses the keys that onCreate reads from a non-null saved bundle.
        b.putSerializable("video", video);
        b.putSerializable("config", miscConfig);
        b.putInt("id", fragmentId);

        super.onSaveInstanceState(b);
    }

    @Override
    public void onStart() {
        // Registers this fragment with the host as the current one before the superclass start
        // runs.
        if (listener != null) {
            listener.setCurrentFragment(this);
        }

        super.onStart();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
