/*
 * Permission explanation dialog with a title, content, per-permission rows and up to two buttons.
 * The constructor inflates the layout and copies the requested permission strings. initViews then
 * binds the views, shows the camera, audio and storage rows for matching permissions and lays out
 * the buttons. Only after that is the callback stored and handed the root view for further setup.
 * Button clicks go to the confirm or cancel listener, or dismiss the dialog when none is set, and
 * back presses go to the callback when one exists.
 */
package com.common.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends BaseDialog {

    protected TextView titleView;
    protected TextView contentView;
    protected TextView cancelButton;
    protected TextView confirmButton;
    protected View dividerView;

    protected OnClickListener cancelListener;
    protected OnClickListener confirmListener;
    protected List<String> permissions;

    protected View cameraItem;
    protected View sdItem;
    protected View audioItem;

    public PermissionDialog(Context context, Callback callback, String... permissions) {
        super(context, R.style.xlps_common_dialog);
        rootView = LayoutInflater.from(context).inflate(R.layout.xlps_layout_permission_dialog, null);
        setContentView(rootView);

        // A null or empty varargs leaves permissions null, so initViews shows no permission rows.
        if (permissions != null && permissions.length > 0) {
            this.permissions = new ArrayList<>();
            for (String s : permissions) {
                this.permissions.add(s);
            }
        }

        // Must run after permissions is filled because initViews reads it; callback is still null
        // at this point.
        initViews(context);

        this.callback = callback;
        if (callback != null) {
            // onConfigUI runs once, after all views are bound, so it may change their text and
            // visibility; it receives the inflated layout cast to ViewGroup.
            callback.onConfigUI(this, (ViewGroup) rootView);
        }
    }

    protected View rootView;

    protected Callback callback;

    public void setConfirmListener(OnClickListener onClickListener) {
        confirmListener = onClickListener;
    }

    public void setConfirmText(CharSequence text) {
        if (confirmButton != null) {
            // Null and empty text both fall back to the default confirm string.
            if (!TextUtils.isEmpty(text)) {
                confirmButton.setText(text);
            } else {
                confirmButton.setText(R.string.xlps_confirm);
            }
        }
    }

    /**
     * Recomputes the divider and the button backgrounds from the buttons' current visibility. The
     * divider shows only when both buttons are visible. With exactly one visible button, that
     * button gets the bottom selector. With two, or with none, cancel gets the left selector and
     * confirm the right one.
     */
    private void updateButtons() {
        if (confirmButton != null && cancelButton != null) {
            int count = 0;
            if (confirmButton.getVisibility() == View.VISIBLE) {
                count++;
            }

            if (cancelButton.getVisibility() == View.VISIBLE) {
                count++;
            }
            dividerView.setVisibility((cancelButton.getVisibility() == View.VISIBLE
                    && confirmButton.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

            if (count == 1) {
                // 设置圆角
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    setButtonBackground(cancelButton, R.drawable.xlps_bottom_selector);
                }

                if (confirmButton.getVisibility() == View.VISIBLE) {
                    setButtonBackground(confirmButton, R.drawable.xlps_bottom_selector);
                }
            } else {
                // 设置圆角
                setButtonBackground(cancelButton, R.drawable.xlps_left_button_selector2);
                setButtonBackground(confirmButton, R.drawable.xlps_right_button_selector2);
            }
        }
    }

    /**
     * Picks the getDrawable and setBackground variants the running API level offers: the
     * theme-taking getDrawable from Lollipop on, and setBackground from Jelly Bean on.
     */
    private static void setButtonBackground(View v, int resID) {
        Drawable d = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = v.getResources().getDrawable(resID,null);
        } else {
            d = v.getResources().getDrawable(resID);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    /**
     * Hides the cancel button when {@code hide} is true, shows it otherwise.
     */
    public void setCancelVisible(boolean hide) {
        // Assumes dividerView and confirmButton are bound whenever cancelButton is; updateButtons
        // then recomputes the divider anyway.
        if (cancelButton != null) {
            if (hide) {
                cancelButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility((confirmButton.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            }

            updateButtons();
        }
    }

    protected void initViews(Context context) {
        titleView = ((TextView) this.rootView.findViewById(R.id.dlg_title));
        contentView = ((TextView) this.rootView.findViewById(R.id.dlg_content));

        dividerView = this.rootView.findViewById(R.id.dlg_btn_vertical_divider);
        cancelButton = ((TextView) this.rootView.findViewById(R.id.dlg_cancel_btn));
        // The listener field is read at click time, so a listener assigned after construction
        // still takes effect; with none, the click just dismisses.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });

        confirmButton = ((TextView) this.rootView.findViewById(R.id.dlg_confirm_btn));
        // Same fallback as cancel: the confirm listener receives BUTTON_POSITIVE, otherwise the
        // dialog is dismissed.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });

        cameraItem = rootView.findViewById(R.id.dlg_item_camera);
        audioItem = rootView.findViewById(R.id.dlg_item_audio);
        sdItem = rootView.findViewById(R.id.dlg_item_sd);

        // Rows are only ever made visible here, never hidden, and permissions other than these
        // three get no row.
        if(permissions != null) {
            if (permissions.contains(Manifest.permission.CAMERA)) {
                cameraItem.setVisibility(View.VISIBLE);
            }
            if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                audioItem.setVisibility(View.VISIBLE);
            }
            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sdItem.setVisibility(View.VISIBLE);
            }
        }

        updateButtons();
    }

    @Override
    public void onBackPressed() {
        // A callback fully replaces the default back handling, so it must dismiss the dialog
        // itself if that is wanted.
        if (callback != null) {
            callback.onBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(int resID) {
        if (titleView != null) {
            // A resource ID of 0 shows the default tip text.
            if (resID != 0) {
                titleView.setText(resID);
            } else {
                titleView.setText(R.string.xlps_dialog_default_tip);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            // Only null falls back to the default tip; an empty string is shown as given.
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setText(R.string.xlps_dialog_default_tip);
            }
        }
    }

    /**
     * onConfigUI is invoked once, from the constructor; onBackPressed replaces the default back
     * behaviour whenever a callback was supplied.
     */
    public interface Callback {

        void onConfigUI(PermissionDialog dialog, View rootView);

        void onBackPressed(PermissionDialog dlg);
    }

}
