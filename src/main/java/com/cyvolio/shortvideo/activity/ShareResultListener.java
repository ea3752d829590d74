/*
 * Callback interface that receives an int platform code when a share result is delivered.
 */
package com.cyvolio.shortvideo.activity;

public interface ShareResultListener {
    void onShareResult(int platform);
}
