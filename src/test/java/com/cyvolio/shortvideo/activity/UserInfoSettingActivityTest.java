package com.cyvolio.shortvideo.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingActivityTest {

    @Test
    public void profileScreenShowsItsFormAndASignedOutUserCannotSave() {
        UserInfoSettingActivity activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();

        assertEquals(activity.getString(R.string.user_info_setting_title), activity.toolbarTitle.getText().toString());
        assertNotNull((EditText) activity.findViewById(R.id.user_info_name));
        assertEquals(activity.getString(R.string.setting_user_id, 0L),
                ((TextView) activity.findViewById(R.id.user_info_id)).getText().toString());
        assertFalse(((Button) activity.findViewById(R.id.user_info_save)).isEnabled());
    }
}
