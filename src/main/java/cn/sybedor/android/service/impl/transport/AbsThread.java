/*
 * Base worker thread for transfer items. run() repeatedly takes the next item, either one fixed
 * single item or an item peeked from a TransportQueue with the subclass's initial state. It passes
 * that item through innerRun(), which loads the item's fields, calls the subclass's onProcess()
 * with one retry, then ends in onSuccess(), onCancel() or onError(). Item changes go to the shared
 * commit manager through a small cache. The thread object guards mStopped and item selection,
 * while mLocker guards mRunning so syncCancel() can wait for a running task to end.
 */
package cn.sybedor.android.service.impl.transport;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;

import cn.sybedor.android.callback.ProgressListener;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.remote.model.ActivitiesInfoParser;
import cn.sybedor.android.remote.model.UploadResult;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.ErrorCode;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.service.impl.KscTransportService;
import cn.sybedor.android.service.impl.WaitReason;
import cn.sybedor.android.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

public abstract class AbsThread extends Thread implements ITransportServiceDef {
	private static final String LOG_TAG = "AbsThread";
	private static final int TRY_COUNT = 2;
	private static final int SLEEP_TIME_FOR_RETRY_MILLSECOND = 3000;

	/**
	 * Guards mRunning and is notified when a task ends, so syncCancel() can wait on it without
	 * taking the thread's own lock.
	 */
	private Object mLocker = new Object();
	private boolean mStopped = false;
	private boolean mRunning = false;
	protected final KscService mService;
	protected final ContentResolver mResolver;
	protected final KscAccountService mAccountService;
	protected final KscTransportService mTransportService;
	private final int mInitState;

	protected int mId; // id in db
	protected boolean isUpload;
	protected String mAccount;
	protected String mFrom;
	protected String mTo;
	protected TransItem mItem;
	/**
	 * Items whose changes wait to be committed; put2Cache() keeps each item in it at most once,
	 * and commitAll() drains it.
	 */
	private Queue mCachedItems;

	private TransportQueue mQueue;
	private TransItem mSingleItem;

	/**
	 * getInitState() runs here, during construction and before any subclass field initializer, so
	 * an override must not depend on subclass fields.
	 */
	private AbsThread(KscService service) {
		mService = service;
		mResolver = mService.getContentResolver();
		mAccountService = (KscAccountService) mService
				.getSubService("account");
		mTransportService = (KscTransportService) mService
				.getSubService("transport");
		mInitState = getInitState();
		mCachedItems = new LinkedList();
	}

	public AbsThread(KscService service, TransportQueue queue) {
		this(service);
		mQueue = queue;
	}

	public AbsThread(KscService service, TransItem item) {
		this(service);
		mSingleItem = item;
	}

	protected abstract int getInitState();

	/**
	 * Drains the cache in insertion order; an item with no uncommitted values is dropped without a
	 * commit, otherwise a copy of its values is handed to the commit manager with the constant 1.
	 */
	private void commitAll() {
		TransItem item;
		while ((item = (TransItem) mCachedItems.poll()) != null) {
			ContentValues cv = item.getUncommitedValues(true);
			if (cv.size() != 0)
				KscTransportService.getDbCommitManager().handleCommitState(
						1, item,
						new ContentValues(cv));
		}
	}

	/**
	 * Copies id, account, source, target and direction from the current item into the fields
	 * subclasses read, then commits its pending changes; with no current item it does nothing.
	 */
	private void init() {
		if (null == mItem) {
			return;
		}

		mId = mItem.getId();
		mAccount = mItem.getString("account");
		mFrom = mItem.getString("_from");
		mTo = mItem.getString("_to");
		isUpload = mItem.isUpload();
		commitChange();
	}

	private synchronized void put2Cache(TransItem item) {
		if (!mCachedItems.contains(item)) {
			mCachedItems.add(item);
		}
	}

	/**
	 * Only states 4 and 3 send an update event with account, extras, path URI, error and id; every
	 * other state returns without sending.
	 */
	private void sendStateChanged(TransItem item) {
		int state = item.getInt("state");
		switch (state) {
		case 4:
		case 3:
			KscTransportService.sendUpdateEvent(mTransportService, mService,
					item.getString("account"), state,
					item.getString("extras"), item.getPathUri(),
					item.getInt("error"), item.getId());
			return;
		}
	}

