package cn.sybedor.android.backup;

import cn.sybedor.android.R;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

class CalllogListFragment$1 extends ICallback.Stub {
  final CalllogListFragment owner;
  
  CalllogListFragment$1(CalllogListFragment fragment) {
    owner = fragment;
  }
  
  @Override
  public void done(Result result) {
    if (result.getError() != null)
    {
      owner.showToast(R.string.toast_delete_failed);
    }
  }
}
