/*
 * Loads an edit project named by the launch intent and plays it back. startSelf puts a Uri and a
 * content string into the extras. onCreate sets the window flags, reads the extras with
 * handleIntent, and inflates the layout with initUI so that the SurfaceHolder exists. initQupai
 * then builds the session, project connection, client, render config, editor session, stage and
 * player, and starts playback. The lifecycle callbacks then forward to the player, the project
 * client and the editor session in a fixed order.
 */
package com.cyvolio.shortvideolib.activity.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.Stage;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupaiui.editor.EditorSession;
import com.duanqu.qupaiui.editor.ProjectClientDelegate;
import com.duanqu.qupaiui.render.RenderConf;
import com.duanqu.qupaiui.render.RenderConfImpl;
import com.duanqu.qupaiui.render.SceneFactoryClientImpl;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.utils.ProjectHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Plays a saved project full screen on a SurfaceView. All player state is built once in onCreate,
 * so every later lifecycle method assumes initQupai has completed; without a readable project the
 * screen finishes in onCreate, and only onDestroy follows.
 */
public class XunleiRecordPreviewActivity extends XlpsBaseActivity implements ProjectPlayer.OnProgressCallback {

    /**
     * Extras keys written by startSelf and read by handleIntent; both sides must use the same
     * constants or the Uri and content arrive as null.
     */
    static final String KEY_CONTENT = "content";
    static final String KEY_URI = "uri";
    private ProjectClient mClient;
    private ProjectClientDelegate mClientDelegate;

    private String mContent;
    private AssetRepository mDataProvider;
    private EditorSession mEditorSession;
    private ProjectPlayerControl mPlayer;
    private Project mProject;
    private ProjectConnection mProjectConnection;
    private RenderConf mRenderConf;
    private ScrollView mScrollView;
    private VideoSessionClient mSessionClient;
    private Stage mStage;
    private StageHost mStageHost;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private Uri mUri;

    /**
     * Copies the two extras into mUri and mContent; with no intent or no extras, both fields keep
     * their default null. The Uri extra is read as a Parcelable and cast, so it must have been put
     * as a Uri.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.mUri = ((Uri) extras.getParcelable(KEY_URI));
                this.mContent = extras.getString(KEY_CONTENT);
            }
        }
    }

    /**
     * Must run after initUI, because its last steps hand mSurfaceHolder to the player. The project
     * is first read as a file through ProjectUtil with the session's JSON support; only if that
     * gives null is ProjectHelper asked to build it from mContent and the same path.
     */
    private void initQupai() {
        this.mSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(this, null);
        WorkspaceClient workspaceClient = this.mSessionClient.createWorkspace(this);
        this.mProjectConnection = new ProjectConnection(workspaceClient);
        this.mDataProvider = this.mSessionClient.getAssetRepository();
        SceneFactoryClientImpl sceneFactoryClient = new SceneFactoryClientImpl(this, this.mDataProvider, this.mSessionClient.getJSONSupport());
        SoundProjectFactoryClient soundProjectFactoryClient = new SoundProjectFactoryClient(this.mDataProvider);
        this.mStageHost = new StageHost.Builder().addBitmapResolver(new BitmapLoader(this)).get();
        String filePath = this.mUri.getPath();
        File file = new File(filePath);
        this.mProject = ProjectUtil.readProject(file, this.mSessionClient.getJSONSupport());

        if (this.mProject == null) {
            this.mProject = ProjectHelper.readProject(this.mContent, filePath);
        }

        // Both reads may yield null. There is then nothing to play, and the screen closes.
        if (this.mProject != null) {
            // The project directory is the file's parent, and the file itself is passed too,
            // before the project is bound to the connection that ProjectClient is built on.
            this.mProject.setProjectDir(file.getParentFile(), file);
            this.mProjectConnection.setProject(this.mProject);
        } else {
            finish();
            return;
        }

        this.mClient = new ProjectClient(this.mProjectConnection, this.mDataProvider, sceneFactoryClient, soundProjectFactoryClient, this.mSessionClient.getJSONSupport());
        this.mClient.setDurationLimit(this.mProject.getDurationNano());
        this.mClient.setVideoFramerate(this.mSessionClient.getProjectOptions().videoFrameRate);
        this.mClientDelegate = new ProjectClientDelegate(this.mClient);

        this.mPlayer = new ProjectPlayerControl(this.mStageHost);
        this.mPlayer.setOnProgressCallback(this);

        // The client's change listener is the delegate that wraps that same client.
        this.mClient.setOnChangeListener(this.mClientDelegate);
        this.mRenderConf = new RenderConfImpl(this.mProject, sceneFactoryClient, soundProjectFactoryClient, this.mSessionClient.getJSONSupport());
        this.mRenderConf.setVideoFrameRate(this.mSessionClient.getProjectOptions().videoFrameRate);
        // The client gets the limit in nanoseconds, but RenderConf takes milliseconds: a
        // 15000000000 ns project becomes a 15000 ms limit.
        this.mRenderConf.setDurationLimit(TimeUnit.NANOSECONDS.toMillis(this.mProject.getDurationNano()));
        this.mEditorSession = new EditorSession(this, this.mPlayer, this.mDataProvider, this.mRenderConf, this.mSessionClient.getPageNavigator(), this.mClient);
        this.mStage = new Stage(this.mStageHost);
        this.mStage.realize();

        mPlayer.getImpl().setSurface(mSurfaceHolder);
        mPlayer.start();
    }

    private void initUI() {
        setContentView(R.layout.activity_xunlei_record_preview2);
        mScrollView = (ScrollView) findViewById(R.id.xlps_preview_scrollview);
        mSurfaceView = (SurfaceView) findViewById(R.id.xlps_surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
    }

    public static void startSelf(Activity activity, Uri uri, String content) {
        final Intent intent = new Intent(activity, XunleiRecordPreviewActivity.class);
        intent.putExtra(KEY_URI, uri);
        intent.putExtra(KEY_CONTENT, content);
        activity.startActivity(intent);
    }

    /**
     * requestWindowFeature has to run before setContentView, so the window setup comes before
     * initUI; handleIntent must come before initQupai, which reads mUri and mContent.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handleIntent();
        initUI();
        initQupai();
    }

    /**
     * mPlayer is only assigned once a project was read, so a null player marks the early finish
     * and nothing is released. mClient is created before mPlayer, so it is non-null whenever the
     * player is.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.mPlayer == null) {
            return;
        }
        this.mPlayer.onDestroy();
        this.mClient.onDestroy();
    }

    /**
     * Pauses and then stops the player before pausing the editor session, and calls super last;
     * onResume starts and resumes the player in that order, after super.
     */
    protected void onPause() {
        this.mPlayer.onPause();
        this.mPlayer.onStop();
        this.mEditorSession.onPause();
        super.onPause();
    }

    /**
     * Registered as the player's progress callback in initQupai; the reports are received but not
     * used.
     */
    public void onProgress(ProjectPlayer player, long timeNano) {

    }

    protected void onResume() {
        super.onResume();
        this.mPlayer.onStart();
        this.mPlayer.onResume();
        this.mEditorSession.onResume();
    }

    /**
     * Starts the project client and the editor session; the player is started in onResume.
     */
    protected void onStart() {
        super.onStart();
        this.mClient.onStart();
        this.mEditorSession.onStart();
    }

    /**
     * Only the editor session is stopped here, since onPause already stopped the player.
     */
    protected void onStop() {
        super.onStop();
        this.mEditorSession.onStop();
    }
}
