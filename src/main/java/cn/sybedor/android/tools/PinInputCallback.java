package cn.sybedor.android.tools;

/** Told the PIN once the user has typed all of its digits. */
public interface PinInputCallback {

    void onPinInput(String pin);
}
