package com.duanqu.qupai.render;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;

import java.io.File;

/**
 * How a project is rendered for export: the scene and sound descriptions of the project (through
 * a project client of the session), the session's export options, and the export tasks the
 * subclass sets up and runs.
 */
public abstract class RenderConf {

    protected final Context context;
    protected final VideoSessionCreateInfo videoSessionCreateInfo;
    protected final SceneFactoryClient mSceneFactoryClient;
    private final ProjectClient client;

    public RenderConf(Context context, VideoSessionClient sessionClient, Project project) {
        this.context = context;
        this.videoSessionCreateInfo = sessionClient.getCreateInfo();
        AssetRepository repository = sessionClient.getAssetRepository();
        this.mSceneFactoryClient = new SceneFactoryClient(context, repository, sessionClient.getJSONSupport());
        ProjectConnection connection = new ProjectConnection(sessionClient.createWorkspace(context));
        connection.setProject(project);
        this.client = new ProjectClient(connection, repository, mSceneFactoryClient,
                new SoundProjectFactoryClient(repository), sessionClient.getJSONSupport());
    }

    public Project getProject() {
        return client.getProject();
    }

    public File getProjectDir() {
        return getProject().getProjectDir();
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

    /** Adds the movie export to the tasks, taking progress from progressStart over progressTotal. */
    public abstract void enableExportTask(int progressStart, int progressTotal);

    public abstract void enableExportThumbnailTask(int progressStart, int progressTotal);

    public abstract String getExportThumbnailPath();

    public abstract String getRenderOutputFilePath();

    public abstract void renderStart();

    public abstract void renderStop();

    public abstract void setOnRenderTaskListener(RenderTaskManager.OnRenderTaskListener listener);
}
