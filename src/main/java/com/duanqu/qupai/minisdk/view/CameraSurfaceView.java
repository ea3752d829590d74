/*
 * A SurfaceView that joins a camera preview, a beauty renderer, audio capture and a recorder. The
 * holder callback tracks whether the surface exists, and a show() made before that is remembered
 * and repeated from surfaceCreated. show() attaches the surface to the camera client, sets content
 * size, facing and renderer, then starts preview and audio capture. isOpeningCamera is set when
 * preview starts or the camera switches and is cleared when the camera reports a capture update.
 * While it is set, camera changes and record start/stop are refused. startRecord wires the video
 * source, output path and audio into the recorder, and stopRecord detaches them.
 */
package com.duanqu.qupai.minisdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.media.ACaptureDevice;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.record.Recorder;
import com.duanqu.qupai.minisdk.record.VideoParam;
import com.duanqu.qupai.minisdk.record.VideoSurfaceSource;
import com.duanqu.qupai.minisdk.util.DebugUtil;
import com.duanqu.qupai.render.NativeBeautyRenderer;
import com.duanqu.qupai.utils.MathUtil;

public class CameraSurfaceView extends SurfaceView {

	/**
	 * True from surfaceCreated until surfaceDestroyed; show() and setFoucs do nothing useful while
	 * it is false.
	 */
	private boolean surfaceShow = false;
	/**
	 * Set when show() runs before the surface exists, so surfaceCreated calls show() once and
	 * clears it.
	 */
	private boolean surfaceCreateCallShow = false;
	// 最大的预览时长
	private long maxTimeLength = 80000000L;
	// 预览画面与视频最大的比例偏差
	private float maxViewVideoRatioDiv =0.1f;

	// 显示的区域
    private int windowWidth;
    private int windowHeight;
    
	// 相机参数，录制参数，录制输出
	private VideoParam videoParam;
	private CameraClient cameraClient;
	/**
	 * Null until show() or surfaceChanged adds the holder, and reset to null in surfaceDestroyed,
	 * so a new surface gets a fresh controller.
	 */
	CameraSurfaceController mSurfaceController;
	private SurfaceHolder holder;

	// 滤镜
	private NativeBeautyRenderer _Renderer;
	// 音频录制
	private AudioCapture _AudioSource;
	// 视屏 录制与输出
	private Recorder _Recorder;
	private VideoSurfaceSource _videoSource;	

	private Recorder.OnFeedbackListener callback;

	/**
	 * Passed as the first argument of Recorder.startRecord; stays 0 unless setVideoRotation is
	 * called.
	 */
	private int rotate = 0;
	
	/**
	 * Guard against acting on a camera that is still opening; startRecord, stopRecord and
	 * changeCamera return ERROR_SETARGTOQUIK while it is true.
	 */
	private boolean isOpeningCamera=false;

	public CameraSurfaceView(Context context,VideoParam videoParam) {
		super(context);

		this.videoParam = videoParam;
		
		cameraClient = new CameraClient();
		
		if(this.videoParam==null){
			DebugUtil.logE("qupaidang", "param is null");
		}else{
			DebugUtil.logE("qupaidang", "param.getImageW()" + videoParam.getImageW()			
			+ " param.getImageH()" + videoParam.getImageH());
		}

		holder = getHolder();
		// Field initializers, _CameraSurfaceCallback and _AudioCallback included, run before the
		// constructor body, so both are non-null here although they are declared further down.
		holder.addCallback(_CameraSurfaceCallback);
		_Renderer = new NativeBeautyRenderer();
		_Recorder = new Recorder();
		_videoSource = new VideoSurfaceSource();
		// Only constructed here; show() calls create() on it, onPause destroys it and destroy()
		// releases it.
		_AudioSource = new AudioCapture(null, null, null);
		_AudioSource.setCallback(_AudioCallback);

	}

