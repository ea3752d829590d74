/*
 * Wraps a MediaCodec encoder that turns one raw frame at a time into one key frame. setParams()
 * must run first, since it creates, configures and starts the codec. encode() queues the frame
 * followed by an end-of-stream marker, waits for the first output flagged as a key frame, copies
 * it out and flushes the codec so the next call starts empty. Each returned Frame carries the
 * format from the latest INFO_OUTPUT_FORMAT_CHANGED, which the caller uses for its muxer track.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class IFrameEncoder {
	private MediaCodec mEncoder;
	private MediaFormat mOutFormat;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mColorFormat = 0;
	private int mBitRate = 0;
	private int mFrameRate = 0;
	private String mMIME = "";
	private static final String TAG = "meeeeIFrameEncoder";
	
	public void setParams(int width, int height, int colorFormat, int bitrate,
			int fps, String mime) {
		this.mWidth = width;
		this.mHeight = height;
		this.mColorFormat = colorFormat;
		this.mBitRate = bitrate;
		this.mFrameRate = fps;
		this.mMIME = mime;

		try {
			this.mEncoder = MediaCodec.createEncoderByType(this.mMIME);

			MediaFormat encoderFormat = MediaFormat.createVideoFormat(
					this.mMIME, this.mWidth, this.mHeight);
			encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.mBitRate);
			encoderFormat
					.setInteger(MediaFormat.KEY_FRAME_RATE, this.mFrameRate);
			encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					this.mColorFormat);
			// One second between scheduled key frames; encode() on its own returns only outputs
			// flagged BUFFER_FLAG_KEY_FRAME.
			encoderFormat
					.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

			try {
				MediaCodec first = this.mEncoder;
				this.mEncoder = MediaCodec.createEncoderByType(this.mMIME);
				first.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.mEncoder.configure(encoderFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			this.mEncoder.start();

		} catch (IOException ioe) {
			Log.e(TAG, "create failed");
		}

	}

	public Frame encode(final ByteBuffer frame, final MediaCodec.BufferInfo info) {
		// Flushing first discards anything left in the codec from an earlier call.
		this.mEncoder.flush();
		ByteBuffer[] encoderInputBuffers = this.mEncoder.getInputBuffers();

		int chunkIndex = this.mEncoder.dequeueInputBuffer(-1);
		ByteBuffer chunk = encoderInputBuffers[chunkIndex];
		
		// rewind() makes the whole decoded buffer go in from position 0; the decoder's offset,
		// size and timestamp are passed on.
		frame.rewind();
		chunk.put(frame);
		this.mEncoder.queueInputBuffer(chunkIndex, info.offset, info.size,
				info.presentationTimeUs, 0);

		// End of stream right after the frame makes the encoder emit it without waiting for more
		// input.
		chunkIndex = this.mEncoder.dequeueInputBuffer(-1);
		this.mEncoder.queueInputBuffer(chunkIndex, 0, 0, 0,
				MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		
		Frame f = null;
		for (;;) {
			MediaCodec.BufferInfo ofo = new MediaCodec.BufferInfo();
			ByteBuffer[] encoderOutputBuffers = this.mEncoder
					.getOutputBuffers();
			ByteBuffer outBuf;
			// Waits with no timeout.
			int encoderStatus = this.mEncoder.dequeueOutputBuffer(ofo, -1);
			if (encoderStatus >= 0) {
				// Config buffers are dropped here; the muxer gets codec data from the output
				// format.
				if ((ofo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					Log.v(TAG, "BUFFER_FLAG_CODEC_CONFIG ofo.flag = "+ ofo.flags);
					this.mEncoder.releaseOutputBuffer(encoderStatus, false);
					continue;
				} else if ((ofo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					Log.v(TAG, "eos ofo.flag = " + ofo.flags);
					this.mEncoder.releaseOutputBuffer(encoderStatus, false);
					
					this.mEncoder.flush();
					break;
				} else if ((ofo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
					Log.v(TAG, "other ofo.flag = " + ofo.flags);
					this.mEncoder.releaseOutputBuffer(encoderStatus, false);
					continue;
				} else {
					Log.v(TAG, "ofo.flag = " + ofo.flags + " size=" + ofo.size + " pts=" +
					ofo.presentationTimeUs + "  offset=" + ofo.offset);
					// Copied into a new array because the output buffer goes back to the codec;
					// the Frame keeps the encoder's BufferInfo, timestamp included.
					byte[] iframeArray = new byte[ofo.size];
					outBuf = encoderOutputBuffers[encoderStatus];
					outBuf.get(iframeArray);
					outBuf = ByteBuffer.wrap(iframeArray);
					this.mEncoder.releaseOutputBuffer(encoderStatus, false);
					this.mEncoder.flush();
					f = new Frame(outBuf, ofo, Frame.MEDIA_TYPE_VIDEO, this.mOutFormat);
					break;
				}

			}else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
				// Stored so that later Frames carry it; the caller adds its muxer track from the
				// first Frame's format.
				this.mOutFormat = this.mEncoder.getOutputFormat();
				Log.v(TAG, "ef="+ this.mEncoder.getOutputFormat());
			}
		}
		return f;
	}

	private void drainEncoder() {

	}

	public void release() {
		if (this.mEncoder != null)
			this.mEncoder.release();
	}
}
