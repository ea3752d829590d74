package com.cyvolio.shortvideo.activity;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.prize.PrizeManager;
import com.cyvolio.shortvideo.view.dialog.PrizeDialog;

/**
 * "Draw" in the prize dialog: waits with a progress dialog for the draw, whose PrizeEvent the
 * screen shows.
 */
class PrizeDialogListener implements PrizeDialog.OnDrawListener {

    private final VideoCommentActivity activity;

    PrizeDialogListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDraw(boolean newer) {
        activity.showProgress(activity.getString(R.string.prize_drawing));
        PrizeManager.getInstance(activity.getApplicationContext()).draw(newer);
    }
}
