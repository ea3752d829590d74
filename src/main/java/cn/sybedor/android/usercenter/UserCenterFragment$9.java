package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Success calls onSuccess; a Result carrying an error passes that error to the fragment through
 * access$3300.
 */
class UserCenterFragment$9 extends ICallback.Stub
{
    final UserCenterFragment fragment;
    
    UserCenterFragment$9(UserCenterFragment usercenterfragment)
    {
        super();
        fragment = usercenterfragment;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null)
            fragment.onSuccess();
        else
            UserCenterFragment.access$3300(fragment, result != null ? result.getError() : null);
    }
}
