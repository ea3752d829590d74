package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Update callback. It posts the refreshed data as 3008 only when the Result carries no error;
 * otherwise the labels stay unchanged.
 */
class SpaceActivity$1 extends ICallback.Stub
{
    final SpaceActivity activity;
    
    SpaceActivity$1(SpaceActivity spaceactivity)
    {
        super();
        activity = spaceactivity;
    }

    @Override
    public void done(Result result)
    {
        if (result.getError() == null)
            activity.handler.obtainMessage(3008, result.getResult()).sendToTarget();
    }
}
