/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.core;

/** The video download cache, set up once with a configuration. */
public class VideoLoader {
    private static final VideoLoader INSTANCE = new VideoLoader();
    private VideoLoaderConfiguration configuration;

    public static VideoLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void init(VideoLoaderConfiguration configuration) {
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }

    public synchronized boolean isInited() {
        return configuration != null;
    }

    public synchronized VideoLoaderConfiguration getConfiguration() {
        return configuration;
    }
}
