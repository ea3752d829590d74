package com.cyvolio.shortvideo.api;

import java.io.IOException;

/**
 * A reply that carried the server's system error instead of the expected body.
 */
public class SystemErrorException extends IOException {

    public final int code;

    public final Object data;

    public SystemErrorException(int code, Object data) {
        super("system error " + code + (data == null ? "" : ": " + data));
        this.code = code;
        this.data = data;
    }
}
