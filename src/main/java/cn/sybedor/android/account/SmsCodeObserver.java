package cn.sybedor.android.account;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox while the registration waits for its code. The newest message received
 * after the code was requested is read; the first run of 4 to 8 digits in it is taken as the
 * code and handed to the screen (message 4001).
 */
class SmsCodeObserver extends ContentObserver {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    private final NormalRegisterActivity activity;
    private final Handler handler;
    private long lastSeenDate;

    SmsCodeObserver(NormalRegisterActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    /** The verification code in a message body, or null. */
    static String findCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher m = CODE.matcher(body);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public void onChange(boolean selfChange) {
        long since = activity.codeRequestTime;
        if (since <= 0) {
            return;
        }
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(INBOX, new String[] {"body", "date"},
                    "date>?", new String[] {String.valueOf(Math.max(since, lastSeenDate))},
                    "date DESC");
            if (c != null && c.moveToFirst()) {
                lastSeenDate = c.getLong(1);
                String code = findCode(c.getString(0));
                if (code != null) {
                    handler.obtainMessage(4001, code).sendToTarget();
                }
            }
        } catch (RuntimeException e) {
            // No access to the inbox: the code is typed by hand.
            lastSeenDate = System.currentTimeMillis();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
