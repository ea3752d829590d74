package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;

/**
 * The dialog {@link DialogBuilder} makes: a {@link CommonDialog} that usually carries a "don't ask
 * again" check box as its custom view.
 */
public class CheckDialog extends CommonDialog {

    protected CheckDialog(Context context) {
        super(context);
    }
}
