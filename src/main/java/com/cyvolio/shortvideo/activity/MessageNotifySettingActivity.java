/*
 * Shows five notification switches, loads their state from the user settings API and writes each
 * change back one key at a time. onCreate first binds the switches and rows and shows a loading
 * view. It then fetches the settings on an IO thread, applies any returned values through
 * applyUserSettings and reveals the content when the stream ends. Tapping a row flips its switch
 * and falls through to the switch's own case, so both paths send one on/off setting through
 * updateSetting. A failed update flips the switch back, restoring the state it showed before the
 * change.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.GetUserSettingResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserSetting;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.view.EmptyView;
import com.cyvolio.shortvideo.view.SlidingButton;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 消息通知
 */
public class MessageNotifySettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Hidden behind the loading view until the settings request ends, whether it completes or
     * fails.
     */
    private View contentView;

    private SlidingButton newCommentCheckbox;
    private SlidingButton newLikedCheckbox;
    private SlidingButton dynamicsNewMsgCheckbox;
    private SlidingButton followedNewMsgCheckbox;
    private SlidingButton videoCountMsgCheckbox;

    /**
     * Shows the loading state from close() until the settings subscriber ends.
     */
    private EmptyView emptyView;


    /**
     * 消息通知体体初始化赋值
     * @param settings
     */
    private void applyUserSettings(UserSetting[] settings) {
        // A null or empty array leaves every switch at its layout state, and null entries and
        // unknown keys are skipped. Any value other than "on", including null, turns the switch
        // off. If a key appears twice, the later entry wins.
        if (settings != null && settings.length >= 1) {
            for (UserSetting setting : settings) {
                if (setting == null) {
                    continue;
                }
                if ("ra2.newCommentMessage".equals(setting.key)) {
                    if ("on".equals(setting.value)) {
                        newCommentCheckbox.setChecked(true);
                    } else {
                        newCommentCheckbox.setChecked(false);
                    }
                } else if ("ra2.newPraiseMessage".equals(setting.key)) {
                    if ("on".equals(setting.value)) {
                        newLikedCheckbox.setChecked(true);
                    } else {
                        newLikedCheckbox.setChecked(false);
                    }
                } else if ("ra2.newDynamicsMessage".equals(setting.key)) {
                    if ("on".equals(setting.value)) {
                        dynamicsNewMsgCheckbox.setChecked(true);
                    } else {
                        dynamicsNewMsgCheckbox.setChecked(false);
                    }
                } else if ("ra2.newFollowedMessage".equals(setting.key)) {
                    if ("on".equals(setting.value)) {
                        followedNewMsgCheckbox.setChecked(true);
                    } else {
                        followedNewMsgCheckbox.setChecked(false);
                    }
                } else if ("ra2.videoPlayMessage".equals(setting.key)) {
                    if ("on".equals(setting.value)) {
                        videoCountMsgCheckbox.setChecked(true);
                    } else {
                        videoCountMsgCheckbox.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * 更新消息通知设置，失败时恢复按键状态
     * @param settings
     */
    private void updateSetting(final UserSetting[] settings, final String type) {
        // The request runs on an IO thread through subscribeOn. The stream emits only on failure,
        // so the action below never runs after a successful update.
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommonResultResponse>() {
            @Override
            public void call(Subscriber<? super CommonResultResponse> subscriber) {
                CommonResultResponse commonResultResponse = UserApiImpl.getInstance().updateSettings(settings);
                // Success means a non-null response whose result is 0; a null response or any
                // other result counts as failure and is emitted.
                if (commonResultResponse != null && commonResultResponse.result == 0) {//成功，无需处理
                } else {//失败后，发出结果以恢复按键状态
                    subscriber.onNext(commonResultResponse);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<CommonResultResponse>() {
            @Override
            public void call(CommonResultResponse commonResultResponse) {
                // type picks which switch to flip back and must be one of the five strings onClick
                // passes; any other value restores nothing. For example, a switch turned on whose
                // update fails is turned off again.
                if ("new_comment".equals(type)) {
                    newCommentCheckbox.setChecked(!newCommentCheckbox.isChecked());
                } else if ("new_liked".equals(type)) {
                    newLikedCheckbox.setChecked(!newLikedCheckbox.isChecked());
                } else if ("dynamics_new_msg".equals(type)) {
                    dynamicsNewMsgCheckbox.setChecked(!dynamicsNewMsgCheckbox.isChecked());
                } else if ("followed_new_msg".equals(type)) {
                    followedNewMsgCheckbox.setChecked(!followedNewMsgCheckbox.isChecked());
                } else if ("video_count_msg".equals(type)) {
                    videoCountMsgCheckbox.setChecked(!videoCountMsgCheckbox.isChecked());
                }

            }
        });

    }

    private View bindClickListener(int id) {
        // If the id is not in the layout, null is returned and no listener is set.
        View btn = findViewById(id);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        return btn;
    }

    /**
     * Registers the SlidingButton's own perform-checked listener rather than a click listener, so
     * switch changes reach onCheckedChanged.
     */
    private SlidingButton bindCheckbox(int id) {
        SlidingButton btn = (SlidingButton) findViewById(id);
        if (btn != null) {
            btn.setOnPerformCheckedChangeListener(this);
        }
        return btn;
    }

    private void close() {
        //绑定事件监听及控件
        contentView = findViewById(R.id.content);
        newCommentCheckbox = bindCheckbox(R.id.new_comment_checkbox);
        newLikedCheckbox = bindCheckbox(R.id.new_liked_checkbox);
        dynamicsNewMsgCheckbox = bindCheckbox(R.id.dynamics_new_msg_checkbox);
        followedNewMsgCheckbox = bindCheckbox(R.id.followed_new_msg_checkbox);
        videoCountMsgCheckbox = bindCheckbox(R.id.video_count_msg_checkbox);

        bindClickListener(R.id.new_comment);
        bindClickListener(R.id.new_liked);
        bindClickListener(R.id.dynamics_new_msg);
        bindClickListener(R.id.followed_new_msg);
        bindClickListener(R.id.video_count_msg);

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // The loading view stays until setupStatusBar's subscriber completes or fails.
        emptyView.showLoading(true, null);
    }

    private void setupStatusBar() {
        // getUserSettings runs on an IO thread. A response with no settings completes without
        // emitting, so the switches keep their layout state and only the loading view is swapped
        // for the content.
        RxUtils.subscribeWithObserver(Observable.create(new Observable.OnSubscribe<GetUserSettingResponse>() {
            @Override
            public void call(Subscriber<? super GetUserSettingResponse> subscriber) {
                GetUserSettingResponse getUserSettingResponse = UserApiImpl.getInstance().getUserSettings();
                if (getUserSettingResponse.settings != null && getUserSettingResponse.settings.length >= 1) {//请求成功
                    subscriber.onNext(getUserSettingResponse);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Subscriber<GetUserSettingResponse>() {
            @Override
            public void onCompleted() {
                // Runs after onNext when settings were emitted, so the content appears with the
                // loaded values already applied.
                emptyView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }

            // An error also hides the loading view and shows the content.
            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(GetUserSettingResponse getUserSettingResponse) {
                applyUserSettings(getUserSettingResponse.settings);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_notify_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the switch itself, so onClick sees the checkbox id and skips the row case's
        // toggle, because the switch has already changed state.
        onClick(buttonView);
    }

    @Override
    public void onClick(View v) {
        UserSetting[] settings;
        // Each row case flips its switch and, having no break, falls through into the switch's
        // case, which sends the new state. For example, tapping the new_comment row while its
        // switch is on turns it off and sends ra2.newCommentMessage=off. Ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.new_comment:
                newCommentCheckbox.setChecked(!newCommentCheckbox.isChecked());
            case R.id.new_comment_checkbox:
                LogUtils.verbose("MessageNotifySettingActivity", "mNewComment.isChecked() =" + newCommentCheckbox.isChecked());
                // One setting goes per request; the type string passed along is what updateSetting
                // uses to flip this switch back on failure.
                settings = new UserSetting[1];
                if (newCommentCheckbox.isChecked()) {
                    settings[0] = new UserSetting("ra2.newCommentMessage", "on");
                    updateSetting(settings, "new_comment");
                } else {
                    settings[0] = new UserSetting("ra2.newCommentMessage", "off");
                    updateSetting(settings, "new_comment");
                }
                break;
            case R.id.new_liked:
                newLikedCheckbox.setChecked(!newLikedCheckbox.isChecked());
            case R.id.new_liked_checkbox:
                LogUtils.verbose("MessageNotifySettingActivity", "mNewLiked.isChecked() =" + newLikedCheckbox.isChecked());
                settings = new UserSetting[1];
                if (newLikedCheckbox.isChecked()) {
                    settings[0] = new UserSetting("ra2.newPraiseMessage", "on");
                    updateSetting(settings, "new_liked");
                } else {
                    settings[0] = new UserSetting("ra2.newPraiseMessage", "off");
                    updateSetting(settings, "new_liked");
                }
                break;
            case R.id.dynamics_new_msg:
                dynamicsNewMsgCheckbox.setChecked(!dynamicsNewMsgCheckbox.isChecked());
            case R.id.dynamics_new_msg_checkbox:
                LogUtils.verbose("MessageNotifySettingActivity", "mFollowNewMsg.isChecked() =" + dynamicsNewMsgCheckbox.isChecked());
                settings = new UserSetting[1];
                if (dynamicsNewMsgCheckbox.isChecked()) {
                    settings[0] = new UserSetting("ra2.newDynamicsMessage", "on");
                    updateSetting(settings, "dynamics_new_msg");
                } else {
                    settings[0] = new UserSetting("ra2.newDynamicsMessage", "off");
                    updateSetting(settings, "dynamics_new_msg");
                }
                break;
            case R.id.followed_new_msg:
                followedNewMsgCheckbox.setChecked(!followedNewMsgCheckbox.isChecked());
            case R.id.followed_new_msg_checkbox:
                LogUtils.verbose("MessageNotifySettingActivity", "mFollowedNewMsg.isChecked() =" + followedNewMsgCheckbox.isChecked());
                settings = new UserSetting[1];
                if (followedNewMsgCheckbox.isChecked()) {
                    settings[0] = new UserSetting("ra2.newFollowedMessage", "on");
                    updateSetting(settings, "followed_new_msg");
                } else {
                    settings[0] = new UserSetting("ra2.newFollowedMessage", "off");
                    updateSetting(settings, "followed_new_msg");
                }
                break;
            case R.id.video_count_msg:
                videoCountMsgCheckbox.setChecked(!videoCountMsgCheckbox.isChecked());
            case R.id.video_count_msg_checkbox:
                LogUtils.verbose("MessageNotifySettingActivity", "mVideoCountMsg.isChecked() =" + videoCountMsgCheckbox.isChecked());
                settings = new UserSetting[1];
                if (videoCountMsgCheckbox.isChecked()) {
                    settings[0] = new UserSetting("ra2.videoPlayMessage", "on");
                    updateSetting(settings, "video_count_msg");
                } else {
                    settings[0] = new UserSetting("ra2.videoPlayMessage", "off");
                    updateSetting(settings, "video_count_msg");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // close() must come first so the views and fields exist when setupStatusBar's callbacks
        // fire.
        close();
        setupStatusBar();
    }
}
