package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import cn.sybedor.android.R;

/**
 * A list of report reasons; picking one hands its code to the listener.
 */
public class ReportDialog {

    public interface OnReportListener {
        void onReport(int reason);
    }

    private final CheckDialog dialog;

    /**
     * titlesId is a string-array of the reasons, values the codes of the same rows.
     */
    public ReportDialog(Context context, int titleId, int titlesId, final int[] values,
            final OnReportListener listener) {
        dialog = new DialogBuilder(context).setTitle(titleId)
                .setItems(context.getResources().getTextArray(titlesId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        listener.onReport(values[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
    }

    public void show() {
        dialog.show();
    }
}
