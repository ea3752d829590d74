/*
 * Asks an implementer to get a GPS fix and report it to the listener.
 */
package com.cyvolio.shortvideolib.location.gps;

/**
 * GPS callback
 * 
 */
public interface XlpsGpsCallback {
    void requestGPS(final XlpsGpsResponseListener responseListener);
}
