package cn.sybedor.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import cn.sybedor.android.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PIN lock: on after a restart, covers the screens, a wrong PIN keeps it, the right one lifts it. */
@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest {

    private static AccountManager freshManager() throws Exception {
        // a new process: the manager is built anew from the stored PIN
        Field f = AccountManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return AccountManager.getInstance((Context) RuntimeEnvironment.getApplication());
    }

    @Test
    public void wrongPinKeepsLockRightPinLiftsIt() throws Exception {
        AccountManager am = freshManager();
        am.setPin("1234");
        am.setEnabled(true);
        assertFalse(am.isLocked());
        am = freshManager();
        assertTrue(am.isLocked());

        // a covered screen (the "turn off PIN" screen) sends the user to the lock screen
        Intent turnOff = new Intent(RuntimeEnvironment.getApplication(), PinLockActivity.class)
                .putExtra("work_mode", 3);
        PinLockActivity covered = Robolectric.buildActivity(PinLockActivity.class, turnOff).setup().get();
        Intent started = shadowOf(covered).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("work_mode"));

        PinLockActivity lock = Robolectric.buildActivity(PinLockActivity.class, started).setup().get();
        EditText input = (EditText) lock.findViewById(R.id.pin_input);
        input.setText("1111");
        assertFalse(lock.isFinishing());
        assertTrue(am.isLocked());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pin_error).getVisibility());

        input.setText("1234");
        assertTrue(lock.isFinishing());
        assertFalse(am.isLocked());
    }
}
