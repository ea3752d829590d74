/*
 * Runs the camera recording screen as a Fragment inside UploadActivity: it configures a RecordView
 * from the session's project options, drives start, pause, resume and stop through
 * RecorderInterface return codes, and reacts to RecorderCallback progress, part-completion and
 * completion events. Taps arrive through ClickListener and funnel mostly into recordOrResume,
 * which picks the action from the State field. START and RESUME are set right after the recorder
 * call succeeds, but PAUSE and STOP are set only in the callbacks. Delayed work (countdown ticks,
 * a deferred pause, the pulsing button background) runs through a single Handler keyed by message
 * codes. A stop meant for publishing sets jumpToPublish so OnCompletion can open
 * VideoPublishRecord2Activity with the project.json in the temp project folder.
 */
package com.cyvolio.shortvideo.record;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.RecorderInterface.ReturnCode;
import com.duanqu.qupai.minisdk.view.DisplayRotationObserver;
import com.duanqu.qupai.minisdk.view.RecordView;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaiui.utils.MySystemParams;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.stats.ActivityLauncher;
import com.cyvolio.shortvideo.stats.event.ProgressEvent;
import com.cyvolio.shortvideo.stats.event.RecordEvent;
import com.cyvolio.shortvideo.activity.UploadActivity;
import com.cyvolio.shortvideo.activity.VideoPublishRecord2Activity;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.PermissionHelper;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.animator.AnimationStep;
import com.cyvolio.shortvideo.view.animator.ViewAnimator;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements BackHandler so that UploadActivity can route back presses to handleBack once onCreate
 * has registered this fragment with it.
 */
@Instrumented
public class RecordVideoFragment extends Fragment implements UploadActivity.BackHandler {
    /**
     * Milliseconds between countdown numbers; each tick reschedules the next one with this delay.
     */
    private final int countdownStep = 1000;
    /**
     * Milliseconds between startCountdown and the first visible countdown number.
     */
    private final int countdownDelay = 300;
    private final int thresholdMs = 3000;
    /**
     * Message codes for the handler; being constant final ints they can serve as switch case
     * labels, and they must stay distinct from recoverBtnMsg (3) and pauseMsg.
     */
    private final int startTickMsg = 1;
    private final int tickMsg = 2;
    /**
     * Mirrors whether the last RecordView.onResume succeeded (created) or RecordView.onPause
     * succeeded (idle).
     */
    private RecordState recordViewState = RecordState.idle;
    private Activity activity;

    private View rootView;

    /**
     * Holds the code from the most recent recorder call and is overwritten by nearly every method,
     * so read it only right after the call that set it.
     */
    private RecorderInterface.ReturnCode returnCode;

    private View countdownBg;
    private TextView countdownTip;
    private Animator countdownAnimator;
    private LinearLayout ctrlPanel;

    /**
     * Loaded from activity preferences in onCreate, flipped by switchCamera and saved in
     * onDestroy; it also decides flash button visibility and whether beauty starts on.
     */
    private boolean frontFace = true;
    /**
     * Fallback limits in ms; setupRecordView replaces both with the project options before
     * initViews uses maxDuration as the progress maximum.
     */
    private long maxDuration = 30000;
    private long minDuration = 3000;
    /**
     * Recorded length in ms from onProgress; resetRecordUi sets it back to 0, and 0 means nothing
     * recorded, which handleBack and slideOutView test.
     */
    private long duration;
    /**
     * Snapshot of duration taken in stopForPublish, needed because stopRecording resets duration
     * to 0 before OnCompletion builds the ShortVideo.
     */
    private long publishDuration;

    private RoundProgressView recordProgress;
    private RoundProgressView pauseProgress;
    private ProgressBar processBar;
    private ProgressBar previewProgress;
    private ImageButton cancelButton;
    private ImageButton okButton;
    private ImageButton controlButton;
    private ImageButton pauseButton;
    private ImageButton ctrlBg;
    private ImageView  flashButton;
    private ImageView  switchCameraButton;
    private ImageView  countdownButton;
    private ImageView  beautifyButton;
    private RelativeLayout  playLayout;
    private RelativeLayout  pauseLayout;
    private ImageButton closeButton;
    private View threeSecondMark;

    /**
     * Pixel sizes; screen values come from MySystemParams and the preview size is derived from the
     * video aspect ratio in initViews.
     */
    int previewHeight;
    int previewWidth;
    int screenHeight;
    int screenWidth;

    private String projectPath;
    /**
     * Ends with "/" when external storage is mounted; otherwise prepareOutputPath leaves it unset.
     */
    private String outputPath;

    /**
     * Session request whose video session client supplies project options (size, duration limits)
     * and encoder options; it is queried repeatedly rather than cached.
     */
    Request sessionRequest;

    private RecordView recordView;

    /**
     * Counts 3 down to 0 during the self-timer; 0 means the countdown finished and recording was
     * triggered.
     */
    private int countdownValue;
    private String topic;

    /**
     * rotationReady comes from the observer's start result; while it is false every rotation
     * change is replaced by baseRotation, and rotation is reset to baseRotation after each stop.
     */
    private boolean rotationReady = false;
    private int baseRotation = 0;
    private int rotation = 0;

    /**
     * countdownRunning spans startCountdown until the countdown finishes or is cancelled.
     */
    private boolean countdownRunning;
    /**
     * countingDown becomes true only once the first number is shown, so cancelCountdown knows
     * whether the animator and overlay need stopping.
     */
    private boolean countingDown;

    private ClickListener clickListener =  new ClickListener();
    /**
     * busy is set when recordOrResume requests a pause and cleared in pauseRecording; while set,
     * new record and stop requests are ignored.
     */
    private boolean busy = false;
    /**
     * Time of the last start or resume; a pause within 500 ms of it is deferred and a camera
     * switch within 500 ms is ignored.
     */
    private long lastActionTime = 0;
    /**
     * Cleared by a successful pause and set again in onPartCompletion, so nothing starts or stops
     * while a paused part is still being closed.
     */
    private boolean canRecord = true;

    /**
     * Time of the last camera change, used for a second 500 ms debounce in switchCamera.
     */
    private long lastSwitchTime;
    private long lastStopTime = 0;

    private long partElapsed = 0;

    /**
     * Current flash setting, changed only when the recorder accepts the switch.
     */
    RecorderInterface.QupaiSwitch flashSwitch = RecorderInterface.QupaiSwitch.CLOSE;

