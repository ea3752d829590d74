/*
 * Receives the outcome of a GPS request: an error on failure, a fix on success.
 */
package com.cyvolio.shortvideolib.location.gps;

public interface XlpsGpsResponseListener {
    void onFail(XlpsGpsError error);
    void onSuccess(XlpsGps Gps);
}
