/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** One media file of a track: where it is, how long, its size and how it is placed. */
public class Clip {

    public enum State {
        READY,
        RECORDING,
        COMPLETED
    }

    /** What the clip's file holds. */
    public enum MediaType {
        VIDEO,
        PHOTO,
        AUDIO
    }

    public int width;
    public int height;
    public String cropPhotoPath;
    public boolean isCouldCrop;
    public MediaType mediaType = MediaType.VIDEO;
    public String skinBeautifier;
    public String wav;

    private String src;
    private long durationNano;
    private float[] displayMatrix;
    @JsonIgnore
    private State state = State.READY;

    public String getPath() {
        return src;
    }

    public void setPath(String path) {
        src = path;
    }

    public long getDurationNano() {
        return durationNano;
    }

    public void setDurationNano(long nanos) {
        durationNano = nanos;
    }

    public long getDurationMilli() {
        return durationNano / 1000000L;
    }

    public void setDurationMilli(long millis) {
        durationNano = millis * 1000000L;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /** The placement matrix (a copy); identity when none was set. */
    @JsonIgnore
    public Matrix getDisplayMatrix() {
        Matrix m = new Matrix();
        if (displayMatrix != null) {
            m.setValues(displayMatrix);
        }
        return m;
    }

    public void setDisplayMatrix(Matrix matrix) {
        if (matrix == null) {
            displayMatrix = null;
        } else {
            displayMatrix = new float[9];
            matrix.getValues(displayMatrix);
        }
    }
}
