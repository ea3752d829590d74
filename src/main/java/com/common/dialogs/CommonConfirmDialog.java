package com.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

/**
 * A title, a message and two buttons (cancel on the left, confirm on the right). A button whose
 * listener is set hands the click to it (the listener dismisses); without one the button just
 * dismisses the dialog. Empty button text hides that button. While work started from a button
 * runs, {@link #showLoadingView()} puts a spinner in place of the buttons.
 */
public class CommonConfirmDialog extends BaseDialog {

    protected View mRootView;
    protected TextView mTitleView;
    protected TextView mMessageView;
    protected TextView mConfirmButton;
    protected TextView mCancelButton;
    protected View mDividerView;
    protected View mButtonBar;
    protected View mLoadingView;

    protected DialogInterface.OnClickListener mConfirmListener;
    protected DialogInterface.OnClickListener mCancelListener;

    public CommonConfirmDialog(Context context) {
        super(context, R.style.xlps_common_dialog);
        mRootView = LayoutInflater.from(context).inflate(R.layout.xlps_common_confirm_dialog, null);
        setContentView(mRootView);
        mTitleView = (TextView) mRootView.findViewById(R.id.dlg_title);
        mMessageView = (TextView) mRootView.findViewById(R.id.dlg_content);
        mDividerView = mRootView.findViewById(R.id.dlg_btn_vertical_divider);
        mConfirmButton = (TextView) mRootView.findViewById(R.id.dlg_confirm_btn);
        mCancelButton = (TextView) mRootView.findViewById(R.id.dlg_cancel_btn);
        mButtonBar = mRootView.findViewById(R.id.dlg_button_bar);
        mLoadingView = mRootView.findViewById(R.id.dlg_loading);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(CommonConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(CommonConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /** Shows the spinner instead of the buttons, so nothing is pressed twice. */
    public void showLoadingView() {
        mButtonBar.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
        mButtonBar.setVisibility(View.VISIBLE);
    }

    public boolean isLoadingViewShowing() {
        return mLoadingView.getVisibility() == View.VISIBLE;
    }

    public void setOnClickConfirmButtonListener(DialogInterface.OnClickListener listener) {
        mConfirmListener = listener;
    }

    public void setOnClickCancelButtonListener(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void setTitle(int resId) {
        mTitleView.setText(resId);
        mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public void setConfirmButtonText(int resId) {
        setConfirmButtonText(getContext().getText(resId));
    }

    public void setCancelButtonText(int resId) {
        setCancelButtonText(getContext().getText(resId));
    }

    public void setConfirmButtonText(CharSequence text) {
        setButtonText(mConfirmButton, text);
    }

    public void setCancelButtonText(CharSequence text) {
        setButtonText(mCancelButton, text);
    }

    private void setButtonText(TextView button, CharSequence text) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        boolean both = mConfirmButton.getVisibility() == View.VISIBLE
                && mCancelButton.getVisibility() == View.VISIBLE;
        mDividerView.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
