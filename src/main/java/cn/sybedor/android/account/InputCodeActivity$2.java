package cn.sybedor.android.account;

import cn.sybedor.android.R;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.util.CodeTimeStore;

/**
 * Callback for the SMS code request.
 */
class InputCodeActivity$2 extends ICallback.Stub
{
  final InputCodeActivity activity;

  InputCodeActivity$2(InputCodeActivity paramInputCodeActivity)
  {
    this.activity = paramInputCodeActivity;
  }

  @Override
  public void done(Result paramResult)
  {
    Throwable localThrowable = paramResult.getError();
    if (localThrowable == null)
    {
      // On success the 60-second countdown starts, and the send time is saved so it survives
      // reopening the screen.
      this.activity.codeSentTime = System.currentTimeMillis();
      CodeTimeStore.saveCodeSentTime(this.activity, this.activity.codeSentTime);
      this.activity.handler.sendEmptyMessage(1000);
      this.activity.showToast(R.string.msg_check_code_sent);
    }
    else if ((localThrowable instanceof ApiException))
    {
      ApiException localApiException = (ApiException)localThrowable;
      this.activity.showToast(localApiException.getReason(this.activity.getResources()));
    }
    else
    {
      this.activity.showToast(R.string.msg_check_code_sent_failed);
    }
    // The progress dialog closes in every outcome.
    this.activity.dismissProgress("prgs:input_code");
  }
}
