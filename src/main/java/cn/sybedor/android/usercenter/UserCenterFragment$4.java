package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Posts the result data as 3008 only when the Result has no error; errors post nothing.
 */
class UserCenterFragment$4 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    
    UserCenterFragment$4(UserCenterFragment usercenterfragment)
    {
        super();
        fragment = usercenterfragment;
    }

    @Override
    public void done(Result result)
    {
        if (result.getError() == null)
            fragment.handler.obtainMessage(3008, result.getResult()).sendToTarget();
    }
}
