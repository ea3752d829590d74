package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.common.account.UserInfo;

/**
 * The signed-in user's own profile: nickname, description and gender, shown from the session and
 * saved to the server. Opened from the settings screen and the own profile header.
 */
public class UserInfoSettingActivity extends BaseActivity {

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
        nicknameEdit = (EditText) findViewById(R.id.user_info_name);
        descEdit = (EditText) findViewById(R.id.user_info_desc);
        genderGroup = (RadioGroup) findViewById(R.id.user_info_gender);
        saveButton = (Button) findViewById(R.id.user_info_save);

        UserSession session = UserSession.getInstance();
        UserInfo user = session.getUser();
        userIdText.setText(getString(R.string.setting_user_id, session.getUid()));
        if (user != null) {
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
        ThreadUtils.execute2(new Runnable() {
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
