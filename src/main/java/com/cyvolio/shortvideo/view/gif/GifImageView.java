/*
 * Plays an animated GIF by decoding frames on a background thread and posting each one to the main
 * thread. setBytes builds a decoder from the bytes, sets running and starts the thread. run loops
 * over the frames, applies the optional frame filter, posts frameUpdater to show each frame, then
 * sleeps for the frame delay. currentFrame, decoder and the flags are shared between the two
 * threads, and resetState clears them on the main thread.
 */
package com.cyvolio.shortvideo.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * gif图播放View
 */
public class GifImageView extends ImageView implements Runnable {

    /*
     * 主线程handler
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /*
     * 解码器
     */
    private GifDecoder decoder;
    /*
     * 当前帧
     */
    private Bitmap currentFrame;
    /**
     * 滤镜
     */
    private FrameFilter frameFilter;
    /**
     * 是否运行
     */
    private boolean running;
    /**
     * 是否停止
     */
    private boolean stopping;
    /**
     * Non-null once a playback thread has been started; canStartThread then refuses to start a
     * second one.
     */
    private Thread animThread;
    /**
     * 显示延时
     */
    private long framesDisplayDuration = -1;


    public GifImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
        frameFilter = null;
    }

    private boolean canStartThread() {
        return running
                && decoder != null
                && animThread == null;
    }

    /**
     * 切换当前帧
     */
    private final Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            // The frame is checked on the main thread because it was produced on the decoding
            // thread and may be recycled by the time this runs.
            if (running && currentFrame != null && !currentFrame.isRecycled()) {
                GifImageView.this.setImageBitmap(currentFrame);
            }
        }
    };

    /**
     * 重置状态
     */
    private final Runnable resetState = new Runnable() {
        @Override
        public void run() {
            currentFrame = null;
            decoder = null;
            animThread = null;
            stopping = false;
        }
    };

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    public int getGifHeight() {
        // Needs a decoder from a successful setBytes; both size getters call the decoder directly.
        return decoder.getHeight();
    }

    public int getGifWidth() {
        return decoder.getWidth();
    }

    public FrameFilter getOnFrameAvailable() {
        return frameFilter;
    }


    @Override
    public void run() {
        if (stopping) {
            mainHandler.post(resetState);
            return;
        }

        if (decoder == null) {
            return;
        }

        // The frame count is read once, and the do-while replays the frames from the start on each
        // pass until running is false.
        int n = decoder.getFrameCount();
        int i;
        do {
            for (i = 0; i < n && running; i++) {
                long elapsedTime = 0;
                try {
                    long startTime = System.nanoTime();
                    currentFrame = decoder.getNextFrame();
                    // Decode time in milliseconds is subtracted from the frame delay below, so
                    // playback keeps the GIF's pace.
                    elapsedTime = (System.nanoTime() - startTime) / 1000000;

                    if (frameFilter!= null){
                        currentFrame  = frameFilter.process(currentFrame);
                    }
                    if (!running) {
                        break;
                    }
                    mainHandler.post(frameUpdater);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A frame that fails to decode is logged and skipped, and the loop still
                    // advances to the next frame.
                    Log.w("GifDecoderView", e);
                } catch (IllegalArgumentException e) {
                    Log.w("GifDecoderView", e);
                }

                if (!running) {
                    break;
                }
                decoder.advance();
                try {
                    int sleep = (int) (decoder.getNextDelay() - elapsedTime);
                    if (sleep > 0) {
                        // Example: a 100 ms delay with a 30 ms decode sleeps 70 ms. With
                        // framesDisplayDuration 50 it sleeps 50, but only when the computed sleep
                        // is above 0.
                        Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : sleep);
                    }
                } catch (Exception e) {
                    // suppress any exception
                }
            }
        } while (running);

    }

    public void setBytes(byte[] bytes) {
        decoder = new GifDecoder();
        try {
            decoder.read(bytes);
            // On any read failure the decoder is dropped and running is left unchanged, so no
            // thread starts.
            decoder.advance();
        } catch (OutOfMemoryError e) {
            decoder = null;
            Log.e("GifDecoderView", e.getMessage(), e);
            return;
        } catch (Exception e) {
            decoder = null;
            e.printStackTrace();

            return;
        }

        running = true;
        // A second call while a thread exists starts no new one; the running thread keeps reading
        // the decoder field.
        if (canStartThread()) {
            animThread = new Thread(this);
            animThread.start();
        }

    }

    public void setFramesDisplayDuration(long framesDisplayDuration) {
        this.framesDisplayDuration = framesDisplayDuration;
    }

    public void setOnFrameAvailable(FrameFilter frameFilter) {
        this.frameFilter = frameFilter;
    }

    /**
     * 滤镜，图片处理
     */
    public interface FrameFilter {
        Bitmap process(Bitmap b);
    }

}
