/*
 * Contract for an object that can be started and given a PushCallback.
 */
package com.cyvolio.shortvideo.push;

public interface PushHandler {
	public void start();

	public void setCallback(PushCallback callback);
}
