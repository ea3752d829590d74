package cn.sybedor.android.tools;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.sybedor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN lock turned on from its screen: the PIN typed twice is kept and locks the app. */
@RunWith(RobolectricTestRunner.class)
public class PinLockJobTest {

    @Test
    public void pinTypedTwiceTurnsTheLockOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinLockActivity.class).putExtra("work_mode", 1);
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class, intent).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.pin_input);
        input.setText("1357");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        input.setText("2468");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
        input.setText("1357");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        input.setText("1357");

        assertTrue(screen.isFinishing());
        assertTrue(AccountManager.getInstance(screen).checkPin("1357"));
        assertFalse(AccountManager.getInstance(screen).checkPin("2468"));
    }
}
