package cn.sybedor.android.app;

import android.os.Bundle;

import cn.sybedor.android.widget.AlertDialog;

/**
 * Lets the owner of a {@link DialogFragment} build the dialog itself instead of from the
 * fragment's arguments, and set it up again each time it is shown.
 */
public interface DialogCallbacks {

    /** True when {@link #createDialog} builds the dialog of this fragment. */
    boolean shouldCreateDialog(DialogFragment df, Bundle savedState);

    AlertDialog createDialog(DialogFragment df, Bundle savedState);

    /** Called before the dialog is shown; true when the owner prepared it. */
    boolean prepareDialog(DialogFragment df, AlertDialog dialog, Bundle args);
}
