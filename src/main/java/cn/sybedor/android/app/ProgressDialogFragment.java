package cn.sybedor.android.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * The indeterminate progress dialog of BaseActivity.showProgress, kept across recreation under its
 * tag; its text can be changed while it is shown.
 */
public class ProgressDialogFragment extends android.support.v4.app.DialogFragment {

    private static final String ARG_MESSAGE = "message";

    static ProgressDialogFragment newInstance(CharSequence message) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_MESSAGE, message);
        f.setArguments(args);
        f.setCancelable(false);
        return f;
    }

    void showAllowingStateLoss(FragmentManager fm, String tag) {
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    void setMessage(CharSequence message) {
        getArguments().putCharSequence(ARG_MESSAGE, message);
        Dialog dialog = getDialog();
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getCharSequence(ARG_MESSAGE));
        return dialog;
    }
}
