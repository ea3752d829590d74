package cn.sybedor.android.json;

import java.io.IOException;

/**
 * Thrown when a reader encounters malformed JSON.
 */
public final class MalformedJsonException extends IOException {
    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with the given {@code message}.
     */
    public MalformedJsonException(String message) {
        super(message);
    }
}
