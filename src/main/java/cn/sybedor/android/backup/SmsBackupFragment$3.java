package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;

class SmsBackupFragment$3 extends IStateMonitor$Stub {
  final SmsBackupFragment owner;
  
  SmsBackupFragment$3(SmsBackupFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    // Tagged 20, so the handler can tell this monitor's states from those sent under 1 and 13.
    Message message = Message.obtain(owner.handler);
    message.what = 20;
    message.setData(bundle);
    message.sendToTarget();
  }
}
