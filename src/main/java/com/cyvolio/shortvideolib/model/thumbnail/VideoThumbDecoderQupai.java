/*
 * Renders thumbnails of a qupai project rather than of a plain video file. The constructor reads
 * the project, builds its render configuration and scene, and starts a Stage with a Thumbnailer.
 * load then asks for the frame at the index-th of total positions across the project's duration.
 * Frames passed to save are kept per index and returned by load without rendering again.
 */
package com.cyvolio.shortvideolib.model.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.Stage;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.stage.android.Thumbnailer;
import com.duanqu.qupaiui.render.RenderConfImpl;
import com.duanqu.qupaiui.render.SceneFactoryClientImpl;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.cyvolio.shortvideolib.utils.ProjectHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoThumbDecoderQupai {

    private Uri mProjectUri;

    /**
     * Holds only bitmaps handed to save, keyed by the caller's index.
     */
    private SparseArray<Bitmap> mCacheArray;

    private ProjectConnection mProjectConnection;
    private StageHost mStageHost;
    private Project mProject;
    private Thumbnailer mThumbnailer;
    private Stage mStage;
    private VideoSessionClient mSessionClient;
    private RenderConfImpl mRenderConf;

    private int mIndex;
    private int mTotal;

    public VideoThumbDecoderQupai(Context context, Uri projectUri, String projectPath) {
        mCacheArray = new SparseArray<Bitmap>();
        mSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(context, null);
        WorkspaceClient workspaceClient = mSessionClient.createWorkspace(context);
        SoundProjectFactoryClient soundProjectFactory = new SoundProjectFactoryClient(mSessionClient.getAssetRepository());
        SceneFactoryClientImpl sceneFactoryClient = new SceneFactoryClientImpl(context, mSessionClient.getAssetRepository(),
                mSessionClient.getJSONSupport());

        mProjectConnection = new ProjectConnection(workspaceClient);

        mProjectUri = projectUri;
        mStageHost = new StageHost.Builder().addBitmapResolver(new BitmapLoader(context)).get();

        String projectFilePath = mProjectUri.getPath();
        File projectFile = new File(projectFilePath);
        // The project file is read first with the library reader, then through ProjectHelper with
        // the project path when that returns null.
        mProject = ProjectUtil.readProject(projectFile, mSessionClient.getJSONSupport());
        if (mProject == null) {
            mProject = ProjectHelper.readProject(projectPath, projectFilePath);
        }

        if (mProject != null) {
            mProject.setProjectDir(projectFile.getParentFile(), projectFile);
            mProjectConnection.setProject(mProject);
        } else {
            // With no readable project, construction stops here, leaving the render config, stage
            // and thumbnailer unset. load checks mProject before touching them.
            return;
        }

        mRenderConf = new RenderConfImpl(mProject, sceneFactoryClient, soundProjectFactory, mSessionClient.getJSONSupport());
        mRenderConf.setVideoFrameRate(mSessionClient.getProjectOptions().videoFrameRate);
        // The render is limited to the project's own duration, with nanoseconds converted to
        // milliseconds.
        mRenderConf.setDurationLimit(TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano()));

        SceneFactory.SceneOptions options = mRenderConf.newSceneOptions();
        options.flags = 7;
        String content = mRenderConf.getSceneJSON(options);

        mStage = new Stage(mStageHost);
        // The stage is realized before the Thumbnailer is built on it.
        mStage.realize();

        // The Thumbnailer renders at the project's canvas size and is bound to the constructing
        // thread's Looper.
        mThumbnailer = new Thumbnailer(mStage, mProject.getCanvasWidth(), mProject.getCanvasHeight(),
                Looper.myLooper());

        // The scene content is set last, once the stage and thumbnailer exist.
        mStage.setContent(content, mProject.getProjectDir().toString());
    }


    /**
     * Clamping matches VideoThumbDecoder: the index stays within [0, total] and total is at least
     * 1, so index equal to total asks for the project's end.
     */
    public void load(int index, int total, final Thumbnailer.OnBitmapReadyCallback onBitmapReadyCallback) {
        mTotal = total;
        mIndex = index;
        mIndex = mIndex >= mTotal ? mTotal : mIndex;
        mIndex = mIndex < 0 ? 0 : mIndex;
        mTotal = mTotal < 1 ? 1 : mTotal;
        if (mProject == null) {
            // An unreadable project has no frames; the caller hears so, as of a failed render.
            if (onBitmapReadyCallback != null) {
                onBitmapReadyCallback.onBitmapReady(null, null, 0);
            }
            return;
        }
        // position of the requested frame, in seconds
        float timeMs = TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano()) * mIndex / (mTotal * 1000f);

        // timeMs is computed with float division: 12,500 ms at index 3 of 5 gives 37,500 / 5,000 =
        // 7.5. The cache lookup uses the caller's unclamped index, the same key save() receives.
        Bitmap bitmap = mCacheArray.get(index);
        // A cached frame is handed back straight away. The thumbnailer is passed as the first
        // argument, and the position, truncated to whole seconds, as the last.
        if (bitmap != null && onBitmapReadyCallback != null) {
            onBitmapReadyCallback.onBitmapReady(mThumbnailer, bitmap, (int) timeMs);
        } else {
            mThumbnailer.requestImage(timeMs, onBitmapReadyCallback);
        }
    }

    /**
     * Overwrites any frame already stored for this index.
     */
    public void save(int index, Bitmap bitmap) {
        mCacheArray.put(index, bitmap);
    }
}
