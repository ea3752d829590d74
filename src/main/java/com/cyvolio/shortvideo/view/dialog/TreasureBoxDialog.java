/*
 * Shows a fixed-size, non-cancelable treasure box dialog in either a standard or a newer variant.
 * show() builds the window, binds the open and close buttons, and reports a show event tagged with
 * the variant. Opening disables the open button and hands control to the open listener; the dialog
 * stays up until dismiss() is called. Closing dismisses directly unless a close listener takes
 * over.
 */
package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.GoldpiecesBoxShowEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;

public class TreasureBoxDialog {

    public interface OpenListener {
        void onOpen();
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Chooses the newer background and hint text, and the analytics label.
     */
    private boolean newer = false;

    /**
     * These public view fields stay null until show() assigns them.
     */
    public ImageView closeButton;
    public Button openButton;
    public RelativeLayout container;
    public TextView hintView;

    private OpenListener openListener;
    private CloseListener closeListener;
    AlertDialog dialog;
    Context context;

    public TreasureBoxDialog(Context context, boolean newer) {
        this.context = context;
        this.newer = newer;
    }

    /**
     * The null check allows calls before show() has created the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOpenListener(OpenListener listener) {
        openListener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_open_treasure_box);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Both dimensions are fixed, 257 by 252 dp converted to pixels.
        lp.width = AppUtils.dpToPx(context, 257);
        lp.height = AppUtils.dpToPx(context, 252);
        window.setAttributes(lp);

        container = (RelativeLayout) window.findViewById(R.id.rl_dialog_container);
        closeButton = (ImageView) window.findViewById(R.id.iv_dialog_treasure_box_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no close listener the dialog dismisses itself. When one is set, closing is
                // left entirely to that listener.
                if (closeListener == null) {
                    dialog.dismiss();
                } else {
                    closeListener.onClose();
                }
            }
        });

        openButton = (Button) window.findViewById(R.id.btn_dialog_open_treasure_box);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the opening text and disabling the button blocks repeat taps while the
                // open listener works.
                openButton.setText(R.string.treasure_box_openning);
                openButton.setEnabled(false);
                openListener.onOpen();
            }
        });

        hintView = (TextView) window.findViewById(R.id.tv_dialog_open_treasure_box_hint);

        // The standard variant keeps whatever background and hint the layout defines.
        if (newer) {
            container.setBackgroundResource(R.drawable.treasure_box_newer);
            hintView.setText(R.string.newer_treasure_box_hint);
        }

        // The event is labelled "newer" or "own_goldpieces" according to the variant, and is sent
        // on every show() call.
        EventReporter.report(context, GoldpiecesBoxShowEvent.create(context, newer ? "newer" : "own_goldpieces"));
    }
}
