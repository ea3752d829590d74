/* Stand-in for the closed Qupai video SDK (render task), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run; a render passes the scene's clip through to its output unchanged. */
package com.duanqu.qupai.frontend.android;

import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.stage.android.StageHost;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders a project into a movie file. The native renderer is absent: started, the task passes the
 * scene's first clip through to the output file unchanged (nothing is decoded or encoded) on a
 * thread of its own, then, on the main thread, reports every frame encoded (progress) and, unless
 * it was stopped by then, its completion. A clip it cannot copy leaves it unfinished.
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

    /** Frames to encode: the scene's duration (ns) at its frame rate. */
    public float getDuration() {
        try {
            JSONObject scene = new JSONObject(sceneJson);
            return scene.optLong("duration") * scene.optInt("fps") / 1e9f;
        } catch (Exception e) {
            return 0f;
        }
    }

    public void start() {
        if (disposed || running) {
            return;
        }
        running = true;
        new Thread(() -> {
            try {
                String clip = new JSONObject(sceneJson).getJSONArray("clips").getJSONObject(0).getString("src");
                Files.copy(Paths.get(clip), Paths.get(outputUrl), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                return;
            }
            handler.post(() -> {
                if (running && listener != null) {
                    listener.onProgress(RenderTask.this, getDuration());
                    handler.post(() -> {
                        if (running && listener != null) {
                            listener.onCompletion(RenderTask.this);
                        }
                    });
                }
            });
        }, "render").start();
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
