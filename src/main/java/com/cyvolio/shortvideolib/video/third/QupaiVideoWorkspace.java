/*
 * Provides project storage for the editing engine in a folder named after the app package, inside
 * the shared Movies directory. Project files are read and written through ProjectUtil, using the
 * JSON support given at construction. New projects are placed in that folder and typed by
 * resolution. If they have no canvas size yet, they get one from the options.
 */
package com.cyvolio.shortvideolib.video.third;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectInfo;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.WorkspaceClient;

import java.io.File;

/**
 * 工作空间
 */

public class QupaiVideoWorkspace implements WorkspaceClient {
    private final File               _WorkspaceDir;

    private final JSONSupport _JSON;

    private final ProjectOptions _Options;

    public QupaiVideoWorkspace(Context context,
                                 JSONSupport json,
                                 ProjectOptions options) {
        _JSON = json;
        _Options = options;
        // Only the path is built here; the constructor does not create the folder.
        _WorkspaceDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), context.getPackageName());
    }

    @Override
    public Project readProject(File file) {
        return ProjectUtil.readProject(file, _JSON);
    }

    @Override
    public void writeProject(Project project, File file) {
        ProjectUtil.writeProject(project, file, _JSON);
    }

    @Override
    public Project createProject(int resolution, int bitrate, int fps) {
        final Project project = new Project();

        // Every created project is given the same location: the workspace folder itself and the
        // project file that ProjectUtil derives from it.
        project.setProjectDir(_WorkspaceDir, Project.getProjectFile(_WorkspaceDir));

        project.setType(resolution);

        configureProject(project);

        return project;
    }

    @Override
    public boolean isConnected() {
        // This is true only when the workspace folder exists and is a directory.
        return null != _WorkspaceDir && _WorkspaceDir.isDirectory();
    }

    @Override
    public boolean attachProject(ProjectInfo projectInfo) {
        // Attaching an existing project is always refused.
        return false;
    }

    @Override
    public void removeProject(Uri uri) {

    }
    @Override
    public void release() {

    }

    private void configureProject(Project project) {
        // Legacy width and height from the options are applied only when options were given and
        // the canvas width or height is zero, so a size that is already set is kept.
        if (_Options != null
                && (project.getCanvasWidth() == 0 || project.getCanvasHeight() == 0)) {
            project.setCanvasSize(_Options.legacyVideoWidth, _Options.legacyVideoHeight);
        }
    }
}
