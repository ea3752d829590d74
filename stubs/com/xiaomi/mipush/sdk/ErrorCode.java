// Stand-in for the Xiaomi push SDK's result codes (SDK not served).
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
    /** A registration that names no app is refused. */
    public static final long NO_APP_ID = 70000002L;
}
