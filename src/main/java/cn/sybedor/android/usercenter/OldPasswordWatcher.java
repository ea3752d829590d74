package cn.sybedor.android.usercenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the field's clear button while the field holds text and hides it when it is empty.
 */
class OldPasswordWatcher implements TextWatcher {

    private final ChangePasswordActivity owner;

    OldPasswordWatcher(ChangePasswordActivity owner) {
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
        if (owner.clearOldButton != null) {
            owner.clearOldButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
