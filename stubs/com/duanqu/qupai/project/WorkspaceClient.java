/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.net.Uri;

import java.io.File;

/** Where projects are kept: read, written, created and removed. */
public interface WorkspaceClient {
    Project readProject(File file);

    void writeProject(Project project, File file);

    Project createProject(int resolution, int bitrate, int fps);

    boolean isConnected();

    boolean attachProject(ProjectInfo projectInfo);

    void removeProject(Uri uri);

    void release();
}
