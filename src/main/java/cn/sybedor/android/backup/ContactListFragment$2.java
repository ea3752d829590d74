package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.aidl.IStateMonitor$Stub;
import cn.sybedor.android.service.impl.telephony.ContactRefreshSteps;

class ContactListFragment$2 extends IStateMonitor$Stub {
  final ContactListFragment owner;
  
  ContactListFragment$2(ContactListFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onStateChanged(String id, Bundle bundle) {
    // Refresh counterpart of the sync callback. It sends message 1 on finish or on error, and on
    // error message 2 follows.
    String step = bundle.getString("STEP");
    Logger.debug("ContactListFragment", "refresh remote state  " + step);
    Throwable error = (Throwable) bundle
        .getSerializable("ERROR");
    // Intermediate steps without an error are only logged and change nothing in the UI.
    if (error == null)
    {
      if (TextUtils.equals(step, ContactRefreshSteps.STEP_FINISHED))
        owner.handler.sendEmptyMessage(1);
    } else {
      owner.handler.sendEmptyMessage(1);
      Message message = Message.obtain(owner.handler,
          2);
      // Only an ApiException supplies an error code; any other failure leaves obj null.
      if ((error instanceof ApiException))
        message.obj = 
            ((ApiException) error).getErrorCode();
      else
        message.obj = null;
      message.sendToTarget();
    }
  }
}