	/**
	 * Compares height/width of the view with that of the video. Example: a 1080x1920 view gives
	 * 1.778, a 480x640 video gives 1.333, and the difference 0.444 exceeds 0.1, so it warns. Only
	 * a taller view warns, because the difference is not absolute. Dividing by the float temp
	 * avoids integer division.
	 */
	private RecorderInterface.ReturnCode checkShowRatio() {
		float viewRatio, videoRatio;
		float temp = 0.0f;
		temp = getWidth();
		viewRatio = getHeight() / temp;
		temp = videoParam.getImageW();
		videoRatio = videoParam.getImageH() / temp;
		if (viewRatio - videoRatio > maxViewVideoRatioDiv) {
			return RecorderInterface.ReturnCode.WARNING_VIEWVIDEORATIONOTMATCH;
		} else {
			return RecorderInterface.ReturnCode.SUCCESS;
		}
	}



	// 切换相机
	public RecorderInterface.ReturnCode changeCamera() {
		
		if(isOpeningCamera){
			return RecorderInterface.ReturnCode.ERROR_SETARGTOQUIK;
		}
		
		// A value of -1 means no next camera could be chosen.
		int facing = cameraClient.nextCamera();

		if (facing == -1) {
			return RecorderInterface.ReturnCode.ERROR_UNKNOWN;
		}
		// With a single camera the flag stays clear; otherwise it remains set until
		// onCaptureUpdate, which blocks recording and another switch meanwhile.
		if(cameraClient.getCameraCount()==1){
			isOpeningCamera = false;
		}else{
			isOpeningCamera = true;
		}
		
		// Restarts the cumulative zoom so the next setZoom scales from 1.0 on the new camera.
		preZoomLevel=1.0f;
		return RecorderInterface.ReturnCode.SUCCESS;
	}

	// 检查参数
	public int checkParam() {
		return videoParam.checkParam();
	}

	// 关闭闪光灯
	public RecorderInterface.ReturnCode closeLight() {
		// Sends whatever light mode videoParam holds, the same call openLight makes, and always
		// reports SUCCESS.
		cameraClient.setFlashMode(videoParam.getLightMode());
		return RecorderInterface.ReturnCode.SUCCESS;
	}

	// 销毁相机、音频采集与录制
	public void destroy() {
		// Tears down camera, then audio, then recorder; the view should not be shown again
		// afterwards.
		cameraClient.onDestroy();
		_AudioSource.release();
		_Recorder.onDestroy();
	}

	public long getMaxTimeLength() {
		return maxTimeLength;
	}

	/**
	 * Stops the preview and destroys audio capture; a later show() restarts the preview and
	 * recreates audio.
	 */
	public void onPause() {
		cameraClient.stopPreview();
		_AudioSource.destroy();
	}

	// 打开闪光灯
	public RecorderInterface.ReturnCode openLight() {

		// A return of 0 from setFlashMode is success; any other value is reported as a front
		// camera without light.
		if (cameraClient.setFlashMode(videoParam.getLightMode()) == 0) {
			return RecorderInterface.ReturnCode.SUCCESS;
		} else {
			return RecorderInterface.ReturnCode.ERROR_FRONTCAMERAWITHOUTLIGHT;
		}
	}

	public void setAudioEncoder(String encoder) {
		_Recorder.setAudioEncoder(encoder);
	}

	public void setBeautyParam(float k1, float k2, float k3) {
		_Renderer.setBeautyParam(k1, k2, k3);
	}

	public void setCallback(Recorder.OnFeedbackListener callback) {
		this.callback = callback;
		_Recorder.setFeedbackListener(this.callback);
	}

	// 手动对焦，focalX，focalY
	public RecorderInterface.ReturnCode setFoucs(float focalX, float focalY) {
		// Focusing needs both a live surface and a controller, because autoFocus maps the point
		// through that controller.
		if (!surfaceShow||mSurfaceController==null) {
			return RecorderInterface.ReturnCode.ERROR_INFOCUSFAILED;
		}
		cameraClient.autoFocus(focalX, focalY, mSurfaceController);
		return RecorderInterface.ReturnCode.SUCCESS;
	}

	// 调整最大预览时长
	public void setMaxTimeLength(long maxTimeLength) {
		this.maxTimeLength = maxTimeLength;
	}

	public void setVideoRotation(int rotate) {
		this.rotate = rotate;
	}

