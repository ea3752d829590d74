package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;

class ContactsSyncFragment$1 extends IStateMonitor$Stub {
  final ContactsSyncFragment owner;
  
  ContactsSyncFragment$1(ContactsSyncFragment fragment) {
    owner = fragment;
  }
  
  /**
   * Forwards the whole state bundle as message 1, so the fragment's handler reads the step and
   * error itself.
   */
  @Override
  public void onStateChanged(String id, Bundle bundle) {
  Message message = Message.obtain(owner.handler);
    message.what = 1;
    message.setData(bundle);
    message.sendToTarget();
  }
}
