/*
 * Connects a camera object, an on-screen view and an XMRealWriter into one recording pipeline.
 * open() attaches the preview SurfaceTexture to the camera and view and starts the writer; each
 * preview frame asks the view to render. onFboDraw hands a drawn texture to the camera object and
 * caches the recorder's texture 0, which startRecord's Timer feeds to the writer at the sample
 * fps. Audio buffers from AudioRecordObject go straight to the writer. setDataSource and
 * setCameraVideoView must be called before open, close or setCameraResolution, which throw
 * otherwise.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator.save;

import android.graphics.SurfaceTexture;

import com.cyvolio.xlmediasdk.media.xmgenerator.XMMediaRecorder;
import com.cyvolio.xlmediasdk.media.xmgenerator.impl.AudioRecordObject;
import com.cyvolio.xlmediasdk.media.xmgenerator.view.XMCameraVideoView;
import com.cyvolio.xlmediasdk.media.xmobject.XMCameraObject;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class XMFormaterProxy implements SurfaceTexture.OnFrameAvailableListener
        , AudioRecordObject.AudioListener
{
    private static final String TAG = "XMFormaterProxy";

    private SurfaceTexture mSurfaceTexture;
    /**
     * 0 means no texture yet, and the timer skips while it is 0. It is written in onFboDraw and
     * read on the Timer thread.
     */
    private int mCacheTexture = 0;
    private XMMediaRecorder mMediaRenderer = new XMMediaRecorder();

    private XMCameraObject mCameraObject;
    private XMCameraVideoView mCameraVideoView;

    private Object mDLck = new Object();
    /**
     * Must be positive, because startRecord divides 1000 by it.
     */
    private int mSampleFps = 30;

    private Timer mSampleTimer;
    /**
     * Set by open() and cleared by close(); recording calls do nothing while it is false.
     */
    boolean mInit = false;

    /**
     * Turned on by setAudioConfig and never reset, so audio is recorded in every later session.
     */
    private boolean mEnableAudio = false;

    private AudioRecordObject mAudioRecordObject = new AudioRecordObject(this);

    @Override
    public void onAudioDataComing(ByteBuffer buffer,int audioSource, long presentationTime)
    {
        // Forwards each captured buffer with its presentation time to the writer.
        mRealWriter.inputAudioData(buffer, presentationTime);
    }

    /**
     * Order: close the camera, cancel the sample timer and sub-record, stop a sub-record still
     * running, stop the writer, then clear mInit so that open() can run again.
     */
    public void close()
    {
        if (mCameraObject == null || mCameraVideoView == null)
        {
            throw new IllegalStateException("CameraObject and CameraVideoView not set yet");
        }

        mCameraObject.close();

        stopRecord();
        if (mRealWriter.isRecording())
        {
            mRealWriter.stopSubRecord();
        }
        mRealWriter.stop();

        mInit = false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        if (mCameraVideoView != null)
        {
            mCameraVideoView.notifyRender();
        }
    }

    /**
     * outTexture is left unchanged unless the recorder returns a positive texture id.
     */
    public void onFboDraw(int textureId, int[] outTexture
            , long timestamp, int width, int height)
    {
        mCameraObject.setTexture(textureId, width, height);

        mCacheTexture = mMediaRenderer.getVideoTexture(0);
        if (mCacheTexture > 0)
        {
            outTexture[0] = mCacheTexture;
        }
    }

    public void open(SurfaceTexture preview)
    {
        if (mCameraObject == null || mCameraVideoView == null)
        {
            throw new IllegalStateException("CameraObject and CameraVideoView not set yet");
        }

        // A second open() is a no-op until close() runs.
        if (mInit)
        {
            return;
        }

        mSurfaceTexture = preview;
        mCameraObject.setSurfaceTexture(mSurfaceTexture);
        // Each new preview frame calls onFrameAvailable, which asks the view to render.
        mSurfaceTexture.setOnFrameAvailableListener(this);

        mCameraObject.open();
        mCameraVideoView.setDisplay(true);

        mRealWriter.start();

        mInit = true;
    }

    /**
     * Configures the writer and the audio source with the same values and enables audio for later
     * recordings.
     */
    public void setAudioConfig(int sampleRate, int channels, int sampleBits, int bitRate)
    {
        mRealWriter.setAudioConfig(sampleRate, channels, sampleBits, bitRate);
        mEnableAudio = true;
        mAudioRecordObject.setAudioConfig(sampleRate, channels, sampleBits, bitRate);
    }

    public void setCallback(XMRealWriter.Listener listener)
    {
        mRealWriter.setListener(listener);
    }

    public void setCameraResolution(int width, int height)
    {
        if (mCameraObject == null || mCameraVideoView == null)
        {
            throw new IllegalStateException("CameraObject and CameraVideoView not set yet");
        }
        // Sets the camera object's render size, and the view's texture size to match.
        mCameraObject.setCameraResolution(width, height);// video的渲染尺寸

        mCameraVideoView.setTextureSize(width, height);
    }

    public void setCameraVideoView(XMCameraVideoView videoView)
    {
        mCameraVideoView = videoView;
        mCameraVideoView.setFormaterProxy(this);
    }

    public void setDataSource(XMCameraObject cameraObject)
    {
        mCameraObject = cameraObject;
        mMediaRenderer.setDataSource(mCameraObject);
    }

    private XMRealWriter mRealWriter = new XMRealWriter();

    public void setSharedContext(Object object)
    {
        mRealWriter.setSharedContext(object);
    }

    public void setVideoConfig(int sampleFps, int width, int height, int bitRate)
    {
        //设置实际录制fps
        mSampleFps = sampleFps;

        //设置实时录制参数
        mRealWriter.setVideoConfig(sampleFps, width, height, bitRate);
    }

    //控制何时开启录制，何时结束录制
    public void startRecord(String path)
    {
        // Needs a completed open() and no timer already running, so repeated calls start only one
        // session.
        if (!mInit || mSampleTimer != null)
            return;

        mRealWriter.startSubRecord(path, mEnableAudio);

        if (mEnableAudio)
        {
            mAudioRecordObject.startRecord();
        }

        mSampleTimer = new Timer();
        // Fixed-rate sampling on the Timer's thread: a period of 1000/mSampleFps truncates, so 30
        // fps gives 33 ms. The timestamp comes from the preview SurfaceTexture, so a frame can be
        // fed more than once if the preview updates more slowly than the timer.
        mSampleTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (mCacheTexture != 0 && mSurfaceTexture != null)
                {
                    mRealWriter.inputVideoData(mCacheTexture, mSurfaceTexture.getTimestamp());
                }
            }
        }, 0, 1000 / mSampleFps);
    }

    /**
     * Stops audio, cancels the timer so no more video is fed, then ends the writer's sub-record;
     * nulling the timer allows a new startRecord.
     */
    public void stopRecord()
    {
        if (!mInit || mSampleTimer == null)
            return;

        if (mEnableAudio)
        {
            mAudioRecordObject.stopRecord();
        }

        mSampleTimer.cancel();
        mSampleTimer = null;
        mRealWriter.stopSubRecord();
    }
}
