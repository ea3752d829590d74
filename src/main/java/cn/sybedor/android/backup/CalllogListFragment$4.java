package cn.sybedor.android.backup;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.service.aidl.IStateMonitor$Stub;
import cn.sybedor.android.service.impl.telephony.calllog.CalllogServiceSteps;

class CalllogListFragment$4 extends IStateMonitor$Stub {
  final CalllogListFragment owner;
  
  CalllogListFragment$4(CalllogListFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void onStateChanged(String id, Bundle bundle) {
    Throwable error = (Throwable) bundle
        .getSerializable("ERROR");
    String step = bundle.getString("STEP");
    // The UI refreshes only on an error, an update step or a finish step; all other steps are
    // dropped.
    if ((error != null)
        || (TextUtils.equals(step, 
            CalllogServiceSteps.STEP_UPDATED)) 
        || (TextUtils.equals(step, 
            CalllogServiceSteps.STEP_FINISHED))) {
      // A fragment detached from its activity skips the refresh, because there is no activity to
      // run it on.
      Activity activity = owner.getActivity();
      if (activity != null)
        activity.runOnUiThread(new CalllogStateUiRunnable(this));
    }
  }
}
