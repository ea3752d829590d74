package cn.sybedor.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * The host's Activity as a device has it for managed dialogs (named in robolectric.properties):
 * Robolectric's showDialog makes a dialog with onCreateDialog(int) alone, so the dialogs that
 * RenameActivity and CopyActivity make in onCreateDialog(int, Bundle) never showed; a device calls
 * onCreateDialog(int, Bundle), whose own form calls onCreateDialog(int).
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        if (getDialogById(id) == null) {
            Dialog dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            ReflectionHelpers.<Map<Integer, Dialog>>getField(this, "dialogForId").put(id, dialog);
        }
        return super.showDialog(id, args);
    }
}
