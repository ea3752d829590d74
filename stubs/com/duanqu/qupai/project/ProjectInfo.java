/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.net.Uri;

/** Where a saved project is. */
public class ProjectInfo {
    public Uri uri;
    public long timestamp;

    public ProjectInfo(Uri uri, long timestamp) {
        this.uri = uri;
        this.timestamp = timestamp;
    }
}
