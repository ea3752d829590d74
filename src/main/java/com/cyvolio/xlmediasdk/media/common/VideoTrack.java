/*
 * Media track for a file path, set up natively with type 1.
 */
package com.cyvolio.xlmediasdk.media.common;

public class VideoTrack extends MediaTrack {
	public VideoTrack(String path) {
		super();		
		createSelf(path,1);
	}
}
