package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Posts 3009 to the fragment's handler with the result data, or with -1L when the call failed or
 * returned nothing.
 */
class UserCenterFragment$2 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    
    UserCenterFragment$2(UserCenterFragment usercenterfragment)
    {
        super();
        fragment = usercenterfragment;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null)
            fragment.handler.obtainMessage(3009, result.getResult()).sendToTarget();
        else
            fragment.handler.obtainMessage(3009, Long.valueOf(-1L)).sendToTarget();
    }
}
