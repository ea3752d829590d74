/*
 * Shows a fixed-width, non-cancelable dialog for picking male or female. The caller registers
 * listeners, then calls show(), which builds the window and wires the three buttons to this
 * object. Any of the three buttons closes the dialog. Then either the gender listener gets a fixed
 * string or the close listener is told, when set.
 */
package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;

public class GenderChooseDialog implements View.OnClickListener {
    public interface GenderListener {
        void onGenderSelected(String gender);
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * These view fields and dialog are null until show() runs.
     */
    private View closeButton;
    private View maleButton;
    private View femaleButton;

    private GenderListener genderListener;
    private CloseListener closeListener;

    private AlertDialog dialog;
    private Context context;

    public GenderChooseDialog(Context context) {
        this.context = context;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        // Back press and outside taps are both disabled, so only the three buttons can close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window window = dialog.getWindow();
        // The layout is installed after show(), so it replaces the content AlertDialog sets up
        // while showing.
        window.setContentView(R.layout.dialog_gender_choose);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 247 dp is converted to pixels for the current screen density. The height wraps the
        // layout's content.
        lp.width = AppUtils.dpToPx(context, 247);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        closeButton = ViewUtils.findWindowView(window, R.id.iv_gender_choose_close);
        closeButton.setOnClickListener(this);
        maleButton = ViewUtils.findWindowView(window, R.id.btn_dialog_male);
        maleButton.setOnClickListener(this);
        femaleButton = ViewUtils.findWindowView(window, R.id.btn_dialog_female);
        femaleButton.setOnClickListener(this);
    }

    /**
     * Listeners may be set before or after show(). A listener left null is skipped when its button
     * is pressed.
     */
    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setGenderListener(GenderListener genderListener) {
        this.genderListener = genderListener;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before any listener runs, so a listener that opens a new dialog
        // does not overlap this one.
        dialog.dismiss();
        switch (view.getId()) {
            case R.id.btn_dialog_male:
                if (genderListener != null) {
                    // Passes the fixed lowercase strings "male" and "female" to the listener.
                    genderListener.onGenderSelected("male");
                }
                break;
            case R.id.btn_dialog_female:
                if (genderListener != null) {
                    genderListener.onGenderSelected("female");
                }
                break;
            case R.id.iv_gender_choose_close:
               if (closeListener != null) {
                   closeListener.onClose();
               }
                break;
        }
    }
}
