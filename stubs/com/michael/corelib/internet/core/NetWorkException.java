// Stand-in for the request library com.michael.corelib (not served): a request that could not be sent,
// was answered with an HTTP or server error, or whose reply could not be read.
package com.michael.corelib.internet.core;

public class NetWorkException extends Exception {

    private final int code;

    public NetWorkException(String message) {
        this(-1, message, null);
    }

    public NetWorkException(String message, Throwable cause) {
        this(-1, message, cause);
    }

    public NetWorkException(int code, String message) {
        this(code, message, null);
    }

    private NetWorkException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The HTTP status or the server's error code; -1 when the request never got an answer. */
    public int getCode() {
        return code;
    }
}
