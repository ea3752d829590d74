/*
 * Shows a modal dialog with a CircleProgressBar and a message line. showProgress builds it with a
 * transparent theme, applies cancel behaviour and the title, shows it, and returns it so callers
 * can push progress values through setProgress. setTitle writes the text to both the window title
 * and the message view.
 */
package com.cyvolio.shortvideo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;
import com.cyvolio.shortvideo.common.widget.CircleProgressBar;

public class CircleProgressDialog extends Dialog {
    private CircleProgressBar progressBar;
    private TextView messageView;

    protected CircleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
        initViews();
    }

    private void initViews() {
        // The views are looked up after setContentView; before that, findViewById would return
        // null and setProgress or setTitle would throw.
        setContentView(AppResources.Layout2.common_dialog_circle_progressbar);
        progressBar = (CircleProgressBar) findViewById(AppResources.Id.progress);
        messageView = (TextView) findViewById(AppResources.Id.message);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setDrawPercent(boolean b) {
        progressBar.setShouldDrawPercent(b);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        messageView.setText(title);
    }

    public static CircleProgressDialog showProgress(Context context, CharSequence title, boolean cancelable,
                                                    DialogInterface.OnCancelListener cancelListener) {
        // The constructor is protected, so code outside this package and its subclasses creates
        // the dialog through this method.
        CircleProgressDialog dialog = new CircleProgressDialog(context, AppResources.Style.CommonTheme_Dialog_Transparent);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }
}
