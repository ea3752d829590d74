/*
 * Resolves a queued item before transfer. It decides whether the source is a file or a folder and
 * records size and SHA-1 for files. For folders it creates the target directory and adds each
 * child name through TransProvider.callAddChilds. On success, files go on to the execute queue and
 * folders are marked finished at once with state 4.
 */
package cn.sybedor.android.service.impl.transport;

import cn.sybedor.android.provider.TransProvider;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.impl.WaitReason;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.Sha1Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrepareThread  extends AbsThread {
	
	private static final String THREAD_NAME = "TransPrepareThread - #";
	private static int sCount = 0;
	/**
	 * Error codes that are retried rather than recorded as a failure; see onError.
	 */
	private static final Set RETRY_ERROR = new HashSet();
	static {
        RETRY_ERROR.add(504110);
        RETRY_ERROR.add(504111);
        RETRY_ERROR.add(504113);
        RETRY_ERROR.add(504400);
    }
	
	private SybedorApi mApi = null;
	private File mFile = null;
	
	public PrepareThread(KscService service, TransportQueue queue){
		super(service, queue);
		setName(THREAD_NAME + sCount++);
	}

	@Override
	protected final int getInitState() {
		return -1;
	}

	@Override
	protected void onProcess() throws KscException, InterruptedException {
		if (isUpload){
			upload();
		} else {
			download();
		}
	}

	@Override
	protected void onError(Throwable e, WaitReason reason) {
		int error_id = getError(e);
		
		// Codes outside RETRY_ERROR end the item in state 3 with the code saved. Listed codes
		// re-enter AbsThread.innerRun and record nothing.
		if (!RETRY_ERROR.contains(error_id)) {
			mItem.setInt("state", 3);
			mItem.setInt("error", error_id);
			commitChange();
		} else {
			super.innerRun();
		}
	}

	@Override
	protected void onSuccess() {
		// Marks the item as prepared so ExecuteThread can use its size and SHA-1. Only a file is
		// queued for execution, and addByOrder places it by its order.
		mItem.setInt("_prepared", 1);
		if (mItem.isDirectory()){
			mItem.setInt("state", 4);
		}
		commitChange();
		if (mItem.isFile()){
			TransportQueue executeQueue = mTransportService.getExecuteQueue();
			executeQueue.addByOrder(mItem);
		}
	}
	
	@Override
	public void recyleAll() {
		mApi = null;
		mFile = null;
		System.gc();
	}
	
	private void upload() throws KscException, InterruptedException {
		if (mApi == null)mApi = getApi();
		mFile = new File(mFrom);
		if (mFile.isDirectory()){
			mItem.setInt("file_type", 1);
			
			mkdirs(mApi, mTo);
			// Only direct child names are added. list() returns null when the directory cannot be
			// read, and then nothing is added.
			String[] childs = mFile.list();
			if (childs != null && childs.length > 0){
				TransProvider.callAddChilds(mResolver, mId, childs);
			}
		} else if (mFile.isFile()){
			mItem.setInt("file_type", 0);
			// For a local source, size and SHA-1 come from the file on disk; for a download below
			// they come from the server metadata.
			mItem.setLong("total_size", mFile.length());
			mItem.setString("sha1", Sha1Utils.getFileSha1(mFile));
		} else {
			mFile = null;
			throw new KscException(403002, 
					"target is not a file or a folder!");
		}
		mFile = null;
	}
	
	private void download() throws KscException, InterruptedException {
		if (mApi == null)mApi = getApi();
		SybedorFile meta = metadata(mApi, mFrom);
		if (meta.isDirectory()){
			mItem.setInt("file_type", 1);
			// A failure to create the local directory is reported as 403000, which is not in
			// RETRY_ERROR, so the item fails.
			if (!FileUtils.makeDirs(new File(mTo))){
				throw new KscException(403000);
			}
			String[] childs = getChilds(meta);
			if (childs != null && childs.length > 0){
				TransProvider.callAddChilds(mResolver, mId, childs);
			}
		} else if (meta.isFile()){
			mItem.setInt("file_type", 0);
			mItem.setLong("total_size", meta.size);
			mItem.setString("sha1", meta.sha1);
		} else {
			throw new KscException(240401, 
					"target is not a file or a folder!");
		}
	}
	
	/**
	 * Collects the names of the metadata's direct children in order; children named "a.txt" and
	 * "b" give {"a.txt", "b"}. A null child list gives an empty array.
	 */
	private static String[] getChilds(SybedorFile meta){
		List<String> result 
				= new ArrayList<String>();
		for (int i = 0; 
				meta.getChildren() != null && i < meta.getChildren().size(); 
				i ++){
			SybedorFile item 
					= meta.getChildren().get(i);
			result.add(item.name);
		}
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Unlike ExecuteThread.getError, there is no space check. I/O failures become 403000, API
	 * errors keep their code, and anything else is 403999.
	 */
	private static int getError(Throwable e) {
		int error_id = 403999;
		if (e instanceof IOException){
			error_id = 403000;
		} else if (e instanceof ApiException){
			error_id = ((ApiException) e).getErrorCode();
		}
		return error_id;
	}
}
