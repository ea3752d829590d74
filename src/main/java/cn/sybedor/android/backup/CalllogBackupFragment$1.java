package cn.sybedor.android.backup;

import android.os.Bundle;
import android.os.Message;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;

/**
 * Service callback that forwards each state bundle to the fragment's handler as message 1, to be
 * handled on the handler's thread.
 */
class CalllogBackupFragment$1 extends IStateMonitor$Stub {
  final CalllogBackupFragment owner;
  
  CalllogBackupFragment$1(CalllogBackupFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    Message message = Message.obtain(owner.handler);
    message.what = 1;
    message.setData(bundle);
    message.sendToTarget();
  }
}
