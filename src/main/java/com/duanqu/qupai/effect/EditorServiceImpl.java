/*
 * Ties a project loaded from a JSON file to a player, a timeline and effect services, and acts as
 * the editor service, the player and the timeline edit service at once. The constructor builds the
 * project client, timeline, thumbnail fetcher, player control, render edit service and effect
 * manager. It then forwards player progress and timeline property events to the single listeners
 * set through the setters. Lifecycle calls follow the usual order: onStart registers the render
 * listener and starts the client, onResume seeds the timeline and starts playback, and onPause and
 * onDestroy tear things down. Every start and stop call also updates the timeline's paused flag.
 */
package com.duanqu.qupai.effect;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.media.TimeUnitUtil;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.BitmapGenerator;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.StageHost;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.concurrent.TimeUnit;

class EditorServiceImpl implements EditorService,Player,VideoTimelineEditService{

    //基于底层的RenderService包装，实现动画分发和频繁操作的处理过程
    private RenderEditService renderEditService;
    //传递组件渲染变化给所有需要变化的监听者
    private ProjectClientDelegate _ClientDelegate;

    //播放控制器
    private ProjectPlayerControl _Player;

    //时间轴上必要的参数服务控制，代理Player组件和Player延迟调用的各种服务监听和分发
    private Timeline timeline;
    //效果切换的管理器
    private EffectServiceManager effectServiceManager;

    private static final String TAG = "LOG";

    private ProjectClient _Client;
    private ProjectConnection _ProjectConnection;
    private ThumbnailFetcherImpl thumbnailFetcher;

    /**
     * Each of these holds at most one listener: a setter replaces the previous one, and while a
     * field is null its events are dropped.
     */
    private VideoTimelineEditService.OverlayTimeEditChange onOverlayTimeEditChangeListener;

    private OnProgressChangeListener playerProgressChangeListener;

    private ProgressChangeListener progressChangeListener;

    private OnPlayStateChangeListener playStateChangeListener;


    /**
     * Cache of effect services by effect type, filled lazily by getEffectUseService.
     */
    private SparseArray<EffectService> effectServiceArray =new SparseArray<>();

    /**
     * Initialises the timeline from the project only while the timeline duration is still 0, the
     * render is ready and all modes are supported. Once the duration is set, later render changes
     * leave the duration and the window alone.
     */
    private final OnRenderChangeListener listener = new OnRenderChangeListener() {
        @Override
        public void onRenderChange(RenderEditService service) {
            if(!(renderEditService.isRenderReady() && timeline.getDuration() == 0 && renderEditService.isAllModeSupport())){
                return;
            }
            long currentDuration = TimeUnit.NANOSECONDS.toMillis(_Client.getProject().getDurationNano());
            timeline.setDuration(currentDuration);
            // Centres the quantum window on zero: a quantum of 15000 gives start -7500 and end
            // 7500.
            long oldus = timeline.getQuantumDuration();
            oldus /= 2;
            timeline.setQuantumStartAndEnd(-oldus, +oldus);
        }
    };

