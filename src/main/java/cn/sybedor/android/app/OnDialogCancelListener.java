package cn.sybedor.android.app;

/**
 * Told when a {@link DialogFragment} is cancelled (back key or a touch outside).
 */
public interface OnDialogCancelListener {

    void onCancel(DialogFragment dialog);
}
