package cn.sybedor.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sybedor.android.R;
import cn.sybedor.android.service.aidl.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private UserCenterFragment open(FragmentActivity activity) {
        UserCenterFragment f = new UserCenterFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void showsTheAccountAndItsEntries() {
        Intent intent = new Intent().putExtra("account", "someone@example.com");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent)
                .setup().get();
        UserCenterFragment f = open(activity);
        TextView name = (TextView) f.getView().findViewById(R.id.user_name);
        assertEquals("someone@example.com", name.getText().toString());
        assertNotNull(f.getView().findViewById(R.id.user_item_score));
        assertEquals(activity.getString(R.string.title_user_center), activity.getTitle());
    }

    @Test
    public void userInfoAndPointsArriveThroughTheHandler() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment f = open(activity);
        TextView points = (TextView) f.getView().findViewById(R.id.user_points);
        f.handler.obtainMessage(3009, Long.valueOf(42L)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", points.getText().toString());
        // a failed points call (-1) leaves the last value
        f.handler.obtainMessage(3009, Long.valueOf(-1L)).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", points.getText().toString());
        UserInfo info = new UserInfo();
        f.handler.obtainMessage(3008, info).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        TextView space = (TextView) f.getView().findViewById(R.id.user_space);
        // no total space known: the space stays empty
        assertEquals("", space.getText().toString());
    }
}
