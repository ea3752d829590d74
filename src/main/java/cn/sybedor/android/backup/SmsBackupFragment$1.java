package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;

class SmsBackupFragment$1 extends IStateMonitor$Stub {
  final SmsBackupFragment owner;
  
  SmsBackupFragment$1(SmsBackupFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    // Relays the state bundle to the fragment's handler as message 1, distinct from the other
    // monitors' codes.
    Message message = Message.obtain(owner.handler);
    message.what = 1;
    message.setData(bundle);
    message.sendToTarget();
  }
}
