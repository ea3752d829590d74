/* Stand-in for the closed Qupai video SDK (player), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.media.android;

import com.duanqu.qupai.stage.android.StageHost;

import org.json.JSONObject;

/** Drives a ProjectPlayer through the page's life cycle; times in seconds or nanoseconds. */
public class ProjectPlayerControl {

    private final StageHost host;
    private final ProjectPlayer player = new ProjectPlayer();
    private String sceneJson;
    private String soundJson;
    private String baseUrl;
    private long stopAtNano = -1;
    private boolean started;

    public ProjectPlayerControl(StageHost host) {
        this.host = host;
    }

    public ProjectPlayer getImpl() {
        return player;
    }

    public void setOnProgressCallback(ProjectPlayer.OnProgressCallback callback) {
        player.setOnProgressCallback(callback);
    }

    /** Takes the scene to play; its "duration" (ns), when given, becomes the player's length. */
    public void setContent(String sceneJson, String soundJson, String baseUrl) {
        this.sceneJson = sceneJson;
        this.soundJson = soundJson;
        this.baseUrl = baseUrl;
        if (sceneJson != null) {
            try {
                player.setDurationNano(new JSONObject(sceneJson).optLong("duration", 0));
            } catch (Exception ignored) {
                // not a scene with a length
            }
        }
    }

    public float getDuration() {
        return player.getDuration();
    }

    public void start() {
        player.setPlaying(true);
    }

    public void startAt(float second) {
        startAtNano((long) (second * 1e9));
    }

    public void startAtNano(long nanos) {
        player.moveTo(nanos);
        player.setPlaying(true);
    }

    public void stop() {
        player.setPlaying(false);
    }

    public void stopAt(float second) {
        stopAtNano((long) (second * 1e9));
    }

    /** Stops playback with the player at that time. */
    public void stopAtNano(long nanos) {
        stopAtNano = nanos;
        player.moveTo(nanos);
        player.setPlaying(false);
    }

    public void seek(float second) {
        seekNano((long) (second * 1e9));
    }

    public void seekNano(long nanos) {
        player.moveTo(nanos);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
    }

    public void onPause() {
        player.setPlaying(false);
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        player.setPlaying(false);
        player.setSurface(null);
        player.setOnProgressCallback(null);
    }
}
