package com.cyvolio.shortvideolib.fragment;

/**
 * A fragment shown over an editing screen that wants the back key first: the activity asks
 * onBack() and only handles back itself when this returns false.
 */
public interface OnFragmentBackListener {

    /**
     * @return true when the fragment handled the back key
     */
    boolean onBack();
}