    RecorderInterface.QupaiSwitch beautySwitch = RecorderInterface.QupaiSwitch.OPEN;

    /**
     * Recording phase: STOP before start and after OnCompletion, START or RESUME while capturing,
     * PAUSE after a part closes.
     */
    private State state = State.STOP;
    
    /**
     * True when this class itself asked for a pause or stop, whose UI update is already done;
     * onPartCompletion refreshes the paused UI only when it is false.
     */
    private boolean pendingPause = false;
    
    /**
     * Set by stopForPublish so that OnCompletion opens the publish page and resetRecordUi skips
     * the button animation.
     */
    private boolean jumpToPublish = false;
    
    /**
     * When true, onPartCompletion stops recording after the part closes and then clears the flag.
     */
    private boolean stopAfterPart = false;

    private boolean shownOnce = false;

    /**
     * START is entered by startRecording, RESUME by resumeRecording, PAUSE by onPartCompletion and
     * STOP by OnCompletion.
     */
    private enum State {
        START, RESUME, PAUSE, STOP
    }

    /**
     * Tracks the RecordView lifecycle alongside recordViewResumed.
     */
    private enum RecordState{
        idle, created
    }

    /***
     * <div>开始倒计时</div>
     */
    public void startCountdownTick() {
        // Set before the animator starts so that a cancel arriving from now on also stops the
        // animator and hides the overlay.
        countingDown = true;
        countdownAnimator.start();
        countdownBg.setVisibility(View.VISIBLE);
        countdownTip.setText(Integer.toString(countdownValue));

        // The next step arrives as tickMsg after countdownStep ms and is handled by countdownTick.
        Message message = handler.obtainMessage(tickMsg, (Object)this);
        handler.sendMessageDelayed(message, countdownStep);
    }

    /***
     * <div>倒计时</div>
     */
    public void countdownTick() {
        // With countdownValue starting at 3 the user sees 3, then 2 and 1 at one-second steps, and
        // the decrement to 0 starts recording about three seconds after the first number.
        --countdownValue;

        if (0 == countdownValue) {
            countingDown = false;
            countdownAnimator.cancel();
            countdownBg.setVisibility(View.GONE);
            // State is STOP or PAUSE here, so recordOrResume starts or resumes rather than
            // pausing.
            recordOrResume();

            // Cleared only after recording was triggered; countdownValue stays 0, which
            // cancelCountdown reads as recording already begun.
            countdownRunning = false;
        }else {
            // Cancelling before starting replays the animation from its beginning for each new
            // number.
            countdownAnimator.cancel();
            countdownAnimator.start();
            countdownTip.setText(Integer.toString(countdownValue));

            Message message = handler.obtainMessage(tickMsg, (Object)this);
            handler.sendMessageDelayed(message, countdownStep);
        }
    }

    /**
     * Keeps rotation current so startRecording can pass it to the recorder; the override receives
     * each change from DisplayRotationObserver.
     */
    private class RotationObserver extends DisplayRotationObserver {

        public RotationObserver(Context ctx) {
            super(ctx);
        }

        @Override
        protected void onRotationChange(int rot) {
            Log.i("dang","rotate1 change "+rot);
            // rotationReady is assigned from start() in setupRecordView, so changes reported
            // before that use baseRotation.
            if (rotationReady) {
                rotation = rot;
            } else {
                rotation = baseRotation;
            }
        }
    }

    RotationObserver rotationObserver;

    private Context appContext;

    /**
     * True while RecordView.onResume last succeeded; onPause, onHiddenChanged and onDestroy use it
     * to pair RecordView lifecycle calls.
     */
    boolean recordViewResumed;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("lifecycle","onCreate");
        super.onCreate(savedInstanceState);

        // The host must be an UploadActivity: the cast below throws ClassCastException otherwise,
        // and the activity is cached for every later call.
        activity = getActivity();
        appContext = activity.getApplicationContext();

        // The factory supplies the session client whose project options setupRecordView and
        // initViews read.
        sessionRequest = new Request(new VideoSessionClientFactoryImpl(), null);

        Intent intent = activity.getIntent();
        // getStringExtra returns null when the extra is absent, so topic can be null even with an
        // intent present.
        if (intent != null) {
            topic = intent.getStringExtra("topic");
        } else {
            topic = "";
        }

        ((UploadActivity)activity).setBackHandler(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerScreenReceiver();

        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        frontFace = sp.getBoolean("isFrontFace",true);
        // Beauty starts on only for the front camera, matching what switchCamera does on each
        // flip.
        beautySwitch = frontFace?RecorderInterface.QupaiSwitch.OPEN:RecorderInterface.QupaiSwitch.CLOSE;
        Logger.d("isFrontFace"," "+frontFace);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("lifecycle","onCreateView");

        // Order matters below: setupRecordView reads outputPath set by prepareOutputPath and sets
        // maxDuration that initViews uses. disableButtons may run before initViews assigns the
        // buttons, which is why it checks them for null.
        rootView = inflater.inflate(R.layout.fragment_record_video2, container, false);

        prepareOutputPath();
        setupRecordView();

        initViews();

        return rootView;
    }

    private void initViews(){
        // Screen size drives the preview size and the position of the three-second mark.
        MySystemParams params = MySystemParams.getInstance();
        screenWidth = params.screenWidth;
        screenHeight = params.screenHeight;

        flashButton = (ImageView)rootView.findViewById(R.id.iv_camera_preview_flashlight);
        flashButton.setOnClickListener(clickListener);

        // Flash is hidden for the front camera, the same rule updatePausedUi, resetRecordUi and
        // cancelCountdown apply.
        if(frontFace){
            flashButton.setVisibility(View.INVISIBLE);
        }else {
            flashButton.setVisibility(View.VISIBLE);
        }

        switchCameraButton = (ImageView)rootView.findViewById(R.id.iv_camera_preview_switch_camera);
        switchCameraButton.setOnClickListener(clickListener);

        previewProgress = (ProgressBar)rootView.findViewById(R.id.pb_camera_preview_progress);
        // All progress views count in ms out of maxDuration, so onProgress values can be passed
        // straight in.
        previewProgress.setMax((int) maxDuration);

        recordProgress = (RoundProgressView) rootView.findViewById(R.id.pb_record_progress);
        recordProgress.setMaxProgress((int) maxDuration);

        processBar = (ProgressBar)rootView.findViewById(R.id.pb_camera_preview_process);

        cancelButton = (ImageButton)rootView.findViewById(R.id.btn_camera_preview_cancel);
        // Cancel and OK stay disabled until updateButtonStates enables them from the recorded
        // duration.
        cancelButton.setEnabled(false);
        cancelButton.setOnClickListener(clickListener);

        okButton = (ImageButton)rootView.findViewById(R.id.btn_camera_preview_ok);
        okButton.setEnabled(false);
        okButton.setOnClickListener(clickListener);

        controlButton = (ImageButton)rootView.findViewById(R.id.btn_camera_preview_control);
        controlButton.setOnClickListener(clickListener);

        closeButton = (ImageButton)rootView.findViewById(R.id.ib_camrea_preview_close);
        closeButton.setOnClickListener(clickListener);

        threeSecondMark = rootView.findViewById(R.id.three_second_mark);
        // A 2 by 6 dp marker aligned to the top of the preview.
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(activity,2),DensityUtil.dpToPx(activity,6));
        // One tenth of the screen width, the same fraction as the default 3000 of 30000 ms.
        markParams.leftMargin = screenWidth/10;
        markParams.addRule(RelativeLayout.ALIGN_TOP, R.id.sv_camera_preview);
        threeSecondMark.setLayoutParams(markParams);

