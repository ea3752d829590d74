/* Stand-in for the closed Qupai video SDK (render task), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.frontend.android;

import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.stage.android.StageHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders a project into a movie file. The native renderer is absent: started, the task reports
 * that no frame was encoded (progress 0) and never completes.
 */
public class RenderTask {

    public interface OnRenderTaskListener {
        void onCompletion(RenderTask task);

        void onProgress(RenderTask task, float encodedFrame);
    }

    private final StageHost host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> videoOptions = new HashMap<>();
    private final Map<String, String> muxerOptions = new HashMap<>();
    private OnRenderTaskListener listener;
    private String sceneJson;
    private String soundJson;
    private String baseUrl;
    private String outputUrl;
    private String fileFormat;
    private String pixelFormat;
    private boolean running;
    private boolean disposed;

    public RenderTask(StageHost host) {
        this.host = host;
    }

    public void setOnRenderTaskListener(OnRenderTaskListener listener) {
        this.listener = listener;
    }

    public void setContent(String sceneJson, String soundJson, String baseUrl) {
        this.sceneJson = sceneJson;
        this.soundJson = soundJson;
        this.baseUrl = baseUrl;
    }

    public void configureVideo(Map<String, String> options) {
        if (options != null) {
            videoOptions.putAll(options);
        }
    }

    public void configureMuxer(Map<String, String> options) {
        if (options != null) {
            muxerOptions.putAll(options);
        }
    }

    public void setFileFormat(String format) {
        fileFormat = format;
    }

    public void setOutputURL(String url) {
        outputUrl = url;
    }

    public String getOutputURL() {
        return outputUrl;
    }

    public void setVideoPixelFormat(String format) {
        pixelFormat = format;
    }

    /** Frames to encode; none without the renderer. */
    public float getDuration() {
        return 0f;
    }

    public void start() {
        if (disposed || running) {
            return;
        }
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (running && listener != null) {
                    listener.onProgress(RenderTask.this, 0f);
                }
            }
        });
    }

    public void stop() {
        running = false;
    }

    public void dispose() {
        running = false;
        disposed = true;
        listener = null;
    }
}
