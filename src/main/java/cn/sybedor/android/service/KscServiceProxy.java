/*
 * Forwards intents to KscService, directly within one package or through another package's proxy
 * with a short-lived token. The sender stores each token in its own preferences as
 * "time:targetPackage:token" under a numeric id and starts the target's KscServiceProxy with the
 * id and token. The target reads the sender's preferences and accepts the token only if it names
 * the target and is at most 3000 ms old. It then passes the intent to KscService and replies with
 * NOTIFY_ACTION whether or not it accepted, so the sender can delete the token; purgeStaleTokens
 * clears any left behind.
 */
package cn.sybedor.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.RandomUtils;

/**
 * A helper service for app's, especially separate process's, communicate to
 * KscService easier. This service cannot be called from other process direactly.
 * 
 *
 */
public class KscServiceProxy extends Service {
	private static final boolean D = true;
	private static final String TAG = "KscServiceProxy";
	
	/**
	 * Name of both the preferences file holding tokens and the intent extra carrying the bridge
	 * bundle.
	 */
	final private static String KEY_BRIDGE = "KscServiceProxy";
	
	final private static String NOTIFY_ACTION = "cn.sybedor.action.SERVICE_RECEIVED";
	
	/**
	 * The protocal version of KSC service. It means the format of all the
	 * key/values in the intent.
	 */
	final private static int VERSION = 1;
	
	/**
	 * Whether this app declares this service as exported, checked once per process; null means not
	 * yet checked.
	 */
	private static Boolean sVerified = null;
	/**
	 * Returns the id the token was stored under and the token. Example: with max_id 5, key "5"
	 * gets "now:pkg:token" and max_id becomes 6; at Integer.MAX_VALUE the increment overflows and
	 * Math.max resets it to 0.
	 */
	private static synchronized Pair generateToken(Context context, String pkg) {
		PreferenceUtils preferences = PreferenceUtils.getPreferences(context, KEY_BRIDGE);
		int max_id = preferences.getInt("max_id", 0);
		String token = RandomUtils.randomString(16);
		long now = System.currentTimeMillis();
		
		SharedPreferences.Editor editor = preferences.getEditor();
		editor.putInt("max_id", Math.max(0, max_id + 1));
		editor.putString(String.valueOf(max_id), String.format("%d:%s:%s", now, pkg, token));
		editor.commit();
		
		return Pair.create(max_id, token);
	}
	/**
	 * Deletes tokens from min_id upward whose time is more than 3000 ms away from now, stopping at
	 * the first fresh one, whose id becomes the new min_id. Example: min_id 3, max_id 6, keys 3
	 * and 4 stale and key 5 fresh removes 3 and 4 and sets min_id to 5.
	 */
	private static synchronized void purgeStaleTokens(Context context) {
		PreferenceUtils preferences = PreferenceUtils.getPreferences(context, KEY_BRIDGE);
		int min_id = preferences.getInt("min_id", 0);
		int max_id = preferences.getInt("max_id", 0);
		long now = System.currentTimeMillis();
		
		SharedPreferences.Editor editor = preferences.getEditor();
		int to = min_id;
		// ids wrap around, so also go on while far beyond max_id
		while (to < max_id || (to - max_id) > (Integer.MAX_VALUE / 2)) {
			int i = Math.max(0, to);
			String key = String.valueOf(i);
			String p = preferences.getString(key, null);
			to = i + 1;
			if (TextUtils.isEmpty(p)) {
				continue;
			}
			p = p.substring(0, p.indexOf(":"));
			// A time that fails to parse stays 0, so the entry counts as stale and is removed.
			long time = 0;
			try {
				time = Long.parseLong(p);
			} catch (Exception e) {
			}
			if (Math.abs(time - now) > 3000) {
				editor.remove(key);
			}else {
				to--;
				break;
			}
		}
		if (to != min_id) {
			editor.putInt("min_id", to);
		}
		editor.commit();
	}
	