        ctrlBg = (ImageButton)rootView.findViewById(R.id.btn_camera_preview_ctrl_bg);

        playLayout = (RelativeLayout)rootView.findViewById(R.id.rl_record_play);
        pauseLayout = (RelativeLayout)rootView.findViewById(R.id.rl_record_pause);

        pauseButton = (ImageButton)rootView.findViewById(R.id.btn_camera_preview_pause);
        pauseButton.setOnClickListener(clickListener);
        pauseProgress = (RoundProgressView)rootView.findViewById(R.id.pb_record_pause_progress);
        pauseProgress.setMaxProgress((int)maxDuration);

        beautifyButton = (ImageView)rootView.findViewById(R.id.iv_camera_preview_beautify);
        beautifyButton.setOnClickListener(clickListener);
        beautifyButton.setActivated(frontFace);

        countdownTip = (TextView) rootView.findViewById(R.id.tv_countdown_tip);

        countdownButton = (ImageView)rootView.findViewById(R.id.iv_camera_preview_countdown);
        countdownButton.setOnClickListener(clickListener);

        // Loaded once and replayed for each countdown number on countdownTip.
        countdownAnimator = AnimatorInflater.loadAnimator(appContext, R.animator.qupai_self_timer_countdown);
        countdownAnimator.setTarget(countdownTip);
        previewWidth = screenWidth;
        // Height follows the project aspect ratio at full screen width; the double division keeps
        // the fraction. For a 480 wide, 640 high video on a 1080 px screen: 640/480*1080 = 1440
        // px.
        previewHeight = (int) ((((double)sessionRequest.getVideoSessionClient(appContext).getProjectOptions().videoHeight)/sessionRequest.getVideoSessionClient(appContext).getProjectOptions().videoWidth)*previewWidth);

        int topHeight;
        int bootomHeight;
        // leave is the vertical space not used by the preview and is negative when the preview is
        // taller than the screen.
        int leave = screenHeight -previewHeight;

        // Taller preview splits the negative leave evenly: screen 1920 and preview 2400 give leave
        // -480 and -240 for each side.
        if (previewHeight > screenHeight) {
            topHeight = leave/2;
            bootomHeight = leave/2;
        }else {
            // Otherwise the top gets one ninth of the screen when there is room: screen 1920 and
            // preview 1440 give leave 480, top 213 and bottom 267; smaller leaves go entirely to
            // the bottom.
            if (leave > screenHeight/9) {
                topHeight = screenHeight/9;
                bootomHeight = leave - topHeight;
            }else {
                topHeight = 0;
                bootomHeight = leave;
            }
        }

        LinearLayout recordViewLayout = (LinearLayout) rootView.findViewById(R.id.record_view_layout);
        Logger.d("recordViewHeight","recordViewHeight -- "+previewHeight);
        Logger.d("recordViewHeight","leave -- "+leave);
        Logger.d("recordViewHeight","top -- "+topHeight);
        Logger.d("recordViewHeight","bootom -- "+bootomHeight);
        recordViewLayout.setPadding(0,topHeight,0,bootomHeight);

