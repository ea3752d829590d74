package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import cn.sybedor.android.R;

/**
 * Offers the user a prize draw; newer marks the draw of a new user.
 */
public class PrizeDialog {

    public interface OnDrawListener {
        void onDraw(boolean newer);
    }

    private final Context context;
    private final boolean newer;
    private OnDrawListener listener;

    public PrizeDialog(Context context, boolean newer) {
        this.context = context;
        this.newer = newer;
    }

    public void setListener(OnDrawListener listener) {
        this.listener = listener;
    }

    public void show() {
        new DialogBuilder(context).setTitle(R.string.prize_dialog_title)
                .setMessage(newer ? R.string.prize_dialog_newer : R.string.prize_dialog_message)
                .setPositiveButton(R.string.prize_draw, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDraw(newer);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }
}
