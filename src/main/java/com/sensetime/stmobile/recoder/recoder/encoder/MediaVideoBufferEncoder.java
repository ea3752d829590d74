/*
 * Encodes raw NV21 camera frames into H.264 with a MediaCodec encoder and writes the output into a
 * shared muxer. Callers hand frames to frameAvailable, which stamps each one and queues it; the
 * run loop on the encoder thread takes them off the queue in order and passes each to encodeFrame.
 * encodeFrame swaps the chroma bytes, feeds one input buffer, then drains ready output,
 * registering the track with the muxer once and waiting for it to start before writing samples.
 * prepare must succeed before any frame is encoded.
 */
package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.sensetime.stmobile.recoder.recoder.SpeedMode;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 使用缓冲数据的形式录制视频的编码器
 */
public class MediaVideoBufferEncoder extends MediaVideoEncoder {

  private static final String MIME_TYPE = "video/avc";
  private static final int FRAME_RATE = 25;
  /**
   * Reallocated for every frame in encodeFrame to hold the converted copy of the input.
   */
  byte[] mFrameData;
  private int mColorFormat;
  /**
   * Filled by frameAvailable on the caller's thread and emptied by run on the encoder thread.
   */
  private LinkedBlockingDeque<FrameData> mFrameDatas = new LinkedBlockingDeque<>();
  /**
   * Set once addTrack has registered the track, so later calls skip the muxer entirely.
   */
  private boolean mAddedTrack = false;