	private void uploadExif(SybedorApi api, File file, String to)
			throws KscException, InterruptedException {
		try {
			String fileName = file.getName();
			int pos = fileName.lastIndexOf(".");
			if (pos < 0)
				return;
			
			// Wrapping both the list and the extension in commas matches whole entries only:
			// "photo.JPG" gives ",jpg,", which is found, while an extension "pg" gives ",pg,",
			// which is not.
			String ext = fileName.substring(pos + 1).toLowerCase(Locale.US);
			if (!("," + "tiff,jpg,jpeg,jpe" + ",").contains("," + ext + ","))
				return;
			
			ActivitiesInfoParser info = new ActivitiesInfoParser(file.getAbsolutePath(), to);
			if (!info.hasExif())
				return;

			ArrayList infos = new ArrayList();
			infos.add(info);
			api.setExif(infos);
		} catch (Exception e) {
			// Interruption is rethrown so cancellation still propagates; any other failure is only
			// logged and goes no further.
			if (e instanceof InterruptedException)
				throw e;
			Logger.d("Upload exif", "set exif failed", e);
		}
	}

	/**
	 * 
	 * @param set
	 * @return true - if canceled the task 
	 */
	public final synchronized boolean cancelIfHas (Set set) {
		// A match on the running item interrupts the thread. Otherwise a matching pending single
		// item is dropped so it never starts. The single item is checked whether or not mItem is
		// set.
		if (mItem != null) {
			if (set.contains(mItem.getId())) {
				this.interrupt();
				return true;
			}
		}
			
		if (mSingleItem != null) {
			if (set.contains(mSingleItem.getId()))
				mSingleItem = null;
		}
		return false;
	}
	
	public abstract void recyleAll();

	protected void commitChange() {
		if (null == mItem) {
			return;
		}

		// Because commitAll() drains the whole cache, items cached earlier but not yet committed
		// are sent along with this one.
		put2Cache(mItem);
		commitAll();
	}

	protected final void download(SybedorApi api, String from, int ver,
			File saveto, boolean isRange, ProgressListener listener)
			throws KscException, InterruptedException {
		api.download(KssFile.makeRequestPath(mResolver, from), ver, saveto, isRange,
				listener);
	}

	protected final SybedorApi getApi() throws KscException {
		// With no unexpired API for mAccount, throws a KscException with code 240106 and the
		// account in the message.
		SybedorApi api = mAccountService.getUnexpiredApi(mAccount);
		if (null != api) {
			return api;
		}
		throw new KscException(
				240106, 
				"account not logined:" + mAccount);
	}

	/**
	 * Runs {@link #onProcess()}, retrying after a delay when the error is retryable.
	 */
	protected final void innerProcess() throws KscException, InterruptedException {
		// With TRY_COUNT 2 there are at most two attempts. A retryable KscException on the first
		// sleeps 3000 × 1 = 3000 ms and tries again, while a failure on the second, or any
		// non-retryable one, is rethrown.
		for (int tryIndex = 0; tryIndex < TRY_COUNT; ++tryIndex) {
			try {
				onProcess();
				break;
			} catch (KscException e) {
				if (ErrorCode.isRetryable(e) && tryIndex
						+ 1 < TRY_COUNT ) {
					// SystemClock.sleep does not throw on interrupt, so a cancel during this wait
					// takes effect only at the next interruptible operation.
					SystemClock.sleep(
							SLEEP_TIME_FOR_RETRY_MILLSECOND * (tryIndex + 1));
					Logger.e(
							LOG_TAG, "Thread failed and sleeped for next retry", e);
				} else {
					throw e;
				}
			}
		}
	}

	protected final void innerRun() {
		try {
			init();
			innerProcess();
			onSuccess();
		} catch (Throwable e) {
			// An InterruptedException, as raised after cancelIfHas(), syncCancel() or quit(true)
			// interrupt the thread, counts as a cancel; every other throwable goes to onError().
			if (e instanceof InterruptedException) {
				onCancel();
			} else {
				Logger.d(LOG_TAG, "execute task meet error!", e);
				onError(e);
			}
		} finally {
			// Clears mRunning and wakes any syncCancel() waiter, whatever the outcome.
			synchronized (mLocker) {
				mRunning = false;
				mLocker.notifyAll();
			}
			
			// A finished single item is cleared so next() stops returning it; otherwise the queue
			// drops its used entry.
			if (mSingleItem == mItem) {
				mSingleItem = null;
			} else if (mQueue != null) {
				mQueue.removeUsed();
			}
		}
	}

	protected void onCancel() {
	}

