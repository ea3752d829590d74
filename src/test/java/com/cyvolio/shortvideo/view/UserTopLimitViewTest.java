package com.cyvolio.shortvideo.view;

import android.view.View;
import android.widget.TextView;

import com.cyvolio.shortvideo.user.UserRankInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserTopLimitViewTest {

    private static UserRankInfo user(String name, long score) {
        UserRankInfo u = new UserRankInfo();
        u.userName = name;
        u.score = score;
        return u;
    }

    @Test
    public void eachSlotShowsItsUserAndSlotsBeyondTheListHide() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UserTopLimitView view = new UserTopLimitView(activity);
        assertEquals(3, view.getChildCount());

        view.setList(Arrays.asList(user("Ann", 42), user("Bob", 7)));

        assertEquals("Ann", ((TextView) view.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("7", ((TextView) view.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        assertEquals(View.GONE, view.getChildAt(2).getVisibility());
    }
}
