package cn.sybedor.android.app;

/**
 * Told which button of a {@link DialogFragment} was pressed (DialogInterface.BUTTON_*); the
 * dialog's tag tells which dialog it was.
 */
public interface OnDialogClickListener {

    void onClick(DialogFragment dialog, int which);
}
