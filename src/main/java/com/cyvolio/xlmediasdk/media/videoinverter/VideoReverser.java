/*
 * Abstract converter driven by init, then start, with cancel to abort.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

public abstract class VideoReverser {

	public abstract void init();

	public abstract void start();

	public abstract void cancel();

}
