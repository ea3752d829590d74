package cn.sybedor.android.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the field's clear button while the field holds text and hides it when it is empty.
 * The account suggestions are rebuilt from what is typed.
 */
class UsernameTextWatcher implements TextWatcher {

    private final LoginActivity owner;

    UsernameTextWatcher(LoginActivity owner) {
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
        if (owner.clearUsernameButton != null) {
            owner.clearUsernameButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        owner.updateSuggestions();
    }
}
