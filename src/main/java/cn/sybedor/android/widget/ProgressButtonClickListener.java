package cn.sybedor.android.widget;

import android.view.View;

/** Passes clicks on the inner button of a {@link RoundProgressButton} to the button's listener. */
class ProgressButtonClickListener implements View.OnClickListener {

    private final RoundProgressButton owner;

    ProgressButtonClickListener(RoundProgressButton owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.clickListener != null) {
            owner.clickListener.onClick(owner);
        }
    }
}
