/* Stand-in for the closed Qupai video SDK (animation player), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.player.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.view.TextureView;

import java.io.File;
import java.util.List;

/**
 * Shows an overlay animation on a TextureView: while started it draws, every 40 ms, the frame
 * for the current time (from the video, else the external clock, else its own position) from
 * the animation's folder, mirrored on request.
 */
public class AnimPlayerView extends AnimationPlayer {

    private static final long FRAME_INTERVAL = 40;

    private final TextureView view;
    private List<AnimationBlock> blocks;
    private String animationPath;
    private boolean mirror;
    private boolean preview;
    private Clock externalClock;
    private VideoPlay videoPlay;
    private boolean playing;
    private long position;
    private String shownPic;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            drawFrame(getCurrentPosition());
            position += FRAME_INTERVAL;
            view.postDelayed(this, FRAME_INTERVAL);
        }
    };

    public AnimPlayerView(TextureView view) {
        this.view = view;
    }

    public void setAnimationBlocks(List<AnimationBlock> blocks) {
        this.blocks = blocks;
    }

    /** The folder (or folder/config) the frame pictures are in. */
    public void setAnimationPath(String path) {
        animationPath = path;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        shownPic = null;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setExternalClock(Clock clock) {
        externalClock = clock;
    }

    public void setOnVideoPlayListener(VideoPlay listener) {
        videoPlay = listener;
    }

    public long getCurrentPosition() {
        if (videoPlay != null) {
            return videoPlay.getTime();
        }
        if (externalClock != null) {
            return externalClock.getTime();
        }
        return playStart + position;
    }

    public void start() {
        if (!playing) {
            playing = true;
            view.post(tick);
        }
    }

    public void pause() {
        playing = false;
        view.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        position = 0;
        shownPic = null;
    }

    private void drawFrame(long time) {
        String pic = frameAt(time);
        if (pic == null || pic.equals(shownPic) || !view.isAvailable() || animationPath == null) {
            return;
        }
        File dir = new File(animationPath.startsWith("file://") ? animationPath.substring(7) : animationPath);
        File file = new File(dir.isDirectory() ? dir : dir.getParentFile(), pic);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return;
        }
        Canvas canvas = view.lockCanvas();
        if (canvas == null) {
            bitmap.recycle();
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Matrix m = new Matrix();
            m.setScale(view.getWidth() / (float) bitmap.getWidth(), view.getHeight() / (float) bitmap.getHeight());
            if (mirror) {
                m.postScale(-1, 1, view.getWidth() / 2f, 0);
            }
            canvas.drawBitmap(bitmap, m, null);
            shownPic = pic;
        } finally {
            view.unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
    }
}