  public MediaVideoBufferEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener,
      int width, int height) {
    super(muxer, listener, width, height);
  }

  /**
   * Copies the Y plane unchanged, then swaps each chroma byte pair from V,U to U,V. For a 4x2
   * frame, bytes 0 to 7 are copied, and the pairs at 8,9 and 10,11 are exchanged.
   */
  private void NV21toI420SemiPlanar(byte[] nv21bytes, byte[] i420bytes, int width, int height) {
    System.arraycopy(nv21bytes, 0, i420bytes, 0, width * height);
    for (int i = width * height; i < nv21bytes.length; i += 2) {
      i420bytes[i] = nv21bytes[i + 1];
      i420bytes[i + 1] = nv21bytes[i];
    }
  }

  /**
   * On any exception it reports error 1004 and leaves mAddedTrack false, so the next call tries
   * again.
   */
  private void addTrack(final MediaMuxerWrapper muxer) {
    if (!mAddedTrack) {
      try {
        MediaFormat mediaFormat = mMediaCodec.getOutputFormat();
        mTrackIndex = muxer.addTrack(mediaFormat);
        if (!muxer.start()) {
          // we should wait until muxer is ready
          synchronized (muxer) {
            while (!muxer.isStarted()) {
              try {
                // The 100 ms bound re-checks isStarted even if nobody notifies the muxer; an
                // interrupt ends the wait early.
                muxer.wait(100);
              } catch (final InterruptedException e) {
                break;
              }
            }
          }
        }
        // Set even when the wait was cut short by an interrupt, so the track is never added twice.
        mAddedTrack = true;
      } catch (Exception e) {
        DebugLog.i("speedDrain", " addTrack exception ----- " + e.getMessage());
        if (mInnerRecordListener != null) {
          mInnerRecordListener.onError(1004);
        }
      }
    }
  }

  /**
   * select color format available on specific codec and we can use.
   *
   * @return 0 if no colorFormat is matched
   */
  private static final int checkColorFormat(MediaCodecInfo codecInfo, String mimeType) {
    // Stays 0 when nothing matches, and prepare still passes that value on as the color format.
    int colorFormat = 0;
    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
    // The first recognized format, in the order the codec lists them, wins.
    for (int i = 0; i < capabilities.colorFormats.length; i++) {
      int format = capabilities.colorFormats[i];
      if (isRecognizedFormat(format)) {
        colorFormat = format;
        break;
      }
    }
    if (colorFormat == 0) {
      DebugLog.e("xlps", "找不到合适的 color format for " + codecInfo.getName() + " / " + mimeType);
    }
    return colorFormat;
  }

  /**
   * 是否支持的视频类型，只支持 buffer 模式下的数据
   * encodeFrame feeds semi-planar frames (U,V pairs after the Y plane), so planar ones are not taken.
   */
  private static final boolean isRecognizedFormat(int colorFormat) {
    switch (colorFormat) {
      // YUV420 semi planar
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
        // TI YUV format
      case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
        // YUV420 flexible
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
        return true;
      default:
        return false;
    }
  }

  /**
   * 自动选取最合适的编解码器
   *
   * @param mimeType 被编码的多媒体类型，此处为 "video/avc"
   * @return 自动选取的编解码器 info
   */
  @SuppressWarnings("deprecation")
  private static final MediaCodecInfo selectCodec(String mimeType) {
    // Returns the first encoder in MediaCodecList order whose types match case-insensitively, or
    // null, which prepare treats as a silent return.
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      if (!codecInfo.isEncoder()) {
        continue;
      }
      String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        if (types[j].equalsIgnoreCase(mimeType)) {
          return codecInfo;
        }
      }
    }
    return null;
  }

  /**
   * Requests a key frame before queueing and again on every drain pass. The converted frame must
   * fit the input buffer, or put throws and the run loop drops the frame; a 1280x720 NV21 frame is
   * 1280*720*3/2 = 1382400 bytes.
   */
  public void encodeFrame(byte[] info, long timeUs) {
    requestKeyFrame();
    DebugLog.i("speedDrain", "  data:   " + info.length + " timeUs: " + timeUs);
    // NV21 数据需要先转换，编码器才能处理
    mFrameData = new byte[info.length];
    NV21toI420SemiPlanar(info, mFrameData, mWidth, mHeight);
    ByteBuffer inputBuffer;
    // get MediaCodec buffers
    ByteBuffer[] mediaCodecInputBuffers = mMediaCodec.getInputBuffers();
    ByteBuffer[] mediaCodecOutputBuffers = mMediaCodec.getOutputBuffers();

    // Waits at most 10000 microseconds, which is 10 ms. With no free buffer the frame is lost and
    // error 1003 is reported.
    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(10000);
    // always feed one frame to MediaCodec
    if (inputBufferIndex >= 0) {
      inputBuffer = mediaCodecInputBuffers[inputBufferIndex];
      inputBuffer.clear();
      DebugLog.i("speedDrain",
          "buffer remaining: " + inputBuffer.remaining() + "  width:  " + mWidth + "  height: "
              + mHeight);
      inputBuffer.put(mFrameData);
      mMediaCodec.queueInputBuffer(inputBufferIndex, 0, mFrameData.length, timeUs, 0);
    } else {
      DebugLog.d("speedDrain", "input buffer not available");
      // input buffer not available
      if (mInnerRecordListener != null) {
        mInnerRecordListener.onError(1003);
      }
      return;
    }
    // The muxer is held weakly; if it is gone, the frame has been queued but nothing is drained in
    // this call.
    final MediaMuxerWrapper muxer = mWeakMuxer.get();
    if (muxer == null) {
      return;
    }
    // The status from this first dequeue is handled once by the do-while, then the loop continues
    // only while a later dequeue returns a real buffer index.
    int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
    DebugLog.i("speedDrain", "outputBufferIndex-->" + outputBufferIndex);
    do {
      // 每次都请求关键帧
      requestKeyFrame();
      if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
        DebugLog.i("xlps.encoder", "no output from encoder available");
      } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        // not expected for an encoder
        mediaCodecOutputBuffers = mMediaCodec.getOutputBuffers();
        DebugLog.i("xlps.encoder", "encoder output buffers changed");
      } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // should happen before receiving buffers, and should only happen once
        addTrack(muxer);
        mMuxerStarted = true;
      } else if (outputBufferIndex < 0) {
        // let's ignore it
        DebugLog.w("xlps",
            "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
      } else {
        ByteBuffer outputBuffer = mediaCodecOutputBuffers[outputBufferIndex];
        if (outputBuffer == null) {
          // this never should happen
          throw new RuntimeException(
              "encoderOutputBuffer " + outputBufferIndex + " was null");
        }
        DebugLog.i("speedDrain", "    outputBuffer:     " + mBufferInfo.size);
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          // Codec config data reaches the muxer through the track's MediaFormat, so writing it
          // again as a sample is avoided.
          mBufferInfo.size = 0;   //如果收到配置帧，则不能写入
        }
        DebugLog.i("speedDrain", "    outputBuffer:     " + mBufferInfo.size);
        if (mBufferInfo.size != 0) {
          // Also registers the track here in case no format-change status came through this loop.
          addTrack(muxer);
          // adjust the ByteBuffer values to match BufferInfo
          //writeSampleData 只会拷贝由 position 和 limit 指出来的内容，所以这里需要调整好这两个字段。
          outputBuffer.position(mBufferInfo.offset);
          outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
          muxer.writeSampleData(mTrackIndex, outputBuffer, mBufferInfo);
          if (mInnerRecordListener != null) {
            // Reports elapsed time as the frame's timestamp minus startTime, which the first
            // frameAvailable call set in microseconds.
            mInnerRecordListener.onRecord(timeUs - startTime,
                mWeakMuxer.get().getOutputPath());
          }
        }
        // Every real output index is released, config buffers included, so the codec can reuse it.
        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
      }
      outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
    } while (outputBufferIndex >= 0);
  }

  /**
   * startTime 0 means unset, so only the first call records it. Frames that arrive while canDrain
   * is false are dropped. The array is queued by reference, so the caller must not refill it
   * before it is encoded.
   */
  public void frameAvailable(byte[] data) {
    if (startTime == 0) {
      startTime = System.nanoTime() / 1000;
    }
    if (canDrain()) {
      FrameData frameData = new FrameData();
      frameData.data = data;
      frameData.timeStamp = getPTSUs();
      DebugLog.i("speedDrain",
          "frameAvailable: " + frameData.data.length + "   timeStamp: " + frameData.timeStamp);
      mFrameDatas.add(frameData);
    }
  }

  /**
   * step1、设置编码器参数
   * step2、配置并启动编码器
   *
   * @throws MediaVideoCodecPrepareException
   */
  @Override
  protected void prepare() throws MediaVideoCodecPrepareException {
    // With no encoder it returns without throwing, and mMediaCodec stays unset.
    final MediaCodecInfo codecinfo = selectCodec(MIME_TYPE);
    if (codecinfo == null) {
      DebugLog.e("xlps", "Unable to find an appropriate codec for " + MIME_TYPE);
      return;
    }

    mColorFormat = checkColorFormat(codecinfo, MIME_TYPE);
    DebugLog.i("videoBuffer ", "  colorFormat:  " + mColorFormat);

    final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
    // Set some properties.  Failing to specify some of these can cause the MediaCodec
    // configure() call to throw an unhelpful exception.
    format.setInteger(MediaFormat.KEY_BIT_RATE, SdkConfig.RECORD_BIT_RATE);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
    // 创建硬编码
    try {
      mMediaCodec = MediaCodec.createByCodecName(codecinfo.getName());
    } catch (Exception e) {
      throw new MediaVideoCodecPrepareException(" create video buffer codec error");
    }
    try {
      // 先尝试 I 帧间隔为 0，失败则改用 1
      format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);
      mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      mIsGOP0Mode = true;
      Log.v("meeee", "use pa ");
    } catch (Exception e) {
      Log.v("meeee", "pa failed " + e);
      try {
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mIsGOP0Mode = false;
        Log.v("meeee", "use pb");
      } catch (Exception ee) {
        Log.v("meeee", "pb failed " + ee);
        throw new MediaVideoCodecPrepareException(" create video buffer codec error");
      }
    }
    try {
      mMediaCodec.start();
    } catch (Exception e) {
      DebugLog.i("speedDrain", "enc start failed " + e);
      throw new MediaVideoCodecPrepareException(" create video buffer codec error");
    }
    // Stays -1 until addTrack assigns the muxer's index.
    mTrackIndex = -1;
  }

  @Override
  public void run() {
    // Clears the stop flag and wakes any thread waiting on mSync for this loop to begin.
    synchronized (mSync) {
      mRequestStop = false;
      mSync.notify();
    }
    while (true) {
      boolean requestStop;
      synchronized (mSync) {
        // The flag is copied under the lock, and encoding then runs outside it so mSync is not
        // held during encodeFrame.
        requestStop = mRequestStop;
      }
      if (requestStop) {
        // End of stream and release happen only on a stop request; breaking out on an interrupt
        // skips both.
        signalEndOfInputStream();
        release();
        break;
      }

      if (mFrameDatas != null && mFrameDatas.size() > 0) {
        try {
          // Frames come out in arrival order, and only this loop removes them.
          FrameData frameData = mFrameDatas.removeFirst();
          if (frameData != null) {
            encodeFrame(frameData.data, frameData.timeStamp);
          }
        } catch (Exception e) {
          // 编码出错时丢弃该帧
          DebugLog.i("speedDrain",
              " data exception----***:  " + e.getMessage() + "  size: " + mFrameDatas.size());
          e.printStackTrace();
        }
      } else {
        synchronized (mSync) {
          try {
            // frameAvailable does not notify mSync, so new frames are picked up within 30 ms by
            // this timed wait.
            mSync.wait(30);
          } catch (final InterruptedException e) {
            break;
          }
        }
      }
    }

    // Whether the loop ended by a stop request or an interrupt, the encoder is marked stopped and
    // not capturing.
    synchronized (mSync) {
      mRequestStop = true;
      mIsCapturing = false;
    }
  }

  @Override
  public void setMode(SpeedMode mode, int factor) {
    // Only stores the mode and factor; this class does not read them.
    mMode = mode;
    mFactor = factor;
  }

  /**
   * Pairs a queued frame's bytes with the timestamp taken when it arrived.
   */
  private static class FrameData {

    public byte[] data;
    public long timeStamp;
  }
}
