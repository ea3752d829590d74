/*
 * Holds integer codes for launch modes and image filters, plus an enum of recorder sources;
 * nothing here checks that a passed code is in range.
 */
package com.cyvolio.xlmediasdk.media.common;

public class Constant {

	public static final int LAUNCH_TYPE_MEDIA = 0;
	public static final int LAUNCH_TYPE_CAMERA = 1;
	public static final int LAUNCH_TYPE_MERGE = 2;
	
	public static final int FILTER_NONE = 0;
	public static final int FILTER_BLACK_WHITE = 1;
	public static final int FILTER_BLUR = 2;	
	public static final int FILTER_SHARPEN = 3;	
	public static final int FILTER_EDGE_DETECT = 4;
	public static final int FILTER_EMBOSS = 5;

	public enum RecodeType {
		RECODER_TYPE_MEDIA, RECODETYPE_CAMERE
	}
}
