/*
 * Runs background picture sync for each account as a sub-service. Actions, account, file and push
 * events, and binder calls are turned into handler messages on three named threads: a sync thread,
 * a DB writer thread and an API thread. On the sync thread, _startSync applies flag-driven
 * preference resets, picks the newest pending request or the per-account default sync request, and
 * hands it to an ActivitiesInfoParser. It then requeues itself while work remains. Package-private
 * methods such as queueWriteSync, setServerState and notifyEnd take in progress and results.
 * Per-account state (sync state, server state, op versions, net type) lives in preferences and is
 * read and written under a lock on that preferences object.
 */
package cn.sybedor.android.service.impl.picture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.provider.picture.PictureInfoProvider;
import cn.sybedor.android.sdk.api.AlbumApiHelper;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.album.AlbumSyncResult;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IPictureService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.impl.AbsKscSubService;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PictureService extends AbsKscSubService {
	private static final String LOG_TAG = "PictureService";

	/**
	 * isSynced reports true only when this is 1; queueWriteSync sets it to 1, and _syncPreChecking
	 * turns a stored 1 into -1 when the changed flag is set.
	 */
	public static final String PREF_KEY_SYNC_STATE = "picture_sync:state";
	/**
	 * Only a change into state 2 is broadcast by setServerState, and isServerCheckDue never
	 * reports a check as due while the state is 2.
	 */
	public static final String PREF_KEY_SERVER_STATE = "picture_sync:server_state";

	/**
	 * Synced op version: compared against push cursors, and rolled back to the written version by
	 * SYNC_FLAG_USE_WRITE_VERSION.
	 */
	private static final String PREF_KEY_SYNCED_OPV = "picture_sync:opver";
	/**
	 * Max op version of the last result that _writeSync applied with an unbroken version chain.
	 */
	private static final String PREF_KEY_WRITED_OPV = "picture_sync:write_opver";
	private static final String PREF_KEY_INIT_OPV = "picture_sync:init_opver";
	/**
	 * When true, each flagged sync start downgrades sync state 1 to -1; only SYNC_FLAG_RESET
	 * removes it.
	 */
	private static final String PREF_KEY_HAS_CHANGED = "picture_sync:has_changed";
	/**
	 * Timestamp of the last setServerState call, which isServerCheckDue measures against.
	 */
	private static final String PREF_KEY_LATEST_SERVER_STATE = "picture_sync:latest_server_state";
	private static final String PREF_KEY_LATEST_QUERY = "picture_sync:latest_query";

	/**
	 * Net type clamped to 0..3 by setNetType, default 1; 0 disables automatic sync in
	 * isNetTypeAllowed.
	 */
	private static final String PREF_KEY_NETTYPE = "picture_sync:nettype";

	/**
	 * Sync messages run on HANDLE_SYNC, provider writes on HANDLE_DB, and favourite API calls on
	 * HANDLE_API, so each kind is serialized on its own thread.
	 */
	private static final String HANDLE_SYNC = "service - sync_picture";
	private static final String HANDLE_DB = "service - sync_db_writer";
	private static final String HANDLE_API = "Api common Thread";
	private static final int MSG_SYNC = 1;
	private static final int MSG_WRITE_SYNC = 21;
	private static final int MSG_WRITE_QUERY = 22;
	private static final int MSG_CLEAN_DB = 23;
	private static final int MSG_UPDATE_FAV = 24;
	private static final int MSG_FILE_OPERATION = 25;
	private static final int MSG_SET_FAV = 11;

	/**
	 * Bit flags for startSync, combined with |; any nonzero set jumps the sync queue and is
	 * applied by _syncPreChecking before the request runs.
	 */
	private static final int SYNC_FLAG_RESET = 0x1;
	private static final int SYNC_FLAG_USE_WRITE_VERSION = 0x2;
	private static final int SYNC_FLAG_RESET_ERR_COUNT = 0x4;
	private static final int SYNC_FLAG_CHECK_SERV_STATE = 0x8;

	/**
	 * One hour in milliseconds, the minimum gap between server state checks.
	 */
	private static final long MAX_CHECK_DUR = 60 * 60 * 1000;

	private static final int EVENT_ID_NET_CHANGED = 0;
	private static final int EVENT_ID_ACCOUNT_CLEAN_DATA = 1;
	private static final int EVENT_ID_ACCOUNT_CURRENT_CHANGED = 2;
	private static final int EVENT_ID_ACCOUNT_LOGINED = 3;
	private static final int EVENT_ID_ACCOUNT_DELETE = 4;
	private static final int EVENT_ID_FILE_COPY = 5;
	private static final int EVENT_ID_FILE_MOVE = 6;
	private static final int EVENT_ID_FILE_DELETE = 7;
	private static final int EVENT_ID_PUSH = 8;

	/**
	 * Every event registered in onCreate has an entry here, because onReceiveEvent unboxes the
	 * looked-up id directly.
	 */
	private static final Map EVENT_MAP;
	static {
		EVENT_MAP = new HashMap(11);
		EVENT_MAP.put("KscService.CONNECTIVITY_CHANGE", EVENT_ID_NET_CHANGED);
		EVENT_MAP.put("IAccountService.CLEAN_DATA", EVENT_ID_ACCOUNT_CLEAN_DATA);
		EVENT_MAP.put("IAccountService.CURRENT_CHANGED", EVENT_ID_ACCOUNT_CURRENT_CHANGED);
		EVENT_MAP.put("IAccountService.LOGINED", EVENT_ID_ACCOUNT_LOGINED);
		EVENT_MAP.put("IAccountService.DELETE", EVENT_ID_ACCOUNT_DELETE);
		EVENT_MAP.put("IFileInfoService.COPY", EVENT_ID_FILE_COPY);
		EVENT_MAP.put("IFileInfoService.MOVE", EVENT_ID_FILE_MOVE);
		EVENT_MAP.put("IFileInfoService.DELETE", EVENT_ID_FILE_DELETE);
		EVENT_MAP.put("IPushService.PUSH", EVENT_ID_PUSH);
	}

	/**
	 * Account to LinkedList of pending PictureReq, newest first; guarded by the instance lock.
	 */
	private final HashMap mPendingReqs = new HashMap();

	/**
	 * Account to its default SyncPictureReq, created lazily by getSyncReq; guarded by the instance
	 * lock.
	 */
	private final HashMap mSyncDefaultReq = new HashMap();

	private KscAccountService mAccountService;

	public PictureService(KscService service) {
		super(service, "Picture");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Cached for getAccountApi; remains null until onCreate runs.
		mAccountService = (KscAccountService) mService
				.getSubService("account");

		// Each registration here has a matching unregister by the same name in onDestroy; keep the
		// two lists in step when adding events.
		mService.registerActionListener("IPictureService.REFRESH", this);
		mService.registerActionListener("IPictureService.REBUILDED", this);

		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService
				.registerEventListener("IAccountService.CLEAN_DATA", this);
		mService.registerEventListener("IAccountService.CURRENT_CHANGED", this);
		mService.registerEventListener("IAccountService.LOGINED", this);
		mService.registerEventListener("IAccountService.DELETE", this);

		mService.registerEventListener("IFileInfoService.COPY", this);
		mService.registerEventListener("IFileInfoService.MOVE", this);
		mService.registerEventListener("IFileInfoService.DELETE", this);

		mService.registerEventListener("IPushService.PUSH", this);
	}

	@Override
	public void onDestroy() {
		mService.unregisterActionListener("IPictureService.REFRESH");
		mService.unregisterActionListener("IPictureService.REBUILDED");

		mService.unregisterEventListener("IPushService.PUSH", this);

		mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE",
				this);
		mService.unregisterEventListener(
				"IAccountService.CLEAN_DATA", this);
		mService.unregisterEventListener(
				"IAccountService.CURRENT_CHANGED", this);
		mService.unregisterEventListener("IAccountService.LOGINED",
				this);
		mService.unregisterEventListener("IAccountService.DELETE", this);

		mService.unregisterEventListener("IFileInfoService.COPY", this);
		mService.unregisterEventListener("IFileInfoService.MOVE", this);
		mService.unregisterEventListener("IFileInfoService.DELETE", this);

		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SYNC: {
			// removeMessages matches obj by identity, and startSync interns its "account:flags"
			// key, so any other queued sync with the same account and flags is dropped here.
			getHandler(HANDLE_SYNC).removeMessages(MSG_SYNC, msg.obj);

			Bundle data = msg.peekData();
			_startSync(data.getString("account"),
					data.getInt("data"), msg);
			break;
		}
		case MSG_WRITE_SYNC: {
			Bundle data = msg.peekData();
			String account = data.getString("account");
			long opver = data.getLong("data");

			_writeSync(account, (AlbumSyncResult) msg.obj, opver);
			break;
		}
		case MSG_WRITE_QUERY:
			_writeQuery(msg.peekData().getString("account"),
					(AlbumSyncResult) msg.obj);
			break;
		case MSG_CLEAN_DB: {
			Bundle data = msg.peekData();
			boolean cleanDb = data.getBoolean("data");
			_cleanData((String) msg.obj, cleanDb);
			break;
		}
		case MSG_UPDATE_FAV: {
			Bundle params = msg.peekData();
			String account = (String) msg.obj;
			String[] paths = params.getStringArray("IFileInfoService.PATH");
			boolean fav = params.getBoolean("data");
			// Reached only after the server call in _setFav succeeded, so the local favourite flag
			// follows the server.
			PictureWriteHelper.updateFavorite(mService.getContentResolver(),
					account, fav, paths);
			break;
		}
		case MSG_FILE_OPERATION: {
			Bundle params = msg.peekData();
			String account = params.getString("account");
			String action = (String) msg.obj;
			// Forwards copy, move or delete to the provider as a call named by the action, with
			// src_path, optional des_path and account in params.
			BaseDataProvider.call(mResolver, BaseDataProvider.getCallUri(), action, account,
					params);
			break;
		}
		case MSG_SET_FAV: {
			Bundle params = msg.peekData();
			_setFav(params.getString("account"),
					params.getStringArray("IFileInfoService.PATH"),
					params.getBoolean("data"), (ICallback) msg.obj);
			break;
		}
		default:
			// Unknown message codes fall through to the base sub-service.
			return super.handleMessage(msg);
		}
		return true;
	}

	@Override
	public IBinder getBinder() {
		return mStub;
	}

	/**
	 * Each binder method delegates to the service, so favourite requests are only queued here and
	 * their outcome reaches the caller through the callback.
	 */
	private final IPictureService.Stub mStub = new IPictureService.Stub() {
		final PictureService service = PictureService.this;

		@Override
		public void setNetType(String account, int flags) {
			service.setNetType(account, flags);
		}

		@Override
		public int getNetType(String account) {
			return service.getNetType(account);
		}

		@Override
		public void setFav(String account, String path, boolean setFav,
				ICallback callback) {
			service.setFav(account, setFav, callback, path);
		}

		@Override
		public void setFavs(String account, String[] pathes, boolean setFav,
				ICallback callback) {
			service.setFav(account, setFav, callback, pathes);
		}
	};

	/**
	 * This service contributes a single provider, the picture info provider.
	 */
	public static ArrayList createProvider(
			BaseDataProvider provider, String modelVersion) {
		ArrayList list = new ArrayList(1);
		list.add(new PictureInfoProvider(provider, modelVersion));
		return list;
	}

	/**
	 * Requires the account sub-service, which onCreate looks up.
	 */
	public static String[] getDepends() {
		return new String[] { "account" };
	}

	/**
	 * Synchronized on the service so binder and handler threads get per-account preference objects
	 * through one lock.
	 */
	@Override
	public synchronized PreferenceUtils getPreferences(String account) {
		return super.getPreferences(account);
	}

	private void startSync(String account, int flags) {
		// The obj key is interned so equal keys share one instance; for example startSync("a", 4)
		// builds key "a:4", which MSG_SYNC handling uses to drop duplicates.
		Message msg = Message.obtain(null, MSG_SYNC, (account + ":" + flags).intern());
		Bundle data = msg.getData();
		data.putString("account", account);
		data.putInt("data", flags);

		// Flagged starts go to the front so their resets apply before queued plain syncs; flag 0
		// is the continuation case and is appended at the back.
		if (flags != 0)
			getHandler(HANDLE_SYNC).sendMessageAtFrontOfQueue(msg);
		else
			getHandler(HANDLE_SYNC).sendMessage(msg);
	}

	public boolean isSynced(String account) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			return preferences.getInt(PREF_KEY_SYNC_STATE, 0) == 1;
		}
	}

	/**
	 * Varargs lets the single-path and multi-path binder calls share this path; the callback
	 * travels as the message obj to the API thread.
	 */
	final void setFav(String account, boolean fav,
			ICallback callback, String... paths) {
		Message msg = getHandler(HANDLE_API).obtainMessage(MSG_SET_FAV,
				callback);
		Bundle params = msg.getData();
		params.putString("account", account);
		params.putStringArray("IFileInfoService.PATH", paths);
		params.putBoolean("data", fav);
		msg.sendToTarget();
	}

	final void setNetType(String account, int flags) {
		// Clamps into 0..3, for example 5 becomes 3 and -1 becomes 0.
		flags = Math.max(0, Math.min(3, flags));
		int old = getNetType(account);
		if (old != flags) {
			getPreferences(account).edit()
					.putInt(PREF_KEY_NETTYPE, flags).commit();
			// Only widening the allowed network starts a sync (for example 1 to 2); narrowing just
			// stores the value.
			if (flags > old)
				startSync(account, SYNC_FLAG_RESET_ERR_COUNT);
		}
	}

	public int getNetType(String account) {
		return getPreferences(account).getInt(PREF_KEY_NETTYPE, 1);
	}

	private void _startSync(String account, int flags, Message msg) {
		_syncPreChecking(account, flags);

		// Pending UI requests take priority over the default sync; addReq uses addFirst, so this
		// is the most recently added one.
		PictureReq req = peekReq(account);
		if (req == null)
			req = getSyncReq(account);

		// When the chosen request has hit its error limit the loop stops here; a later start with
		// SYNC_FLAG_RESET_ERR_COUNT resets the default request's count.
		if (req.isMaxErr()) {
			return;
		}

		PreferenceUtils preferences = getPreferences(account);
		new ActivitiesInfoParser(this, req).execute();

		int state;
		synchronized (preferences) {
			state = preferences.getInt(PREF_KEY_SYNC_STATE, 0);
		}
		// Requeues a plain sync while pending requests remain, or while sync state is not 1 and
		// the net type allows it; for example state 0 on an allowed network keeps the loop going.
		if (peekReq(account) != null
				|| (state != 1 && isNetTypeAllowed(account))) {
			startSync(account, 0);
		}
	}

	private void _syncPreChecking(String account, int flags) {
		// Plain continuation syncs skip all resets, including the changed-flag check at the end.
		if (flags == 0)
			return;

		PreferenceUtils preferences = getPreferences(account);
		// Full reset clears all sync progress keys but keeps server state and net type, so the
		// next run starts from no versions.
		if ((flags & SYNC_FLAG_RESET) != 0) {
			synchronized (preferences) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(PREF_KEY_HAS_CHANGED);
				editor.remove(PREF_KEY_SYNC_STATE);
				editor.remove(PREF_KEY_SYNCED_OPV);
				editor.remove(PREF_KEY_WRITED_OPV);
				editor.remove(PREF_KEY_INIT_OPV);
				editor.remove(PREF_KEY_LATEST_QUERY);
				editor.commit();
			}
		}

		// Rolls the synced version back to what was actually written so fetched but unwritten
		// changes are fetched again: written 40 and synced 55 gives synced 40; a written value of
		// 0 or less, including a missing one, removes synced so getSyncedOpver returns 0.
		if ((flags & SYNC_FLAG_USE_WRITE_VERSION) != 0) {
			synchronized (preferences) {
				long writeOpver = preferences.getLong(PREF_KEY_WRITED_OPV, -1);
				long newOpver = preferences.getLong(PREF_KEY_SYNCED_OPV, -1);
				SharedPreferences.Editor editor = preferences.edit();
				if (writeOpver <= 0) {
					editor.remove(PREF_KEY_SYNCED_OPV);
				} else if (writeOpver < newOpver) {
					editor.putLong(PREF_KEY_SYNCED_OPV, writeOpver);
				}
				editor.commit();
			}
		}

		// Removing the timestamp makes isServerCheckDue true unless the server state is 2.
		if ((flags & SYNC_FLAG_CHECK_SERV_STATE) != 0) {
			synchronized (preferences) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(PREF_KEY_LATEST_SERVER_STATE);
				editor.commit();
			}
		}

		if ((flags & SYNC_FLAG_RESET_ERR_COUNT) != 0) {
			// Only the default sync request's error count is reset, not those of pending requests.
			getSyncReq(account).resetErrCount();
		}

		// A changed account loses state 1 (becomes -1), so isSynced turns false and _startSync's
		// state check keeps syncing; the flag itself stays set.
		synchronized (preferences) {
			if (preferences.getBoolean(PREF_KEY_HAS_CHANGED, false)) {
				int state = preferences.getInt(PREF_KEY_SYNC_STATE,
						0);
				SharedPreferences.Editor editor = preferences.edit();
				if (state == 1)
					editor.putInt(PREF_KEY_SYNC_STATE, -1);
				editor.commit();
			}
		}
	}

	private void _cleanData(String account, boolean cleanDb) {
	}

	/**
	 * Applies a sync batch and advances the written version only if the batch continues from it:
	 * written 100 with batch opver 100 records the result's max opver, while written 100 with
	 * batch opver 120 still applies the rows but keeps 100 and logs.
	 */
	private void _writeSync(String account, AlbumSyncResult result, long opver) {
		boolean writed = false;
		PreferenceUtils preferences = getPreferences(account);
		long writeOpver;
		synchronized (preferences) {
			writeOpver = preferences.getLong(PREF_KEY_WRITED_OPV, 0);
		}

		try {
			// A failed apply leaves writed false, so the version is not advanced either.
			PictureWriteHelper.applySyncResult(mService.getContentResolver(),
					account, result);
			if (writeOpver < 0 || writeOpver >= opver)
				writed = true;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed write query data to picture provider.", e);
		}
		if (writed) {
			synchronized (preferences) {
				preferences.edit()
						.putLong(PREF_KEY_WRITED_OPV, result.getMaxOpver()).commit();
			}
		} else {
			Logger
					.e(LOG_TAG,
							"Missing some version, write version not be updated. writed:"
									+ writeOpver + ", curent:" + opver);
		}
	}

	/**
	 * Query results are written to the provider without any version bookkeeping.
	 */
	private void _writeQuery(String account, AlbumSyncResult result) {
		try {
			PictureWriteHelper.applySyncResult(mService.getContentResolver(),
					account, result);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed write query data to picture provider.", e);
		}
	}

	/**
	 * Runs on the API thread; a non-null callback always receives a Result holding the paths and
	 * flag, with the error set on failure.
	 */
	private void _setFav(String account, String[] pathes, boolean fav,
			ICallback callback) {
		Result result = new Result(account);
		Bundle data = result.getBundle();
		data.putStringArray("IFileInfoService.PATH", pathes);
		data.putBoolean("data", fav);

		KscAccountService accountService = (KscAccountService) mService
				.getSubService("account");
		SybedorApi api = accountService.getUnexpiredApi(account);

		try {
			if (api != null) {
				AlbumApiHelper.setFavorite(api, fav, pathes);

				// Queued at the front of the DB queue so the local update is not delayed behind
				// bulk sync writes.
				Message msg = Message.obtain(null, MSG_UPDATE_FAV, account);
				msg.getData().putAll(data);
				getHandler(HANDLE_DB).sendMessageAtFrontOfQueue(msg);
			} else {
				// A missing API is raised as KscException 500001 so it reaches the callback
				// through the same catch as call failures.
				throw new KscException(500001,
						"Faied get API instance for " + account);
			}
		} catch (Throwable e) {
			Logger.e(LOG_TAG, "Meet exception when set fav.", e);
			result.setError(e);
		}
		if (callback != null) {
			try {
				callback.done(result);
			} catch (RemoteException e) {
				Logger.e(LOG_TAG, "Unscheduled exception.",
						e);
			}
		}
	}

	/**
	 * Parses the refresh URI into a request; unparsable URIs are logged, NOT_DO requests are
	 * ignored, and others are queued ahead of older ones before a plain sync is started.
	 */
	private void refreshData(Uri uri) {
		PictureReq req = PictureReq.parser(uri);
		if (req == null) {
			Logger.d(LOG_TAG,
					"Received an unsupport uri in refresh picture. uri: " + uri);
		} else if (req.getRefreshType() != NotifyMode.NOT_DO) {
			addReq(req);
			startSync(req.getAccount(), 0);
		}
	}

	private void onFileAction(String account, String action, String srcPath,
			String dstPath) {
		// Events without an account or source path are dropped; a destination path is only added
		// when present, as for copy and move.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(srcPath))
			return;

		Message msg = Message.obtain(null, MSG_FILE_OPERATION, action);
		Bundle params = msg.getData();
		params.putString("src_path", srcPath);
		if (!TextUtils.isEmpty(dstPath)) {
			params.putString("des_path", dstPath);
		}
		params.putString("account", account);
		getHandler(HANDLE_DB).sendMessageAtFrontOfQueue(msg);
	}

	private void cleanData(String account, boolean inner) {
		// inner is true for a clean-data event asking to clear the DB and false for account
		// deletion.
		Message msg = Message.obtain(null, MSG_CLEAN_DB, account);
		msg.getData().putBoolean("data", inner);
		getHandler(HANDLE_DB).sendMessageAtFrontOfQueue(msg);
	}

	/**
	 * Broadcasts the configured ALBUM_STATE action carrying account, sync state and server state.
	 */
	private void sendState(String account, int state, int serverState) {
		Config config = ConfigFactory.getConfig(mService);
		Intent intent = new Intent(config.getAction("ALBUM_STATE"));
		intent.putExtra("account", account);
		intent.putExtra("state", state);
		intent.putExtra("server_state", serverState);
		mService.sendBroadcast(intent);
	}

	/**
	 * Shares the instance lock with the pending-request maps; the default sync request is notified
	 * first, then every pending request of the account.
	 */
	synchronized void notifyStarted(PictureReq req) {
		getSyncReq(req.mAccount).notifyStart(mService);
		LinkedList pendingReqs = (LinkedList) mPendingReqs
				.get(req.mAccount);
		if (pendingReqs != null) {
			Iterator i = pendingReqs.iterator();
			while (i.hasNext()) {
				PictureReq r = (PictureReq) i.next();
				r.notifyStart(mService);
			}
		}
	}

	/**
	 * 通知错误
	 */
	synchronized void notifyError(PictureReq req, Exception ex, boolean reStart) {
		// Pending requests whose notifyError returns true are removed from the list.
		getSyncReq(req.mAccount).notifyError(mService, req, ex, reStart);
		LinkedList pendingReqs = (LinkedList) mPendingReqs
				.get(req.mAccount);
		if (pendingReqs != null) {
			Iterator i = pendingReqs.iterator();
			while (i.hasNext()) {
				PictureReq r = (PictureReq) i.next();
				if (r.notifyError(mService, req, ex, reStart)) {
					i.remove();
				}
			}
		}
	}

	/**
	 * With self set, only the issuing request is notified: the default request is skipped unless
	 * it issued the call, and pending requests other than req are passed over; finished ones are
	 * removed.
	 */
	synchronized void notifyEnd(PictureReq req, boolean updateSync, boolean self) {
		PictureReq syncReq = getSyncReq(req.mAccount);
		if (self && syncReq != req) {
		} else {
			syncReq.notifyEnd(mService, req, updateSync);
		}
		LinkedList pendingReqs = (LinkedList) mPendingReqs
				.get(req.mAccount);
		if (pendingReqs != null) {
			Iterator i = pendingReqs.iterator();
			while (i.hasNext()) {
				PictureReq r = (PictureReq) i.next();
				if (self && r != req)
					continue;
				if (r.notifyEnd(mService, req, updateSync)) {
					i.remove();
				}
			}
		}
	}

	/**
	 * Always stamps the check time, stores the state only when it changed, and broadcasts only on
	 * a change into 2, together with the current sync state.
	 */
	void setServerState(String account, int state) {
		PreferenceUtils preferences = getPreferences(account);
		int ss;
		int ls;
		synchronized (preferences) {
			ls = preferences.getInt(PREF_KEY_SERVER_STATE, 0);
			ss = preferences.getInt(PREF_KEY_SYNC_STATE, 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(PREF_KEY_LATEST_SERVER_STATE, System
					.currentTimeMillis());
			if (ls != state)
				editor.putInt(PREF_KEY_SERVER_STATE, state);
			editor.commit();
		}
		if (state == 2 && ls != state) {
			sendState(account, ss, state);
		}
	}

	void setLatestQuery(String account, long time) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(PREF_KEY_LATEST_QUERY, time).commit();
		}
	}

	/**
	 * Appended at the back of the DB queue, behind earlier sync writes, unlike the front-posted
	 * favourite and file operations.
	 */
	void queueWriteQuery(String account, AlbumSyncResult result) {
		Message msg = Message.obtain(null, MSG_WRITE_QUERY, result);
		msg.getData().putString("account", account);
		getHandler(HANDLE_DB).sendMessage(msg);
	}

	void queueWriteSync(String account, AlbumSyncResult result, long opver,
			boolean waitNext) {
		List images = result.getImages();
		int count = images != null ? images.size() : 0;

		// When the server reports more rows than this batch holds (for example 500 against 200
		// images, a null list counting as 0), sync state is set to 1, and a move from 0 is
		// broadcast.
		if (waitNext && result.getMaxRows() > count) {
			PreferenceUtils preferences = getPreferences(account);
			int ls;
			int ss;
			synchronized (preferences) {
				ss = preferences.getInt(PREF_KEY_SYNC_STATE, 0);
				ls = preferences.getInt(PREF_KEY_SERVER_STATE, 0);
				preferences.edit().putInt(PREF_KEY_SYNC_STATE, 1)
						.commit();
			}
			if (ss == 0)
				sendState(account, 1, ls);
		}
		Message msg = Message.obtain(null, MSG_WRITE_SYNC, result);
		Bundle data = msg.getData();
		data.putString("account", account);
		data.putLong("data", opver);
		// The batch op version goes with the result so _writeSync can check version continuity.
		getHandler(HANDLE_DB).sendMessage(msg);
	}

	/**
	 * Returns the newest pending request for the account, or null when none are queued.
	 */
	private synchronized PictureReq peekReq(String account) {
		LinkedList req = (LinkedList) mPendingReqs
				.get(account);
		return req == null ? null : (PictureReq) req
				.peekFirst();
	}

	private synchronized SyncPictureReq getSyncReq(String account) {
		SyncPictureReq req = (SyncPictureReq) mSyncDefaultReq
				.get(account);
		if (req == null) {
			req = new SyncPictureReq(account);
			mSyncDefaultReq.put(account, req);
		}
		return req;
	}

	private synchronized void addReq(PictureReq req) {
		LinkedList pendingReqs = (LinkedList) mPendingReqs
				.get(req.mAccount);
		if (pendingReqs == null) {
			pendingReqs = new LinkedList();
			mPendingReqs.put(req.mAccount, pendingReqs);
		}
		pendingReqs.addFirst(req);
	}

	/**
	 * Net type 0 refuses without checking the network; otherwise nt > 1 and nt > 2 become the two
	 * flags, so 3 passes (true, true) and 1 passes (false, false).
	 */
	boolean isNetTypeAllowed(String account) {
		int nt = getNetType(account);
		return nt > 0 ? NetworkUtils.isNetworkAllowed(mService, nt > 1, nt > 2)
				: false;
	}

	/**
	 * Null before onCreate or when the account service has no unexpired API.
	 */
	SybedorApi getAccountApi(String account) {
		return mAccountService == null ? null : mAccountService
				.getUnexpiredApi(account);
	}

	void setInitOpver(String account, long version) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(PREF_KEY_INIT_OPV, version).commit();
		}
	}

	long getLatestQuery(String account) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			return preferences.getLong(PREF_KEY_LATEST_QUERY, 0);
		}
	}

	void setSyncedOpver(String account, long version) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(PREF_KEY_SYNCED_OPV, version).commit();
		}
	}

	long getInitOpver(String account) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			// -1 when no initial version was recorded, unlike the synced version and latest query,
			// which default to 0.
			return preferences.getLong(PREF_KEY_INIT_OPV, -1);
		}
	}

	long getSyncedOpver(String account) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			return preferences.getLong(PREF_KEY_SYNCED_OPV, 0);
		}
	}

	boolean isServerCheckDue(String account) {
		PreferenceUtils preferences = getPreferences(account);
		int ss;
		long ls;
		synchronized (preferences) {
			ss = preferences.getInt(PREF_KEY_SERVER_STATE, 0);
			ls = preferences.getLong(PREF_KEY_LATEST_SERVER_STATE, 0);
		}

		long now = System.currentTimeMillis();
		// Due when the server state is not 2 and at least an hour separates now from the stamp;
		// abs also covers a clock set back, and a removed stamp (0) makes the check due at once.
		return ss != 2 && Math.abs(now - ls) >= MAX_CHECK_DUR;
	}

	int getServerState(String account) {
		PreferenceUtils preferences = getPreferences(account);
		synchronized (preferences) {
			return preferences.getInt(PREF_KEY_SERVER_STATE, 0);
		}
	}

	public void onPushed(Intent intent) {
		if (intent == null)
			return;

		int cursorType = intent.getIntExtra("IPushService.CURSOR_TYPE",
				0);

		// Only push cursor types 9 and 10 are acted on; other types are ignored.
		switch (cursorType) {
		case 9: {
			String account = intent.getStringExtra("account");
			long cursor = Long.parseLong(intent
					.getStringExtra("IPushService.CURSOR"));
			long curVersion = getPreferences(account).getLong(PREF_KEY_SYNCED_OPV, 0);
			// Syncs only when the pushed cursor is newer than the synced version, for example
			// cursor 120 against 100 marks the account changed and starts a sync.
			if (cursor > curVersion) {
				PreferenceUtils preferences = getPreferences(account);
				synchronized (preferences) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(PREF_KEY_HAS_CHANGED, true);
					editor.commit();
				}
				startSync(account,
						SYNC_FLAG_RESET_ERR_COUNT);
			}
			break;
		}
		case 10: {
			String account = intent.getStringExtra("account");
			PreferenceUtils preferences = getPreferences(account);
			synchronized (preferences) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(PREF_KEY_HAS_CHANGED, true);
				editor.commit();
			}
			// Type 10 always marks the account changed and forces a server state check.
			startSync(account,
					SYNC_FLAG_CHECK_SERV_STATE | SYNC_FLAG_RESET_ERR_COUNT);
			break;
		}
		}
	}

	@Override
	public void onReceiveAction(Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals(action, "IPictureService.REFRESH")) {
			refreshData(intent.getData());
		} else if (TextUtils.equals(action, "IPictureService.REBUILDED")) {
			// A rebuilt provider needs a full reset, so all sync progress is cleared and errors
			// are forgotten.
			startSync(intent.getStringExtra("account"),
					SYNC_FLAG_RESET | SYNC_FLAG_RESET_ERR_COUNT);
		} else {
			super.onReceiveAction(intent);
		}
	}

	@Override
	public void onReceiveEvent(ServiceComponent oldChargePerson, Intent intent) {
		String event = intent.getAction();
		// Events without a previous component or an action are ignored before the map lookup.
		if (oldChargePerson == null || TextUtils.isEmpty(event))
			return;

		String account = intent.getStringExtra("account");
		int id = ((Integer) EVENT_MAP.get(event)).intValue();

		switch (id) {
		case EVENT_ID_NET_CHANGED: {
			KscAccountService accountService = (KscAccountService) mService
					.getSubService("account");
			// A connectivity change restarts sync for every logged-in account, clearing error
			// counts.
			String[] as = accountService.getLoginedAccounts(true);
			if (as != null) {
				for (String acc : as) {
					startSync(acc,
							SYNC_FLAG_RESET_ERR_COUNT);
				}
			}
			break;
		}
		case EVENT_ID_ACCOUNT_CLEAN_DATA: {
			boolean clearDb = intent
					.getBooleanExtra("IAccountService.CLEAR_DB", false);
			if (clearDb)
				cleanData(account, true);
			break;
		}
		case EVENT_ID_ACCOUNT_CURRENT_CHANGED:
		case EVENT_ID_ACCOUNT_LOGINED: {
			boolean isAutoLogin = intent.getBooleanExtra(
					"IAccountService.IS_AUTO_LOGIN", false);
			// Auto-login does not mark the account changed, but every login checks server state,
			// resets errors and rolls back to the written version.
			if (!isAutoLogin) {
				PreferenceUtils preferences = getPreferences(account);
				synchronized (preferences) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(PREF_KEY_HAS_CHANGED, true);
					editor.commit();
				}
			}
			startSync(account, SYNC_FLAG_CHECK_SERV_STATE
					| SYNC_FLAG_RESET_ERR_COUNT | SYNC_FLAG_USE_WRITE_VERSION);
			break;
		}
		case EVENT_ID_ACCOUNT_DELETE:
			cleanData(account, false);
			break;
		case EVENT_ID_FILE_COPY:
			onFileAction(account, "copy_picture", intent
					.getStringExtra("IFileInfoService.PATH"), intent
					.getStringExtra("IFileInfoService.NEW_PATH"));
			break;
		case EVENT_ID_FILE_MOVE:
			onFileAction(account, "move_picture", intent
					.getStringExtra("IFileInfoService.PATH"), intent
					.getStringExtra("IFileInfoService.NEW_PATH"));
			break;
		case EVENT_ID_FILE_DELETE:
			onFileAction(account, "delete_picture", intent
					.getStringExtra("IFileInfoService.PATH"), null);
			break;
		case EVENT_ID_PUSH:
			onPushed(intent);
			break;
		}
	}
}
