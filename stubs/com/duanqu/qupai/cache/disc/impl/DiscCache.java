/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.disc.impl;

import java.io.File;

/** A folder of cached video files, named after their urls. */
public abstract class DiscCache {
    protected final File dir;

    protected DiscCache(File dir) {
        this.dir = dir;
    }

    protected abstract String fileName(String url);

    public File get(String url) {
        return new File(dir, fileName(url));
    }

    /** Makes room after a file was added. */
    protected void trim() {
    }

    public void put(String url, File file) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file.renameTo(get(url));
        trim();
    }
}
