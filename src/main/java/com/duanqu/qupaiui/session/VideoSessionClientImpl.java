package com.duanqu.qupaiui.session;

import android.content.Context;

import com.cyvolio.shortvideolib.video.third.QupaiVideoWorkspace;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.effect.FontManager;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.WorkspaceClient;

/**
 * The app's editing session: the project and export options QupaiSDK sets, one asset repository
 * (with the font manager as its font resolver), one JSON support, and a project workspace per
 * page.
 */
public class VideoSessionClientImpl extends VideoSessionClient {

    private final Context context;
    private final JSONSupport json = new JSONSupport();
    private final AssetRepository repository = new AssetRepository();
    private final PageNavigator pageNavigator = new PageNavigator();
    private ProjectOptions projectOptions = new ProjectOptions();
    private VideoSessionCreateInfo createInfo = new VideoSessionCreateInfo();

    public VideoSessionClientImpl(Context context) {
        this.context = context;
        repository.setFontResolver(new FontManager(context, repository));
    }

    public void setProjectOptions(ProjectOptions options) {
        projectOptions = options;
    }

    public void setCreateInfo(VideoSessionCreateInfo info) {
        createInfo = info;
    }

    @Override
    public ProjectOptions getProjectOptions() {
        return projectOptions;
    }

    @Override
    public VideoSessionCreateInfo getCreateInfo() {
        return createInfo;
    }

    @Override
    public JSONSupport getJSONSupport() {
        return json;
    }

    @Override
    public AssetRepository getAssetRepository() {
        return repository;
    }

    @Override
    public PageNavigator getPageNavigator() {
        return pageNavigator;
    }

    @Override
    public WorkspaceClient createWorkspace(Context context) {
        return new QupaiVideoWorkspace(context, json, projectOptions);
    }
}
