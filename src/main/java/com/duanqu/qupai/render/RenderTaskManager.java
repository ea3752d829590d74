/*
 * Runs queued render jobs strictly one after another and reports progress, total time and license
 * errors to a single listener. start() records a nanosecond timestamp and starts the first job.
 * When a job completes, it calls onCompletion, which posts a message to a Handler so that the next
 * step runs on the thread whose Looper the manager was built on. On that message the active job is
 * finished and the next queued job is started; if the queue is empty, the listener gets the
 * elapsed nanoseconds instead. An auth error is posted the same way, and handling it stops every
 * job before the listener is told.
 */
package com.duanqu.qupai.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.license.LicenseMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class RenderTaskManager {

    private static final String TAG = RenderTaskManager.class.getSimpleName();

    private Deque<Job> _RenderTaskDeque = new ArrayDeque<Job>();

    private ArrayList<Job> _ActiveJobList = new ArrayList<Job>();
    private LicenseMessage _LicenseMessage;

    private Context _Context;

    private long _StartTimestamp;

    private OnRenderTaskListener _OnRenderTaskListener;

    private static final int WHAT_SINGLE_RENDER_TASK_COMPLETION = 1;
    private static final int WHAT_SINGLE_RENDER_TASK_AUTH_ERROR = 2;

    private Handler _Handler;

    /**
     * The callback is static and gets its manager from msg.obj, so every message must carry its
     * manager, as onAuthError and onCompletion do.
     */
    private static Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            RenderTaskManager manager = (RenderTaskManager) msg.obj;

            switch (msg.what) {
                case WHAT_SINGLE_RENDER_TASK_COMPLETION: manager.handleSingleTaskCompletion(); break;
                case WHAT_SINGLE_RENDER_TASK_AUTH_ERROR:
                    // stop runs first so that all queued and active jobs are cancelled before the
                    // listener hears of the error.
                    manager.stop();
                    manager.handleSingleTaskAuthError(manager._LicenseMessage);
                    break;

            }

            return false;
        }
    };

    public RenderTaskManager(Context context) {

        _Context = context;

        // new Handler(callback) binds to the Looper of the constructing thread, so the manager
        // must be built on a thread that has a Looper.
        _Handler = new Handler(CALLBACK);
    }

    private void complete() {

        // This is the elapsed time in nanoseconds since start(); a start at 1,000,000,000 and a
        // completion at 4,500,000,000 report 3,500,000,000.
        long n = System.nanoTime() - _StartTimestamp;

        if (_OnRenderTaskListener != null) {
            _OnRenderTaskListener.onRenderTaskCompletion(n);
        }
    }

    private void handleSingleTaskAuthError(LicenseMessage licenseMessage) {
        if (_OnRenderTaskListener!=null){
            _OnRenderTaskListener.onRenderTaskError(licenseMessage);
        }
    }

    public void addTask(RenderTask task, int progressStart, int progressTotal) {

        RenderTaskWrapper w = new RenderTaskWrapper(_Context, this, task, progressStart, progressTotal);

        _RenderTaskDeque.add(w);
    }

    void handleSingleTaskCompletion() {

        for (Job j : _ActiveJobList) {
            j.finish();
        }

        _ActiveJobList.clear();

        if (_RenderTaskDeque.isEmpty()) {

            complete();

            return;
        }

        Job j = _RenderTaskDeque.removeFirst();

        j.start();

        _ActiveJobList.add(j);
    }

    void onAuthError(LicenseMessage licenseMessage) {

        _LicenseMessage = licenseMessage;

        _Handler.obtainMessage(WHAT_SINGLE_RENDER_TASK_AUTH_ERROR, this).sendToTarget();
    }

    void onCompletion(Job job) {

        _Handler.obtainMessage(WHAT_SINGLE_RENDER_TASK_COMPLETION, this).sendToTarget();
    }

    public void onProgress(Job job, int progress) {

        if (_OnRenderTaskListener != null) {
            _OnRenderTaskListener.onRenderTaskProgress(progress);
        }
    }

    public void setOnRenderTaskListener(OnRenderTaskListener listener) {

        _OnRenderTaskListener = listener;
    }

    public void start() {

        _StartTimestamp = System.nanoTime();

        // removeFirst throws if no task was queued, so addTask must be called before start.
        Job j = _RenderTaskDeque.removeFirst();

        j.start();

        _ActiveJobList.add(j);
    }

    public void stop() {

        for (Job j : _RenderTaskDeque) {

            j.cancel();
        }

        _RenderTaskDeque.clear();

        for (Job j : _ActiveJobList) {

            j.cancel();
        }

        _ActiveJobList.clear();
    }

    static abstract class Job {

        abstract void start();

        abstract void finish();

        abstract void cancel();
    }

    public static interface OnRenderTaskListener {

        public void onRenderTaskProgress(int progress);

        public void onRenderTaskCompletion(long duration);

        void onRenderTaskError(LicenseMessage licenseMessage);
    }
}