	// sacle决定缩放大小
	private final float mMaxZoomLevel=3.0f;
	private float preZoomLevel=1.0f;
	/**
	 * scale multiplies the stored level, which is kept unclamped; only the sent level is clamped
	 * to 1..3. Example: scales of 2, 2 and 0.5 give stored levels 2, 4 and 2, so the camera
	 * receives 2.0, 3.0 and then 2.0.
	 */
	public RecorderInterface.ReturnCode setZoom(float scale) {
		preZoomLevel*=scale;
		float currentZoomLevel = MathUtil.clamp(preZoomLevel
				, 1.0f, mMaxZoomLevel);
		cameraClient.setZoom(currentZoomLevel);
		DebugUtil.logE("qupaicamera", "zoom"
				+ currentZoomLevel);
		return RecorderInterface.ReturnCode.SUCCESS;
	}

	// 显示画面，显示之前需要参数都以配好，除了预览的界面。
	public RecorderInterface.ReturnCode show() {
		DebugUtil.logE("qupaicamerasurface", "camera surface show");
		RecorderInterface.ReturnCode returnCode = RecorderInterface.ReturnCode.SUCCESS;
		int result=0;
		// 判断 surface 是否已经创建完毕
		if (!surfaceShow) {
			// surface 创建后再显示
			surfaceCreateCallShow = true;
			// Not an error: the deferred call returns this warning now, and the real result is
			// lost when surfaceCreated repeats show().
			return RecorderInterface.ReturnCode.WARNING_UNKNOWN;
		}
		// 检查参数是否正确
		result = checkParam();
		if (result != 0) {
			return RecorderInterface.ReturnCode.ERROR_SHOWVIDEOPARAM;
		}
		
		// surfaceChanged may already have created the controller; reuse it rather than adding the
		// holder twice.
		if (mSurfaceController == null)
		{
			mSurfaceController = cameraClient.addSurface(holder);
			mSurfaceController.setVisible(true);
		}
		// The target covers the whole image, so frames are not cropped.
		Rect targetRect = new Rect(0, 0, videoParam
				.getImageW(), videoParam.getImageH());
		_videoSource.init(videoParam.getImageW(), videoParam
				.getImageH(), targetRect);
		preZoomLevel =1.0f;

		mSurfaceController.setDisplayMethod(32);
		cameraClient.setContentSize(videoParam.getImageW(), videoParam
				.getImageH());
		// A new CameraCallback is installed on every show(); its onDeviceAttach applies the camera
		// and preview sizes.
		cameraClient.setCallback(new CameraCallback());
		cameraClient.setCameraFacing(videoParam.getCameraId());
		_videoSource.setRenderSource(_Renderer);
		cameraClient.setRendererCallback(_Renderer);

		// The ratio check only yields a warning; preview still starts whatever it returns.
		returnCode = checkShowRatio();
		
		// Set before startPreview so that recording is refused until the camera's first capture
		// update clears it.
		isOpeningCamera = true;
		
		cameraClient.startPreview();
		mSurfaceController.setVisible(true);
		_AudioSource.create();
		
		// Result is SUCCESS or the ratio warning; surface and parameter failures returned earlier.
		if (returnCode == RecorderInterface.ReturnCode.SUCCESS) {
			return RecorderInterface.ReturnCode.SUCCESS;
		} else {
			return returnCode;
		}
	}

	// 开始录制
	public RecorderInterface.ReturnCode startRecord(String outPutPath) {
		if(isOpeningCamera){			
			return RecorderInterface.ReturnCode.ERROR_SETARGTOQUIK;
			
		}
		// Re-initialised with the current image size in case videoParam changed since show().
		Rect targetRect = new Rect(0, 0, videoParam
				.getImageW(), videoParam.getImageH());
		_videoSource.init(videoParam.getImageW(), videoParam
				.getImageH(), targetRect);
		_Recorder.setVideoSource(_videoSource);
		_Recorder.setOutputPath(outPutPath, videoParam.getVideoFormat());
		_Recorder.setAudioSource(_AudioSource);

		int facing = videoParam.isFrontCamera() ? 1 : 0;
		DebugUtil.logI("qupai cameraview", "rotate" + rotate + "facing"
				+ facing + "videoParam.getBps()" + videoParam.getBps()
				+ "videoParam.getFps()" + videoParam.getFps()
				+ "videoParam.getVideoGop()" + videoParam.getVideoGop());
		// Returns the recorder's own code; the second argument is fixed at 0.
		return _Recorder.startRecord(rotate, 0, videoParam.getBps(),
				videoParam.getFps(), videoParam.getVideoGop());
	}
	
