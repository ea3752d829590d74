/*
 * Runs a single download item at once, without a prepare pass. It fetches the remote metadata
 * itself, fills in the size, the SHA-1 and the prepared flag, then hands over to ExecuteThread's
 * normal download path. The constructor refuses uploads and prepare refuses folders.
 */
package cn.sybedor.android.service.impl.transport;

import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.KscService;

public class ImmediateThread extends ExecuteThread {

	public ImmediateThread(KscService service, TransItem item) {
		super(service, item);
		if (item.isUpload()){
			throw new IllegalArgumentException(
					"Immediate Thread can only run download task!");
		}
	}
	
	private void prepare() throws KscException, InterruptedException {
		SybedorApi api = getApi();
		SybedorFile meta = metadata(api, mFrom);
		// Only files pass. The fields set here are what ExecuteThread.download reads for the space
		// check and the local-copy match.
		if (meta.isFile()){
			mItem.setInt("file_type", 0);
			mItem.setLong("total_size", meta.size);
			mItem.setString("sha1", meta.sha1);
			mItem.setInt("_prepared", 1);
		} else if (meta.isDirectory()){
			throw new IllegalArgumentException(
					"Immediate Thread can not download folder");
		} else {
			throw new KscException(240401, 
					"target is not a file or a folder!");
		}
	}

	@Override
	protected void onProcess() throws KscException, InterruptedException {
		prepare();
		super.onProcess();
	}

	@Override
	protected void onCancel() {
		// On cancel the execute queue is re-read; there is no separate immediate queue here.
		TransportQueue immediateQueue = mTransportService.getExecuteQueue();
		immediateQueue.requery();
	}
}
