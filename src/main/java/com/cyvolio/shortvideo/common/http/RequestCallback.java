/*
 * Receives per-call events from YLCallImpl.execute: HTTP error statuses, transport exceptions, and
 * business codes of successful replies.
 */
package com.cyvolio.shortvideo.common.http;

public interface RequestCallback {

    void onHttpError(YLCallImpl call, int error);

    void onException(YLCallImpl call, Throwable t);

    void onResponseCode(YLCallImpl call, int code);

}
