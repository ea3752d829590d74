package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Logout result. A missing Result or one carrying an error both go to onLogoutError, the missing
 * one as null.
 */
class ChangePasswordActivity$5 extends ICallback.Stub
{
    final ChangePasswordActivity activity;
    
    ChangePasswordActivity$5(ChangePasswordActivity changepasswordactivity)
    {
        super();
        activity = changepasswordactivity;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null)
            activity.onLogoutSuccess();
        else
            activity.onLogoutError(result == null ? null : result.getError());
    }
}
