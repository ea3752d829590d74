package com.cyvolio.shortvideo.view.dialog;

import android.content.Context;

/**
 * Builds a {@link CheckDialog} with the setters of {@link CommonDialog.AbsBuilder}.
 */
public class DialogBuilder extends CommonDialog.AbsBuilder<DialogBuilder, CheckDialog> {

    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected CheckDialog newDialog(Context context) {
        return new CheckDialog(context);
    }
}
