/*
 * Single-method listener through which an audio player reports that playback has stopped.
 */
package com.cyvolio.shortvideolib.activity.xlmedia.audio;

public interface XlpsAudioPlayerCallback {

    public void onAudioPlayerStop();
}
