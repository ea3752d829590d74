package cn.sybedor.android.qrcode;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * What a scanned QR code asks for. A link carrying an "auth_token" (and the "account" it signs
 * in) asks to authorise that sign-in with this phone's account (type 0); any other http(s) link
 * is a web page to open (type 1). Anything else is not a code of the cloud drive.
 */
class QrcodeData {

    static final int TYPE_AUTHORIZE = 0;
    static final int TYPE_WEB = 1;

    private final Context context;
    int type = -1;
    String account;
    String authToken;
    String webUrl;

    QrcodeData(Context context) {
        this.context = context;
    }

    /** Reads the code's text; throws IllegalArgumentException for a code it cannot use. */
    void parse(String text) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Empty QR code");
        }
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("Not a link: " + text);
        }
        String token = uri.getQueryParameter("auth_token");
        if (!TextUtils.isEmpty(token)) {
            type = TYPE_AUTHORIZE;
            authToken = token;
            account = uri.getQueryParameter("account");
            if (TextUtils.isEmpty(account)) {
                account = uri.getHost();
            }
        } else {
            type = TYPE_WEB;
            webUrl = uri.toString();
        }
    }
}
