package cn.sybedor.android.account;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

/**
 * On success, passes the registered account and password on to notifyLoginResult.
 */
class InputCodeActivity$3 extends ICallback.Stub
{
  final InputCodeActivity activity;
  final String account;
  final String password;

  InputCodeActivity$3(InputCodeActivity paramInputCodeActivity, String paramString1, String paramString2)
  {
    this.activity = paramInputCodeActivity;
    this.account = paramString1;
    this.password = paramString2;
  }

  @Override
  public void done(Result paramResult)
  {
    // A null result counts as a failure with no cause, which shows the generic register-failed
    // message.
    if ((paramResult != null) && (paramResult.getError() == null))
      this.activity.notifyLoginResult(this.account, this.password);
    else
      this.activity.onRegisterError(paramResult == null ? null : paramResult.getError());
  }
}