    /**
     * A null config is replaced by a default build, which has no layouts and a one-shot duration
     * of 15000. JSON is a path to a project file. If it cannot be read, the project stays null,
     * the project dir and duration limit steps are skipped, and the null project is still handed
     * to the connection.
     */
    EditorServiceImpl(Context context, VideoSessionClient sessionClient, EditorUIConfig config, String JSON) {
        Log.d("SERVICE", "created");

        AssetRepository asset = sessionClient.getAssetRepository();
        if (config==null)
            config=new EditorUIConfig.EditorUIConfigBuilder().build();

        _ProjectConnection = new ProjectConnection(sessionClient.createWorkspace(context));
        final SceneFactoryClient sceneClient = new SceneFactoryClient(context, asset, sessionClient.getJSONSupport());
        final SoundProjectFactoryClient soundClient = new SoundProjectFactoryClient(asset);

        // The stage host gets a bitmap loader and a generator sized by the project's video width,
        // and is shared by the thumbnail fetcher and the player control.
        final StageHost h = new StageHost.Builder()
                .addBitmapResolver(new BitmapLoader(context))
                .addBitmapResolver(new BitmapGenerator(sceneClient, sessionClient.getProjectOptions().videoWidth))
                .get();

        File file = new File(JSON);
        Project project = ProjectUtil.readProject(file, sessionClient.getJSONSupport());
        if (project != null) {
            //let's assume JSON file is under project directory.
            project.setProjectDir(file.getParentFile(), file);
        }

        // The project must be on the connection before ProjectClient is built on that connection.
        _ProjectConnection.setProject(project);
        _Client = new ProjectClient(_ProjectConnection, asset, sceneClient, soundClient, sessionClient.getJSONSupport());
        if (project != null) {
            // The duration limit is the project's own length in nanoseconds.
            _Client.setDurationLimit(project.getDurationNano());
        }
        _Client.setVideoFramerate(sessionClient.getProjectOptions().videoFrameRate);

        //时间轴服务的构建
        timeline = new Timeline();
        // The window width comes from the config's one-shot duration; the listeners below put half
        // of it on each side of the cursor.
        timeline.setQuantumDuration(config.getDurationOneshot());

        //缩略图获取器的构建
        thumbnailFetcher=new ThumbnailFetcherImpl(h, _Client);

        //播放控制器构建
        _Player = new ProjectPlayerControl(h);
        //媒体单元构建
        renderEditService = new RenderEditServiceImpl(_Client,timeline);
        //渲染更新代理构建
        _ClientDelegate = new ProjectClientDelegate(renderEditService);

        //效果切换服务的构建
        effectServiceManager = new EffectServiceManager(_Client, this, config,timeline);

        // Player progress arrives in nanoseconds and is stored on the timeline in milliseconds;
        // the callback then receives the value read back from the timeline.
        _Player.setOnProgressCallback(new ProjectPlayer.OnProgressCallback() {
            @Override
            public void onProgress(ProjectPlayer player, long timeNano) {
                long longProgress = (long) TimeUnitUtil.nanosToMilliseconds(timeNano);
                timeline.setProgress(longProgress);
                if(playerProgressChangeListener != null){
                    playerProgressChangeListener.onProgressChanged(timeline.getProgress());
                }

            }
        });

        // Each of the three timeline properties below is forwarded to one listener field, and is
        // skipped while that field is null.
        timeline.addPropertyChangeListener("cursor_progress", new PropertyChangeListener() {
            //Player组件-->VideoTimelineEditService通信桥梁(时间轴当前游标位置变化)
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Long newProgress = (Long)evt.getNewValue();
                //limit start and end
                long durationus = timeline.getQuantumDuration()/2;

                // Progress 4000 with a quantum of 15000 puts 7500 on each side, giving a window
                // from -3500 to 11500.
                long newStart = newProgress - durationus;
                long newEnd = newProgress + durationus;
                timeline.setQuantumStartAndEnd(newStart,newEnd);

                if(progressChangeListener != null){
                    progressChangeListener.onProgressChangeListener(newProgress);
                }
            }
        });
        timeline.addPropertyChangeListener("timeline_overlay_edit", new PropertyChangeListener() {
            //Player组件-->VideoTimelineEditService通信桥梁(时间轴编辑状态状态变化)
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Boolean newProgress = (Boolean) evt.getNewValue();
                if(onOverlayTimeEditChangeListener != null){
                    onOverlayTimeEditChangeListener.onOverlayTimeEditChange(newProgress);
                }
            }
        });
        timeline.addPropertyChangeListener("pause_or_play", new PropertyChangeListener() {
            //Player组件-->VideoTimelineEditService通信桥梁(时间轴播放状态状态变化)
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Boolean value = (Boolean) evt.getNewValue();
                if(playStateChangeListener != null){
                    playStateChangeListener.onPlayStateChanged(value);
                }
            }
        });

        // The client's change listener is set last, once the delegate and the render service it
        // wraps both exist, so render changes reach every listener added through
        // addOnRenderChangeListener.
        _Client.setOnChangeListener(_ClientDelegate);
    }

    @Override
    public void addOnRenderChangeListener(OnRenderChangeListener listener){
        _ClientDelegate.addOnChangeListener(listener);
    }

    @Override
    public void addOnRenderChangeListenerUnique(OnRenderChangeListener listener){
        _ClientDelegate.addOnChangeListenerUnique(listener);
    }

    /**
     * This is the player's own duration, whereas getTimelineDuration converts the project's
     * nanoseconds to milliseconds.
     */
    @Override
    public float getDuration() {
        return _Player.getDuration();
    }

    /**
     * Checks the cache first and asks the manager only on a miss. A null from the manager is
     * stored but still reads as a miss, so it is requested again on the next call.
     */
    @Override
    public EffectService getEffectUseService(int effectType){
        EffectService service = effectServiceArray.get(effectType);
        if(service == null){
            service = effectServiceManager.getEffectUseService(effectType);
            effectServiceArray.put(effectType, service);
        }
        return service;
    }

    /**
     * The same instance serves as the player.
     */
    @Override
    public Player getPlayer(){
        return this;
    }

    @Override
    public Uri getProjectUri() {
        return _Client.getProject().getUri();
    }

    @Override
    public RenderEditService getRenderEditService() {
        return renderEditService;
    }

    @Override
    public ThumbnailFetcher getThumbnailFetcher() {
        return thumbnailFetcher;
    }

    @Override
    public long getTimelineDuration() {
        // Nanoseconds are truncated to milliseconds, so 2,999,999,999 becomes 2999.
        return TimeUnit.NANOSECONDS.toMillis(_Client.getProject().getDurationNano());
    }

    @Override
    public VideoTimelineEditService getTimelineEditService() {
        return this;
    }

    @Override
    public long getTimelineProgress() {
        return timeline.getProgress();
    }

    @Override
    public long getTimelineQuantumDuration() {
        return timeline.getQuantumDuration();
    }

    @Override
    public long getTimelineQuantumEnd() {
        return timeline.getQuantumEnd();
    }

    @Override
    public long getTimelineQuantumStart() {
        return timeline.getQuantumStart();
    }

    @Override
    public boolean isAudioSilence() {
        return _Client.isSilence();
    }

    @Override
    public boolean isVideoPlayStopped() {
        return timeline.isVideoPlayPaused();
    }

    /**
     * Player and client are destroyed first, then the fetcher, and the timeline and render
     * listeners are cleared. The type 1 service is fetched through getEffectUseService, so the
     * manager creates it here if it was never requested.
     */
    @Override
    public void onDestroy(){
        Log.d("SERVICE", "onDestroy");
        //播放控制器onDestroy
        _Player.onDestroy();
        _Client.onDestroy();
        //缩略图获取器onDestroy
        thumbnailFetcher.onDestory();

        timeline.clearPropertyListener();


        //渲染状态的变化监听
        _ClientDelegate.clearListeners();
        // Only this listener is reset; the other listener fields keep their values.
        progressChangeListener = null;

        EffectService service = getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).onDestory();
        }
    }

    /**
     * The player is paused and then stopped; onResume mirrors this with onStart and then onResume.
     */
    @Override
    public void onPause(){
        Log.d("SERVICE", "onPause");
        //播放控制器onPause onStop
        _Player.onPause();
        _Player.onStop();

        EffectService service = getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).onPause();
        }
    }

    @Override
    public void onResume(){
        Log.d("SERVICE", "onResume");
        //渲染状态
        listener.onRenderChange(renderEditService);
        //播放控制器onStart onResume
        _Player.onStart();
        _Player.onResume();

        EffectService service = getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).onResume();
        }
    }

    @Override
    public void onStart(){
        Log.d("SERVICE", "onStart");
        thumbnailFetcher.onStart();
        //渲染状态的变化监听
        addOnRenderChangeListenerUnique(listener);
        _Client.onStart();
    }

    @Override
    public void onStop(){
        Log.d("SERVICE", "onStop");
        thumbnailFetcher.onStop();
    }

    @Override
    public void saveProject(UIMode currentMode){
        // Overlay effects are written into the project before the connection saves it; reversing
        // these steps would save the project without them.
        EffectService service = getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).saveEffects();
        }
        _ProjectConnection.saveProject(currentMode);
    }

    @Override
    public void seek(float obj) {
        Log.w(TAG, "player seek " + obj);
        _Player.seek(obj);
    }

    @Override
    public void seekNano(long obj) {
        _Player.seekNano(obj);
    }

    @Override
    public void setAudioMixWeight(float msecond) {
        // The value is passed unchanged to the player implementation as its audio mix weight.
        _Player.getImpl().setWeight(msecond);
    }

    @Override
    public void setAudioSilence(boolean silence) {
        // Silence is set on both the client's project state and the player implementation, so the
        // saved setting and playback agree.
        _Client.setSilence(silence);
        _Player.getImpl().setSilence(silence);
    }

    @Override
    public void setOnOverlayTimeEditChangeListener(VideoTimelineEditService.OverlayTimeEditChange listener){
        this.onOverlayTimeEditChangeListener = listener;
    }

    @Override
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener){
        this.playStateChangeListener = listener;
    }

    @Override
    public void setOnProgressCallback(OnProgressChangeListener listener){
        this.playerProgressChangeListener = listener;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        _Player.getImpl().setSurface(surfaceHolder);
    }

    @Override
    public void setTimelineProgress(long progress){
        timeline.setProgress(progress);
    }

    @Override
    public void setVideoProgressChangeListener(ProgressChangeListener listener){
        this.progressChangeListener = listener;
    }

    /**
     * 播放器开始播放
     */
    @Override
    public void start(){
        _Player.start();
        // The timeline's paused flag follows the player, and isVideoPlayStopped reads it back.
        timeline.setVideoPlayPaused(false);
    }

    @Override
    public void startAt(float obj) {
        _Player.startAt(obj);
        timeline.setVideoPlayPaused(false);
    }

    @Override
    public void startAtNano(long rawTime) {
        _Player.startAtNano(rawTime);
        timeline.setVideoPlayPaused(false);
    }

    @Override
    public void stop() {
        _Player.stop();
        timeline.setVideoPlayPaused(true);
    }

    @Override
    public void stopAt(float msecond){
        _Player.stopAt(msecond);
        timeline.setVideoPlayPaused(true);
        // The value is scaled by 1000 and truncated before it is stored as progress, so 2.5
        // becomes 2500.
        timeline.setProgress((long)(msecond*1000));
    }

    @Override
    public void stopAtNano(long rawTime){
        _Player.stopAtNano(rawTime);
        timeline.setVideoPlayPaused(true);
        // Nanoseconds are converted to milliseconds, so 3,000,000,000 becomes 3000.
        timeline.setProgress((long)TimeUnitUtil.nanosToMilliseconds(rawTime));
    }

    /**
     * Acts only when the render is ready and at least one of filter, music, MV or overlay is
     * supported. It rebuilds the scene and sound JSON from the project and loads them into the
     * player with the client's base URL.
     */
    @Override
    public void updatePlayer(){
        if(renderEditService.isRenderReady()
                && (renderEditService.isFilterSupport()
                || renderEditService.isMusicSupport()
                || renderEditService.isMvSupport()
                || renderEditService.isOverlaySupport())){
            //重新生成SceneJSON和SoundJSON并交给播放器
            int generatorMask = _Client.getProject().getGeneratorMask();
            SceneFactory.SceneOptions sceneOptions = _Client.newSceneOptions();
            // The project's generator mask becomes the scene option flags and controls what goes
            // into the scene JSON.
            sceneOptions.flags = generatorMask;
            SoundProjectFactory.SoundOptions soundOptions = _Client.newSoundOptions();
            String SceneJSON = _Client.getSceneJSON(sceneOptions);
            String SoundJSON = _Client.getSoundJSON(soundOptions);
            _Player.setContent(
                    SceneJSON
                    , SoundJSON
                    , _Client.getBaseURL()
            );
            // New content leaves the timeline marked paused; playback is not started here.
            timeline.setVideoPlayPaused(true);
        }
    }
}
