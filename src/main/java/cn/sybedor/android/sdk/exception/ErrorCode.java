package cn.sybedor.android.sdk.exception;

/**
 * The error codes the client gives itself, and which errors are worth another try.
 */
public final class ErrorCode {
    /** An error nothing more is known about. */
    public static final int UNKNOWN = 500000;
    /** The account is not signed in. */
    public static final int NOT_LOGIN = 500001;
    /** The network can't be reached (no connection, host not found, connection refused). */
    public static final int NETWORK = 500002;
    /** The server didn't answer in time. */
    public static final int TIMEOUT = 500003;
    /** The server answered with an HTTP error status. */
    public static final int SERVER = 500004;
    /** The job was interrupted. */
    public static final int INTERRUPTED = 500005;
    /** The server's answer couldn't be read. */
    public static final int BAD_RESPONSE = 500006;
    /** A downloaded package failed verification. */
    public static final int VERIFY_FAILED = 500014;
    /** The picture file can't be decoded. */
    public static final int BAD_IMAGE = 501005;
    /** Reading or writing a local file failed. */
    public static final int LOCAL_IO = 403000;
    /** The local file doesn't exist. */
    public static final int FILE_NOT_FOUND = 403002;
    /** The storage is full. */
    public static final int NO_SPACE = 403028;
    /** The SD card is missing or can't be written. */
    public static final int SDCARD_INVALID = 403303;

    private ErrorCode() {
    }

    /**
     * Whether the same request may succeed when sent again: network failures, time-outs and
     * server errors (HTTP 5xx) are; refusals and local errors are not.
     */
    public static boolean isRetryable(Throwable e) {
        if (e == null) {
            return false;
        }
        if (e instanceof ServerException) {
            int status = ((ServerException) e).getResponseCode();
            return status >= 500 && status < 600;
        }
        int code;
        if (e instanceof ApiException) {
            code = ((ApiException) e).getErrorCode();
        } else {
            code = KscException.codeOf(e);
        }
        return code == NETWORK || code == TIMEOUT;
    }
}