	/**
	 * Removes the entry under id only if it ends with ":pkg:token", so a reply that does not match
	 * leaves other entries untouched.
	 */
	private static synchronized void removeToken(Context context, String pkg, int id, String token) {
		PreferenceUtils preferences = PreferenceUtils.getPreferences(context, KEY_BRIDGE);
		String key = String.valueOf(id);
		String p = preferences.getString(key, null);
		String e = String.format(":%s:%s", pkg, token);
		if (!TextUtils.isEmpty(p) && p.endsWith(e)) {
			SharedPreferences.Editor editor = preferences.getEditor();
			editor.remove(key);
			editor.commit();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void handleServiceReceived(Intent intent) {
		Bundle bundle = intent.getBundleExtra(KEY_BRIDGE);
		String pkg = bundle == null ? null : bundle.getString("package");
		if (!TextUtils.isEmpty(pkg)) {
			String token = bundle.getString("token");
			int id = bundle.getInt("token_id", -1);
		
			removeToken(this, pkg, id, token);
		}
	}
	
	private boolean isVersionSupported(int version) {
		return version >= 1;
	}
	
	/**
	 * Returns true once startService was called without throwing. It returns false when either
	 * package fails the export check or the start throws. An empty pkg, or this app's own package,
	 * starts the intent unchanged.
	 */
	public static boolean sendToService(Context from, Intent to, String pkg) {
		purgeStaleTokens(from);
		
		boolean result;
		String sourcePkg = from.getPackageName();
		if (TextUtils.isEmpty(pkg) || TextUtils.equals(sourcePkg, pkg)) {
			// Same package!
			from.startService(to);
			result = true;
		}else {
			result = false;
			ApplicationInfo appInfo = from.getApplicationInfo();
			PackageManager pm = from.getPackageManager();
			if (sVerified == null) {
				sVerified = isPackageExported(
						pm, from.getPackageName(), null);
			}
			// A cross-package send needs this app's proxy to be exported, and the target's proxy
			// to be exported under the same uid as this app.
			if (sVerified && isPackageExported(pm, pkg, appInfo.uid)) {
				Pair token = generateToken(from, pkg);
				Bundle bundle = new Bundle();
				bundle.putInt("token_id", (Integer)token.first);
				bundle.putString("token", (String)token.second);
				bundle.putInt("version", VERSION);
				bundle.putString("package", sourcePkg);
				to.putExtra(KEY_BRIDGE, bundle);
				to.setClassName(pkg, KscServiceProxy.class.getName());
				try {
					from.startService(to);
					result = true;
				}catch (Exception e) {
					Log.w(TAG, "Failed startService to pkg:" + pkg, e);
				}
			}
		}
		return result;
	}
	
	/**
	 * With a uid, the package must also run under that uid. The result is then the exported flag
	 * of the package's KscServiceProxy entry, and false if the package, its services or that entry
	 * cannot be found.
	 */
	private static boolean isPackageExported(
			PackageManager pm, String pkg, Integer uid) {
		boolean verified = false;
		try {
			if (uid == null) {
				verified = true;
			}else {
				verified = pm.getApplicationInfo(
						pkg, 0).uid == uid;
			}
			if (verified) {
				verified = false;
				PackageInfo info = pm.getPackageInfo(
						pkg,
						PackageManager.GET_SERVICES);
				
				ServiceInfo[] services = info == null ? null : info.services;
				if (services == null) {
					return false;
				}
				
				final String SERVICE_CLASS = KscServiceProxy.class.getName();
				for (ServiceInfo s : services) {
					if (TextUtils.equals(s.name, SERVICE_CLASS)) {
						verified = s.exported;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verified;
	}
	
	private void handleRequest(Intent intent) {
		boolean v = false;
		Bundle bundle = intent.getBundleExtra(KEY_BRIDGE);
		String pkg = bundle == null ? null : bundle.getString("package");
		if (TextUtils.isEmpty(pkg)) {
			return;
		}
		// Removed before the intent is copied on, so KscService never sees the bridge bundle.
		intent.removeExtra(KEY_BRIDGE);
		try {
			if (!isVersionSupported(bundle.getInt("version"))) {
				return;
			}
			ApplicationInfo appInfo = getApplicationInfo();
			if (!isPackageExported(getPackageManager(), pkg, appInfo.uid)) {
				return;
			}
			int id = bundle.getInt("token_id", -1);
			String token = bundle.getString("token");
			if (TextUtils.isEmpty(token)) {
				return;
			}
			// The token entry must name this package as its target; what comes before this suffix
			// is the creation time.
			String e = String.format(":%s:%s", getPackageName(), token);
			PreferenceUtils preferences = PreferenceUtils.getPackagePreferences(this, pkg, KEY_BRIDGE);
			String p = preferences == null ? null
					: preferences.getString(String.valueOf(id), null);
			if (!TextUtils.isEmpty(p) 
					&& p.endsWith(e)) {
				p = p.substring(0, p.length() - e.length());
				// An unparseable time stays -1, which makes the age exceed 3000 ms and rejects the
				// request; a negative age, a time in the future, is refused too.
				long time = -1;
				try {
					time = Long.parseLong(p);
				} catch (Exception er) {
				}
				time = System.currentTimeMillis() - time;
				if (time > 3000 || time < 0) {
					return;
				}
			}else {
				return;
			}
			Intent target = new Intent(intent);
			target.setClass(this, KscService.class);
			target.putExtra("KscService.TRY_STOP", true);
			startService(target);
			if (D) {
				Log.v(TAG, "Action: " + intent.getAction() + " is handled.");
			}
			v = true;
		}finally {
			// Runs on every path once pkg is known, reusing the incoming bundle so the sender gets
			// back its token_id and token together with this package and the result.
			Intent finished = new Intent(NOTIFY_ACTION);
			bundle.putInt("version", VERSION);
			bundle.putString("package", getPackageName());
			bundle.putBoolean("result", v);
			finished.putExtra(KEY_BRIDGE, bundle);
			finished.setClassName(pkg, KscServiceProxy.class.getName());
			try {
				startService(finished);
			}catch (Exception e) {
				Log.w(TAG, "Failed resp to pkg:" + pkg, e);
			}
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent.getAction();
		if (D) {
			Log.v(TAG, "Received action: " + action);
		}
		if (TextUtils.equals(NOTIFY_ACTION, action)) {
			handleServiceReceived(intent);
		}else {
			handleRequest(intent);
		}
		stopSelf(startId);
	}
}
