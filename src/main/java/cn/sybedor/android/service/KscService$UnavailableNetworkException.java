/*
 * Checked exception with the four usual Exception constructors, each passing any message and cause
 * straight to Exception. It adds no fields and no behaviour of its own.
 */
package cn.sybedor.android.service;

public class KscService$UnavailableNetworkException extends Exception {
    private static final long serialVersionUID = 6930234327989689675L;

    public KscService$UnavailableNetworkException () {
        super();
    }

    public KscService$UnavailableNetworkException (String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KscService$UnavailableNetworkException (String detailMessage) {
        super(detailMessage);
    }

    public KscService$UnavailableNetworkException (Throwable throwable) {
        super(throwable);
    }
}
