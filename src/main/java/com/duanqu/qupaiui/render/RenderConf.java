package com.duanqu.qupaiui.render;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;

/**
 * The render settings of one project, for previews, thumbnails and export: the scene and sound
 * descriptions built from the project and its assets, its size and where the outputs go.
 */
public abstract class RenderConf {

    private final ProjectClient client;

    protected RenderConf(Project project, SceneFactoryClientImpl sceneClient, SoundProjectFactoryClient soundClient,
                         JSONSupport json) {
        ProjectConnection connection = new ProjectConnection(null);
        connection.setProject(project);
        client = new ProjectClient(connection, soundClient == null ? null : soundClient.getRepository(), sceneClient,
                soundClient, json);
    }

    public Project getProject() {
        return client.getProject();
    }

    public String getBaseURL() {
        return client.getBaseURL();
    }

    public int getVideoWidth() {
        return client.getVideoWidth();
    }

    public int getVideoHeight() {
        return client.getVideoHeight();
    }

    public SceneFactory.SceneOptions newSceneOptions() {
        return client.newSceneOptions();
    }

    public SoundProjectFactory.SoundOptions newSoundOptions() {
        return client.newSoundOptions();
    }

    public String getSceneJSON(SceneFactory.SceneOptions options) {
        return client.getSceneJSON(options);
    }

    public String getSoundJSON(SoundProjectFactory.SoundOptions options) {
        return client.getSoundJSON(options);
    }

    public void setDurationLimit(long duration) {
        client.setDurationLimit(duration);
    }

    public void setVideoFrameRate(int fps) {
        client.setVideoFramerate(fps);
    }

    /** Where exported cover frames go ("%d" is the frame number). */
    public abstract String getExportThumbnailPath();

    /** Where the exported movie goes. */
    public abstract String getRenderOutputFilePath();
}
