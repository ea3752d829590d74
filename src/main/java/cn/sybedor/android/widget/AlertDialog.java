package cn.sybedor.android.widget;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;

/**
 * The app's alert dialog. Besides the platform dialog it keeps the content view it was given, and
 * buttons can be marked for manual dismissal: pressing such a button calls its listener but leaves
 * the dialog open (the listener dismisses it when the input is accepted).
 */
public class AlertDialog extends android.app.AlertDialog {

    private final SparseBooleanArray manualDismiss = new SparseBooleanArray();
    private final SparseArray<OnClickListener> buttonListeners = new SparseArray<OnClickListener>();
    private View contentView;

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setView(View view) {
        contentView = view;
        super.setView(view);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        buttonListeners.put(whichButton, listener);
        super.setButton(whichButton, text, listener);
    }

    /** The button (DialogInterface.BUTTON_*) no longer closes the dialog by itself. */
    public void setManualDismiss(int which) {
        manualDismiss.put(which, true);
        installManualDismiss(which);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < manualDismiss.size(); i++) {
            installManualDismiss(manualDismiss.keyAt(i));
        }
    }

    private void installManualDismiss(final int which) {
        Button button = getButton(which);
        if (button == null) {
            return; // not created yet; onStart installs it
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener listener = buttonListeners.get(which);
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
            }
        });
    }
}
