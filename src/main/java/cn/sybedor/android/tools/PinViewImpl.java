package cn.sybedor.android.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

/** PIN pad from R.layout.pinlock: hands the PIN on once all its digits are typed. */
public class PinViewImpl implements PinView, TextWatcher {

    private static final int PIN_LENGTH = 4;
    private static final String KEY_INPUT = "PinViewImpl:input";
    private static final String KEY_ERROR = "PinViewImpl:error";

    private final View view;
    private final TextView hintView;
    private final TextView errorView;
    private final EditText inputView;
    private final PinInputCallback callback;
    private boolean restoring;

    public PinViewImpl(Context context, PinInputCallback callback) {
        this.callback = callback;
        this.view = LayoutInflater.from(context).inflate(R.layout.pinlock, null);
        this.hintView = (TextView) view.findViewById(R.id.pin_hint);
        this.errorView = (TextView) view.findViewById(R.id.pin_error);
        this.inputView = (EditText) view.findViewById(R.id.pin_input);
        inputView.addTextChangedListener(this);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getPinLength() {
        return PIN_LENGTH;
    }

    @Override
    public String getInput() {
        return inputView.getText().toString();
    }

    @Override
    public void clearInput() {
        inputView.setText("");
    }

    @Override
    public void setHint(int resId) {
        hintView.setText(resId);
    }

    @Override
    public void setError(int resId) {
        if (resId == 0) {
            errorView.setText("");
            errorView.setVisibility(View.INVISIBLE);
        } else {
            setError(view.getContext().getString(resId));
        }
    }

    @Override
    public void setError(String message) {
        errorView.setText(message);
        errorView.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putString(KEY_INPUT, getInput());
        outState.putCharSequence(KEY_ERROR, errorView.getText());
    }

    @Override
    public void restoreState(Bundle state) {
        restoring = true;
        inputView.setText(state.getString(KEY_INPUT, ""));
        restoring = false;
        CharSequence error = state.getCharSequence(KEY_ERROR);
        setError(error == null ? null : error.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!restoring && s.length() == PIN_LENGTH) {
            callback.onPinInput(s.toString());
        }
    }
}
