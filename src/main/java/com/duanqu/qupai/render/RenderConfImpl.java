/*
 * Builds render jobs for a project and hands them to a RenderTaskManager, which runs them one at a
 * time. The constructor creates one StageHost that every RenderTask made here shares; it has a
 * bitmap loader and a bitmap generator sized to the project canvas width. The export and thumbnail
 * methods turn scene options into JSON (the export also adds sound JSON), wrap it in a RenderTask
 * with an output path inside the project directory, and queue it with its share of the overall
 * progress range. Nothing runs until renderStart.
 */
package com.duanqu.qupai.render;

import android.content.Context;

import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.BitmapGenerator;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.track.RenderTrack;
import com.duanqu.qupainilui.R;

public class RenderConfImpl extends RenderConf {

    private RenderTaskManager _RenderTaskManager;

    private StageHost _StageHost;
    RenderTrack renderTrack ;

    public RenderConfImpl(Context context, VideoSessionClient sessionClient, Project project) {
        super(context, sessionClient, project);

        _RenderTaskManager = new RenderTaskManager(context);

        // Every task queued below shares this host, so export and thumbnail renders resolve
        // bitmaps through the same two resolvers.
        _StageHost = (new StageHost.Builder())
                .addBitmapResolver(new BitmapLoader(context))
                .addBitmapResolver(new BitmapGenerator(mSceneFactoryClient, project.getCanvasWidth()))
                .get();
        renderTrack=new RenderTrack(context.getApplicationContext());
    }

    @Override
    public void enableExportTask(int progressStart, int progressTotal) {
        String outputURL = getRenderOutputFilePath();
        SceneFactory.SceneOptions sceneOptions = newSceneOptions();
        sceneOptions.flags = 15;
        // The watermark settings are copied here and again in the thumbnail task, so a new
        // watermark field must be set in both places.
        sceneOptions.watermarkPath = videoSessionCreateInfo.getWaterMarkPath();
        sceneOptions.watermarkPostion = videoSessionCreateInfo.getWaterMarkPosition();
        sceneOptions.watermarkWidth = videoSessionCreateInfo.getWatermarkWidth();
        sceneOptions.watermarkHeight =videoSessionCreateInfo.getWatermarkHeight();
        sceneOptions.watermarkOffsetWidth=videoSessionCreateInfo.getWatermarkOffsetWidth();
        sceneOptions.watermarkOffsetHeight=videoSessionCreateInfo.getWatermarkOffsetHeight();

        SoundProjectFactory.SoundOptions soundOptions = newSoundOptions();

        String scene = getSceneJSON(sceneOptions);
        String sound = getSoundJSON(soundOptions);

        RenderTask task = new RenderTask(_StageHost);
        task.setVideoPixelFormat("nv12");

        MovieExportOptions movie = videoSessionCreateInfo.getMovieExportOptions();
        // Without movie export options, the encoder, muxer and file format are left unconfigured
        // on the task, and only the pixel format above is set.
        if (movie != null) {
            task.configureVideo(movie.getVideoEncoderOptions());
            task.configureMuxer(movie.getMuxerOptions());
            task.setFileFormat(movie.getFileFormat());
        }

        task.setContent(scene, sound, getBaseURL());
        task.setOutputURL(outputURL);
        // This only queues the task; it starts when renderStart runs the manager, and
        // progressStart and progressTotal map its progress into the caller's overall range.
        _RenderTaskManager.addTask(task, progressStart, progressTotal);
    }

    @Override
    public void enableExportThumbnailTask(int progressStart, int progressTotal) {
        ThumbnailExportOptions thumb = videoSessionCreateInfo.getThumbnailExportOptions();
        SceneFactory.SceneOptions sceneOptions = newSceneOptions();
        sceneOptions.flags = 15;

        // The thumbnail export options must be set before this is called, because thumb is read
        // without a null check; the scene is asked for that many frames at the video's width and
        // height.
        sceneOptions.frameCount = thumb.count;
        sceneOptions.width = getVideoWidth();
        sceneOptions.height =getVideoHeight();

        sceneOptions.watermarkPath = videoSessionCreateInfo.getWaterMarkPath();
        sceneOptions.watermarkPostion = videoSessionCreateInfo.getWaterMarkPosition();
        sceneOptions.watermarkWidth = videoSessionCreateInfo.getWatermarkWidth();
        sceneOptions.watermarkHeight =videoSessionCreateInfo.getWatermarkHeight();
        sceneOptions.watermarkOffsetWidth=videoSessionCreateInfo.getWatermarkOffsetWidth();
        sceneOptions.watermarkOffsetHeight=videoSessionCreateInfo.getWatermarkOffsetHeight();

        String scene = getSceneJSON(sceneOptions);
        String outputURL = getExportThumbnailPath();


        RenderTask task = new RenderTask(_StageHost);
        // No sound JSON is passed, so this task renders picture only.
        task.setContent(scene, null, getBaseURL());
        task.setOutputURL(outputURL);

        _RenderTaskManager.addTask(task, progressStart, progressTotal);
    }

    @Override
    public String getExportThumbnailPath() {
        return getProjectDir().getAbsolutePath() + "/export-%d.png";
    }

    @Override
    public String getRenderOutputFilePath() {
        return getProjectDir().getAbsolutePath() + "/export.mp4";
    }

    @Override
    public void renderStart() {
        renderTrack.track(R.id.qupai_event_render_start);
        _RenderTaskManager.start();
    }

    @Override
    public void renderStop() {
        // The finish event is tracked with the project before the manager cancels any remaining
        // tasks.
        renderTrack.track(R.id.qupai_event_render_finish,getProject());
        _RenderTaskManager.stop();
    }

    @Override
    public void setOnRenderTaskListener(RenderTaskManager.OnRenderTaskListener listener) {
        _RenderTaskManager.setOnRenderTaskListener(listener);
    }
}
