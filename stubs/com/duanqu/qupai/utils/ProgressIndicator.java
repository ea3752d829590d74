/* Stand-in for the closed Qupai video SDK (utils), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.utils;

public class ProgressIndicator {
    public interface ProgressListener {
        void onProgress(long timeMS);

        void onLimitReached();
    }
}
