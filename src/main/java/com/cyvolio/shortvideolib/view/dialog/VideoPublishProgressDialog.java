/*
 * Shows a circular progress bar with a message line for video publishing. The constructors are
 * protected, so outside callers get instances through show, which applies the publish theme,
 * cancel behaviour and message, then displays the dialog. The progress getters and setters
 * delegate to the bar.
 */
package com.cyvolio.shortvideolib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.view.CircleProgressBar;

public class VideoPublishProgressDialog extends Dialog {
    private Context mContext;
    private TextView mTextView;
    private CircleProgressBar mCircleBar;

    protected VideoPublishProgressDialog(Context context) {
        super(context);
        init(context);
    }

    protected VideoPublishProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected VideoPublishProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * setContentView must come before the findViewById lookups. mTextView must be set before
     * setTitle, which show calls after construction.
     */
    private void init(Context context) {
        this.mContext = context;
        setContentView(R.layout.xlps_dialog_video_publish);
        mCircleBar = (CircleProgressBar) findViewById(R.id.progress);
        mTextView = (TextView) findViewById(R.id.message);
    }

    public static VideoPublishProgressDialog show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        VideoPublishProgressDialog dialog = new VideoPublishProgressDialog(context, R.style.XlpsPublishDialogTheme);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setTitle(message);
        dialog.show();
        return dialog;
    }

    public int getProgress() {
        return mCircleBar.getProgress();
    }

    public void setProgress(int progress) {
        mCircleBar.setProgress(progress);
    }

    public void setProgressColor(int color) {
        mCircleBar.setProgressColor(color);
    }

    public void setShouldDrawPrecent(boolean shouldDraw) {
        mCircleBar.setShouldDrawPrecent(shouldDraw);
    }

    /**
     * Writes the message both to the window title and to the layout's own message view.
     */
    @Override
    public void setTitle(CharSequence message) {
        super.setTitle(message);
        mTextView.setText(message);
    }
}
