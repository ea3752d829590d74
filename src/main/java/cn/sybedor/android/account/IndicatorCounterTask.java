package cn.sybedor.android.account;

import android.view.View;
import android.widget.TextView;

/** One step of the count-up on a tour page: the counter shows the value (and becomes visible). */
class IndicatorCounterTask implements Runnable {

    private final TourActivity activity;
    private final TextView counter;
    private final String text;

    IndicatorCounterTask(TourActivity activity, TextView counter, String text) {
        this.activity = activity;
        this.counter = counter;
        this.text = text;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        counter.setText(text);
        counter.setVisibility(View.VISIBLE);
    }
}
