/*
 * Chooses VideoFliper when the all-key-frame 1280x720 AVC encoder probe succeeds and the API level
 * is 21 or higher, otherwise AllIFrameConverter.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

public class VideoReveserFactory {
	public static VideoReverser createVideoReverser(String srcPath, String dstPath){

		if(TestCodec.isZeroGopSupported() == true && TestCodec.isAsyncCodecSupported() == true){ // all-I-frame encoding and async decoding both available
			return new VideoFliper(srcPath, dstPath);
		}
		else{
			return new AllIFrameConverter(srcPath, dstPath);
		}
	}
}
