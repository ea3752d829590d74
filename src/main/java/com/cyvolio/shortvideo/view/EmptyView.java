package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder shown in place of a list that has nothing to show: a loading bar, an icon, a text
 * and an optional action button, one state at a time.
 *
 * <p>Every show/set method takes the visibility first: false hides the whole view, true shows it
 * in the asked state. A text id of 0 or a null text leaves the text line out; an icon id of 0
 * leaves the icon out.
 */
public class EmptyView extends LinearLayout {

    private ProgressBar loadingBar;
    private ImageView iconView;
    private TextView textView;
    private Button actionButton;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int gap = dp(10);

        loadingBar = new ProgressBar(context);
        loadingBar.setVisibility(GONE);
        addView(loadingBar, new LayoutParams(dp(36), dp(36)));

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        textView.setVisibility(GONE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = gap;
        addView(textView, textParams);

        actionButton = new Button(context);
        actionButton.setVisibility(GONE);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = gap;
        addView(actionButton, buttonParams);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private CharSequence text(int resId) {
        return resId == 0 ? null : getContext().getText(resId);
    }

    /**
     * The one place every state goes through.
     *
     * @param iconTopMargin space above the icon in pixels, -1 to keep the current one
     * @param hasShadow     draws the text with a soft shadow, for a view lying over pictures
     */
    private void show(boolean visible, boolean loading, CharSequence text, int iconRes,
                      int iconTopMargin, boolean hasShadow) {
        if (!visible) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        loadingBar.setVisibility(loading ? VISIBLE : GONE);
        if (iconRes != 0 && !loading) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
            if (iconTopMargin >= 0) {
                LayoutParams params = (LayoutParams) iconView.getLayoutParams();
                params.topMargin = iconTopMargin;
                iconView.setLayoutParams(params);
            }
        } else {
            iconView.setVisibility(GONE);
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
        if (hasShadow) {
            textView.setShadowLayer(dp(2), 0, dp(1), 0x80000000);
        } else {
            textView.setShadowLayer(0, 0, 0, 0);
        }
        // A new state drops the action of the last one; setButton adds it again.
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(null);
    }

    // ---- loading ----

    public void showLoading(boolean visible, int textId) {
        show(visible, true, text(textId), 0, -1, false);
    }

    public void showLoading(boolean visible, CharSequence text) {
        show(visible, true, text, 0, -1, false);
    }

    public void setLoading(boolean visible, CharSequence text) {
        showLoading(visible, text);
    }

    public void showLoadingBarAndText(boolean visible, int textId) {
        showLoading(visible, textId);
    }

    // ---- text only ----

    public void showEmpty(boolean visible, int textId) {
        show(visible, false, text(textId), 0, -1, false);
    }

    public void showEmpty(boolean visible, CharSequence text) {
        show(visible, false, text, 0, -1, false);
    }

    public void setEmpty(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    public void showTip(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    public void showTip(boolean visible, CharSequence text) {
        showEmpty(visible, text);
    }

    public void setTip(boolean visible, CharSequence text) {
        showEmpty(visible, text);
    }

    public void setTipText(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    public void showMessage(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    public void showMessage(boolean visible, CharSequence text) {
        showEmpty(visible, text);
    }

    public void showState(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    public void showState(boolean visible, CharSequence text) {
        showEmpty(visible, text);
    }

    public void showError(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    public void showErrorState(boolean visible, int textId) {
        showEmpty(visible, textId);
    }

    // ---- icon and text ----

    public void showEmpty(boolean visible, int textId, int iconRes) {
        show(visible, false, text(textId), iconRes, -1, false);
    }

    public void showEmpty(boolean visible, int textId, int iconRes, boolean hasShadow) {
        show(visible, false, text(textId), iconRes, -1, hasShadow);
    }

    public void showEmpty(boolean visible, int textId, int iconRes, int iconTopMargin,
                          boolean hasShadow) {
        show(visible, false, text(textId), iconRes, iconTopMargin, hasShadow);
    }

    public void showTip(boolean visible, int textId, int iconRes, boolean hasShadow) {
        showEmpty(visible, textId, iconRes, hasShadow);
    }

    public void setTip(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void setTipWithIcon(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void showTipWithIcon(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void showEmptyWithIcon(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void showEmptyWithIcon(boolean visible, int textId, int iconRes, boolean hasShadow) {
        showEmpty(visible, textId, iconRes, hasShadow);
    }

    public void showEmptyState(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void showEmptyIconMessage(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void showIconMessage(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    public void showEmptyHint(boolean visible, int textId, int iconRes) {
        showEmpty(visible, textId, iconRes);
    }

    /**
     * Shows the text under the default empty-folder icon.
     */
    public void showEmptyImgAndText(boolean visible, int textId) {
        showEmpty(visible, textId, android.R.drawable.ic_menu_gallery);
    }

    // ---- action ----

    /**
     * Adds a button under the current text; it stays until the next state is shown.
     */
    public void setButton(int textId, View.OnClickListener listener) {
        actionButton.setText(textId);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(VISIBLE);
    }

    public void setActionButton(int textId, View.OnClickListener listener) {
        setButton(textId, listener);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
