/*
 * Callback that receives one PushContent; PushHandler.setCallback takes an instance.
 */
package com.cyvolio.shortvideo.push;

public interface PushCallback {
	public void handle(PushContent message);
}
