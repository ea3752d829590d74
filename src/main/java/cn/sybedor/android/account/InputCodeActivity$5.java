package cn.sybedor.android.account;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

class InputCodeActivity$5 extends ICallback.Stub
{
  final InputCodeActivity activity;

  InputCodeActivity$5(InputCodeActivity paramInputCodeActivity)
  {
    this.activity = paramInputCodeActivity;
  }

  @Override
  public void done(Result paramResult)
  {
    // A null result or any error goes to onLoginError, where a null cause shows the generic failed
    // message.
    if ((paramResult != null) && (paramResult.getError() == null))
    {
      String localString = paramResult.getAccount();
      // The result is cast to Long; any other type throws ClassCastException here.
      Long localLong = (Long)paramResult.getResult();
      this.activity.onLoginSuccess(localString, localLong);
    }
    else
    {
      this.activity.onLoginError(paramResult == null ? null : paramResult.getError());
    }
  }
}
