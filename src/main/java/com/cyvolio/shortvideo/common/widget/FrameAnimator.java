/*
 * Plays an array of drawable resource ids on an ImageView one frame at a time, driven by a Handler
 * bound to the Looper of the thread that creates the animator. start posts the first message, and
 * each handled message calls showNextFrame, which shows one frame and posts the next message after
 * the frame duration. With loop set, the index wraps, so the chain runs until reset is called.
 * Without loop, it ends after the last frame by resetting the index and calling the listener's
 * onStop.
 */
package com.cyvolio.shortvideo.common.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class FrameAnimator {
    public static interface AnimationListener {
        void onStop();

        void onStart();
    }

    private ImageView imageView;
    private int[] frames;
    private int currentFrame = 0;
    private int frameDuration = 0;
    private boolean running = false;
    private boolean loop = false;
    private AnimationListener listener;
    /**
     * The handler keeps a strong reference to this animator, so pending messages keep it reachable
     * until they are delivered or removed.
     */
    private FrameHandler handler = new FrameHandler(this);

    public FrameAnimator(ImageView imageView, int[] frames, int duration, boolean loop) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameDuration = duration;
        this.loop = loop;
    }

    private void showNextFrame() {
        long now = System.currentTimeMillis();

        if (loop) {
            currentFrame = currentFrame % frames.length; // 大于最大长度，从0开始循环
        }


        // Without loop, three frames play as indices 0, 1 and 2; the next message finds
        // currentFrame 3 and ends playback here.
        if (currentFrame < 0 || currentFrame >= frames.length) {
            // 播放结束
            currentFrame = 0;
            running = false;
            if (listener != null) {
                listener.onStop();
            }
        } else {
            // 播放当前帧
            imageView.setImageResource(frames[currentFrame]);
            currentFrame++;

            // The delay is the frame duration minus the time spent setting the image. For example,
            // 40 ms with 5 ms spent gives 35 ms; a negative result is treated by Handler as no
            // delay.
            long next = now + frameDuration - System.currentTimeMillis();
            // Each frame schedules the next one, so the chain continues until the end branch above
            // runs or reset is called.
            handler.sendEmptyMessageDelayed(0, next);
        }

    }

    public void reset()
    {
        currentFrame=0;
        running=false;
        // Removing every pending message breaks the self-rescheduling chain in showNextFrame.
        handler.removeCallbacksAndMessages(null);
        if(frames!=null&& frames.length>0)
            imageView.setImageResource(frames[currentFrame]);
    }

    private static class FrameHandler extends Handler {
        FrameAnimator owner;

        FrameHandler(FrameAnimator owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            owner.showNextFrame();
        }
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // A second start while running is ignored; with loop set, running stays true until reset.
        if (!running) {
            running = true;
            currentFrame = 0;
            if (listener != null) {
                listener.onStart();
            }
            handler.removeCallbacksAndMessages(null);
            // The message code is ignored by FrameHandler; any message triggers showNextFrame.
            handler.sendEmptyMessage(1);
        }
    }
}
