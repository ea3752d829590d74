package cn.sybedor.android.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.ProgressDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The change-password screen: its form, its input rules and the relogin dialog after a change. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private ChangePasswordActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String clickChange() {
        activity.findViewById(R.id.btn_change_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensWithItsForm() {
        assertNotNull(activity.findViewById(R.id.edit_old_password));
        assertNotNull(activity.findViewById(R.id.edit_new_password));
        assertNotNull(activity.findViewById(R.id.edit_reenter_new_password));
        assertEquals(activity.getString(R.string.title_change_password), activity.getTitle());
    }

    @Test
    public void refusesPasswordsBeforeAnyRequest() {
        type(R.id.edit_new_password, "123456");
        type(R.id.edit_reenter_new_password, "654321");
        assertEquals(activity.getString(R.string.msg_password_reenter_failed), clickChange());

        type(R.id.edit_reenter_new_password, "123456");
        assertEquals(activity.getString(R.string.msg_password_empty), clickChange());

        type(R.id.edit_old_password, "12345");
        assertEquals(activity.getString(R.string.msg_password_too_short), clickChange());
    }

    @Test
    public void changedPasswordAsksToSignInAgain() {
        activity.handleMessage(Message.obtain(null, 1008));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dlg:relogin_confirm");
        assertTrue(f instanceof DialogFragment);
        DialogFragment dialog = (DialogFragment) f;
        assertTrue(dialog.getAlertDialog().isShowing());

        dialog.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("prgs:logout")
                instanceof ProgressDialogFragment);
    }
}
