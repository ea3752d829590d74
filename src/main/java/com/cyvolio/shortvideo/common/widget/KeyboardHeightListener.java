/*
 * Receives the keyboard height and orientation measured by SoftKeyboardPopup.
 */
package com.cyvolio.shortvideo.common.widget;

public interface KeyboardHeightListener {

    public void onKeyboardHeightChanged(int keyboardHeight, int orientation);

}
