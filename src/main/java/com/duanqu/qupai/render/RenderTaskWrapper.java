/*
 * Adapts a RenderTask to the manager's Job contract and relays its callbacks. It registers itself
 * as the task's listener when it is constructed. On each progress callback it checks the license
 * first, then reports either an auth error or a progress value scaled into its own range. It
 * forwards completion to the manager only once.
 */
package com.duanqu.qupai.render;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.license.LicenseInterface;
import com.duanqu.qupai.license.LicenseType;

public class RenderTaskWrapper extends RenderTaskManager.Job
        implements RenderTask.OnRenderTaskListener {

    private final RenderTaskManager _Manager;
    private RenderTask _Task;
    private int _ProgressStart;
    private int _ProgressTotal;
    private Context _Context;
    private boolean _Completed = false;

    public RenderTaskWrapper(Context context,
                             RenderTaskManager manager,
                             RenderTask task,
                             int progressStart, int progressTotal) {

        _Context = context;

        _Manager = manager;

        _Task = task;
        _Task.setOnRenderTaskListener(this);

        _ProgressStart = progressStart;
        _ProgressTotal = progressTotal;
    }

    @Override
    void cancel() {
        _Task.stop();
        _Task.dispose();
    }

    @Override
    void finish() {

        _Task.stop();
        _Task.dispose();
    }

    @Override
    public void onCompletion(RenderTask self) {

        // Completion is forwarded only once, so a single task never makes the manager advance more
        // than one job.
        if (_Completed) {

            Log.e("RenderonCompletion", "FIXME onCompletion is called multiple times");

        } else {
            _Manager.onCompletion(this);
            _Completed = true;
        }
    }

    @Override
    public void onProgress(RenderTask self, float encodedFrame) {

        LicenseInterface mLicenseImpl = LicenseImpl.getInstance(_Context);
        LicenseType mLicenseType = mLicenseImpl.isLicenseCompletion();


        if (mLicenseType != LicenseType.normal) {

            _Manager.onAuthError(mLicenseImpl.getLicenseMessage());

        } else {

            // Scales the fraction encodedFrame/duration into this task's share of the range: start
            // 50, total 50, and encodedFrame 3 with a duration of 6 give 50 + 0.5 * 50 = 75.
            int p = (int) (_ProgressStart + encodedFrame / _Task.getDuration() * _ProgressTotal);

            _Manager.onProgress(this, p);
        }
    }

    @Override
    void start() {

        _Task.start();
    }
}
