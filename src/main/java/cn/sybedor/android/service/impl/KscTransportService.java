/*
 * Runs transfer work for the service: it owns one background looper thread, a prepare and an
 * execute TransportQueue fed by their listeners, a ThreadManager for each queue, and an
 * ImmediateThread for the current account's row with _order=0. Events and actions from KscService
 * drive it. Requery events refresh both queues, and state actions rewrite the transfer table and
 * then announce the change through sendUpdateEvent. onCreate must run before onStart or any
 * action, because it builds the handler, the queues and the thread managers that every later path
 * uses.
 */
package cn.sybedor.android.service.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.Trans;
import cn.sybedor.android.provider.TransProvider;
import cn.sybedor.android.provider.TransReq;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.impl.transport.ITransportServiceDef;
import cn.sybedor.android.service.impl.transport.ImmediateThread;
import cn.sybedor.android.service.impl.transport.QueueListener;
import cn.sybedor.android.service.impl.transport.ThreadManager;
import cn.sybedor.android.service.impl.transport.TransportQueue;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class KscTransportService implements ServiceComponent, 
		ITransportServiceDef{

	static final int MAX_PREPARE_THREAD_NUM = 2;
	static final int MAX_EXECUTE_THREAD_NUM = 2;
	
	/**
	 * Codes for messages to TransportHandler on the common looper: UPDATE_STATE carries the extras
	 * of the UPDATE_STATE action, and RESET_THREAD is sent on a connectivity change.
	 */
	private static final int MSG_UPDATE_STATE = 1002;
	private static final int MSG_RESET_THREAD = 1003;
	
	static final int[] WHERE_ALL_NET_ACCEPT = new int[] { 0 };
	
	/**
	 * Static instance that is set in onCreate and recycled in onDestroy, so getDbCommitManager
	 * returns null until the first onCreate.
	 */
	static DbCommitManager mCommitManagerInst;
	
	private static final String THREAD_NAME = "KscTransportService";
	/**
	 * 1024 * 1024 = 1048576 bytes; isSdFull reports true when free space is below this.
	 */
	private static final int STORAGE_MIN_SIZE = 1024 * 1024;
	
	/**
	 * Created lazily by getLooper and created again if it has died.
	 */
	private HandlerThread mCommonThread;
	private TransportHandler mHandler;
	
	final KscService mService;
	final ContentResolver mResolver;
	KscAccountService mAccountService;
	ThreadManager mPrepareThreads;
	ThreadManager mExecuteThreads;
	TransportQueue mPrepareQueue;
	TransportQueue mExecuteQueue;
	private ImmediateThread mImmediateThread;
	
	/**
	 * Events that make both queues requery. CLEAN_DATA is registered in onCreate but is not in
	 * this set, so it deletes rows without a requery.
	 */
	private static final Set REQUERY_EVENT_SET = new HashSet();

	static {
		REQUERY_EVENT_SET.add("KscService.CONNECTIVITY_CHANGE");
		REQUERY_EVENT_SET.add("KscService.MOUNT_STATE");

		REQUERY_EVENT_SET.add("IAccountService.LOGINED");
		REQUERY_EVENT_SET.add("IAccountService.LOGOUT");
		REQUERY_EVENT_SET.add("IAccountService.DELETE");
		REQUERY_EVENT_SET.add("IAccountService.EXPIRED");
	}
	
	/**
	 * Built during field initialisation, before the constructor body runs, and handed to the
	 * queues in onCreate.
	 */
	private QueueListener mPrepareQueueListener = new PrepareQueueListener(this);
	private QueueListener mExecuteQueueListener = new ExecuteQueueListener(this);

	/**
	 * The "account" sub service must already be registered as a KscAccountService, otherwise the
	 * cast throws; getDepends names it for that reason.
	 */
	public KscTransportService(KscService service) {
		mService = service;
		mResolver = mService.getContentResolver();
		mAccountService = (KscAccountService) mService.getSubService("account");
	}

	public static DbCommitManager getDbCommitManager() {
		return mCommitManagerInst;
	}
	
	public static String[] getDepends() {
		return new String[] { "account", "local_file" };
	}
	
	/**
	 * Wraps the provider in a single TransProvider bound to the account.
	 */
	public static ArrayList createProvider(BaseDataProvider provider,
			String account) {
		ArrayList res = new ArrayList(1);
		res.add(new TransProvider(provider, account));
		return res;
	}
	
	/**
	 * True only when storage is mounted, the network is up and the current account is logged in,
	 * or when the login check threw.
	 */
	public boolean checkEnv() {
		return getWait(mService, mAccountService) == null;
	}
	
	@Override
	public long needKeepService() {
		return 0L;
	}
	
	@Override
	public void onCreate() {
		// The looper comes first because the handler and both queues are bound to it.
		Looper looper = getLooper();
		mHandler = new TransportHandler(this, looper);

		mPrepareThreads = new ThreadManager();
		mExecuteThreads = new ThreadManager();
		
		mPrepareQueue = new TransportQueue(mPrepareQueueListener, 100, looper);
		mExecuteQueue = new TransportQueue(mExecuteQueueListener, 100, looper);

		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.registerEventListener("KscService.MOUNT_STATE", this);

		mService.registerEventListener("IAccountService.LOGINED", this);
		mService.registerEventListener("IAccountService.LOGOUT", this);
		mService.registerEventListener("IAccountService.DELETE", this);
		mService.registerEventListener("IAccountService.EXPIRED", this);
		mService
				.registerEventListener("IAccountService.CLEAN_DATA", this);

		mService.registerActionListener("ITransportService.RELOAD_PREPARE", this);
		mService.registerActionListener("ITransportService.RELOAD_EXECUTE", this);
		mService.registerActionListener("ITransportService.RELOAD_IMMEDIATE", this);
		mService.registerActionListener("ITransportService.UPDATE_STATE", this);
		mService.registerActionListener("ITransportService.TRANS_STATE_CHANGED", this);
		
		mCommitManagerInst = new DbCommitManager(this);
	}
	
	/**
	 * getLooper starts a fresh thread if the old one is not alive, so quit always has a live
	 * looper to stop.
	 */
	@Override
	public void onDestroy() {
		mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.unregisterEventListener("KscService.MOUNT_STATE", this);

		mService.unregisterEventListener("IAccountService.LOGINED", this);
		mService.unregisterEventListener("IAccountService.LOGOUT", this);
		mService.unregisterEventListener("IAccountService.DELETE", this);
		mService.unregisterEventListener("IAccountService.EXPIRED", this);
		mService.unregisterEventListener("IAccountService.CLEAN_DATA", this);

		mService.unregisterActionListener("ITransportService.RELOAD_PREPARE");
		mService.unregisterActionListener("ITransportService.RELOAD_EXECUTE");
		mService.unregisterActionListener("ITransportService.RELOAD_IMMEDIATE");
		mService.unregisterActionListener("ITransportService.UPDATE_STATE");
		mService.unregisterActionListener("ITransportService.TRANS_STATE_CHANGED");
		
		Looper looper = getLooper();
		if (looper != null)
			looper.quit();
		mCommitManagerInst.recyle();
	}
	
	@Override
	public void onStart() {
		// Resets stored transfer states each time the component starts.
		resetDb();
	}
	
	@Override
	public void onReceiveAction(Intent request) {
		String action = request.getAction();

		if ("ITransportService.RELOAD_PREPARE".equals(action)) {
			mPrepareQueue.requery();
			
		} else if ("ITransportService.RELOAD_EXECUTE".equals(action)) {
			// An execute reload also requeries the prepare queue.
			mPrepareQueue.requery();
			mExecuteQueue.requery();
			
		} else if ("ITransportService.RELOAD_IMMEDIATE".equals(action)) {
			reloadImmediate();

		} else if ("ITransportService.UPDATE_STATE".equals(action)) {
			// State updates are passed to the handler thread, so the database work does not run on
			// the caller's thread.
			Message msg = mHandler.obtainMessage(MSG_UPDATE_STATE);
			msg.setData(request.getExtras());
			msg.sendToTarget();
			
		} else if ("ITransportService.TRANS_STATE_CHANGED".equals(action)){
			String account = request.getStringExtra("account");
			String extras = request.getStringExtra("extra_extras");
			int state = request.getIntExtra("extra_state", -1);
			Uri uri = request.getParcelableExtra("extra_uri");
			int error = request.getIntExtra("error", 0);
			int[] ids = request.getIntArrayExtra("extra_id");
			sendUpdateEvent(this, mService, account, state, extras, uri, error, ids);
		}
	}
	
	@Override
	public void onReceiveEvent(ServiceComponent sender, Intent request) {
		String action = request.getAction();

		// The requery runs before the sender check, so it happens even for events sent with a null
		// sender.
		if (REQUERY_EVENT_SET.contains(action)) {
			mPrepareQueue.requery();
			mExecuteQueue.requery();
		}
		if (sender == null || TextUtils.isEmpty(action))return;

		// The check is true when action equals the full name, and also when action is any trailing
		// part of it.
		if ("KscService.CONNECTIVITY_CHANGE".endsWith(action)) {
			mHandler.sendEmptyMessage(MSG_RESET_THREAD);

		} else if (TextUtils.equals(action, "IAccountService.CLEAN_DATA")) {
			String account = request.getStringExtra("account");
			boolean cleanDownload = request.getBooleanExtra("IAccountService.CLEAR_DOWNLOADED", false);
			// Deletes rows with type=1 and state=4 for the given account, or for all accounts when
			// no account is given.
			if (cleanDownload) {
				String where;
				String[] args;
				if (!TextUtils.isEmpty(account)) {
					where = SqlUtils.buildSelection(new String[]{
						"type", "state", "account"
					});
					args = new String[]{
						"1", 
						"4", 
						account
					};
				} else {
					where = SqlUtils.buildSelection(new String[]{
						"type", "state"
					});
					args = new String[]{
						"1", 
						"4"
					};
				}
				mService.getContentResolver().delete(
						TransProvider.getContentUri(), where, args);
			}
		}
	}

	@Override
	public void onEventSent(Intent result) {
		
	}
	
	@Override
	public IBinder getBinder() {
		return null;
	}
	
	/**
	 * Each call checks the thread first. HandlerThread.getLooper blocks until the new thread has
	 * prepared its looper.
	 */
	public Looper getLooper() {
		if (mCommonThread == null || (! mCommonThread.isAlive())) {
			mCommonThread = new HandlerThread(THREAD_NAME);
			mCommonThread.setPriority(Thread.NORM_PRIORITY);
			mCommonThread.start();
		}
		return mCommonThread.getLooper();
	}
	
	public TransportQueue getExecuteQueue() {
		return mExecuteQueue;
	}
	
	/**
	 * Any running immediate transfer is interrupted first. If no _order=0 row exists for the
	 * current account, nothing replaces it.
	 */
	private void reloadImmediate() {
		if (mImmediateThread != null && (! mImmediateThread.isStopped())) {
			mImmediateThread.interrupt();
		}
		
		TransItem upload = queryImmediate();
		if (upload != null) {
			mImmediateThread = new ImmediateThread(mService, upload);
			mImmediateThread.start();
		}
	}
	
    /**
     * Returns only the first matching row for the current account, or null when there is none; the
     * cursor is closed in every case.
     */
    private TransItem queryImmediate() {
    	Cursor _cur = null;
    	try {
        	String userName = mAccountService.getCurrentAccount();
        	_cur = mResolver.query(
        			TransProvider.getContentUri(),
        			null,
                    "account=? and _order=0",  
                    new String[] { userName }, null);
        	
        	if (_cur.moveToFirst() && (! _cur.isAfterLast())) {
        		return new TransItem(_cur);
        	}
    	} finally {
    		IoUtils.closeSilently(null, _cur);
    	}
    	return null;
    }

	/**
	 * Publishes progress for one item. Items with no id or an id of 0 or less are ignored. The
	 * internal UPDATE_PROCESS event goes out only when the context is KscService, and the
	 * broadcast uses the configured TRANS_PROCESS action.
	 */
	public static void sendTransDateEvent(
			Context context, ServiceComponent sender, TransItem item) {
		
		if (context == null || item == null || item.getId() <= 0) {
			return ;
		}

	    Intent event = new Intent();
	    event.putExtra("account", 
	    		item.getString("account"));
	    event.putExtra("extra_id", item.getId());
	    event.putExtra("extra_uri", item.getPathUri());
	    event.putExtra("extra_cur_size", item.getLong("cur_size"));
	    event.putExtra("extra_total_size", item.getLong("total_size"));
	    event.putExtra(TransProvider.TransConstants.ARG_TRANS, new Trans(item));
		
		if (context instanceof KscService) {
			Intent request = new Intent(event);
			request.setAction("ITransportService.UPDATE_PROCESS");
			((KscService)context).sendEvent(sender, request);
		}

		event.setAction(
				ConfigFactory.getConfig(context).getAction(
						"TRANS_PROCESS"));
		context.sendBroadcast(event);
	}
	
	public static void sendUpdateEventIds(ServiceComponent sender, Context context, 
			String account, int state, String extras, Uri uri, int error,
			Integer... ids) {
		// Null ids become 0, for example (5, null, 7) becomes [5, 0, 7].
		int[] nidx = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			nidx[i] = ids[i] == null ? 0 : ids[i];
		}
		sendUpdateEvent(sender, context, account, state, extras, uri, error, nidx);
	}
	
	public static void sendUpdateEvent(ServiceComponent sender, Context context, 
			String account, int state, String extras, Uri uri, int error,
			int... ids) {
	    Intent event = new Intent();
	    event.putExtra("account", account);
	    event.putExtra("extra_state", state);
	    event.putExtra("extra_extras", extras);
	    event.putExtra("extra_uri", uri);
	    event.putExtra("error", error);
	    event.putExtra("extra_id", ids);
	    // A Trans snapshot is attached only when exactly one id is given.
	    if (ids.length == 1) {
	    	event.putExtra(TransProvider.TransConstants.ARG_TRANS,
	    			new Trans(ids[0], account, null, null, 0, state, 0, 0));
	    }

		// With a sender and a KscService context, the change goes out as an internal UPDATE_STATE
		// event and as a broadcast. Otherwise the intent is delivered to KscService with
		// startService, where onReceiveAction sends it again with a sender.
		if (sender != null && context instanceof KscService) {
			Intent request = new Intent(event);
			request.setAction("ITransportService.UPDATE_STATE");
			((KscService)context).sendEvent(sender, request);
			
			event.setAction(ConfigFactory.getConfig(context).getAction(
					"TRANS_STATE_CHANGED"));
			context.sendBroadcast(event);
		} else {
			event.setAction("ITransportService.TRANS_STATE_CHANGED");
			event.setClass(context, KscService.class);
			context.startService(event);
		}
	}
	
    
    /**
     * Writes the state for the given ids as one IN clause and then announces them. Unlike the
     * int-array overload, it cancels no queued or running work and triggers no requery.
     */
    private void updateState(int state, String account, String extras, Integer... ids) {
    	ContentValues values = new ContentValues();
    	values.put("state", state);
    	String escapeIds = SqlUtils.join((Object[]) ids);
    	String where = SqlUtils.format("%s IN ( %s )", 
    			new String[] {"_id", escapeIds});
    	mResolver.update(TransItem.getContentUri(), values, where, null);
    	sendUpdateEventIds(this, mService, account, state, extras, null, 0, ids);
    }
    
    /**
     * Rows are sorted by account and then extras, so each run of equal pairs is written and
     * announced once. For example, rows (a,x,1), (a,x,2), (b,x,3) give one update for ids {1,2}
     * with a,x and one for {3} with b,x. The final run is flushed after the loop. An empty cursor
     * skips the loop, and exceptions are swallowed.
     */
    private void updateState(Uri uri, int state) {
    	String[] projection = new String[]{
    			"_id", "account", "extras"
    	};
    	Cursor c = null;
    	try {
    		c = mResolver.query(uri, projection, null, null, 
    				"account, extras");
	    	if (c != null) {
	    		int columnId = c.getColumnIndex("_id");
	    		int columnAccount = c.getColumnIndex("account");
	    		int columnExtras = c.getColumnIndex("extras");

	    		String lastAccout = null;
	    		String lastExtras = null;
	    		// A set, so repeated ids merge and their order is not kept.
	    		Set idSet = new HashSet();
	    		c.moveToFirst();
	    		while (! c.isAfterLast()) {
	    			
	    			String account = c.getString(columnAccount);
	    			String extras = c.getString(columnExtras);
	    			
					if (!TextUtils.equals(account, lastAccout)
							|| !TextUtils.equals(extras, lastExtras)) {
						if (!idSet.isEmpty()) {
							updateState(state, lastAccout, lastExtras,
									(Integer[]) idSet.toArray(new Integer[idSet
											.size()]));
							idSet.clear();
	    			}
    				lastAccout = account;
    				lastExtras = extras;
	    		}
	    			idSet.add(c.getInt(columnId));
	    			c.moveToNext();
	    			
	    		}

				if (!idSet.isEmpty()) {
					updateState(state, lastAccout, lastExtras, (Integer[]) idSet
							.toArray(new Integer[idSet.size()]));
	    		}
	    	}
    	} catch(Exception e) {
    	} finally {
    		IoUtils.closeSilently(null, c);
    	}
    }
    
    /**
     * For states 2, 0 and 5, the ids are first removed from the queues and their threads are
     * cancelled, so no worker writes to them afterwards. State 2 writes while holding the execute
     * queue's lock. State 0 requeries both queues only if a row changed. State 5 deletes the rows.
     * Other states change nothing in the database, but every state is announced.
     */
    void updateState(String account, String extras, Uri uri,
    		int state, int... ids) {
    	ContentValues values = new ContentValues();
    	values.put("state", state);
    	String where = getSelectionByIds(ids);

    	switch (state) {
    	case 2:
    		cancelTasks(ids);
            ReentrantLock locker = mExecuteQueue.getLocker();
            try {
            	locker.lock();
            	mResolver.update(BASE_URI, values, where, null);
            } finally {
            	locker.unlock();
            }
    		break;
    	case 0:
    		cancelTasks(ids);
	    	if (mResolver.update(BASE_URI, values, where, null) > 0) {
	    		// Requery to track the change.
	    		mPrepareQueue.requery();
	    		mExecuteQueue.requery();
	    	}
	    	break;	
    	case 5:
    		cancelTasks(ids);
	    	mResolver.delete(BASE_URI, where, null);

	    	break;
    	default:
	    	break;
    	}
    	sendUpdateEvent(this, mService, account, state, extras, uri, 0, ids);
    }
    
	private static final Uri BASE_URI = TransItem.getContentUri();
    
    /**
     * A null or empty id array cancels nothing. The immediate thread is asked to cancel only while
     * it is still running.
     */
    private void cancelTasks(int[] ids) {

    	Set set = convert2Set(ids);
    	if (set != null && set.size() > 0){
    		
    		mPrepareQueue.removeAll(set);
    		mExecuteQueue.removeAll(set);
    		mPrepareThreads.cancel(set);
    		mExecuteThreads.cancel(set);
    		
    		if (mImmediateThread != null && (!mImmediateThread.isStopped())) {
    			mImmediateThread.cancelIfHas(set);
    		}
    	}
    }

    /**
     * Null in gives null out, and duplicate ids collapse into one entry.
     */
    private static Set convert2Set(int[] ids) {
    	if (ids == null) return null;
    	Set set = new HashSet();
    	for (int i : ids) {
    		set.add(i);
    	}
    	return set;
    }
    
	/**
	 * Empty or null gives "1=2", which matches no row. [4] gives "_id=4", and [4,9] gives "_id IN
	 * (4,9)".
	 */
	public static String getSelectionByIds(int[] ids) {
		StringBuilder where = new StringBuilder();
		if (ids == null || ids.length == 0) {
			where.append("1=2");
		} else if (ids.length == 1) {
			where.append("_id").append("=").append(ids[0]);
		} else {
			where.append("_id").append(" IN (");
			for (int i = 0; i < ids.length; i++) {
				where.append(ids[i]);
				if (i != ids.length - 1) {
					where.append(",");
				} else {
					where.append(")");
				}
			}
		}
		return where.toString();
	}
    
	/**
	 * Checks run in a fixed order and the first failure wins: storage, then network, then login. A
	 * null account service skips the login check, and an exception from it counts as logged in.
	 */
	public static WaitReason getWait(Context context, IAccountService as) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return WaitReason.sdcard_lose;

		if (!NetworkUtils.isNetworkAvailable(context)) {
			return WaitReason.net;
		}

		try {
			if (as != null) {
				if (!as.isLogined(as.getCurrentAccount(), false))
					return WaitReason.login;
			}
		} catch (Exception e) {

		}
		return null;
	}
	
	public static boolean isSdFull(Context context) {
		// Measures free space on the parent directory of the configured local file root. For
		// example, 512 KB free is below 1 MB, so the result is true.
		String path = new File(
				ConfigFactory.getConfig(context).getLocalFileRoot())
				.getParent()
				+ File.separator;
		long free = FileUtils.getAvailableSize(path);
		return free < STORAGE_MIN_SIZE;
	}
	
	final void reset() {
		
		String userName = mAccountService.getCurrentAccount();

		SybedorApi api = mAccountService.getApi(userName);
		if (api != null) {
			// The API cache of the current account is cleared before execute threads reset. A null
			// API skips only the clear.
			api.getCache().clear();
		}
		
		// Stops every execute thread, while prepare threads and the immediate thread keep running.
		mExecuteThreads.stopAll();
	}
	
	private void resetDb() {
		// Sets every row selected by this request URI to state 0 and announces the rows grouped by
		// account and extras. This path does not cancel tasks or requery the queues.
		updateState(TransReq.generateNoPathUri(null, -1, -1,
				new int[] { 1 }, null, null), 0);
	}
}
