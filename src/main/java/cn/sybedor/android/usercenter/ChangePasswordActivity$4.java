package cn.sybedor.android.usercenter;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * Change-password result. It counts as success only when a Result exists with no error; a null
 * Result reaches the error handler as a null Throwable.
 */
class ChangePasswordActivity$4 extends ICallback.Stub
{
    final ChangePasswordActivity activity;
    
    ChangePasswordActivity$4(ChangePasswordActivity changepasswordactivity)
    {
        super();
        activity = changepasswordactivity;
    }

    @Override
    public void done(Result result)
    {
        if (result != null && result.getError() == null)
            ChangePasswordActivity.access$2700(activity, result);
        else
            ChangePasswordActivity.access$3200(activity, result == null ? null : result.getError());
    }
}
