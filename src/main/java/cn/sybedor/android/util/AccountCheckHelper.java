package cn.sybedor.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import cn.sybedor.android.R;
import cn.sybedor.android.utils.NetworkUtils;

/**
 * Checked before a screen sends a request for the account: without a network connection the
 * request can't go out, and the user is told so in a dialog.
 */
public final class AccountCheckHelper {

    static final String DIALOG_TAG = "AccountCheckHelper:no_network";

    private AccountCheckHelper() {
    }

    /** True when the request may go out; otherwise shows why and returns false. */
    public static boolean checkAccount(Context context, FragmentManager fm, String account) {
        if (NetworkUtils.isConnected(context)) {
            return true;
        }
        if (fm != null && fm.findFragmentByTag(DIALOG_TAG) == null && !fm.isDestroyed()) {
            new NoNetworkDialog().show(fm, DIALOG_TAG);
        }
        return false;
    }

    public static boolean check(Context context, FragmentManager fm, String account) {
        return checkAccount(context, fm, account);
    }

    /** Tells the user that the network can't be reached. */
    public static class NoNetworkDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.ksc_dlg_title_no_network)
                    .setMessage(R.string.ksc_err_network)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
