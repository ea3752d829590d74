package cn.sybedor.android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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

    /**
     * Starts sending the text to the number; false when it can't be started. The outcome of each
     * part is broadcast as "sms_send_action" (its result code RESULT_OK when it went out).
     */
    public static boolean send(Context context, String number, String content) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            SmsManager manager = SmsManager.getDefault();
            for (String part : manager.divideMessage(content)) {
                Intent sent = new Intent("sms_send_action").setPackage(context.getPackageName());
                manager.sendTextMessage(number, null, part,
                        PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_IMMUTABLE), null);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
