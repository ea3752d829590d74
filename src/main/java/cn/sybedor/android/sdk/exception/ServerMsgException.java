package cn.sybedor.android.sdk.exception;

/**
 * The server refused the request with an error code and a text of its own.
 */
public class ServerMsgException extends ServerException {
    private static final long serialVersionUID = -1716389460950981412L;

    private final String errText;

    public ServerMsgException(int errCode, int responseCode, String errText) {
        super(errCode, responseCode, errText);
        this.errText = errText;
    }

    /** The server's own error text, or null. */
    public String getErrText() {
        return errText;
    }
}
