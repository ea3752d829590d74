package cn.sybedor.android.tools;

import android.os.Bundle;
import android.view.View;

/** The PIN pad of the lock screen: a hint, an error line and the digits typed. */
public interface PinView {

    View getView();

    int getPinLength();

    String getInput();

    void clearInput();

    void setHint(int resId);

    /** Shows the error text; 0 clears it. */
    void setError(int resId);

    void setError(String message);

    void saveState(Bundle outState);

    void restoreState(Bundle state);
}
