/* Stand-in for the closed Qupai video SDK (video cache), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.cache.disc.impl;

import com.duanqu.qupai.cache.disc.naming.TempFileNameGenerator;

import java.io.File;

public class UnlimitedDiscCache extends DiscCache {
    private final TempFileNameGenerator names;

    public UnlimitedDiscCache(File dir, TempFileNameGenerator names) {
        super(dir);
        this.names = names;
    }

    @Override
    protected String fileName(String url) {
        return names.generate(url);
    }
}
