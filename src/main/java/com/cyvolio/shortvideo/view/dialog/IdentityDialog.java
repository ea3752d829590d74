/*
 * Shows a cancelable card with an icon, a title and a description, each given as a resource id.
 * show() builds the window and binds the three resources. The confirm and close buttons only
 * dismiss the dialog.
 */
package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;

public class IdentityDialog implements View.OnClickListener {
    Context context;
    AlertDialog dialog;

    /**
     * These are resource ids, not text. title is passed to setText(int), which resolves it as a
     * string resource.
     */
    int iconRes;
    int title;
    int descRes;

    public IdentityDialog(Context context, int iconRes, int title, int descRes) {
        this.context = context;
        this.title = title;
        this.iconRes = iconRes;
        this.descRes = descRes;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        // Unlike the gender dialog, back press and outside taps also close this one.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        // The content is installed after show(), so it replaces what AlertDialog sets up while
        // showing.
        window.setContentView(R.layout.dialog_identity);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Only the width is set, to 270 dp in pixels. The height keeps the window's existing
        // value.
        lp.width = AppUtils.dpToPx(context, 270);
        window.setAttributes(lp);

        ImageView iconImageView = (ImageView) ViewUtils.findWindowView(window, R.id.identity_icon);
        iconImageView.setImageResource(iconRes);

        TextView titleTextView = (TextView) ViewUtils.findWindowView(window, R.id.identity_title);
        titleTextView.setText(title);

        TextView descTextView = (TextView) ViewUtils.findWindowView(window, R.id.identity_desc);
        descTextView.setText(descRes);

        ViewUtils.findWindowView(window, R.id.btn_confirm).setOnClickListener(this);
        ViewUtils.findWindowView(window, R.id.identity_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The null check covers clicks arriving before show() has created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
