/* Stand-in for the closed Qupai video SDK (player), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.media.android;

import android.view.SurfaceHolder;

/**
 * Plays a project's scene and sound onto a surface. Without the native renderer nothing is drawn:
 * the player keeps its position, length and settings and reports the position it is moved to.
 */
public class ProjectPlayer {

    public interface OnProgressCallback {
        void onProgress(ProjectPlayer player, long timeNano);
    }

    private SurfaceHolder surface;
    private boolean silence;
    private float weight = 1f;
    private long durationNano;
    private long positionNano;
    private boolean playing;
    private OnProgressCallback callback;

    public void setSurface(SurfaceHolder holder) {
        surface = holder;
    }

    public SurfaceHolder getSurface() {
        return surface;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public boolean isSilence() {
        return silence;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    /** The length in seconds. */
    public float getDuration() {
        return durationNano / 1e9f;
    }

    void setDurationNano(long nanos) {
        durationNano = nanos;
    }

    void setOnProgressCallback(OnProgressCallback callback) {
        this.callback = callback;
    }

    boolean isPlaying() {
        return playing;
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
    }

    long getPositionNano() {
        return positionNano;
    }

    void moveTo(long nanos) {
        positionNano = Math.max(0, durationNano > 0 ? Math.min(nanos, durationNano) : nanos);
        if (callback != null) {
            callback.onProgress(this, positionNano);
        }
    }
}
