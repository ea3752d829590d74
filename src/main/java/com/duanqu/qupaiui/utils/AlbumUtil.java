/*
 * Exports an edited video project to a new MP4 with a fixed paster overlay and optional background
 * music. The overload that takes a camera view loads the project folder, applies the overlay
 * through an editor service, saves the project and passes the saved location to the second
 * overload. That overload reloads the project, builds the render configuration plus an editor and
 * music session, and calls addMusic. addMusic either starts the export at once or waits for the
 * chosen music to be inserted. execute then renders the scene and sound JSON through a render task
 * manager and, on completion, publishes the file and may clear cached source files.
 */
package com.duanqu.qupaiui.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.effect.EditorService;
import com.duanqu.qupai.effect.EditorServiceFactory;
import com.duanqu.qupai.effect.EditorUIConfig;
import com.duanqu.qupai.effect.EffectService;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.render.RenderTaskManager;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupaiui.editor.EditorSession;
import com.duanqu.qupaiui.editor.VideoEditBean;
import com.duanqu.qupaiui.editor.music.MusicSession;
import com.duanqu.qupaiui.render.RenderConf;
import com.duanqu.qupaiui.render.RenderConfImpl;
import com.duanqu.qupaiui.render.SceneFactoryClientImpl;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.OverlayUIManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.upload.check.XunleiUploadCheckManager;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.ProjectHelper;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds no state: every call builds its own session client, workspace, connection and project
 * objects, so calls do not share anything through this class.
 */
public class AlbumUtil {

    /**
     * 视频合成导出完成后添加水印
     */
    public static void executeWaterExportTask(Activity activity, Uri uri, String handlerName, final String mExportPath, final MusicInfo musicInfo, final boolean hadClipMusic, final String urlClipMusic, final boolean deleteCache, SurfaceView mCameraView, FrameLayout overlayLayout, final ShotDraft shotDraft) {
        // Each session client gets its own workspace, and the project read below is attached to
        // that workspace through the connection.
        final VideoSessionClient videoSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(XunleiShortVideoSdkImpl.getApplicationContext(), null);
        final WorkspaceClient mWorkSapce = videoSessionClient.createWorkspace(XunleiShortVideoSdkImpl.getApplicationContext());
        final ProjectConnection mConn = new ProjectConnection(mWorkSapce);

        AssetRepository assetRepository = videoSessionClient.getAssetRepository();
        String folderPath = uri.getPath();
        File folder = new File(folderPath);
        // The project JSON reader is tried first; the helper reader, keyed by handlerName, is only
        // a fallback when that returns null.
        Project mProject = ProjectUtil.readProject(folder, videoSessionClient.getJSONSupport());
        if (mProject == null) {
            mProject = ProjectHelper.readProject(handlerName, folderPath);
        }
        if (mProject != null) {
            // The project is rooted at the folder itself, with its parent as the enclosing
            // directory, so relative asset paths resolve against this folder.
            mProject.setProjectDir(folder.getParentFile(), folder);
            mConn.setProject(mProject);
        } else {
            // Neither reader could parse the folder: there is no project to export.
            return;
        }

        //给时间轴做准备
        final EditorUIConfig.EditorUIConfigBuilder builder = new EditorUIConfig.EditorUIConfigBuilder();
        // The timeline layout is null because no timeline UI is shown here; the editor is used
        // only to place the overlay before export.
        builder
                .setActivity(activity)
                .setAssetRepository(assetRepository)
                .setFontResolver(assetRepository.getFontResolver())
                .setOverlayLayout(overlayLayout)
                .setTimelineLayout(null)
                .setDurationOneshot(8000L)
                .setShowTextLabel(false);//显示动效文字标签
        final EditorService mEditorService = EditorServiceFactory.getEditService(activity, videoSessionClient, builder.build(), folderPath);
        RenderEditService mRenderEditService = mEditorService.getRenderEditService();

        // The cast needs the camera view's parent to give it FrameLayout layout params; otherwise
        // it throws ClassCastException. The display size is taken from the declared layout size,
        // not the measured size.
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
        mRenderEditService.setDisplayWidth(para.width);
        mRenderEditService.setDisplayHeight(para.height);

        //显示paster
        EffectService overService = mEditorService.getEffectUseService(1);
        Player mPlayer = mEditorService.getPlayer();
        OverlayUIManager mOverlayUIManager = new OverlayUIManager(activity, assetRepository, overService, mPlayer);
        overService.setOverlayManager(mOverlayUIManager);
        String id = "sangbayumao";
        String path = "Qupai/paster/sangbayumao";

        // Describes the single paster effect applied to the whole video; its numeric arguments are
        // passed as they stand.
        final VideoEditBean mData =  new VideoEditBean(1, 224L, id, path, 2, true);

        mData._DownLoading = false;
        mData.isAutoDownload = false;
        mData.setRemoteIconURL("Qupai/paster/sangbayumao/icon.png");
        mData.setRemoteBannerURL(null);
        mData.resourceUrl = "paster/sangbayumao";
        mData.fonttype = 0;
        mData.setContentString(path);
        overService.useEffect(mData);
        // Positions the overlay relative to the camera view, which is what the stored overlay
        // coordinates follow.
        mOverlayUIManager.move(mCameraView);
        //timeline上弹框位置调整，加一个时间的参数；
        mOverlayUIManager.setStartAndEnd(0L, TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano()));
        // Saving writes the overlay into the project on disk, which the call below needs because
        // it rereads the project from the saved URI rather than reusing mProject.
        mEditorService.saveProject(UIMode.EDITOR);

