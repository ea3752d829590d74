package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Forwards every Result, success or not, as 3007 with arg1 0. UserCenterFragment$7 sends the same
 * code with arg1 1.
 */
class UserCenterFragment$6 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    
    UserCenterFragment$6(UserCenterFragment usercenterfragment)
    {
        super();
        fragment = usercenterfragment;
    }

    @Override
    public void done(Result result)
    {
        fragment.handler.obtainMessage(3007, 0, 0, result).sendToTarget();
    }
}
