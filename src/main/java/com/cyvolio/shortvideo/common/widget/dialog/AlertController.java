package com.cyvolio.shortvideo.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sybedor.android.R;

/**
 * Builds and fills the content of a {@link CustomAlertDialog}: a title, a scrolling message, an
 * optional custom view or item list, and up to two buttons.
 */
class AlertController {

    private final Context context;
    private final DialogInterface dialog;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private View customView;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemListener;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private TextView titleView;
    private ScrollView scrollView;
    private TextView messageView;
    private FrameLayout customPanel;
    private ListView listView;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout buttonPanel;

    AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** Creates the views and puts them into the window; called from the dialog's onCreate. */
    void installContent() {
        window.requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(dp(280));
        root.setPadding(dp(16), dp(16), dp(16), dp(8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView);

        scrollView = new ScrollView(context);
        messageView = new TextView(context);
        messageView.setPadding(0, dp(8), 0, dp(8));
        scrollView.addView(messageView);
        root.addView(scrollView);

        customPanel = new FrameLayout(context);
        // Dialogs find the panel their view is in by this id (ShareDialog takes its padding off).
        customPanel.setId(R.id.custom);
        root.addView(customPanel);

        listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonPanel = new LinearLayout(context);
        buttonPanel.setGravity(Gravity.END);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttonPanel.addView(negativeButton);
        buttonPanel.addView(positiveButton);
        root.addView(buttonPanel);

        window.setContentView(root);
        refresh();
    }

    /** Shows the current title, message, view, items and buttons; unset parts are hidden. */
    void refresh() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        scrollView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        customPanel.removeAllViews();
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customPanel.addView(customView);
            customPanel.setVisibility(View.VISIBLE);
        } else {
            customPanel.setVisibility(View.GONE);
        }

        if (items != null && items.length > 0) {
            listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_1, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                }
            });
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        bindButton(positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        buttonPanel.setVisibility(positiveText == null && negativeText == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(Button button, CharSequence text,
                            final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
    }

    void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    void updateTitle(CharSequence text) {
        setTitle(text);
    }

    void setMessage(CharSequence message) {
        this.message = message;
        refresh();
    }

    void setCustomView(View view) {
        this.customView = view;
        refresh();
    }

    void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        refresh();
    }

    void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            positiveText = text;
            positiveListener = listener;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            negativeText = text;
            negativeListener = listener;
        }
        refresh();
    }

    /** Arrow and page keys scroll a long message. */
    boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.getVisibility() == View.VISIBLE
                && scrollView.executeKeyEvent(event);
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.getVisibility() == View.VISIBLE
                && scrollView.executeKeyEvent(event);
    }

    /** What a {@link CustomAlertDialog.Builder} gathers before the dialog exists. */
    static class AlertParams {
        final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence positiveButtonText;
        DialogInterface.OnClickListener positiveButtonListener;
        CharSequence negativeButtonText;
        DialogInterface.OnClickListener negativeButtonListener;
        boolean cancelable = true;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnKeyListener onKeyListener;
        View view;
        boolean viewSpacingSpecified;
        CharSequence[] items;
        DialogInterface.OnClickListener onClickListener;

        AlertParams(Context context) {
            this.context = context;
        }

        void apply(AlertController controller) {
            controller.title = title;
            controller.message = message;
            controller.customView = view;
            controller.items = items;
            controller.itemListener = onClickListener;
            controller.positiveText = positiveButtonText;
            controller.positiveListener = positiveButtonListener;
            controller.negativeText = negativeButtonText;
            controller.negativeListener = negativeButtonListener;
            controller.refresh();
        }
    }
}
