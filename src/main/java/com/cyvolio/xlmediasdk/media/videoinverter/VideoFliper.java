/*
 * Re-encodes a file's video so every frame is a key frame, and copies its audio unchanged into an
 * MP4. init must run before start: it selects the tracks, reads rotation and duration, and creates
 * the muxer, the encoder and a callback-mode decoder. The decoder callbacks feed extractor samples
 * in, copy each decoded buffer into the encoder, poll the encoder once, and start the muxer on the
 * encoder's format change. start spins until the callback signals decoder end of stream, then
 * drainEncoder finishes the video and appends audio. mLock guards every object shared between the
 * codec thread and the calling thread.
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

public class VideoFliper extends VideoReverser {

	private static final String TAG = "meeeVideoFliper";

	private String mSrcFilePath;
    private String mDstFilePath;

    private MediaFormat mVFormat;
	private MediaFormat mAFormat;

	private MediaMuxer mVMuxer;
	private MediaExtractor mExtractor;
	private MediaCodec mDecoder;
	private MediaCodec mEncoder;

	private String mMIME;
	private int mWidth;
	private int mHeight;

	/**
	 * -1 means the track does not exist. init sets the source indexes and MediaMuxer.addTrack sets
	 * the destination ones; mSrcAindex >= 0 enables the audio copy.
	 */
	private int mSrcVindex = -1;
	private int mSrcAindex = -1;
	private int mDstVindex = -1;
	private int mDstAindex = -1;

	/**
	 * Written by both the decoder callback and drainEncoder, each time while holding mLock.
	 */
	private MediaCodec.BufferInfo mEncodedinfo = new MediaCodec.BufferInfo();

	/**
	 * Set on the codec callback thread or in drainEncoder and spun on by start, so they are
	 * volatile.
	 */
	private volatile boolean mIsDecodeFinisded = false;
	private volatile boolean mIsEncodeFinisded = false;

    /**
     * Duration is in milliseconds. A value of 0 keeps progress at mLastPercentage, and rotation in
     * degrees goes to setOrientationHint.
     */
    private int mDuration;
    private int mBitRate;
    private int mRotation;

    private OnProgressUpdateListener mOnProgressUpdateListener;
    private OnCompleteListener mOnCompleteListener;
    /**
     * Starts at -1 so the first computed value, even 0, is reported; afterwards the listener fires
     * only when the value changes.
     */
    private int mLastPercentage = -1;
    private int mNowPercentage = -1;
	/**
	 * Polled by start's wait loops and by both loops in drainEncoder so that cancel on another
	 * thread ends them.
	 */
	private volatile boolean mIsCanceled = false;


    private Object mLock = new Object();
    public interface OnProgressUpdateListener {
        void onProgressUpdateListener(int percentage);
    }

    public interface OnCompleteListener {
        void onCompleteListener();
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.mOnProgressUpdateListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mOnCompleteListener = listener;
    }

	public VideoFliper(String srcFilePath, String dstFilePath) {
		mSrcFilePath = srcFilePath;
		mDstFilePath = dstFilePath;
		Log.v(TAG, mDstFilePath + "/" + mDstFilePath);
	}

	/**
	 * Runs after decoder EOS. Polls encoder output every 1 ms (1000 µs) until end of stream and
	 * writes the remaining frames. It then appends all audio and stops the muxer. If cancelled, it
	 * returns without stopping the muxer.
	 */
	private void drainEncoder() {

		while (!mIsEncodeFinisded) {
			//keep check if cancelled
			if(mIsCanceled){
				return;
			}
			synchronized (mLock) {
				int index = mEncoder.dequeueOutputBuffer(mEncodedinfo, 1000);

				if (index >= 0) {
					// Config buffers are dropped because the muxer track takes that data from the
					// encoder's output format.
					if ((mEncodedinfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						mEncoder.releaseOutputBuffer(index, false);
						continue;
					}

					if ((mEncodedinfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						mIsEncodeFinisded = true;
						break;
					}
					mVMuxer.writeSampleData(mDstVindex,
							mEncoder.getOutputBuffer(index), mEncodedinfo);

					// pts is in µs and duration in ms, so pts/10/duration is a percentage. For
					// example, pts 5,000,000 with duration 10,000 gives 500,000/10,000 = 50.
					mNowPercentage = mDuration > 0 ? (int)((mEncodedinfo.presentationTimeUs/10)/mDuration) : mLastPercentage;
                    if(mNowPercentage != mLastPercentage) {
                        mLastPercentage = mNowPercentage;
                        if(mOnProgressUpdateListener != null) {
                            mOnProgressUpdateListener.onProgressUpdateListener(mNowPercentage);
                        }
                    }

					mEncoder.releaseOutputBuffer(index, false);
				}else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					mDstVindex = mVMuxer.addTrack(mEncoder.getOutputFormat());
					if (mAFormat != null) {
						mDstAindex = mVMuxer.addTrack(mAFormat);
					}
					mVMuxer.setOrientationHint(mRotation);
					mVMuxer.start();
					Log.v(TAG, "ef=" + mEncoder.getOutputFormat());
				}
			}
		}

		// write audio once
		if (mSrcAindex >= 0) {
			// Unselecting video makes readSampleData return only audio, and the seek rewinds from
			// where video decoding left the extractor.
			mExtractor.unselectTrack(mSrcVindex);
			mExtractor.selectTrack(mSrcAindex);
			mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			// 262,144 bytes, reused for every audio sample.
			ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 256);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			while (true) {
				//keep check if cancelled
				if(mIsCanceled){
					return;
				}
				int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
				// readSampleData returns -1 past the last sample, which ends the copy.
				if (sampleSize > 0) {
					info.offset = 0;
					info.size = sampleSize;
					info.presentationTimeUs = mExtractor.getSampleTime();
					info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
					mVMuxer.writeSampleData(mDstAindex, inputBuffer, info);
					mExtractor.advance();
				} else {
					break;
				}
			}
		}
		mVMuxer.stop();
	}


	/**
	 * Builds a VideoFliper, sets both listeners, and runs init then start on the calling thread.
	 * It returns only after completion, cancellation or failure.
	 */
	public static void flip(String srcFilePath, String dstFilePath, OnProgressUpdateListener listener, OnCompleteListener oc){
		VideoFliper vf = new VideoFliper(srcFilePath, dstFilePath);
		vf.setOnCompleteListener(oc);
		vf.setOnProgressUpdateListener(listener);
		vf.init();
		vf.start();
	}

	/**
	 * Releases muxer, extractor, encoder and decoder in that order under mLock; an exception is
	 * logged and skips the remaining releases.
	 */
	private void release(){

		try{
			synchronized (mLock){
				if(mVMuxer != null){
					mVMuxer.release();
				}
				if(mExtractor != null){
					mExtractor.release();
				}
				if(mEncoder != null){
					mEncoder.release();
				}
				if(mDecoder != null){
					mDecoder.release();
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "release ex" + e.getMessage());
		}
	}

	/**
	 * Sets the flag first so that start and drainEncoder stop looping. Stopping the decoder under
	 * the lock waits out any running callback. It then releases everything and deletes the partial
	 * output, which is the only release on the cancel path.
	 */
	@Override
	public void cancel(){
		mIsCanceled = true;
		synchronized (mLock) {
			mDecoder.stop();
		}
		release();
		File file = new File(mDstFilePath);
		if(file.exists()){
			file.delete();
			Log.v(TAG, "remove file");
		}
	}

	/**
	 * An IOException at any step is printed and leaves the later objects null; the whole setup
	 * runs under mLock.
	 */
	@Override
	public void init(){
		synchronized (mLock) {
			mExtractor = new MediaExtractor();

			try {
				Log.v(TAG, "init Extractor");

				// ============ Extractor ================
				mExtractor.setDataSource(mSrcFilePath);
				// Each video track replaces the selected one, so the last video track is decoded,
				// and the last audio track is kept. Audio stays unselected so the input callback
				// reads only video.
				for (int i = 0; i < mExtractor.getTrackCount(); i++) {

					MediaFormat format = mExtractor.getTrackFormat(i);
					String mime = format.getString(MediaFormat.KEY_MIME);
					if (mime.contains("video")) {
						if (mSrcVindex >= 0) {
							mExtractor.unselectTrack(mSrcVindex);
						}
						mSrcVindex = i;
						mVFormat = format;
						mExtractor.selectTrack(i);
						mMIME = mVFormat.getString(MediaFormat.KEY_MIME);
						mWidth = mVFormat.getInteger(MediaFormat.KEY_WIDTH);
						mHeight = mVFormat.getInteger(MediaFormat.KEY_HEIGHT);
					}
					if (mime.contains("audio")) {
						mSrcAindex = i;
						mAFormat = format;
						mExtractor.unselectTrack(i); // pass audio firstly
					}
				}

				// ============ Retriever ================
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				// A missing key or a parse exception leaves bit rate, rotation or duration at 0.
				try {
					retriever.setDataSource(mSrcFilePath);
					String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					if(bitrate!=null){
						mBitRate = Integer.valueOf(bitrate);
					}
					String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
					if(rotation!=null){
						mRotation = Integer.valueOf(rotation);
					}

					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if(duration!=null){
						mDuration = Integer.valueOf(duration);
					}
					Log.v("meeeee", "r/d/b: " + mRotation + "/" + mDuration + "/" + mBitRate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					retriever.release();
				}

				// ============ Muxer ================
				Log.v(TAG, "init Muxer");
				mVMuxer = new MediaMuxer(mDstFilePath,
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				// ============ Encoder ================
				Log.v(TAG, "init Eocoder");

				// 1080 is not a multiple of 16 and 1088 is (68 x 16); other heights are used
				// unchanged.
				if(mHeight == 1080) {
					mHeight = 1088;
				}
				int color = TestCodec.getCodecColorFormat();
				Log.v(TAG, "use color=" + color);

				// Same MIME and size as the source, a fixed 20,000,000 bps, 30 fps, and I-frame
				// interval 0 so every output frame is a key frame.
				MediaFormat format = MediaFormat.createVideoFormat(mMIME, mWidth, mHeight);
				format.setInteger(MediaFormat.KEY_BIT_RATE, 20000 * 1000);
				format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

				try {
					mEncoder = MediaCodec.createEncoderByType(mMIME);
				} catch (IOException e) {
					e.printStackTrace();
					// The outer catch receives this and ends init with no encoder or decoder.
					throw e;
				}
				mEncoder.configure(format, null, null,
						MediaCodec.CONFIGURE_FLAG_ENCODE);
				mEncoder.start();

				Log.v(TAG, "init Decoder");

				mDecoder = MediaCodec.createDecoderByType(mMIME);
				// setCallback comes before configure so that the decoder runs in asynchronous
				// mode; these methods fire on the codec thread once start() runs.
				mDecoder.setCallback(new MediaCodec.Callback() {
					@Override
					public void onError(MediaCodec codec, MediaCodec.CodecException e) {
						Log.v(TAG, "error happen ");
					}

					@Override
					public void onInputBufferAvailable(MediaCodec codec, int index) {
						synchronized (mLock) {
							ByteBuffer inputBuffer = codec.getInputBuffer(index);
							// readSampleData gives -1 after the last video sample, which queues
							// end of stream instead of data.
							int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
							long presentationTimeStamp = mExtractor.getSampleTime();
							int sampleFlags = mExtractor.getSampleFlags(); // 获取帧类型
							// decode send to encoder
							if (sampleSize > 0) {
								codec.queueInputBuffer(index, 0, sampleSize, presentationTimeStamp, sampleFlags);
							} else {
								codec.queueInputBuffer(index, 0, 1, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							}
							mExtractor.advance();
						}
					}

					@Override
					public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
						synchronized (mLock) {
							if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
								Log.v(TAG,"onOutputBufferAvailable-----BUFFER_FLAG_CODEC_CONFIG ");
							} else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
								Log.v(TAG, "onOutputBufferAvailable-----BUFFER_FLAG_END_OF_STREAM ");
								// Waits with timeout -1 for an encoder input buffer to pass end of
								// stream, then sets the flag that ends start's wait loop.
								int inputIndex = mEncoder.dequeueInputBuffer(-1);
								mEncoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								codec.releaseOutputBuffer(index, false);
								mIsDecodeFinisded = true;
							} else {
								// Blocks for a free encoder input buffer, copies the decoded bytes
								// straight in, and keeps the decoder's timestamp and flags.
								int inputIndex = mEncoder.dequeueInputBuffer(-1);
								ByteBuffer dstData = mEncoder.getInputBuffer(inputIndex);
								ByteBuffer srcData = codec.getOutputBuffer(index);

								dstData.put(srcData);
								mEncoder.queueInputBuffer(inputIndex, 0, info.size, info.presentationTimeUs, info.flags);
								codec.releaseOutputBuffer(index, false);
								// Polls the encoder once without waiting (timeout 0); output left
								// pending is collected on later frames or by drainEncoder.
								index = mEncoder.dequeueOutputBuffer(mEncodedinfo, 0);

								if (index >= 0) {

									Log.v(TAG, "mEncodedinfo = " + mEncodedinfo.flags);

									if ((mEncodedinfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
										mVMuxer.writeSampleData(mDstVindex,
												mEncoder.getOutputBuffer(index), mEncodedinfo);

										Log.v(TAG, "writeSampleData@ " + mEncodedinfo.presentationTimeUs);

										mNowPercentage = mDuration > 0 ? (int)((mEncodedinfo.presentationTimeUs/10)/mDuration) : mLastPercentage;

										if(mNowPercentage != mLastPercentage) {
											mLastPercentage = mNowPercentage;
											if(mOnProgressUpdateListener != null) {
												mOnProgressUpdateListener.onProgressUpdateListener(mNowPercentage);
											}
										}
									}
									mEncoder.releaseOutputBuffer(index, false);
								} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
									mDstVindex = mVMuxer.addTrack(mEncoder.getOutputFormat());

									if (mAFormat != null) {
										mDstAindex = mVMuxer.addTrack(mAFormat);
									}
									mVMuxer.setOrientationHint(mRotation);
									mVMuxer.start();
									Log.v(TAG, "ef=" + mEncoder.getOutputFormat());
								}
							}
						}
					}

					@Override
					public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
						Log.v(TAG, "onOutputFormatChanged@" + format);
					}
				});
				// The decoder is asked for the encoder's color format, which lets decoded buffers
				// be copied into encoder input without conversion.
				mVFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);

				// With no surface, decoded frames arrive as byte buffers.
				mDecoder.configure(mVFormat, null, null, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the caller's thread and blocks until the decoder reports end of stream or a cancel
	 * arrives. It then drains, releases, and reports 100 and completion. Any exception is logged
	 * and followed by release.
	 */
	@Override
	public void start() {

		try{
			synchronized (mLock) {
				mDecoder.start();
			}
			while (mIsDecodeFinisded != true && mIsCanceled != true) { } // 等待解码完成
			drainEncoder();
			while (mIsEncodeFinisded != true && mIsCanceled != true) { }
			// cancel has already released everything and deleted the output.
			if (mIsCanceled) {
				return;
			}
			release();
            if(mOnProgressUpdateListener != null){
                mOnProgressUpdateListener.onProgressUpdateListener(100);
            }
			if(mOnCompleteListener != null){
				mOnCompleteListener.onCompleteListener();
			}
		}catch (Exception e){
			Log.e(TAG, "s failed");
			release();
		}

	}
}
