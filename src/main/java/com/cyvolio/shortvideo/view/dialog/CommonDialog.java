package com.cyvolio.shortvideo.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog: a title, a message, an optional custom view or item list, and up to two
 * buttons. Built with {@link DialogBuilder}; a button click runs its listener and closes the
 * dialog, a null listener just closes it.
 */
public class CommonDialog extends AlertDialog {

    protected CommonDialog(Context context) {
        super(context);
    }

    /**
     * Holds what the dialog shows until create(). B is the builder's own type, so the setters
     * chain; D is the dialog it makes.
     */
    public abstract static class AbsBuilder<B extends AbsBuilder<B, D>, D extends CommonDialog> {
        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        protected AbsBuilder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        /**
         * Makes the empty dialog create() fills.
         */
        protected abstract D newDialog(Context context);

        public B setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public B setTitle(CharSequence title) {
            this.title = title;
            return self();
        }

        public B setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public B setMessage(CharSequence message) {
            this.message = message;
            return self();
        }

        public B setView(View view) {
            this.view = view;
            return self();
        }

        public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return self();
        }

        public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return self();
        }

        /**
         * One button only: any negative button set before is dropped.
         */
        public B setSingleButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = null;
            negativeListener = null;
            return setPositiveButton(textId, listener);
        }

        /**
         * A list of choices; a click reports the item's index as "which" and closes the dialog.
         */
        public B setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return self();
        }

        public D create() {
            final D dialog = newDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_1, items));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setView(listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            return dialog;
        }
    }

    public static class DialogBuilder extends AbsBuilder<DialogBuilder, CommonDialog> {
        public DialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected CommonDialog newDialog(Context context) {
            return new CommonDialog(context);
        }
    }

    /**
     * The same builder under its shorter name.
     */
    public static class Builder extends AbsBuilder<Builder, CommonDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CommonDialog newDialog(Context context) {
            return new CommonDialog(context);
        }
    }
}
