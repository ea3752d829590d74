/*
 * Binder callback that posts each received Result to the adapter's handler as message 1, so the
 * adapter handles it on the handler's thread.
 */
package cn.sybedor.android.filebrowser;

import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.Result;

class KpFileAdapter$1
  extends ICallback.Stub
{
  final KpFileAdapter adapter;

  KpFileAdapter$1(KpFileAdapter kpFileAdapter) {
    adapter = kpFileAdapter;
  }
  
  @Override
  public void done(Result result)
  {
    adapter.handler.obtainMessage(1, result).sendToTarget();
  }
}
