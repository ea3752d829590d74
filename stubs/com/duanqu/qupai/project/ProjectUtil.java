/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import android.util.Log;

import com.duanqu.qupai.json.JSONSupport;

import java.io.File;

/** Reads and writes project files. */
public final class ProjectUtil {

    private static final String TAG = "ProjectUtil";

    private ProjectUtil() {
    }

    /** The project in file, or null when it is missing or not a project. */
    public static Project readProject(File file, JSONSupport json) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            Project project = json.readValue(file, Project.class);
            project.setProjectDir(file.getParentFile(), file);
            return project;
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + file + ": " + e);
            return null;
        }
    }

    /** Writes project to file; false when it cannot be written. */
    public static boolean writeProject(Project project, File file, JSONSupport json) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            json.writeValue(file, project);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + file + ": " + e);
            return false;
        }
    }
}
