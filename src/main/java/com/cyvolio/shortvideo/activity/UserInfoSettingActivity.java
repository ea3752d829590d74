package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.CommitAvatarResponse;
import com.cyvolio.shortvideo.api.user.GetAvatarTokenResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.upload.QiniuUploader;
import com.cyvolio.shortvideo.upload.Uploader;
import com.cyvolio.shortvideo.view.AvatarView;
import com.cyvolio.shortvideo.view.crop.ImagePathResolver;

/**
 * The signed-in user's own profile: avatar, nickname, description and gender, shown from the
 * session and saved to the server. Opened from the settings screen and the own profile header. A
 * new avatar is picked in the gallery, uploaded to storage under the key and token the server
 * hands out, and then committed.
 */
public class UserInfoSettingActivity extends BaseActivity {

    private static final int PICK_AVATAR_REQ_CODE = 1;

    private AvatarView avatarView;
    private EditText nicknameEdit;
    private EditText descEdit;
    private RadioGroup genderGroup;
    private Button saveButton;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_info_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_info_setting_title);
        TextView userIdText = (TextView) findViewById(R.id.user_info_id);
        avatarView = (AvatarView) findViewById(R.id.user_info_avatar);
        nicknameEdit = (EditText) findViewById(R.id.user_info_name);
        descEdit = (EditText) findViewById(R.id.user_info_desc);
        genderGroup = (RadioGroup) findViewById(R.id.user_info_gender);
        saveButton = (Button) findViewById(R.id.user_info_save);

        UserSession session = UserSession.getInstance();
        UserInfo user = session.getUser();
        userIdText.setText(getString(R.string.setting_user_id, session.getUid()));
        if (user != null) {
            avatarView.setAvatar(user.getHeadIconUrl());
            nicknameEdit.setText(user.getUserName());
            descEdit.setText(user.getDesc());
            if ("male".equals(user.getSex())) {
                genderGroup.check(R.id.user_info_male);
            } else if ("female".equals(user.getSex())) {
                genderGroup.check(R.id.user_info_female);
            }
        }
        // Only a signed-in user has a profile to save.
        saveButton.setEnabled(session.isLoggedIn());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        avatarView.setEnabled(session.isLoggedIn());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PICK_AVATAR_REQ_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AVATAR_REQ_CODE && resultCode == RESULT_OK && data != null) {
            String path = ImagePathResolver.resolve(this, data.getData());
            if (path == null) {
                showToast(R.string.load_image_failed);
            } else {
                uploadAvatar(path);
            }
        }
    }

    /** Uploads the picture under the server's key and token; once stored, commits it as the avatar. */
    private void uploadAvatar(final String path) {
        showLoading(null, getString(R.string.upload_avatar_loading));
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                GetAvatarTokenResponse token = UserApiImpl.getInstance().requestAvatarToken();
                if (token == null) {
                    showAvatar(null);
                    return;
                }
                new QiniuUploader(getApplicationContext()).upload(path, null, new Uploader.CompleteListener() {
                    @Override
                    public void onComplete(String gcid, String filePath, Long mission, final int result) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                CommitAvatarResponse response = result == 1 ? UserApiImpl.getInstance().commitAvatar() : null;
                                showAvatar(response == null ? null : response.avatarUrl);
                            }
                        });
                    }
                }, null, QiniuUploader.buildBundle(token.key, token.uploadToken, System.currentTimeMillis()));
            }
        });
    }

    /** Shows the new avatar (kept in the session), or that it could not be uploaded when URL is null. */
    private void showAvatar(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                UserInfo user = UserSession.getInstance().getUser();
                if (url == null || user == null) {
                    showToast(R.string.upload_image_failed);
                    return;
                }
                user.setHeadIconUrl(url);
                user.setHeadIcon600Url(url);
                UserSession.getInstance().login(user);
                avatarView.setAvatar(url);
                showToast(R.string.user_info_saved);
            }
        });
    }

    private void save() {
        final String name = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.toast_blank_only);
            return;
        }
        final String desc = descEdit.getText().toString().trim();
        int checked = genderGroup.getCheckedRadioButtonId();
        final String gender = checked == R.id.user_info_male ? "male"
                : checked == R.id.user_info_female ? "female" : null;
        final UserInfo user = UserSession.getInstance().getUser();
        final long uid = UserSession.getInstance().getUid();
        saveButton.setEnabled(false);
        showLoading(null, getString(R.string.loading));
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final CommonResultResponse response = UserApiImpl.getInstance().updateUserInfo(uid, name, desc, gender,
                        user != null ? user.getBirthday() : null, user != null ? user.getProvince() : null,
                        user != null ? user.getLocation() : null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        dismissLoading();
                        saveButton.setEnabled(true);
                        if (response != null && response.code == 0) {
                            showToast(R.string.user_info_saved);
                            finish();
                        } else {
                            showToast(R.string.user_info_save_failed);
                        }
                    }
                });
            }
        });
    }
}
