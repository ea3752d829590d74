/*
 * Three loading stages of location data: unloaded, loading, and loaded.
 */
package com.cyvolio.shortvideolib.location;

public enum XlpsLocationState {
    UNLOADED,
    LOADING,
    LOADED

}
