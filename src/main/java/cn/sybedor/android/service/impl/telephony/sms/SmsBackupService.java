/*
 * Serves the ISmsBackupService binder interface by forwarding each query and command to a
 * RemoteContactTable and reporting progress back to remote IStateMonitor callbacks. Callbacks live
 * in a StateMonitorMap keyed by account and a state type: the register and unregister methods
 * below use 1 for backup, 2 for remote refresh and 3 for recover. onCreate() starts the table and
 * subscribes to account, connectivity and push events, which onReceiveEvent() turns into table
 * calls. onDestroy() unsubscribes, kills every callback list and then stops the table; the table
 * reports steps through onStateChanged(), which broadcasts them to the matching list.
 */
package cn.sybedor.android.service.impl.telephony.sms;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.sms.SmsBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ISmsBackupService;
import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.utils.StateMonitorMap;

import java.util.ArrayList;
import java.util.Collection;

public class SmsBackupService extends ISmsBackupService.Stub
		implements ServiceComponent, AlertDialogFragment {
	private static final String LOG_TAG = null;

	private final KscService mService;
	private final RemoteContactTable mImpl;

	public SmsBackupService(KscService service) {
		mService = service;
		mImpl = new RemoteContactTable(service, this);
	}

	/**
	 * Kills each callback list while holding the map's lock; a failure on one list is logged and
	 * the loop moves on to the next.
	 */
	private static void closeRemoteCallbackList(StateMonitorMap l) {
		if (l == null)
			return;
		synchronized (l) {
			for (RemoteCallbackList _cl : (Collection<RemoteCallbackList>) l.values()) {
				try {
					_cl.kill();
				} catch (Throwable e) {
					Logger.d(LOG_TAG,
							"Mett Exception when close CallbackList", e);
				}
			}
		}
	}

	/**
	 * Returns a one-element list holding the SMS backup provider built on the given base and
	 * service name.
	 */
	public static ArrayList createProvider(BaseDataProvider base, String service) {
		ArrayList result = new ArrayList(1);
		result.add(new SmsBackupProvider(base, service));
		return result;
	}

	public static String[] getDepends() {
		return new String[] { "account" };
	}

	/**
	 * Adds the monitor to the list for (account, type), creating and storing that list on first
	 * use; a null map, account or monitor makes this a no-op.
	 */
	private static void registerMonitor(String account, Integer type, IStateMonitor monitor, StateMonitorMap result) {
		if (null == result || null == account || null == monitor) 
			return;

		synchronized (result) {
			RemoteCallbackList _cl = (RemoteCallbackList) result.get(account, type);
			if (_cl == null) {
				_cl = new RemoteCallbackList();
				result.put(account, type, _cl);
			}
			_cl.register(monitor);
		}
	}

	/**
	 * Used by the register, unregister, broadcast and close paths, each of which locks on the map
	 * itself.
	 */
	private final StateMonitorMap mStateMonitors = new StateMonitorMap();

	/**
	 * Removes the monitor from the (account, type) list if one exists; the list stays in the map
	 * even when it becomes empty.
	 */
	private static void unregisterMonitor(String account, Integer type, IStateMonitor monitor, StateMonitorMap result) {
		if (null == result || null == account || null == monitor) 
			return;
		synchronized (result) {
			RemoteCallbackList _cl = (RemoteCallbackList) result.get(account, type);
			if (_cl != null)
				_cl.unregister(monitor);
		}
	}

	@Override
	public IBinder getBinder() {
		return this;
	}

	@Override
	public long getLatestBackupTime(String account) {
		return mImpl.getLatestBackupTime(account);
	}

	@Override
	public int getLocalChangeCount(String account) {
		return mImpl.getLocalChangeCount(account);
	}

	@Override
	public int getNetType(String account) {
		return mImpl.getNetType(account);
	}

	@Override
	public long getRemoteLatestRefreshTime(String account) {
		return mImpl.getRemoteLatestRefreshTime(account);
	}

	@Override
	public boolean isAutoBackup(String account) {
		return mImpl.isAutoBackup(account);
	}

	@Override
	public long needKeepService() {
		return 0;
	}

	@Override
	public void onCreate() {
		mImpl.start();

		mService.registerEventListener("IAccountService.LOGINED", this);
		mService.registerEventListener("IAccountService.LOGOUT", this);
		mService.registerEventListener("IAccountService.EXPIRED", this);
		mService.registerEventListener("IAccountService.DELETE", this);
		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.registerEventListener("IPushService.PUSH", this);
	}

	@Override
	public void onDestroy() {
		mService.unregisterEventListener("IAccountService.LOGINED", this);
		mService.unregisterEventListener("IAccountService.LOGOUT", this);
		mService.unregisterEventListener("IAccountService.EXPIRED", this);
		mService.unregisterEventListener("IAccountService.DELETE", this);
		mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
		mService.unregisterEventListener("IPushService.PUSH", this);

		// Killing the lists unregisters every remote monitor, so any later onStateChanged() call
		// broadcasts to no one.
		closeRemoteCallbackList(mStateMonitors);
		mImpl.stop();
	}

	@Override
	public void onEventSent(Intent intent) {
	}

	@Override
	public void onReceiveAction(Intent intent) {
	}

	@Override
	public void onReceiveEvent(ServiceComponent sender, Intent intent) {
		// Six actions are handled (LOGOUT and EXPIRED share a branch); any other action is
		// ignored.
		String action = intent.getAction();
		if (TextUtils.equals(action, "KscService.CONNECTIVITY_CHANGE")) {
			mImpl.onConnectivityChanged();
		}
		else if (TextUtils.equals(action, "IAccountService.LOGINED")) {
			String account = intent.getStringExtra("account");
			mImpl.onLogin(account);
			// A login that is not flagged as automatic also starts a remote refresh; an automatic
			// login only informs the table.
			if (!intent.getBooleanExtra("IAccountService.IS_AUTO_LOGIN", false)) {
				mImpl.startRefreshRemoteData(account);
			}
		}
		else if (TextUtils.equals(action, "IAccountService.LOGOUT")
				|| TextUtils.equals(action, "IAccountService.EXPIRED")) {
			String account = intent.getStringExtra("account");
			// stopAll() is called with the flag true, as stopManualBackup() does, and then again
			// with false.
			mImpl.stopAll(account, true);
			mImpl.stopAll(account, false);
		}
		else if (TextUtils.equals(action, "IAccountService.DELETE")) {
			String account = intent.getStringExtra("account");
			mImpl.onDelete(account);
		}
		else if (TextUtils.equals(action, "IPushService.PUSH")) {
			int type = intent.getIntExtra("IPushService.CURSOR_TYPE", -1);
			boolean isSelf = intent.getBooleanExtra("IPushService.is_self", false);
			String account = intent.getStringExtra("account");
			// Only pushes of cursor type 4 that are not flagged is_self reach the table; a missing
			// type defaults to -1 and is ignored.
			if (type == 4 && !isSelf) {
				mImpl.onPush(account);
			}
		}
	}

	@Override
	public void onStart() {
		mImpl.onServiceStart();
	}

	@Override
	public void onStateChanged(String account, SmsServiceSteps step) {
		// The list is looked up under the map lock but broadcast outside it, so a slow remote
		// callback does not hold up registration.
		final RemoteCallbackList cl;
		synchronized (mStateMonitors) {
			cl = (RemoteCallbackList) mStateMonitors.get(account, step.getStateType());
		}
		if (cl != null) {
			// Visits callbacks from the last index down to 0, e.g. 3 callbacks give indices 2, 1,
			// 0; every beginBroadcast() must be followed by finishBroadcast().
			int count = cl.beginBroadcast();
			while (count > 0) {
				count--;
				try {
					Bundle outparam = step.buildState(new Bundle());
					((IStateMonitor) cl.getBroadcastItem(count)).onStateChanged(null, outparam);
				} catch (Throwable e) {
					// A RemoteException from the remote call is skipped silently, any other
					// failure is logged, and in both cases the loop continues.
					if (!(e instanceof RemoteException))
						Logger.d(LOG_TAG, "Meet exception in onStateChanged() callback.", e);
				}
			}
			cl.finishBroadcast();
		}
	}

	@Override
	public boolean refreshRemoteData(String account, IStateMonitor monitor) {
		// The monitor is registered under type 2 before the refresh starts, so steps reported as
		// soon as it starts already find it; it is removed again if the refresh cannot start.
		registerMonitor(
				account, 2, monitor, mStateMonitors);
		boolean result = mImpl.startRefreshRemoteData(account);
		if (!result) {
			this.unregisterRefreshRemoteDataMonitor(
					account, monitor);
		}
		return result;
	}

	@Override
	public void registerBackupStateMonitor(
			String account, IStateMonitor monitor) {
		// If a backup is under way, the monitor first gets the current state directly and is then
		// registered under type 1 for later changes; a failed direct call is only logged and
		// registration still happens.
		AuthorizeTokenInfoParser stepObj = mImpl.getBackupState(account);
		if (stepObj != null && !stepObj.isFinished()) {
			try {
				Bundle outparam = stepObj.buildState(new Bundle());
				monitor.onStateChanged(null, outparam);
			} catch (RemoteException e) {
				Logger.d(LOG_TAG, "Failed on callback onStateChanged()", e);
			}
		}
		registerMonitor(
				account, 1, monitor, mStateMonitors);
	}

	@Override
	public void setAutoBackup(String account, boolean autoBackup) {
		mImpl.setAutoBackup(account, autoBackup);
	}

	@Override
	public void setNetType(String account, int type) {
		mImpl.setNetType(account, type);
	}

	@Override
	public void startManualBackup(String account) {
		mImpl.startManualBackup(account, true, false);
	}

	@Override
	public boolean startManualRecover(
			String account, String type, IStateMonitor monitor) {
		// Same register-then-start pattern as refreshRemoteData(), using type 3 and passing the
		// recover type string through.
		registerMonitor(account, 3, 
				monitor, mStateMonitors);
		boolean result = mImpl.startManualRecover(account, type);
		if (!result) {
			unregisterRecoverMonitor(account, monitor);
		}
		return result;
	}

	@Override
	public void stopManualBackup(String account) {
		mImpl.stopAll(account, true);
	}

	@Override
	public void stopManualRecover(String account) {
		mImpl.stopManualRecover(account, true);
	}

	@Override
	public void stopRefreshRemoteData(String account) {
		mImpl.stopRefreshRemoteData(account, true);
	}

	@Override
	public void unregisterBackupStateMonitor(
			String account, IStateMonitor monitor) {
		// Each unregister method removes only from its own type: backup 1, recover 3, refresh 2,
		// matching the register paths.
		unregisterMonitor(account, 
				1, monitor, mStateMonitors);
	}

	@Override
	public void unregisterRecoverMonitor(
			String account, IStateMonitor monitor) {
		unregisterMonitor(account, 
				3, monitor, mStateMonitors);
	}

	@Override
	public void unregisterRefreshRemoteDataMonitor(
			String account, IStateMonitor monitor) {
		unregisterMonitor(account, 
				2, monitor, mStateMonitors);
	}

}
