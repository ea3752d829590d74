/*
 * Told once per executed YLCallImpl call, except on interrupted I/O, with the response, business
 * code and elapsed milliseconds.
 */
package com.cyvolio.shortvideo.common.http;

import retrofit2.Response;

public interface ResponseListener {

    void onCompleted(YLCallImpl call, Response response, int bizCode, long costTime);

}
