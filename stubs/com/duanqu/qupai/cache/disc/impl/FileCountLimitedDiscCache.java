/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.disc.impl;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** Keeps at most maxCount files, dropping the oldest. */
public class FileCountLimitedDiscCache extends DiscCache {
    private final int maxCount;

    public FileCountLimitedDiscCache(File dir, int maxCount) {
        super(dir);
        this.maxCount = maxCount;
    }

    @Override
    protected String fileName(String url) {
        return Integer.toHexString(url.hashCode());
    }

    @Override
    protected void trim() {
        File[] files = dir.listFiles();
        if (files == null || files.length <= maxCount) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - maxCount; i++) {
            files[i].delete();
        }
    }
}
