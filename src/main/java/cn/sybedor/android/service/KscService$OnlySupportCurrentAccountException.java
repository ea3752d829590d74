/*
 * Checked exception with the four usual Exception constructors, each passing its message and cause
 * straight to Exception. It adds no state, and its fixed serialVersionUID keeps its serialized
 * form stable.
 */
package cn.sybedor.android.service;

/**
 * 只支持当前账号的操作。
 */
public class KscService$OnlySupportCurrentAccountException extends Exception {
    private static final long serialVersionUID = 6930234327989689675L;

    public KscService$OnlySupportCurrentAccountException () {
        super();
    }

    public KscService$OnlySupportCurrentAccountException (String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KscService$OnlySupportCurrentAccountException (String detailMessage) {
        super(detailMessage);
    }

    public KscService$OnlySupportCurrentAccountException (Throwable throwable) {
        super(throwable);
    }
}
