package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Points callback. It always posts 3019 to ScoreActivity's handler, carrying the result data on
 * success or -1L on any failure.
 */
class ScoreActivity$1 extends ICallback.Stub
{
    final ScoreActivity activity;
    
    ScoreActivity$1(ScoreActivity scoreactivity)
    {
        super();
        activity = scoreactivity;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null)
            activity.handler.obtainMessage(3019, result.getResult()).sendToTarget();
        else
            activity.handler.obtainMessage(3019, Long.valueOf(-1L)).sendToTarget();
    }
}
