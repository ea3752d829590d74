/*
 * Builds a dialog from a layout with a transparent window and a rounded background image. Tapping
 * the bottom text asks for contacts-read permission and then dismisses the dialog, and a
 * preferences flag marks the dialog as shown.
 */
package com.cyvolio.shortvideo.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.sybedor.android.R;

import com.common.dialogs.BaseDialog;
import com.cyvolio.shortvideo.activity.BaseActivity;
import com.cyvolio.shortvideo.common.widget.RoundedImageView;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.share.PrefsHelper;

public class DiscoverFriendsDialog extends BaseDialog {
    public DiscoverFriendsDialog(final BaseActivity activity) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.dialog_discover_friends, null);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so that only the inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside touches do not close the dialog, which leaves the bottom text as the tap target
        // that closes it.
        setCanceledOnTouchOutside(false);
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.round_image);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable
                .bg_discover_dialog);
        imageView.setRoundedBitmap(bitmap, 20, 3);
        findViewById(R.id.xlps_text_content_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission
                        .READ_CONTACTS});
                dismiss();
            }
        });
        // This runs in the constructor, so the flag is set as soon as the dialog is created,
        // before show() is ever called.
        PrefsHelper.setDiscoverDialogShown();
    }
}
