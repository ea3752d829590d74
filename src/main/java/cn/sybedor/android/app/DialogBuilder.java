package cn.sybedor.android.app;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the arguments of a {@link DialogFragment}: title, message, button labels, list items and
 * whether the dialog can be cancelled. The fragment turns them into the dialog when it is shown,
 * and again after the screen is recreated.
 */
public class DialogBuilder {

    static final String ARG_TITLE = "DialogBuilder:title";
    static final String ARG_MESSAGE = "DialogBuilder:message";
    static final String ARG_POSITIVE = "DialogBuilder:positive";
    static final String ARG_NEGATIVE = "DialogBuilder:negative";
    static final String ARG_NEUTRAL = "DialogBuilder:neutral";
    /** List rows, each a map with "label" (text) and "icon" (a drawable id as a string). */
    static final String ARG_ITEMS = "DialogBuilder:items";
    static final String ARG_CANCELABLE = "DialogBuilder:cancelable";
    static final String ARG_CANCEL_OUTSIDE = "DialogBuilder:cancel_outside";

    private final Context context;
    private final Bundle args = new Bundle();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(int resId) {
        return setTitle(context.getText(resId));
    }

    public DialogBuilder setTitle(CharSequence title) {
        args.putCharSequence(ARG_TITLE, title);
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        args.putCharSequence(ARG_MESSAGE, message);
        return this;
    }

    public DialogBuilder setPositiveButton(int resId) {
        args.putCharSequence(ARG_POSITIVE, context.getText(resId));
        return this;
    }

    public DialogBuilder setNegativeButton(int resId) {
        args.putCharSequence(ARG_NEGATIVE, context.getText(resId));
        return this;
    }

    public DialogBuilder setNeutralButton(int resId) {
        args.putCharSequence(ARG_NEUTRAL, context.getText(resId));
        return this;
    }

    /** Rows of a list dialog; a null list leaves the dialog without one. */
    public DialogBuilder setItems(List items) {
        if (items == null) {
            args.remove(ARG_ITEMS);
        } else {
            args.putSerializable(ARG_ITEMS, (Serializable) new ArrayList(items));
        }
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        args.putBoolean(ARG_CANCELABLE, cancelable);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        args.putBoolean(ARG_CANCEL_OUTSIDE, cancel);
        return this;
    }

    public Bundle build() {
        return new Bundle(args);
    }

    public Bundle create() {
        return build();
    }
}
