package cn.sybedor.android.backup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;
import cn.sybedor.android.service.impl.telephony.sms.SmsServiceSteps;

class SmsThreadsFragment$1 extends IStateMonitor$Stub {
  final SmsThreadsFragment owner;
  
  SmsThreadsFragment$1(SmsThreadsFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    String step = bundle.getString("STEP");
    // Only update and finish steps refresh the list. Errors and all other steps are ignored by
    // this monitor.
    if ((TextUtils.equals(step, SmsServiceSteps.STEP_UPDATED)) 
        || (TextUtils.equals(step, SmsServiceSteps.STEP_FINISHED))) {
      // The refresh runs on the UI thread and is skipped when the fragment has no activity
      // attached.
      Activity activity = owner.getActivity();
      if (activity != null)
        activity.runOnUiThread(new SmsThreadsStateUiRunnable(this));
    }
  }
}
