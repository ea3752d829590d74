package com.duanqu.qupaiui.render;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;

import java.io.File;

/** Exports go into the project's own folder. */
public class RenderConfImpl extends RenderConf {

    public RenderConfImpl(Project project, SceneFactoryClientImpl sceneClient, SoundProjectFactoryClient soundClient,
                          JSONSupport json) {
        super(project, sceneClient, soundClient, json);
    }

    private File dir() {
        File dir = getProject().getProjectDir();
        if (dir == null) {
            throw new IllegalStateException("project has no folder");
        }
        return dir;
    }

    @Override
    public String getExportThumbnailPath() {
        return dir().getAbsolutePath() + "/export-%d.png";
    }

    @Override
    public String getRenderOutputFilePath() {
        return dir().getAbsolutePath() + "/export.mp4";
    }
}
