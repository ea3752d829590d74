/*
 * Per-account default sync request: automatic notify mode, count 1, never treated as UI.
 */
package cn.sybedor.android.service.impl.picture;

import cn.sybedor.android.provider.NotifyMode;

class SyncPictureReq extends PictureReq {

	public SyncPictureReq(String account) {
		super(account, NotifyMode.AUTO, 1);
	}

	@Override
	public boolean isFromUI() {
		return false;
	}

}
