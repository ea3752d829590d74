package com.cyvolio.shortvideo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.AppResources;

/**
 * A small dialog with a spinner and a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;
    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context, AppResources.Style.CommonTheme_Dialog_Transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xCC000000);
        root.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(0, pad / 2, 0, 0);
        root.addView(messageView);
        setContentView(root);
        showMessage();
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null || message.length() == 0 ? android.view.View.GONE
                    : android.view.View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        showMessage();
    }

    public void updateMessage(CharSequence message) {
        setMessage(message);
    }
}
