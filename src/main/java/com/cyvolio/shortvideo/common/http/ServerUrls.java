/*
 * Chooses the API base URL once, when the class loads. With debug logging enabled, a marker file
 * in the debug log directory selects the test or pre-release server; otherwise the production host
 * is used. The DebugFlags setting may then override any of the three.
 */
package com.cyvolio.shortvideo.common.http;

import com.cyvolio.shortvideo.common.DebugConfig;

import cn.sybedor.android.utils.DebugFlags;

import java.io.File;

public class ServerUrls {

    private static String baseUrl = null;

    static {
        // The test marker wins if both marker files exist.
        if (DebugConfig.logEnabled && new File(DebugConfig.logDir, ".ra2servertest").exists()) {
            baseUrl = "http://test.api.shortvideo.example/";
        } else if (DebugConfig.logEnabled && new File(DebugConfig.logDir, ".ra2serverpre").exists()) {
            baseUrl = "http://pre.api.shortvideo.example/";
        } else {
            baseUrl = "http://api.shortvideo.example/";
        }
        // The setting "shortvideo.api.base" points the app at another server.
        baseUrl = DebugFlags.getString("shortvideo.api.base", baseUrl);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
