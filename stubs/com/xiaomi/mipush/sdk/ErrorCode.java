// Stand-in for the Xiaomi push SDK's result codes (SDK not served).
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
    /** Every command of the stand-in ends with this: there is no push service here. */
    public static final long SERVICE_UNAVAILABLE = 70000001L;
}
