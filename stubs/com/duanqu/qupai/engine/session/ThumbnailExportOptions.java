/* Stand-in for the closed Qupai video SDK (engine session), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.engine.session;

import java.util.HashMap;
import java.util.Map;

/** How many cover thumbnails are exported and how they are encoded. */
public class ThumbnailExportOptions {
    public int count = 1;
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
}
