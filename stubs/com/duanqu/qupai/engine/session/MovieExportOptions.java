/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

/** How the final movie is encoded: x264-style encoder options, muxer options and file format. */
public class MovieExportOptions {
    private final HashMap<String, String> videoEncoderOptions = new HashMap<>();
    private final HashMap<String, String> muxerOptions = new HashMap<>();
    private String fileFormat = "mp4";

    public Map<String, String> getVideoEncoderOptions() {
        return videoEncoderOptions;
    }

    public Map<String, String> getMuxerOptions() {
        return muxerOptions;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public static class Builder {
        private final MovieExportOptions options = new MovieExportOptions();

        /** Bits per second; also the encoder's max rate. */
        public Builder setVideoBitrate(int bitrate) {
            options.videoEncoderOptions.put("b", String.valueOf(bitrate));
            options.videoEncoderOptions.put("maxrate", String.valueOf(bitrate));
            return this;
        }

        public Builder setVideoPreset(String preset) {
            options.videoEncoderOptions.put("preset", preset);
            return this;
        }

        public Builder setVideoRateCRF(int crf) {
            options.videoEncoderOptions.put("crf", String.valueOf(crf));
            return this;
        }

        public Builder setOutputVideoLevel(int level) {
            options.videoEncoderOptions.put("level", String.valueOf(level));
            return this;
        }

        public Builder setOutputVideoTune(String tune) {
            options.videoEncoderOptions.put("tune", tune);
            return this;
        }

        public Builder setOutputVideoKeyInt(int frames) {
            options.videoEncoderOptions.put("g", String.valueOf(frames));
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            options.muxerOptions.put(key, value);
            return this;
        }

        public Builder setFileFormat(String format) {
            options.fileFormat = format;
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
