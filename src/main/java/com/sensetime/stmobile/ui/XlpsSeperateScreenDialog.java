/*
 * A dialog that asks the user to choose a portrait or landscape split-screen layout. Every
 * constructor runs initUI, which inflates the layout, wires five click targets to onClick and
 * takes the listener from the context if the context implements OnSelectListener. Each choice
 * dismisses the dialog, calls the listener and logs an analytics label. The close button logs
 * cancel and does not call the listener.
 */
package com.sensetime.stmobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.common.dialogs.BaseDialog;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;

public class XlpsSeperateScreenDialog extends BaseDialog implements View.OnClickListener{

    public interface OnSelectListener {
        void onClickPortrait();
        void ontClickLandscape();
    }
    private OnSelectListener mListener;
    private View mRootView;
    private View mLeftBtn;
    private View mRightBtn;
    private View mCloseBtn;

    /**
     * Uses the xlps_star_plan_dialog theme; the other constructors take a caller-supplied theme or
     * cancel settings.
     */
    public XlpsSeperateScreenDialog(Context context) {
        super(context, R.style.xlps_star_plan_dialog);
        initUI(context);
    }


    public XlpsSeperateScreenDialog(Context context, int theme) {
        super(context, theme);
        initUI(context);
    }

    public XlpsSeperateScreenDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI(context);
    }

    private void initUI(Context context) {
        // If the context does not implement the interface, the listener stays null, and choices
        // only dismiss the dialog and log.
        if ( context instanceof OnSelectListener) {
            mListener = (OnSelectListener) context;
        }

        // Inflated with no parent, and then set as the whole content view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.xlps_seperate_screen_dialog,null);
        setContentView(mRootView);

        mLeftBtn = mRootView.findViewById(R.id.xlps_select_left_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = mRootView.findViewById(R.id.xlps_select_right_btn);
        mRightBtn.setOnClickListener(this);
        mCloseBtn = mRootView.findViewById(R.id.xlps_close_btn);
        mCloseBtn.setOnClickListener(this);
        // The icons are separate click targets that lead to the same choice as the button on their
        // side.
        mRootView.findViewById(R.id.xlps_select_left_icon).setOnClickListener(this);
        mRootView.findViewById(R.id.xlps_select_right_icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xlps_select_left_btn
                || v.getId() == R.id.xlps_select_left_icon) {
            // The dialog is dismissed before the callback, so the listener runs after the dialog
            // has already closed.
            dismiss();
            if (mListener != null) {
                mListener.onClickPortrait();
            }
            EditPageReport.reportMultiscreenPopupClick("portrait");
        } else if (v.getId() == R.id.xlps_select_right_btn
                || v.getId() == R.id.xlps_select_right_icon) {
            dismiss();
            if (mListener != null) {
                mListener.ontClickLandscape();
            }
            EditPageReport.reportMultiscreenPopupClick("landscape");
        } else if (v.getId() == R.id.xlps_close_btn) {
            dismiss();
            EditPageReport.reportMultiscreenPopupClick("cancel");
        }
    }
}
