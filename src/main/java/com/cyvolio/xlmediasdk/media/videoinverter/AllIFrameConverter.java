/*
 * Re-encodes the video track of a source file so that every output sample is a key frame, then
 * copies the audio track unchanged into the same MP4. init() must run before start(): it picks the
 * video and audio tracks, reads rotation and other metadata, opens the MediaMuxer, and sets up a
 * decoder and an IFrameEncoder that share one color format. start() feeds extractor samples to the
 * decoder, and drainDecoder() hands each decoded frame to the encoder and writes the result to the
 * muxer, adding tracks and starting the muxer on the first encoded frame. cancel() sets a flag
 * that both loops in start() poll; when it is seen, the partial output is deleted.
 */
package com.cyvolio.xlmediasdk.media.videoinverter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AllIFrameConverter extends VideoReverser {
	private MediaFormat mVFormat, mAFormat;
	/**
	 * Extractor track indices of the chosen source tracks; -1 means none was found, and mSrcAindex
	 * >= 0 decides whether audio is added to the muxer and copied.
	 */
	private int mVTrackIndex = -1, mSrcAindex = -1, mSrcVindex = -1;

	private int mBitRate;
	private int mDuration;
	/**
	 * Degrees from metadata, passed to setOrientationHint; it stays 0 when the key is missing.
	 */
	private int mRotation;

	private OnCompleteListener mOnCompleteListener;
	private OnProgressUpdateListener mOnProgressUpdateListener;
	private String mMIME;
	private int mWidth;
	private int mHeight;

	private MediaExtractor mExtractor;
	private IFrameEncoder mEncoder;

	private MediaMuxer mVMuxer;

	private MediaCodec mDecoder;
	private MediaCodec.BufferInfo mEncodedinfo = new MediaCodec.BufferInfo();

	private String mSrcFilePath;
	private String mDstFilePath;

	private static final String TAG = "meeeVideoReverter";
	private boolean mIsDecodeFinisded = false;
	private boolean mIsEncodeFinisded = false;
	private int mLastPercentage = -1;
	private int mNowPercentage = -1;
	/**
	 * Set once the first encoded frame supplies the output format, because muxer tracks can only
	 * be added before MediaMuxer.start().
	 */
	private boolean mIsMuxStarted = false;
	private int mMuxAudioIndex = -1;

	private int mMuxVideoIndex = -1;
	/**
	 * Atomic so a cancel() from another thread is seen by the loops running inside start().
	 */
	private AtomicBoolean mIsCanceled = new AtomicBoolean(false);

	private boolean isMuxerStarted = false;

	/**
	 * VideoFliper is used only when both TestCodec checks pass, and this class otherwise, as in
	 * VideoReveserFactory.
	 */
	public static void convert2Iframe(String inPath, String outPath) {
		boolean zeroGopSupported = TestCodec.isZeroGopSupported();
		boolean asyncCodecSupported = TestCodec.isAsyncCodecSupported();
		if (zeroGopSupported && asyncCodecSupported) {
			Log.v("meeeVideoReverter", "async-0");
			VideoFliper.flip(inPath, outPath, null, null);
		} else {
			Log.v("meeeVideoReverter", "sync-!0");
			// This path runs init() and start() on the calling thread with no listeners, so it
			// returns only once the file is written or the run stops.
			AllIFrameConverter converter = new AllIFrameConverter(inPath,
					outPath);
			converter.init();
			converter.start();
		}
	}

	public AllIFrameConverter(String src, String dst) {
		mSrcFilePath = src;
		mDstFilePath = dst;
	}

	/**
	 * Polls decoder output once with a 1000 µs timeout. It returns BUFFER_FLAG_END_OF_STREAM,
	 * BUFFER_FLAG_CODEC_CONFIG or INFO_OUTPUT_FORMAT_CHANGED for those cases, -1 for any other
	 * status such as no buffer ready, and 1 after a data frame was handled; start() only checks
	 * for the end-of-stream value.
	 */
	private int drainDecoder() {
		int retval = 1;
		ByteBuffer[] buffers = mDecoder.getOutputBuffers();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		final int res = mDecoder.dequeueOutputBuffer(info, 1000);

		if (res >= 0) {
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				Log.d(TAG, "decoder saw output EOS.");
				retval = MediaCodec.BUFFER_FLAG_END_OF_STREAM;

			} else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				Log.d(TAG, "decoder saw config.");
				retval = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;

			} else {
				ByteBuffer frame = null;
				frame = buffers[res];
				// encode() blocks until the encoder yields a key frame or end of stream; a null
				// result means no key frame came out, and nothing is written for this decoded
				// frame.
				Frame encodedFrame = mEncoder.encode(frame, info);
				if (encodedFrame != null) {

					// Audio is added in the same step as video because addTrack is rejected once
					// the muxer has started.
					if (!mIsMuxStarted) {
						mMuxVideoIndex = mVMuxer.addTrack(encodedFrame.format);
						if (mSrcAindex >= 0)
							mMuxAudioIndex = mVMuxer
									.addTrack(mAFormat);
						mVMuxer.start();
						mIsMuxStarted = true;
					}

					ByteBuffer data = encodedFrame.data;
					mVMuxer.writeSampleData(mMuxVideoIndex, data,
							encodedFrame.info);

				}
			}

			// Every dequeued buffer is returned here, whether it held data, config or end of
			// stream; render is false because the decoder has no surface.
			mDecoder.releaseOutputBuffer(res, false);

		} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			retval = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
			Log.w(TAG, "decoder output format has changed to " + retval + ": "
					+ mDecoder.getOutputFormat());
		} else {
			Log.w(TAG, "decoder dequeueOutputBuffer returned " + res);
			retval = -1;
		}
		return retval;
	}

	/**
	 * Each resource is null-checked, so this can run after a partial init() or a second time.
	 */
	private void release() {
		try {
			if (this.mVMuxer != null) {
				this.mVMuxer.release();
			}
			if (this.mExtractor != null) {
				this.mExtractor.release();
			}
			if (mEncoder != null)
				mEncoder.release();
			if (this.mDecoder != null)
				this.mDecoder.release();
		} catch (Exception e) {
			Log.e(TAG, "release-" + e.getMessage());
		}
	}

	@Override
	public void cancel() {
		this.mIsCanceled.set(true);
	}

	@Override
	public void init() {
		this.mExtractor = new MediaExtractor();
		try {
			Log.v(TAG, "init Extractor");
			this.mExtractor.setDataSource(this.mSrcFilePath);
			for (int i = 0; i < this.mExtractor.getTrackCount(); i++) {

				MediaFormat format = this.mExtractor.getTrackFormat(i);
				// If there are several video tracks, the last one wins and the earlier one is
				// unselected, so one video track is read; the audio track is only recorded here
				// and is selected later in start().
				if (format.getString("mime").contains("video")) {
					if (this.mSrcVindex >= 0)
						this.mExtractor.unselectTrack(this.mSrcVindex);
					this.mVFormat = format;
					this.mExtractor.selectTrack(i);
					this.mMIME = this.mVFormat.getString("mime");
					this.mWidth = this.mVFormat.getInteger("width");
					this.mHeight = this.mVFormat.getInteger("height");
					this.mSrcVindex = i;
				} else if (format.getString("mime").contains("audio")) {
					this.mAFormat = format;
					this.mSrcAindex = i;
				}
			}

			// A missing key leaves its field at 0, and a parse failure is printed and skips the
			// keys after it.
			MediaMetadataRetriever retriver = new MediaMetadataRetriever();
			try {
				retriver.setDataSource(mSrcFilePath);

				String bitrate = retriver
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				if (bitrate != null)
					mBitRate = Integer.valueOf(bitrate);

				String rotation = retriver
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				if (rotation != null)
					mRotation = Integer.valueOf(rotation);

				String duration = retriver
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (duration != null)
					mDuration = Integer.valueOf(duration);

				Log.v("meeee", "r/d/b: " + mRotation + "/" + mDuration + "/"
						+ mBitRate);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				retriver.release();
			}

			Log.v(TAG, "init Muxer");
			this.mVMuxer = new MediaMuxer(mDstFilePath,
					MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// Pixels are re-encoded in their stored orientation, so the hint carries the display
			// rotation over to the output.
			this.mVMuxer.setOrientationHint(this.mRotation);

			Log.v(TAG, "init Eocoder");
			// pad 1080 lines up to a multiple of 16
			if (this.mHeight == 1080)
				this.mHeight = 1088;

			// The same value is requested for decoder output and encoder input, so decoded buffers
			// go to the encoder without conversion.
			int prefered_format = TestCodec.getCodecColorFormat();

			Log.v("meeee", "prefered color=" + prefered_format);

			this.mEncoder = new IFrameEncoder();
			// Fixed 10,000,000 bit/s, 30 fps and AVC, whatever the source bitrate; the encoder
			// gets the padded height.
			this.mEncoder.setParams(this.mWidth, this.mHeight, prefered_format,
					10000000, 30, "video/avc");

			Log.v(TAG, "init Decoder");
			this.mDecoder = MediaCodec.createDecoderByType(this.mMIME);
			this.mVFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					prefered_format);
			this.mDecoder.configure(this.mVFormat, null, null, 0);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.mOnCompleteListener = listener;
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		this.mOnProgressUpdateListener = listener;
	}

	@Override
	public void start() {
		if (this.mDecoder == null) {
			this.release();
			return;
		}
		try {
		this.mDecoder.start();
		boolean inputEOS = false;
		boolean outputEOS = false;
		// Each pass drains twice, feeds one sample, drains again and advances; draining first
		// frees output buffers so that the unbounded dequeueInputBuffer(-1) below can get an input
		// buffer.
		while (!mIsCanceled.get()) {
			if (drainDecoder() == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
				outputEOS = true;
				break;
			}
			if (drainDecoder() == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
				outputEOS = true;
				break;
			}

			ByteBuffer[] decodeInputBuffers = this.mDecoder.getInputBuffers();
			int sampleSize = -1;
			int chunkIndex = -1;
			if (!inputEOS) {
				chunkIndex = this.mDecoder.dequeueInputBuffer(-1);
				sampleSize = this.mExtractor.readSampleData(
						decodeInputBuffers[chunkIndex], 0);
			}
			// readSampleData returns -1 at the end of input, and then one empty buffer flagged end
			// of stream is queued; after that, chunkIndex and sampleSize stay -1, so neither
			// branch runs and passes only drain.
			if (sampleSize > 0) {
				this.mDecoder.queueInputBuffer(chunkIndex, 0, sampleSize,
						this.mExtractor.getSampleTime(),
						this.mExtractor.getSampleFlags());
			} else if (!inputEOS) {
				inputEOS = true;
				// pend EOS
				this.mDecoder.queueInputBuffer(chunkIndex, 0, 0, 0L,
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				Log.v(TAG, "EOS added");
			}

			if (drainDecoder() == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
				outputEOS = true;
				break;
			}

			this.mExtractor.advance();
		}

		// canceled while decoding
		if (!outputEOS) {
			this.release();
			File f = new File(this.mDstFilePath);
			if (f.exists()) {
				f.delete();
			}
			Log.v(TAG, "cancel1 from start");
			return;
		}

        if (mSrcAindex >= 0) {
            // copy the audio track unchanged
            mExtractor.unselectTrack(mSrcVindex);
            // Reading video left the extractor at the end, so the selection switches to audio and
            // seekTo(0) rewinds it.
            mExtractor.selectTrack(mSrcAindex);
            mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(1024*1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();  
            while (true){
            	if (mIsCanceled.get()){
            		this.release();
            		File f = new File(this.mDstFilePath);
        			if (f.exists()){
        				f.delete();
        			}
            		Log.v(TAG,"cancel2 from start");
            		return;
            	}
            	
            	int size = mExtractor.readSampleData(buffer, 0);
            	if (size > 0){
            		info.offset = 0;
            		info.presentationTimeUs = mExtractor.getSampleTime();
            		info.size = size;
            		// Every audio sample is marked as a sync frame; its timestamp is kept as read.
            		info.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            		// mMuxAudioIndex was set in drainDecoder() when the muxer started, so this
            		// needs at least one encoded video frame.
            		mVMuxer.writeSampleData(this.mMuxAudioIndex, buffer, info);
            		mExtractor.advance();
            	}else{
            		break;
            	}
            }
        }
        		
        // stop() finishes the MP4; progress is reported only here, as 100, followed by completion.
        mVMuxer.stop();		
		if (this.mOnProgressUpdateListener != null)
			this.mOnProgressUpdateListener.onProgressUpdateListener(100);
		if (this.mOnCompleteListener != null)
			this.mOnCompleteListener.onCompleteListener();

		this.release();
		} catch (RuntimeException e) {
			this.release();
			throw e;
		}
	}

	/**
	 * Callbacks invoked from start() on its own thread, after the muxer stops.
	 */
	public static interface OnProgressUpdateListener {
		public abstract void onProgressUpdateListener(int progress);
	}

	public static interface OnCompleteListener {
		public abstract void onCompleteListener();
	}
}