        ctrlPanel = (LinearLayout) rootView.findViewById(R.id.ll_record_ctrl_panel);
        countdownBg = rootView.findViewById(R.id.rl_countdown_bg);

    }

    private void setupRecordView(){
        // Temp project folder; openPublishPage later points the publish page at project.json
        // inside it.
        projectPath = activity.getExternalFilesDir(null)+"/project";

        // Duration limits come from the project options and override the field defaults.
        maxDuration = (long)sessionRequest.getVideoSessionClient(appContext).getProjectOptions().durationMax;
        minDuration = (long)sessionRequest.getVideoSessionClient(appContext).getProjectOptions().durationMin;

        rotationObserver = new RotationObserver(appContext);

        recordView = (RecordView) rootView.findViewById(R.id.record_view);
        // Beauty starts off here; onResume and onHiddenChanged apply beautySwitch once the
        // RecordView has resumed.
        recordView.switchBeauty(RecorderInterface.QupaiSwitch.CLOSE);
        recordView.selectAudioEncoder("pcms16");
        recordView.setDefaultFoucsImage(R.animator.focus_area_focus_qupai_start,R.drawable.qupai_camera_focus_area);
        recordView.setVideoSize(sessionRequest.getVideoSessionClient(appContext).getProjectOptions().videoWidth,sessionRequest.getVideoSessionClient(appContext).getProjectOptions().videoHeight);
        recordView.setGop(1);
        // Bitrate is parsed from the "maxrate" encoder option string; Integer.parseInt throws
        // NumberFormatException if that value is absent or not an integer.
        recordView.setBps(Integer.parseInt(sessionRequest.getVideoSessionClient(appContext).getCreateInfo().getMovieExportOptions().getVideoEncoderOptions().get("maxrate")));
        //设置录制输出视频格式
        recordView.setFormat("mov");
        recordView.setManualFocuse(RecorderInterface.QupaiSwitch.CLOSE);
        recordView.switchZoom(RecorderInterface.QupaiSwitch.OPEN);
        recordView.setDefualtCamera(frontFace?RecorderInterface.CameraId.FRONTCAMERA:RecorderInterface.CameraId.BACKCAMERA);
        recordView.setTempPath(projectPath);
        recordView.setOutputPath(outputPath);
        // The callback must be set before recording starts so progress and completion events reach
        // this fragment.
        recordView.setCallback(recorderCallback);

        // start() result decides whether rotation changes are applied or replaced by baseRotation.
        rotationReady = rotationObserver.start();
    }

    /**
     * Chooses the recorder output folder under AppConfig.rootDir, falling back to a folder named
     * by the current date when the video folder cannot be created.
     */
    private void prepareOutputPath() {
        if (isSdCardMounted()) {
            outputPath = AppConfig.rootDir + "/video";
            File file = new File(outputPath);
            if (!file.exists()) {
                // mkdirs returns false when the folder could not be made, which selects the
                // date-named folder as a fallback.
                if (!file.mkdirs()) {
                    // 按日期创建目录
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    outputPath = AppConfig.rootDir
                            + "/" + sf.format(new Date());
                    File dateDir = new File(outputPath);
                    if (!dateDir.exists()) {
                        dateDir.mkdirs();
                    }
                }
            }
            // The trailing slash is appended in every mounted case, whether the folder existed or
            // was just created.
            outputPath = outputPath + "/";
        } else {
            disableButtons();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only mounted storage reports a different state and is
     * treated as absent.
     */
    private boolean isSdCardMounted() {
        String extStorageState = Environment.getExternalStorageState();
        return extStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    private void disableButtons() {
        if (okButton != null)
            okButton.setEnabled(false);
        if (cancelButton != null)
            cancelButton.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here; every result goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void handleBack() {

        Logger.d("RecordVideo","onBackPressed");
        if (duration > 0) {
            if (countdownRunning) {
                cancelCountdown();
            } else {
                Logger.d("RecordVideo", "onBackPressed stopRecord");
                stopRecording();
                cleanupCapture();
            }
        } else {
            if (countdownRunning) {
                cancelCountdown();
            } else {
                activity.finish();
            }
        }
    }

    private void cleanupCapture() {

    }

    /**
     * Shows a centred short toast through VdsAgent.
     */
    private void showToast(String str){
        Toast toast = Toast.makeText(activity, str,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        if (!(toast instanceof Toast)){
            toast.show();
        }else{
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Starts the first part, applying the current rotation, and on success hides the camera
     * controls, slides away the bottom bar and shows the recording button; on failure it shows the
     * start button again with a message.
     */
    private RecorderInterface.ReturnCode startRecording(){
        pendingPause = false;
        recordView.setRotation(rotation);
        returnCode = recordView.startRecord();
        // ReturnCode is compared by ordinal: every code declared up to WARNING_UNKNOWN counts as
        // success, later ones as errors. The same test recurs in every recorder call here.
        if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            state = State.START;
            flashButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
            beautifyButton.setVisibility(View.INVISIBLE);
            countdownButton.setVisibility(View.INVISIBLE);

            ctrlPanel.setVisibility(View.VISIBLE);

            // The bottom bar belongs to the host activity's layout, so it is looked up on the
            // activity, not rootView.
            View bottomMenuView = activity.findViewById(R.id.rl_upload_bottombar);
            if(bottomMenuView.isShown()) {
                slideOutView(bottomMenuView);
            }

            // visible = true swaps to playLayout and, once the animation ends, starts the pulse
            // loop on ctrlBg.
            animateRecordButton(playLayout,true);

        } else {
            playLayout.setVisibility(View.INVISIBLE);
            pauseLayout.setVisibility(View.VISIBLE);

            // ERROR_SETARGTOQUIK shows no toast; every other error shows a generic message.
            if(returnCode ==RecorderInterface.ReturnCode.ERROR_STARTRECORDWITHOUTSHOW){
                showToast(activity.getString(R.string.camera_unfind));
            } else if (returnCode == RecorderInterface.ReturnCode.ERROR_SETARGTOQUIK) {
            } else {
                showToast(activity.getString(R.string.record_error));
            }
        }
        Logger.d("RecordVideo startRecord",returnCode.toString());
        // Reported whatever the outcome; "first" marks a start and resumeRecording reports
        // "other".
        reportRecordEvent("first");

        return returnCode;
    }

    /**
     * Same as startRecording for a following part, but rotation is not reapplied and the bottom
     * bar is left as it is.
     */
    private RecorderInterface.ReturnCode resumeRecording(){
        pendingPause = false;
        returnCode = recordView.resumeRecord();

        if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            state = State.RESUME;

            flashButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
            beautifyButton.setVisibility(View.INVISIBLE);
            countdownButton.setVisibility(View.INVISIBLE);

            ctrlPanel.setVisibility(View.VISIBLE);

            animateRecordButton(playLayout,true);

        } else {
            playLayout.setVisibility(View.INVISIBLE);
            pauseLayout.setVisibility(View.VISIBLE);

            if(returnCode ==RecorderInterface.ReturnCode.ERROR_STARTRECORDWITHOUTSHOW){
                showToast(activity.getString(R.string.camera_unfind));
            } else if (returnCode == RecorderInterface.ReturnCode.ERROR_SETARGTOQUIK) {
            } else {
                showToast(activity.getString(R.string.record_error));
            }
        }
        Logger.d("RecordVideo resumeRecord",returnCode.toString());
        reportRecordEvent("other");

        return returnCode;
    }

    /**
     * Returns null without touching the recorder while a pause is pending (busy) or a paused part
     * has not closed (canRecord false); stopForPublish relies on that null. state is not changed
     * here; OnCompletion sets STOP.
     */
    private RecorderInterface.ReturnCode stopRecording(){
        RecorderInterface.ReturnCode code = null;
        if (!busy && canRecord) {
            // Marks the stop as requested here so that onPartCompletion does not redraw the paused
            // UI over the reset one.
            pendingPause = true;
            lastStopTime = System.currentTimeMillis();
            returnCode = recordView.stopRecordToJson();
            // On success resetRecordUi zeroes duration and restores the idle controls right away,
            // before the completion callback.
            if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
                rotation = baseRotation;
                Logger.d("RecordVideo stopRecord","resetRecordState time:"+new Date().getTime());

                resetRecordUi();
            }
            Logger.d("RecordVideo stopRecord",returnCode.toString());
            code = returnCode;
        }

        return code;
    }
    
    /**
     * Pauses the current part; state stays START or RESUME until onPartCompletion sets PAUSE.
     * Called directly or through pauseMsg when deferred by recordOrResume.
     */
    private RecorderInterface.ReturnCode pauseRecording(){
        pendingPause = true;
        returnCode = recordView.pauseRecord();

        if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            // Blocks record and stop until onPartCompletion reports the part closed.
            canRecord = false;
            updatePausedUi();
        }

        // Cleared even on failure, so a failed pause does not leave the controls locked.
        busy = false;
        reportProgressEvent("pause");

        return returnCode;
    }

    /**
     * Flips the flash, storing the new setting and button state only when the recorder accepts it.
     */
    private RecorderInterface.ReturnCode toggleFlash(){
        RecorderInterface.QupaiSwitch qupaiSwitch;
        if (flashSwitch == RecorderInterface.QupaiSwitch.CLOSE) {
            qupaiSwitch = RecorderInterface.QupaiSwitch.OPEN;
        } else {
            qupaiSwitch = RecorderInterface.QupaiSwitch.CLOSE;
        }

        returnCode = recordView.switchLight(qupaiSwitch);
        if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            flashSwitch = qupaiSwitch;
            if (flashSwitch == RecorderInterface.QupaiSwitch.OPEN) {
                flashButton.setActivated(true);
            } else {
                flashButton.setActivated(false);
            }
        }

        return returnCode;
    }
    /**
     * Flips between front and back cameras, pausing a resumed recording and turning flash off
     * first, then matching beauty to the new camera.
     */
    private void switchCamera(){
        // Ignores switches within 500 ms of the last start or resume.
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }

        // Only state RESUME triggers a pause here.
        if(state == State.RESUME){
            pauseRecording();
        }

        // Flash is switched off before the change, using toggleFlash so the button and stored
        // switch follow.
        if (flashSwitch == RecorderInterface.QupaiSwitch.OPEN) {
            toggleFlash();
        }
        long now = System.currentTimeMillis();
        Logger.d("switchCamera","now ----"+now);
        Logger.d("switchCamera","mSwitchCameraTime ----"+lastSwitchTime);
        // A second debounce against the previous camera change; it returns after the pause and
        // flash-off above have already run.
        if (now - lastSwitchTime < 500) {
            return;
        }

        // For the front camera beauty turns on and the flash button hides; for the back camera
        // beauty turns off and the flash button shows.
        frontFace = !frontFace;
        Logger.d("switchCamera","frontFace ----"+frontFace);

        if (frontFace) {
            flashButton.setVisibility(View.INVISIBLE);
            recordView.switchBeauty(RecorderInterface.QupaiSwitch.OPEN);
            beautifyButton.setActivated(true);
            beautySwitch = RecorderInterface.QupaiSwitch.OPEN;
        } else {
            flashButton.setVisibility(View.VISIBLE);
            recordView.switchBeauty(RecorderInterface.QupaiSwitch.CLOSE);
            beautifyButton.setActivated(false);
            beautySwitch = RecorderInterface.QupaiSwitch.CLOSE;
        }

        returnCode = recordView.changeCamera();
        // Recorded after changeCamera, whatever its result, so the debounce counts from the end of
        // the change.
        lastSwitchTime = System.currentTimeMillis();

        if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
        }

    }
    /**
     * Flips beauty, storing the new setting and button state only when the recorder accepts it.
     */
    private RecorderInterface.ReturnCode toggleBeauty()
    {
        RecorderInterface.QupaiSwitch qupaiSwitch;
        if (beautySwitch == RecorderInterface.QupaiSwitch.CLOSE) {
            qupaiSwitch = RecorderInterface.QupaiSwitch.OPEN;

        } else {
            qupaiSwitch = RecorderInterface.QupaiSwitch.CLOSE;
        }

        returnCode = recordView.switchBeauty(qupaiSwitch);
        if (returnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            beautySwitch = qupaiSwitch;
            if (beautySwitch == RecorderInterface.QupaiSwitch.OPEN) {
                beautifyButton.setActivated(true);
            } else {
                beautifyButton.setActivated(false);
            }
        }

        return returnCode;
    }

    /**
     * Stops a self-timer at any stage and restores the camera controls.
     */
    private void cancelCountdown(){
        countdownRunning = false;
        // countdownValue 0 means the countdown already started recording, so the recorder is
        // paused.
        if (0 == countdownValue) {
            recordView.pauseRecord();
        }

        if (countingDown) {
            countdownAnimator.cancel();
            countdownBg.setVisibility(View.GONE);
        }

        // Both tick messages are removed so no further number or recording trigger fires.
        handler.removeMessages(startTickMsg);
        handler.removeMessages(tickMsg);

        ctrlPanel.setVisibility(View.VISIBLE);
        countdownButton.setVisibility(View.VISIBLE);
        countdownButton.setActivated(false);
        flashButton.setVisibility(frontFace?View.INVISIBLE:View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        beautifyButton.setVisibility(View.VISIBLE);

        // The bottom bar returns only when nothing is being recorded.
        if (state == State.STOP) {
            activity.findViewById(R.id.rl_upload_bottombar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a 3-second self-timer: controls and the bottom bar are hidden and the first number
     * appears after countdownDelay ms.
     */
    private void startCountdown(){
        countdownRunning = true;
        countdownValue = 3;

        ctrlPanel.setVisibility(View.INVISIBLE);
        countdownButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        beautifyButton.setVisibility(View.INVISIBLE);

        slideOutView(activity.findViewById(R.id.rl_upload_bottombar));

        // The first number is shown through startTickMsg, which calls startCountdownTick.
        Message message = handler.obtainMessage(startTickMsg, (Object)this);
        handler.sendMessageDelayed(message, countdownDelay);
    }

    /**
     * The countdown button's activated state is the on/off flag for the self-timer.
     */
    private void toggleCountdown(){
        if (countdownButton.isActivated()) {
            countdownButton.setActivated(false);
            cancelCountdown();
        } else {
            countdownButton.setActivated(true);
            startCountdown();
        }
    }

    /**
     * Camera permission missing only shows a message; audio permission missing requests it with
     * code 182, whose result calls recordOrResume in onRequestPermissionsResult.
     */
    private void checkPermissionsAndRecord(){
        if (PermissionHelper.lacksPermission(activity, Manifest.permission.CAMERA)) {
            showToast(activity.getString(R.string.camera_permission_lack));
        } else {
            if (PermissionHelper.lacksPermission(activity, Manifest.permission.RECORD_AUDIO)) {

                // Request code 182 is matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 182);
            } else {
                recordOrResume();
            }
        }
    }

    /**
     * Stops recording so that OnCompletion opens the publish page, showing the progress bar
     * meanwhile.
     */
    private void stopForPublish(){
        processBar.setVisibility(View.VISIBLE);
        jumpToPublish = true;
        // Set before stopRecording because its resetRecordUi reads jumpToPublish and zeroes
        // duration.
        publishDuration = duration;
        // null means stopRecording refused, so the progress bar and publish flag are undone.
        if (stopRecording() == null) {
            processBar.setVisibility(View.GONE);
            jumpToPublish = false;
        }
    }

    /** 录制回调 */
    RecorderCallback recorderCallback = new RecorderCallback() {

        // The parameter shadows the field, hence the qualified name. The stored value from the
        // previous callback is tested first: with maxDuration 30000, a callback of 30100 is
        // stored, and the next callback finds 30100 >= 30000 and stops for publishing.
        @Override
        public void onProgress(long duration) {
            Logger.d("RecorderCallback","onProgress-----------"+duration);
            // After a successful stop resetRecordUi sets duration to 0, so later callbacks fall
            // back to the update branch.
            if (RecordVideoFragment.this.duration >= maxDuration) {
                stopForPublish();
                reportProgressEvent("30s");
            } else {
                RecordVideoFragment.this.duration = duration;
                recordProgress.setProgress((int) RecordVideoFragment.this.duration);
                updateButtonStates();
            }

        }

        @Override
        public void onError(RecorderInterface.ReturnCode returnCode) {
            Logger.d("RecorderCallback","onError-----"+returnCode);
        }

        @Override
        public void poorCpu() {
        }

        // Runs when the recorder closes a part after a pause or stop; it sets PAUSE and allows
        // recording again.
        @Override
        public void onPartCompletion(long milliSeconds) {
            Logger.d("RecorderCallback","onPartCompletion-----"+milliSeconds);
            Logger.d("RecorderCallback","onPartCompletion  "+new Date().getTime());

            // pauseRecording and stopRecording set pendingPause and update the UI themselves;
            // otherwise the paused UI is drawn here.
            if (!pendingPause) {
                updatePausedUi();
            }
            pendingPause = false;

            // Re-enables record and stop, which were blocked since the pause succeeded.
            canRecord = true;
            state = State.PAUSE;

            if (stopAfterPart) {
                stopRecording();
                stopAfterPart = false;
            }
        }

        @Override
        public void OnCompletion() {
            Logger.d("RecorderCallback","OnCompletion"+ new Date().getTime());

            state = State.STOP;
            partElapsed = 0;

            // jumpToPublish is cleared after every completion, so a later plain stop does not open
            // the publish page.
            if (jumpToPublish) {
                openPublishPage();
                Logger.d("RecordComplete","jump time:"+ new Date().getTime());
                processBar.setVisibility(View.GONE);
            }

            jumpToPublish = false;
        }
    };

    /**
     * Opens the publish page for the recorded project, using the duration captured by
     * stopForPublish.
     */
    private void openPublishPage(){
        ShortVideo video = new ShortVideo();
        video.length = publishDuration;
        // The project description is read from project.json in the temp folder set on the
        // RecordView.
        VideoPublishRecord2Activity.startRecordPublish(activity,video, Uri.parse(projectPath+"/project.json"),topic,101);
    }

    /**
     * Picks the action from state: STOP starts, PAUSE resumes, and START or RESUME pause. Without
     * mounted storage only a message is shown, and while busy or before the last part closed the
     * tap is ignored.
     */
    private void recordOrResume(){
        if(!isSdCardMounted()){
            showToast(activity.getString(R.string.sdcard_unfind));
        } else if (busy|| !canRecord) {
            return;
        }else {
            if (state == State.STOP) {

                lastActionTime = System.currentTimeMillis();
                startRecording();
            } else if (state == State.PAUSE) {

                lastActionTime = System.currentTimeMillis();
                resumeRecording();
            } else {
                if (state == State.STOP || state == State.PAUSE) {
                    return;
                } else {
                    // busy is set before either pause path, so taps are ignored until
                    // pauseRecording runs. A pause requested 200 ms after starting is sent as
                    // pauseMsg 500 ms later, that is at 700 ms.
                    busy = true;

                    // 距离开始录制太近时延迟暂停
                    if (System.currentTimeMillis() - lastActionTime > 500) {
                        pauseRecording();
                    } else {
                        Message message = new Message();
                        message.what = pauseMsg;
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }
        }
    }

    /**
     * Shows the paused controls and swaps to the pause button without starting the pulse loop.
     */
    private void updatePausedUi(){
        Logger.d("RecorderCallback","changePauseState");

        if (frontFace) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }

        switchCameraButton.setVisibility(View.VISIBLE);
        beautifyButton.setVisibility(View.VISIBLE);

        ctrlPanel.setVisibility(View.VISIBLE);
        countdownButton.setVisibility(View.VISIBLE);
        countdownButton.setActivated(false);
        // Stops the pulse loop that animateRecordButton started for the recording button.
        handler.removeMessages(recoverBtnMsg);

        // The pause button's ring shows the length recorded so far.
        pauseProgress.setProgress((int) duration);

        animateRecordButton(pauseLayout,false);

    }

    /**
     * Enables OK once duration reaches minDuration and Cancel once it passes 1 s, each with a pop
     * animation. With minDuration 3000: at 1200 ms both buttons appear with OK still disabled, and
     * at 3000 ms OK is enabled and pops again.
     */
    private void updateButtonStates(){
        if (duration >= minDuration) {
            if (!okButton.isEnabled()) {
                okButton.setEnabled(true);
                threeSecondMark.setVisibility(View.GONE);
                playPopAnimation(okButton);
            }
        } else {
            if (okButton.isEnabled()) {
                okButton.setEnabled(false);
            }
        }

        // Runs once per recording, because cancelButton stays enabled until resetRecordUi.
        if (!cancelButton.isEnabled() && duration > 1000) {
            cancelButton.setEnabled(true);

            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            playPopAnimation(okButton);
            playPopAnimation(cancelButton);
        }
    }

    /**
     * Pop-in effect: fade in over 280 ms, grow from 0 to 1.1 over 440 ms, then shrink from 1.1 to
     * 0.9 over 360 ms from 440 ms, about 800 ms in all.
     */
    private void playPopAnimation(View view){

        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation1 = new AlphaAnimation(0.f,1.f);
        animation1.setDuration(280);
        ScaleAnimation animation2 = new ScaleAnimation(0.f,1.1f,0.f,1.1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(440);
        ScaleAnimation animation3 = new ScaleAnimation(1.1f,0.9f,1.1f,0.9f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animation3.setDuration(360);
        animation3.setStartOffset(440);
        set.addAnimation(animation1);
        set.addAnimation(animation2);
        set.addAnimation(animation3);

        set.setInterpolator(new AccelerateDecelerateInterpolator());

        view.startAnimation(set);
    }

    /**
     * Reports camera facing and y/n flags for flash and beauty, with funcName telling first start
     * from resume.
     */
    private void reportRecordEvent(String funcName){
        String camera = frontFace?"front":"back";
        String flash = flashSwitch == RecorderInterface.QupaiSwitch.CLOSE?"n":"y";
        String beauty = beautySwitch == RecorderInterface.QupaiSwitch.CLOSE?"n":"y";
        RecordEvent event = new RecordEvent(camera,funcName,flash,beauty);
        ActivityLauncher.report(appContext, event);
    }

    /**
     * Reports an action with the recorded length in ms, cast to int.
     */
    private void reportProgressEvent(String option){
        ProgressEvent event = new ProgressEvent(option, (int)duration);
        ActivityLauncher.report(appContext, event);
    }

    /**
     * Must differ from startTickMsg, tickMsg and recoverBtnMsg, since handleMessage switches on
     * these codes.
     */
    private final int pauseMsg = 0x1111;
    private final int recoverBtnMsg = 3;

    /**
     * Built with the default constructor, so messages run on the looper of the thread that creates
     * the fragment; onDestroy removes every pending message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startTickMsg:
                    startCountdownTick();

                    break;
                case tickMsg:
                    countdownTick();

                    break;
                case recoverBtnMsg:
                    pulseCtrlBg(ctrlBg);
                    // recoverBtnMsg reschedules itself, so the pulse repeats until removeMessages
                    // in updatePausedUi or resetRecordUi. Each 920 ms pulse is followed by a gap
                    // of 720 ms, since the message returns every 1640 ms.
                    handler.sendEmptyMessageDelayed(recoverBtnMsg, 1640);
                    break;
                case pauseMsg:
                    pauseRecording();
                    break;
            }

        };
    };

    /**
     * Makes ctrlBg visible and pulses the given view: alpha 0.5 to 0 and scale 1 to 1.3 over 920
     * ms, with the scale kept at the end.
     */
    private void pulseCtrlBg(View view){
        ctrlBg.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation1 = new AlphaAnimation(0.5f,0.f);
        animation1.setDuration(600+320);
        ScaleAnimation animation2 = new ScaleAnimation(1.f,1.3f,1.f,1.3f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(600+320);
        animation2.setFillAfter(true);
        set.addAnimation(animation1);
        set.addAnimation(animation2);
        set.setInterpolator(activity, android.R.interpolator.linear);
        view.startAnimation(set);
    }

    /**
     * Shrinks the view to 0.8 in 120 ms (200*3/5), swaps play and pause layouts as that step
     * starts, then grows back in 120 ms. With visible true the ctrlBg pulse loop starts 640 ms
     * after the end.
     */
    private void animateRecordButton(final View view, final boolean visible){
        Logger.d("recordBtnScaleAnimation","animate time:"+new Date().getTime());
        ViewAnimator.animate(new View[]{view})
                .scale(1f,0.8f)
                .duration(200*3/5)
                .onStart(new AnimationStep.AnimationStartListener() {
                    @Override
                    public void onStart() {
                        Logger.d("recordBtnScaleAnimation","animate onStart time:"+new Date().getTime());
                        if (visible) {
                            playLayout.setVisibility(View.VISIBLE);
                            pauseLayout.setVisibility(View.INVISIBLE);
                        }else {
                            playLayout.setVisibility(View.INVISIBLE);
                            pauseLayout.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .thenAnimate(view)
                .scale(0.8f,1f)
                .duration(200*3/5)
                .onStop(new AnimationStep.AnimationEndListener() {
                    @Override
                    public void onStop() {
                        if (visible) {
                            handler.sendEmptyMessageDelayed(recoverBtnMsg, 640);
                        }
                    }
                })
                .start();
    }

    /**
     * Slides the view down by its own height in 240 ms and then hides it, but only while nothing
     * has been recorded, so resuming after a pause leaves the bar as it is.
     */
    private void slideOutView(final View view){
        if (duration <= 0) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);
            animation.setDuration(400*3/5);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.startAnimation(animation);
        }
    }

    /**
     * Returns the screen to its idle state after a successful stop: camera controls back, pulse
     * and deferred pause cancelled, duration and progress zeroed, OK and Cancel hidden and
     * disabled, bottom bar shown.
     */
    private void resetRecordUi() {
        if (frontFace) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }

        switchCameraButton.setVisibility(View.VISIBLE);
        beautifyButton.setVisibility(View.VISIBLE);
        countdownButton.setVisibility(View.VISIBLE);
        countdownButton.setActivated(false);

        handler.removeMessages(recoverBtnMsg);
        ctrlBg.setVisibility(View.INVISIBLE);

        // A deferred pause left pending would otherwise call pauseRecording after the stop.
        handler.removeMessages(pauseMsg);

        duration = 0;
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        okButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        activity.findViewById(R.id.rl_upload_bottombar).setVisibility(View.VISIBLE);
        recordProgress.setProgress(0);

        pauseProgress.setProgress(0);

        // When leaving for the publish page the pause layout is shown directly; otherwise it is
        // animated in.
        if (jumpToPublish) {
            playLayout.setVisibility(View.INVISIBLE);
            pauseLayout.setVisibility(View.VISIBLE);
        } else {
            animateRecordButton(pauseLayout,false);
        }
    }

        @Override
        public void onStart() {
            Logger.d("lifecycle","onStart");
            super.onStart();
        }

        /**
         * Resumes the RecordView only when the fragment is not hidden; onHiddenChanged covers
         * showing it later.
         */
        @Override
        public void onResume() {
            VdsAgent.onFragmentResume(this);
            Logger.d("lifecycle","onResume");
            super.onResume();
            // A successful resume sets recordViewResumed, which onPause checks before pausing the
            // RecordView.
            if (!isHidden()) {
                Logger.d("lifecycle","RecordView onResume");
                ReturnCode code = recordView.onResume();
                if (code.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                    recordViewResumed = true;
                    recordViewState = RecordState.created;
                    Logger.d("lifecycle","RecordView onResume success");
                    // Reapplies the stored beauty setting, since setupRecordView started the
                    // RecordView with beauty off.
                    recordView.switchBeauty(beautySwitch);
                }

            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);

        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            VdsAgent.onFragmentHiddenChanged(this, hidden);
            Logger.d("lifecycle","onHiddenChanged is hidden "+hidden);
            super.onHiddenChanged(hidden);

            if (hidden) {
                if (null != recordView ) {
                    returnCode = recordView.onPause();

                    if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                        recordViewResumed = false;
                        recordViewState = RecordState.idle;

                    }
                    Logger.d("lifecycle","onHiddenChanged RecordView onPause");
                }
            } else {
                shownOnce = true;
                if (null != recordView ) {
                    Logger.d("lifecycle","onHiddenChanged RecordView onResume");
                    returnCode = recordView.onResume();

                    if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                        recordViewResumed = true;
                        recordViewState = RecordState.created;
                        Logger.d("lifecycle","onHiddenChanged RecordView onResume success");
                        recordView.switchBeauty(beautySwitch);
                    }
                }

            }

        }

        @Override
        public void onPause() {
            VdsAgent.onFragmentPause(this);
            Logger.d("lifecycle","onPause");
            super.onPause();

            if (recordViewResumed) {
                Logger.d("lifecycle","RecordView onPause");
                // The countdown is cancelled first so no tick can start recording while the
                // RecordView is paused.
                if (countdownRunning) {
                    cancelCountdown();
                }
                returnCode = recordView.onPause();
                if (returnCode.ordinal() <= ReturnCode.WARNING_UNKNOWN.ordinal()) {
                    recordViewState = RecordState.idle;
                    recordViewResumed = false;
                }
            }

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (rotationObserver != null) {
                rotationObserver.stop();
            }
        }

        @Override
        public void onDestroy() {
            Logger.d("lifecycle","onDestroy");
            super.onDestroy();
            // onPause normally clears recordViewResumed first, so this branch usually runs.
            if (!recordViewResumed) {
                Logger.d("lifecycle","RecordView onDestroy");
                recordView.onDestroy();
            }

            // Pairs with registerScreenReceiver in onCreate.
            activity.unregisterReceiver(screenReceiver);

            // Passing null removes every pending message: countdown ticks, pulse loop and deferred
            // pause.
            handler.removeCallbacksAndMessages(null);

            SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isFrontFace", frontFace);
            // commit writes synchronously, so the facing is stored before onDestroy returns.
            editor.commit();
            Logger.d("isFrontFace"," "+frontFace);
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("lifecycle","onRequestPermissionsResult ");
        switch (requestCode){
            // Camera result only shows a message when any permission was refused.
            case 181://camera
                boolean res = true;
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                        res=false;
                    }
                }
                if (!res){
                    showToast(activity.getString(R.string.camera_permission_lack));
                }

                break;
            case 182://audio

                // Audio result calls recordOrResume in both branches.
                boolean result = true;
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] !=PackageManager.PERMISSION_GRANTED){
                        result= false;
                    }
                }
                if (result) {
                    recordOrResume();
                }else {
                    recordOrResume();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        }
    }

    /**
     * Session request that also carries a project Uri as the Intent data; the Uri is written by
     * marshall and read back by unmarshall.
     */
    public static final class Request extends SessionPageRequest{
        /**
         * transient keeps the Uri out of Java serialization; it travels only as Intent data.
         */
        private transient Uri projectUri;

        public Request(SessionClientFactory sessionClientFactory, Serializable serializable){
            super(sessionClientFactory,serializable);
        }

        public Request(SessionPageRequest req) {
            super(req);
        }

        /**
         * The Uri is set as Intent data after the superclass writes its own fields.
         */
        @Override
        protected void marshall(Intent in) {
            super.marshall(in);
            in.setData(projectUri);
        }

        @Override
        protected void unmarshall(Intent out) {
            super.unmarshall(out);
            this.projectUri = out.getData();
        }

        public Request setProjectUri(Uri str){
            this.projectUri = str;
            return this;
        }

    }

    /**
     * Dispatches taps by view id; the control and pause buttons both go through
     * checkPermissionsAndRecord, and recordOrResume then decides from state.
     */
    class ClickListener implements View.OnClickListener{
        @Instrumented
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch(v.getId()){
                case R.id.iv_camera_preview_flashlight:
                    toggleFlash();

                    break;
                case R.id.iv_camera_preview_switch_camera:
                    switchCamera();

                    break;
                case R.id.btn_camera_preview_cancel:
                    // Cancel acts only while a recording exists; stopRecording may still refuse it
                    // while a pause is pending.
                    if (state != State.STOP) {
                        Logger.d("RecordCancel","cancel click time:"+new Date().getTime());

                        stopRecording();

                        cleanupCapture();

                        reportProgressEvent("cancel");
                    }
                    break;
                // The same path handles start, resume and pause.
                case R.id.btn_camera_preview_control:
                    checkPermissionsAndRecord();

                    break;
                case R.id.btn_camera_preview_ok:
                    Logger.d("RecordComplete","click time:"+new Date().getTime());

                    stopForPublish();

                    reportProgressEvent("ok");
                    break;
                case R.id.ib_camrea_preview_close:
                    activity.finish();
                    cleanupCapture();

                    break;
                case R.id.iv_camera_preview_countdown:
                    toggleCountdown();

                    break;
                case R.id.iv_camera_preview_beautify:
                    toggleBeauty();

                    break;
                case R.id.btn_camera_preview_pause:
                    checkPermissionsAndRecord();

                    break;
            }
        }
    }
    /**
     * Only logs screen and system-dialog broadcasts.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("RecordVideo","onReceive");
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(action)){
                Logger.d("RecordVideo","screen on");
            }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                Logger.d("RecordVideo","screen off");
            }else if(Intent.ACTION_USER_PRESENT.equals(action)){
                Logger.d("RecordVideo","screen unlock");
            }else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                Logger.d("RecordVideo"," receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS" );
            }
        }
    };
    /**
     * SCREEN_ON is not in the filter, so of the receiver's branches only the other three can
     * match.
     */
    private void registerScreenReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        Logger.d("RecordVideo","registerReceiver");
        activity.registerReceiver(screenReceiver, filter);
    }
}
