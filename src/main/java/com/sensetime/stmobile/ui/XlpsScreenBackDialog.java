/*
 * A confirm dialog that offers two choices: confirm, which returns to the first segment, or save
 * and exit. Each button carries an Integer id in its tag, and a click sends that id to the
 * listener and then dismisses the dialog. dismiss drops the listener and both tags.
 */
package com.sensetime.stmobile.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.common.dialogs.CommonConfirmDialog;
import com.cyvolio.shortvideolib.R;

public class XlpsScreenBackDialog extends CommonConfirmDialog {
    public static Integer BTN_ID_1 = 1;
    public static Integer BTN_ID_2 = 2;

    private DialogOnClickListener mListener;
    public XlpsScreenBackDialog(Context context) {
        super(context);
        initData(context);
    }

    private void initData(Context context) {
        // The confirm button is tagged 1 and the cancel button 2, and these tags are what the
        // listener receives.
        mConfirmButton.setTag(BTN_ID_1);
        setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tag and the listener are read before dismiss, because dismiss sets both to
                // null.
                if (mListener != null) {
                    mListener.onClick((Integer) mConfirmButton.getTag());
                }
                dismiss();
            }
        });
        mCancelButton.setTag(BTN_ID_2);
        setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onClick((Integer) mCancelButton.getTag());
                }
                dismiss();
            }
        });

        setTitle(R.string.xlps_tip);
        setConfirmButtonText("确认");
        // The cancel slot is labelled save and exit, so id 2 means save and exit, not a plain
        // cancel.
        setCancelButtonText("保存并退出");
        setMessage("点击确认，返回第一段视频");
    }

    public interface DialogOnClickListener {
        void onClick(Integer buttonId);
    }

    @Override
    public void dismiss() {
        // Fields are cleared after the base dismiss, so a later click cannot reach the old
        // listener.
        super.dismiss();
        mListener = null;
        mCancelButton.setTag(null);
        mConfirmButton.setTag(null);
    }

    public void setListener(DialogOnClickListener listener) {
        this.mListener = listener;
    }
}
