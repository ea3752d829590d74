package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.service.aidl.IStateMonitor$Stub;
import cn.sybedor.android.service.impl.telephony.ContactSyncSteps;

class ContactListFragment$1 extends IStateMonitor$Stub {
  final ContactListFragment owner;
  
  ContactListFragment$1(ContactListFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    String step = bundle.getString("STEP");
    Throwable error = (Throwable) bundle
        .getSerializable("ERROR");
    // Without an error, only the finish step ends the sync, with message 3. An error also sends 3,
    // then message 4 with the error code.
    if (error == null) {
      if (TextUtils.equals(step, ContactSyncSteps.STEP_FINISHED))
        owner.handler.sendEmptyMessage(3);
    } else {
      owner.handler.sendEmptyMessage(3);
      Message message = Message.obtain(owner.handler, 4);
      // Errors other than ApiException send message 4 with a null obj, so the handler must accept
      // null.
      if ((error instanceof ApiException))
        message.obj = 
            ((ApiException) error).getErrorCode();
      else
        message.obj = null;
      message.sendToTarget();
    }
  }
}
