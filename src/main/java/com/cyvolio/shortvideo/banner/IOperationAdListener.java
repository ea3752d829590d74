/*
 * Callback that tells whether OperationAd.load found any ad orders to show.
 */
package com.cyvolio.shortvideo.banner;

public interface IOperationAdListener {
    void onLoaded(boolean isSuccess);
}
