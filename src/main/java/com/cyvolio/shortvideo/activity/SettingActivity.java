/*
 * Settings screen that sends row taps to other screens, keeps two local playback switches in
 * preferences, and mirrors the server's video-download permission on a switch. onCreate binds each
 * row and sets its visibility from the login state. It fills the profile header from the session
 * and from GetUserInfoResponse events, then calls close(). close() fetches the user settings on an
 * io thread and applies the download-video entry. Toggling that switch sends its new value through
 * isHuaweiDevice and saveUserSettings, and a failed save flips the switch back. Sliding buttons
 * report through onCheckedChanged into onClick, so one switch statement handles both row taps and
 * direct switch changes.
 */
package com.cyvolio.shortvideo.activity;

import rx.schedulers.Schedulers;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.analytics.event.ClickBlacklistEvent;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.GetUserInfoResponse;
import com.cyvolio.shortvideo.api.user.GetUserSettingResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserSetting;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.view.AvatarView;
import com.cyvolio.shortvideo.view.SlidingButton;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * preDownloadButton is bound only when the debug pre-download row is shown, so in every other
     * case it stays null.
     */
    private SlidingButton preDownloadButton, allowDownloadButton;
    private SlidingButton mobileAutoPlayButton;
    private AvatarView avatarView;
    private TextView userNameText, userIdText;
    /**
     * Used only to delay finish() after logout.
     */
    private Handler handler = new Handler();

    /**
     * Registers this activity as the click listener and applies the given visibility. An id
     * missing from the layout is skipped silently and returns null.
     */
    private View bindClickView(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
            view.setVisibility(visibility);
        }
        return view;
    }

    /**
     * Cancel just closes the dialog. Confirm logs out and then closes this screen.
     */
    private void showLogoutDialog(final Context context) {
        new CustomAlertDialog.Builder(context).setMessage(R.string.dialog_logout_title).setTitleResource(R.string.dialog_logout_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActions.logout(context, true);
                        // finish() runs 300 ms after logout is started rather than at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);
                    }
                }).create().show();
    }

    /**
     * Scans for the "ra2.downloadVideo" entry. The value "on" checks the switch, and any other
     * value, null included, unchecks it. A null or empty array leaves the switch unchanged, and if
     * the key appears twice the last entry wins.
     */
    private void applyDownloadSetting(UserSetting[] settings) {
        if (settings != null && settings.length > 0) {
            for (UserSetting setting : settings) {
                if (setting != null && ("ra2.downloadVideo".equals(setting.key))) {
                    boolean isOn = "on".equals(setting.value);
                    if (isOn) {
                        allowDownloadButton.setChecked(true);
                    } else {
                        allowDownloadButton.setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Runs updateSettings on an io thread. A success emits nothing, so the UI stays as the user
     * left it. A null response or a non-zero result is emitted, and the action inverts the switch,
     * but only for type "allow_download_type". For example, the user turns the switch off, the
     * server answers result 1, and the switch goes back on.
     */
    private void saveUserSettings(final UserSetting[] settings, final String type) {
        RxUtils.subscribeOnMain(Observable.create(new Observable.OnSubscribe<CommonResultResponse>() {
            @Override
            public void call(Subscriber<? super CommonResultResponse> subscriber) {
                UserApiImpl userApi = UserApiImpl.getInstance();
                CommonResultResponse response = userApi.updateSettings(settings);
                // only a failed update is emitted, so the switch can be reverted
                if (response == null || response.result != 0) {
                    subscriber.onNext(response);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Action1<CommonResultResponse>() {

            @Override
            public void call(CommonResultResponse o) {
                if ("allow_download_type".equals(type)) {
                    allowDownloadButton.setChecked(!allowDownloadButton.isChecked());
                }
            }
        });

    }

    /**
     * Listens through setOnPerformCheckedChangeListener. Returns null if the id is not in the
     * layout.
     */
    private SlidingButton bindSlidingButton(int id) {
        SlidingButton button = (SlidingButton) findViewById(id);
        if (button != null) {
            button.setOnPerformCheckedChangeListener(this);
        }
        return button;
    }

    /**
     * Only starts the settings fetch in setupStatusBar.
     */
    private void close() {
        setupStatusBar();
    }

    /**
     * Fetches user settings on an io thread and emits them only when at least one setting came
     * back. onNext hands them to applyDownloadSetting. onCompleted and onError are empty, so a
     * failed or empty fetch leaves the download switch at the checked default set in onCreate.
     */
    private void setupStatusBar() {
        RxUtils.subscribeWithObserver(Observable.create(new Observable.OnSubscribe<GetUserSettingResponse>() {
            @Override
            public void call(Subscriber<? super GetUserSettingResponse> subscriber) {
                GetUserSettingResponse response = UserApiImpl.getInstance().getUserSettings();
                if (response.settings != null && response.settings.length >= 1) {
                    subscriber.onNext(response);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()), new Subscriber<GetUserSettingResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(GetUserSettingResponse response) {
                applyDownloadSetting(response.settings);

            }
        });
    }

    /**
     * Builds a one-element array holding the switch's current state as "on" or "off" under
     * "ra2.downloadVideo". Callers must change the switch before calling, because the value sent
     * is read from it.
     */
    private void isHuaweiDevice() {
        UserSetting[] settings = new UserSetting[1];
        if (allowDownloadButton.isChecked()) {
            settings[0] = new UserSetting("ra2.downloadVideo", "on");
        } else {
            settings[0] = new UserSetting("ra2.downloadVideo", "off");
        }
        saveUserSettings(settings, "allow_download_type");
    }

    /**
     * Forwards to onClick with the button itself, so the checkbox-id cases below run.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onClick(buttonView);
    }


    /**
     * Row ids toggle their switch first and then store its state. Switch ids come from
     * onCheckedChanged, where the state has already changed, so they only store it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_message_notify:
                openActivity(MessageNotifySettingActivity.class);
                break;
            case R.id.setting_account_bind:
                openActivity(AccountBindActivity.class);
                break;
            case R.id.setting_blacklist:
                openActivity(UserBlacklistActivity.class);
                EventReporter.report(this, new ClickBlacklistEvent());
                break;
            case R.id.setting_user_info:
                openActivity(UserInfoSettingActivity.class);
                break;
            case R.id.setting_pre_download:
                preDownloadButton.setChecked(!preDownloadButton.isChecked());
                PrefsHelper.setXlDownloadManualSwitch(preDownloadButton.isChecked());
                break;
            case R.id.pre_download_checkbox:
                PrefsHelper.setXlDownloadManualSwitch(preDownloadButton.isChecked());
                break;
            case R.id.setting_mobile_auto_play:
                mobileAutoPlayButton.setChecked(!mobileAutoPlayButton.isChecked());
                // The preference is stored inverted. With auto-play checked,
                // setShowMobileNetworkDialog(false) is saved, so no mobile-network dialog is asked
                // for.
                PrefsHelper.setShowMobileNetworkDialog(!mobileAutoPlayButton.isChecked());
                break;
            case R.id.mobile_auto_play_checkbox:
                PrefsHelper.setShowMobileNetworkDialog(!mobileAutoPlayButton.isChecked());
                break;
            case R.id.setting_allow_user_download:
                // The row toggles the switch before isHuaweiDevice reads it, so the server
                // receives the new value.
                allowDownloadButton.setChecked(!allowDownloadButton.isChecked());
                isHuaweiDevice();
                break;
            case R.id.mobile_allow_user_download_checkbox:
                isHuaweiDevice();
                break;
            case R.id.setting_report:
                openActivity(BugReportActivity.class);
                break;
            case R.id.setting_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.setting_logout:
                showLogoutDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies only an event whose userId equals the session uid, so info for other users is
        // ignored.
        subscribeEvent(GetUserInfoResponse.class, new Action1<GetUserInfoResponse>() {
            @Override
            public void call(GetUserInfoResponse response) {
                if (response != null && response.userId == UserSession.getInstance().getUid()) {
                    avatarView.setAvatar(response.headIconUrl);
                    userNameText.setText(response.userName);
                    userIdText.setText(getString(R.string.setting_user_id, response.userId));
                }
            }
        });
        boolean isLogin = UserSession.getInstance().isLoggedIn();
        // Logout, notifications, account binding, blacklist and user info are shown only when
        // logged in. Report and about are always shown.
        int loginVisible = isLogin ? View.VISIBLE : View.GONE;
        bindClickView(R.id.setting_logout, loginVisible);
        bindClickView(R.id.setting_message_notify, loginVisible);
        bindClickView(R.id.setting_account_bind, loginVisible);
        bindClickView(R.id.setting_report, View.VISIBLE);
        bindClickView(R.id.setting_about, View.VISIBLE);
        bindClickView(R.id.setting_blacklist, loginVisible);
        bindClickView(R.id.setting_user_info, loginVisible);

        avatarView = (AvatarView) findViewById(R.id.user_icon_img);
        userNameText = (TextView) findViewById(R.id.user_info_name);
        userIdText = (TextView) findViewById(R.id.user_info_id);
        // The header is filled from the cached session user. A later matching GetUserInfoResponse
        // event overwrites it.
        if (isLogin) {
            UserInfo user = UserSession.getInstance().getUser();
            avatarView.setAvatar(user.getHeadIconUrl());
            // The avatar badge uses the key that maxTypeKey picks from the user's types.
            avatarView.setUserType(UserInfo.maxTypeKey(user.getUserTypes()));
            avatarView.setBorder(2, R.drawable.shape_white_ring);
            avatarView.setUserTypeSize(23, 23);
            userNameText.setText(user.getUserName());
            userIdText.setText(getString(R.string.setting_user_id, UserSession.getInstance().getUid()));
        }

        // The pre-download row appears only in debug mode with the download feature enabled.
        // Otherwise it is hidden.
        if (AppConfig.debugMode && ConfigureManager.isXlDownloadEnabled(getApplicationContext())) {
            bindClickView(R.id.setting_pre_download, View.VISIBLE);
            findViewById(R.id.setting_pre_download).setEnabled(true);
            preDownloadButton = bindSlidingButton(R.id.pre_download_checkbox);
            preDownloadButton.setChecked(PrefsHelper.isXlDownloadManualSwitch());
        } else {
            bindClickView(R.id.setting_pre_download, View.GONE);
        }

        bindClickView(R.id.setting_mobile_auto_play, View.VISIBLE);
        bindClickView(R.id.setting_allow_user_download, View.VISIBLE);
        mobileAutoPlayButton = bindSlidingButton(R.id.mobile_auto_play_checkbox);
        // The switch shows the inverse of the stored show-dialog preference, matching the
        // inversion in onClick.
        mobileAutoPlayButton.setChecked(!PrefsHelper.isShowMobileNetworkDialog());

        allowDownloadButton = bindSlidingButton(R.id.mobile_allow_user_download_checkbox);
        // Checked is only a default until the server settings arrive. It stays checked if the
        // fetch fails or returns nothing.
        allowDownloadButton.setChecked(true);
        // Must come after allowDownloadButton is bound, because applyDownloadSetting uses it.
        close();
    }

}
