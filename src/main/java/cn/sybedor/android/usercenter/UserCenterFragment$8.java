package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Reports only whether loading user info succeeded; the result data itself is not passed on.
 */
class UserCenterFragment$8 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    
    UserCenterFragment$8(UserCenterFragment usercenterfragment)
    {
        super();
        fragment = usercenterfragment;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null)
            fragment.onUserInfoLoaded();
        else
            fragment.onUserInfoFailed();
    }
}
