package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Forwards every Result, success or not, as 3007 with arg1 1. UserCenterFragment$6 sends the same
 * code with arg1 0.
 */
class UserCenterFragment$7 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    
    UserCenterFragment$7(UserCenterFragment usercenterfragment)
    {
        super();
        fragment = usercenterfragment;
    }

    @Override
    public void done(Result result)
    {
        fragment.handler.obtainMessage(3007, 1, 0, result).sendToTarget();
    }
}
