package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

/**
 * Title bar of the music screens: a search box and a "cancel" button beside it. In browse mode
 * a tap on the box is handed to the click listener set with setOnSearchViewClickListener (the
 * box can't be typed in); with a null listener the box takes input and the keyboard's search
 * key goes to the editor action listener.
 */
public class XlpsSearchTitleBar extends LinearLayout {

    public EditText mEditText;
    private TextView mCancel;
    private OnClickListener mSearchViewClickListener;

    public XlpsSearchTitleBar(Context context) {
        this(context, null);
    }

    public XlpsSearchTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mCancel = new TextView(context);
        mCancel.setText(R.string.xlps_search_cancel);
        mCancel.setPadding(pad, 0, 0, 0);
        mCancel.setVisibility(GONE);
        addView(mCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchViewClickListener != null) {
                    mSearchViewClickListener.onClick(XlpsSearchTitleBar.this);
                }
            }
        });
    }

    public void addEditTextChangeListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public String getEditTextContent() {
        return mEditText.getText().toString();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }

    public void setCannelListener(OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    /**
     * With a listener the box only forwards taps (browse mode); with null it takes input again.
     */
    public void setOnSearchViewClickListener(OnClickListener listener) {
        mSearchViewClickListener = listener;
        boolean typing = listener == null;
        mEditText.setFocusable(typing);
        mEditText.setFocusableInTouchMode(typing);
        mEditText.setCursorVisible(typing);
    }

    /** Gravity of the text in the box. */
    public void setTextLocation(int gravity) {
        mEditText.setGravity(gravity);
    }

    /** Shows or hides the cancel button. */
    public void setCancelState(boolean show) {
        mCancel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setEditText(String text) {
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
    }

    public void setEditHint(String hint) {
        mEditText.setHint(hint);
    }

    public void showIME() {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideIME() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        mEditText.clearFocus();
    }
}
