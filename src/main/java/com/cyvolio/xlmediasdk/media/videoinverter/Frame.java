/*
 * Holds one compressed sample with its BufferInfo, a MEDIA_TYPE constant and an optional output
 * format; the fields are public and read directly by the encoder and the muxing code.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class Frame {
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;
	public static final int MEDIA_TYPE_SUBTILE = 4;

	public MediaCodec.BufferInfo info = null;
	public ByteBuffer data = null;
	public int frameType = -1;
	public MediaFormat format;

	public Frame(ByteBuffer data, MediaCodec.BufferInfo info,int frameType, MediaFormat format) {
		super();
		this.info = info;
		this.data = data;
		this.frameType = frameType;
		this.format = format;
	}

	/**
	 * Leaves format null as well.
	 */
	public Frame() {
		super();
		this.info = null;
		this.data = null;
		this.frameType = -1;
	}

}
