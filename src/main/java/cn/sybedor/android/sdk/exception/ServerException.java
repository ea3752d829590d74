package cn.sybedor.android.sdk.exception;

/**
 * The server answered with an HTTP error status.
 */
public class ServerException extends KscException {
    private static final long serialVersionUID = 6019364279152838845L;

    private final int responseCode;

    public ServerException(int responseCode, String message) {
        super(ErrorCode.SERVER, "HTTP " + responseCode + (message == null ? "" : ": " + message));
        this.responseCode = responseCode;
    }

    public ServerException(int errCode, int responseCode, String message) {
        super(errCode, message);
        this.responseCode = responseCode;
    }

    /** The HTTP status of the answer. */
    public int getResponseCode() {
        return responseCode;
    }
}
