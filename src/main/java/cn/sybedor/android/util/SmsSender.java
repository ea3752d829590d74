package cn.sybedor.android.util;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

/**
 * Sends a text message from the phone, and names the Uri that incoming messages appear under.
 */
public final class SmsSender {

    /** The messages of the phone; observed to catch an incoming verification code. */
    public static final Uri SMS_URI = Uri.parse("content://sms");

    private SmsSender() {
    }

    /** Starts sending the text to the number; false when it can't be started. */
    public static boolean send(Context context, String number, String content) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            SmsManager manager = SmsManager.getDefault();
            for (String part : manager.divideMessage(content)) {
                manager.sendTextMessage(number, null, part, null, null);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