	protected final void onError(Throwable e) {
		// When getWait() returns a reason, the item goes back to state 0 and is committed, and the
		// thread is told to stop without an interrupt, so run() exits before taking another item.
		WaitReason reason = KscTransportService.getWait(mService, mAccountService);
		if (reason != null) {
			mItem.setInt("state", 0);
			commitChange();
			quit(false);
			return;
		}
		
		// The two-argument hook is reached only when getWait() returned null, so the reason it
		// receives is null.
		onError(e, reason);
	}
	
	protected void onError(Throwable e, WaitReason reason) {
	}

	protected abstract void onProcess() throws KscException, InterruptedException;

	protected void onReset() {
	}

	protected void onSuccess() {
	}

	/**
	 * Only the first call has any effect; without an interrupt the current task runs to its end
	 * and run() exits before taking the next item.
	 */
	public final synchronized void quit(boolean interrupt) {
		if (!mStopped) {
			mStopped = true;
			
			if (interrupt) {
				this.interrupt();
			}
		}
	}

	public void recyleSelf() {
		if (null != mCachedItems) {
			mCachedItems.clear();
		}

		mCachedItems = null;
		mQueue = null;
		mItem = null;

		mFrom = null;
		mTo = null;
		mAccount = null;
		mItem = null;
		mSingleItem = null;
	}

	@Override
	public final void run() {
		while (true) {
			synchronized (this) {
				// The next item is chosen under the thread's lock, so cancelIfHas() sees either no
				// item or the chosen one; a stop request or an empty source ends the thread and
				// recycles its state.
				if (mStopped || null == (mItem = next())) {
					mStopped = true;
					recyleSelf();
					recyleAll();
					return;
				}
				// Clears any interrupt left over from cancelling the previous task, so the new
				// task does not start out interrupted.
				Thread.interrupted();
				synchronized (mLocker) {
					mRunning = true;
				}
			}
			
			innerRun();
		}
	}

	public synchronized boolean isStopped() {
		return mStopped;
	}

	public final TransItem next() {
		// A pending single item takes precedence; otherwise the queue is peeked with mInitState,
		// and with neither the result is null.
		if (null != mSingleItem) {
			return mSingleItem;
		}

		if (null != mQueue) {
			return mQueue.peek(mInitState);
		}
		return null;
	}

	/**
	 * 
	 * @param api
	 * @param to
	 *            remote path
	 * @return
	 */
	protected final SybedorFile metadata(SybedorApi api, String to)
			throws KscException, InterruptedException {
		return api.metadata(KssFile.makeRequestPath(mResolver, to));
	}

	/**
	 * 
	 * @param api
	 * @param to
	 *            remote path
	 */
	protected final void mkdirs(SybedorApi api, String to)
			throws KscException, InterruptedException {
		api.mkdirs(KssFile.makeRequestPath(mResolver, to));
	}

	/**
	 * Interrupts the running task and waits until it has finished.
	 */
	public final void syncCancel() {
		synchronized (mLocker) {
			try {
				this.interrupt();
				// Returns once no task is running, waiting for innerRun()'s finally block to notify
				// mLocker if one is.
				while (mRunning) {
					mLocker.wait();
				}
			} catch (InterruptedException e) {
				// If the caller is interrupted while waiting, its interrupt flag is restored and
				// the method returns without waiting further.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 
	 * @param api
	 * @param from
	 *            local path
	 * @param to
	 *            remote path
	 * @param listener
	 */
	protected final void upload(SybedorApi api, File from, String to,
			ProgressListener listener) throws KscException, InterruptedException {
		UploadResult resp = api.upload(from, 
				KssFile.makeRequestPath(mResolver, to), listener);
		// A null result records no file id or hash and sends no event.
		if (null == resp) {
			return;
		}

		mItem.setString("file_id", resp.fileId);
		mItem.setString("sha1", resp.sha1);

		// Announces the upload with the file id, remote path, the item's total size and hash;
		// modify_time comes from the local file, create_time is the current time, and type is
		// fixed at 1.
		Intent request = new Intent("IFileInfoService.UPLOAD");
		request.putExtra("account", mAccount);
		request.putExtra("file_id", resp.fileId);
		request.putExtra("path", to);
		request.putExtra("size", mItem.getTotalSize());
		request.putExtra("sha1", resp.sha1);
		request.putExtra("type", 1);
		request.putExtra("modify_time", from.lastModified());
		request.putExtra("create_time", 
				TimeUtils.now());
		request.putExtra("rev", resp.rev);
		mService.sendEvent(mService, request);
	}
}
