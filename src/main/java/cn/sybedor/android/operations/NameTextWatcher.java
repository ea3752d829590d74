package cn.sybedor.android.operations;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a file name field free of the characters file names cannot hold (\ / : * ? " < > | and
 * line breaks): they are removed as they are typed or pasted.
 */
class NameTextWatcher implements TextWatcher {

    static final String ILLEGAL = "\\/:*?\"<>|\r\n";

    private final EditText editText;

    NameTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** A name that is not empty, holds none of the illegal characters and is not "." or "..". */
    static boolean isValidName(String name) {
        if (name == null || name.trim().length() == 0 || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            if (i < s.length() && ILLEGAL.indexOf(s.charAt(i)) >= 0) {
                s.delete(i, i + 1);
            }
        }
        if (editText.getError() != null) {
            editText.setError(null);
        }
    }
}
