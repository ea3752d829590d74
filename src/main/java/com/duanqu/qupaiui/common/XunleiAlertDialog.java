package com.duanqu.qupaiui.common;

import android.content.Context;

import com.common.dialogs.CommonConfirmDialog;

/** The editor's alert: the app's confirm dialog (title, message, confirm and cancel). */
public class XunleiAlertDialog extends CommonConfirmDialog {
    public XunleiAlertDialog(Context context) {
        super(context);
    }
}
