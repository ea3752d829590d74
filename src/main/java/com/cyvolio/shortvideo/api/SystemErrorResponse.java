package com.cyvolio.shortvideo.api;

/**
 * The server's error envelope: a code above 0 marks the reply as a system error, data says which.
 */
public class SystemErrorResponse {

    public int code;

    public Object data;
}
