package cn.sybedor.android.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the field's clear button while the field holds text and hides it when it is empty.
 */
class PasswordTextWatcher implements TextWatcher {

    private final SetPasswordActivity owner;

    PasswordTextWatcher(SetPasswordActivity owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (owner.clearButton != null) {
            owner.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