	// 结束录制
	public RecorderInterface.ReturnCode stopRecord() {
		
		if(isOpeningCamera){			
			return RecorderInterface.ReturnCode.ERROR_SETARGTOQUIK;
			
		}
		DebugUtil.logE("qupai", "camerasurface stop record");
		// Stop first, then detach video, recorder and audio, so the next startRecord must set
		// every source again.
		_Recorder.stopRecord();
		_Recorder.setVideoSource(null);
		_Recorder.setRecorder(null);
		_Recorder.setAudioSource(null);
		return RecorderInterface.ReturnCode.SUCCESS;
	}

	// 开启或关闭美颜
	public void switchBeauty(boolean enabled) {
		_Renderer.switchBeauty(enabled);
	}

	/**
	 * Audio capture messages are ignored.
	 */
	private final ACaptureDevice.Callback _AudioCallback = new ACaptureDevice.Callback() {
		public void onCallback(ACaptureDevice source, int msg) {
		}

	};

	private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Stores the size, tells the renderer, makes sure a controller exists and gives it the
			// new resolution.
			windowWidth = width;
            windowHeight = height;
            _Renderer.onWindowSizeChanged(windowWidth, windowHeight);
			if (mSurfaceController == null)
			{			    
				mSurfaceController = cameraClient.addSurface(holder);             
				mSurfaceController.setVisible(true);
			}
            
			mSurfaceController.setResolution(width, height);
		}

		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			// Keeps the screen on for as long as this surface is shown.
			surfaceHolder.setKeepScreenOn(true);
			DebugUtil.logE("qupaisurfaceholder", "surface callback created");
			surfaceShow = true;
			// Runs the deferred show() once, now that surfaceShow is true.
			if (surfaceCreateCallShow) {
				show();
				surfaceCreateCallShow = false;
			}
		}

		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Detaches the holder and drops the controller so the next show() or surfaceChanged
			// adds the new surface again.
			cameraClient.removeSurface(surfaceHolder);
			mSurfaceController.setVisible(false);
			mSurfaceController = null;
			surfaceShow = false;
		}
	};

	/**
	 * Receives camera client events; only onCaptureUpdate and onDeviceAttach change state, and the
	 * others only log.
	 */
	private class CameraCallback implements CameraClient.Callback {

		@Override
		public void onCaptureUpdate(CameraClient cameraClient) {
			DebugUtil.logE("qupaidang", "CameraCallback onCaptureUpdate");
			// The first capture after opening clears the guard that blocks recording and camera
			// switches.
			isOpeningCamera = false;
		}

		@Override
		public void onDeviceAttach(CameraClient cameraClient) {
			DebugUtil.logE("qupaidang", "CameraCallback onDeviceAttach" +100);
			// Revalidates videoParam, then applies flash mode, session request fields and preview
			// size, invalidating the capture session after the request edits and again after the
			// preview size.
			videoParam.checkParam();
			cameraClient.setFlashMode(videoParam.getLightMode());	
			cameraClient.getSessionRequest().jpeg_quality=100;		
			cameraClient.getSessionRequest().mExposureCompensation = 100;		
			cameraClient.invalidateCaptureSession();
			cameraClient.setPreviewSize(new Size(videoParam.getCameraW(),videoParam.getCameraH()));
			
			cameraClient.invalidateCaptureSession();
			cameraClient.getSessionRequest().videoStabilization = false;
		}

		@Override
		public void onDeviceDetach(CameraClient cameraClient) {
			DebugUtil.logE("qupaidang", "CameraCallback onDeviceDetach");
		}

		@Override
		public void onFrameBack(CameraClient cameraClient) {
			DebugUtil.logE("qupaidang", "CameraCallback onDeviceDetach");
			
			
		}

		@Override
		public void onSessionAttach(CameraClient cameraClient) {
			DebugUtil.logE("qupaidang", "CameraCallback onSessionAttach");
		}

		@Override
		public void onSessionDetach(CameraClient cameraClient) {
			DebugUtil.logE("qupaidang", "CameraCallback onSessionDetach");
		}
	}

	

}
