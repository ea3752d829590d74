/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

/** The size, rate and length limits of the projects a session makes. */
public class ProjectOptions {
    public int videoWidth = 480;
    public int videoHeight = 480;
    public int legacyVideoWidth = 480;
    public int legacyVideoHeight = 480;
    public int videoFrameRate = 30;
    public int iFrameInterval = 1;
    /** The shortest and longest recording, in ms (what the recorder reports its progress in). */
    public float durationMin;
    public float durationMax = Float.MAX_VALUE;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoSize(int width, int height) {
            options.videoWidth = width;
            options.videoHeight = height;
            options.legacyVideoWidth = width;
            options.legacyVideoHeight = height;
            return this;
        }

        public Builder setVideoFrameRate(int fps) {
            options.videoFrameRate = fps;
            return this;
        }

        public Builder setIFrameInterval(int seconds) {
            options.iFrameInterval = seconds;
            return this;
        }

        /** The range is given in microseconds (3 s is 3 * 1000 * 1000) and kept in ms. */
        public Builder setDurationRange(float min, float max) {
            if (min > max) {
                throw new IllegalArgumentException("min > max");
            }
            options.durationMin = min / 1000;
            options.durationMax = max / 1000;
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}