        // Continues with a fresh session client and a fresh project read, so only what saveProject
        // persisted reaches the export.
        executeWaterExportTask(activity, mEditorService.getProjectUri(), handlerName, mExportPath, musicInfo, hadClipMusic, urlClipMusic, deleteCache, shotDraft);

    }




    /**
     * 视频合成导出完成后添加水印
     */
    public static void executeWaterExportTask(Activity activity, Uri uri, String handlerName, final String mExportPath, final MusicInfo musicInfo, final boolean hadClipMusic, final String urlClipMusic, final boolean deleteCache, final ShotDraft shotDraft) {
        final VideoSessionClient videoSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(XunleiShortVideoSdkImpl.getApplicationContext(), null);
        final WorkspaceClient mWorkSapce = videoSessionClient.createWorkspace(XunleiShortVideoSdkImpl.getApplicationContext());
        final ProjectConnection mConn = new ProjectConnection(mWorkSapce);

        AssetRepository assetRepository = videoSessionClient.getAssetRepository();
        VideoSessionCreateInfo createInfo = videoSessionClient.getCreateInfo();
        SceneFactoryClientImpl sceneFactoryClient = new SceneFactoryClientImpl(XunleiShortVideoSdkImpl.getApplicationContext(),
                assetRepository, videoSessionClient.getJSONSupport());

        SoundProjectFactoryClient soundFactoryClient  = new SoundProjectFactoryClient(assetRepository);

        final StageHost mStageHost = new StageHost.Builder()
                .addBitmapResolver(new BitmapLoader(XunleiShortVideoSdkImpl.getApplicationContext())).get();

        String folderPath = uri.getPath();
        File folder = new File(folderPath);
        Project mProject = ProjectUtil.readProject(folder, videoSessionClient.getJSONSupport());
        if (mProject == null) {
            mProject = ProjectHelper.readProject(handlerName, folderPath);
        }
        if (mProject != null) {
            mProject.setProjectDir(folder.getParentFile(), folder);
            mConn.setProject(mProject);
        } else {
            // Without a readable project nothing is rendered and no callback or toast happens.
            return;
        }

        // The render configuration is what execute later turns into scene and sound JSON, so both
        // settings below must be applied before that.
        final RenderConf mRenderConf = new RenderConfImpl(mProject, sceneFactoryClient, soundFactoryClient, videoSessionClient.getJSONSupport());

        //必须要设置
        mRenderConf.setVideoFrameRate(videoSessionClient.getProjectOptions().videoFrameRate);
        // RenderConf takes its duration limit in milliseconds, while ProjectClient below is given
        // the raw nanosecond value.
        mRenderConf.setDurationLimit(TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano()));


        ProjectPlayerControl mProjectPlayer = new ProjectPlayerControl(mStageHost);
        final ProjectClient mClient = new ProjectClient(mConn, assetRepository, sceneFactoryClient,
                soundFactoryClient, videoSessionClient.getJSONSupport());

        mClient.setDurationLimit(mProject.getDurationNano());
        mClient.setVideoFramerate(videoSessionClient.getProjectOptions().videoFrameRate);


        // The editor session exists only so MusicSession can insert music into the project through
        // ProjectClient.
        final  EditorSession mEditorSession = new EditorSession(activity, mProjectPlayer, assetRepository,
                mRenderConf, videoSessionClient.getPageNavigator(), mClient);

        MusicSession mMusicSession = new MusicSession(activity, mEditorSession);
        addMusic(createInfo, mRenderConf, mStageHost, mExportPath, mMusicSession, mClient, musicInfo, hadClipMusic, urlClipMusic, deleteCache, shotDraft);
    }


    private static void addMusic(final VideoSessionCreateInfo videoSessionCreateInfo, final RenderConf mRenderConf,
                                 final StageHost mStageHost, final String mExportPath, final MusicSession mMusicSession,
                                 final ProjectClient mClient, final MusicInfo musicInfo, final boolean hadClipMusic, final String urlClipMusic, final boolean deleteCache, final ShotDraft shotDraft) {

        // With no music session or no music chosen, the video is exported with its original audio.
        if (mMusicSession == null || musicInfo == null) {
            //没有音乐，直接导出
            execute(videoSessionCreateInfo, mRenderConf, mStageHost, mExportPath, deleteCache, shotDraft);
            return;
        }

        // The listener is registered before any of the music calls below, so their outcome is
        // delivered here.
        mMusicSession.setUseMusicListener(new MusicSession.MusicInsertListener() {
            @Override
            public void onSuccess() {
                // Sets the original audio's weight to zero, so the rendered sound comes only from
                // the inserted music.
                mClient.setPrimaryAudioWeight(0f);
                execute(videoSessionCreateInfo, mRenderConf, mStageHost, mExportPath, deleteCache, shotDraft);
                // The clipped music is deleted only after the render task has been queued and
                // started by execute.
                if (hadClipMusic) {
                    mMusicSession.deleteClipedMusic(musicInfo.musicId);
                }
            }

            @Override
            public void onFail() {

            }
        });
        // Local music uses the clipped file only when clipping happened and that file still
        // exists; otherwise the full local file is used. Online music uses the clipped URL when
        // clipping happened and the URL is non-empty; otherwise the music id and its local path
        // are used.
        if (musicInfo.isFromLocal()) {
            if (hadClipMusic && FileUtil.isFileExisted(urlClipMusic)) {
                mMusicSession.useLocalMusic(urlClipMusic);
            } else {
                mMusicSession.useLocalMusic(musicInfo.localPath);
            }
        } else {
            if (hadClipMusic && !TextUtils.isEmpty(urlClipMusic)) {
                mMusicSession.useClipedMusic(musicInfo.musicId, urlClipMusic);
            } else {
                mMusicSession.useMusic(musicInfo.musicId, musicInfo.localPath);
            }
        }
    }


    /**
     * 导出水印视频
     */
    private static void execute(VideoSessionCreateInfo mVideoSessionCreateInfo, RenderConf mRenderConf, StageHost mStageHost,
                                final String mExportPath, final boolean deleteCache, final ShotDraft shotDraft) {
        // The output name is the prefix plus milliseconds since the epoch, for example a time of
        // 1000 gives "youliao_1000.mp4" in the thumbnail video directory. It is separate from
        // mExportPath, which is only used for cache cleanup.
        final String mWaterExportPath = SdkConfig.getThumbVideoDir() + File.separator + "youliao_" + new Date().getTime() + ".mp4";

        //必须设置渲染场景的选项
        SceneFactory.SceneOptions mRenderSceneOpts = mRenderConf.newSceneOptions();
        mRenderSceneOpts.flags = 15;


        SoundProjectFactory.SoundOptions mRenderSoundOpts = mRenderConf.newSoundOptions();
        String slice = mRenderConf.getSceneJSON(mRenderSceneOpts);
        String sound = mRenderConf.getSoundJSON(mRenderSoundOpts);
        final RenderTask render = new RenderTask(mStageHost);

        // The pixel format is set unconditionally, while encoder, muxer and file format are only
        // applied when the session supplies export options; otherwise these three are left unset
        // here.
        render.setVideoPixelFormat("nv12");
        final MovieExportOptions opts = mVideoSessionCreateInfo.getMovieExportOptions();
        if (opts != null) {
            render.configureVideo(opts.getVideoEncoderOptions());
            render.configureMuxer(opts.getMuxerOptions());
            render.setFileFormat(opts.getFileFormat());
        }
        render.setContent(slice, sound, mRenderConf.getBaseURL());
        render.setOutputURL(mWaterExportPath);
        // A new manager is created per export and runs only this one task.
        RenderTaskManager renderThreadPool = new RenderTaskManager(XunleiShortVideoSdkImpl.getApplicationContext());
        renderThreadPool.setOnRenderTaskListener(new RenderTaskManager.OnRenderTaskListener() {
            @Override
            public void onRenderTaskProgress(int progress) {

            }

            @Override
            public void onRenderTaskCompletion(long taskId) {
                // Registers the finished file with the media store so it appears in the gallery
                // before the saved notice is shown.
                FileUtil.scanIntoMediaStore(XunleiShortVideoSdkImpl.getApplicationContext(), mWaterExportPath);
                ToastManager.showCenterToast(XunleiShortVideoSdkImpl.getApplicationContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "已保存到相册");

                // 视频缓存清理
                if(deleteCache) {
                    XunleiUploadCheckManager manager = new XunleiUploadCheckManager();
                    manager.deleteHistoryVideos(mExportPath);

                    // 非本地视频时删除草稿视频缓存
                    if(shotDraft != null && !shotDraft.mIsLocalVideo){
                        DraftUtil.deleteShotdraftVideoTempFile(shotDraft);
                        Log.i("xlps.rendererror", "delete temp success");
                    }
                }
            }

            @Override
            public void onRenderTaskError(LicenseMessage message) {
                Log.i("xlps.rendererror", "----------------");

            }
        });
        // The task must be added and the listener set before start, or completion would not reach
        // the callbacks above.
        renderThreadPool.addTask(render, 0, 100);
        renderThreadPool.start();
    }






}
