package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;

class SmsBackupFragment$2 extends IStateMonitor$Stub {
  final SmsBackupFragment owner;
  
  SmsBackupFragment$2(SmsBackupFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    // Same relay as the other monitors, but tagged 13 so the handler can tell this source apart.
    Message message = Message.obtain(owner.handler);
    message.what = 13;
    message.setData(bundle);
    message.sendToTarget();
  }
}
