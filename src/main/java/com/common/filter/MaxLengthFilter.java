/*
 * An InputFilter that caps the text at maxLength characters, truncating input that does not fit
 * and notifying the listener when no room is left.
 */
package com.common.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthFilter implements InputFilter {

    private final int maxLength;
    private OverLengthListener mListener;

    public MaxLengthFilter(int maxLength, OverLengthListener l) {
        this.maxLength = maxLength;
        this.mListener = l;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // keep is how many incoming characters fit: the limit minus what remains after the
        // replaced range is removed. Example: limit 10, current length 8, replacing 1 char gives
        // keep 3.
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            if(mListener != null){
                mListener.onOverLength();
            }
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            // If we have read a Unicode surrogate pair, remove it also
            if (Character.isHighSurrogate(source.charAt(start + keep - 1))) {
                --keep;
                if (keep == 0) {
                    return "";
                }
            }
            return source.subSequence(start, start + keep);
        }
    }

    public interface OverLengthListener {

        /**
         * 字数超出限制时回调
         */
        void onOverLength();

    }
}
