/*
 * Serves thumbnail lookups and loads over a binder interface, backed by three disk caches
 * (internal, external, original) that share one background looper. A lookup tries the account's
 * saved file first, then the local file index by hash, then the caches in original, external,
 * internal order. A hit is answered at once, and a miss is queued to a ThumbHandler as a
 * ThumbLoadTask. Cache limits, default thumb size and network policy live in one SharedPreferences
 * file. The caches are opened in onCreate and closed in onDestroy, and mount-state and account
 * events reopen, close, clean or measure them.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IThumbService;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;

import java.io.File;
import java.util.Objects;

public class KscThumbService extends IThumbService.Stub implements ServiceComponent {
	
	private static final String PREF_NAME = "ksc_thumb_serv";
	
	/**
	 * 网络相关
	 */
	
	private static final String PREF_KEY_NORMAL_NETWORK = "normal_network";
	
	/**
	 * Default network policy for ordinary requests, read by checkNetwork when self is false; value
	 * 4 only requires that the network state is not -1.
	 */
	private static final int DEF_NORMAL_NETWORK = 4;
	
	private static final String PREF_KEY_SYNC_NETWORK = "sync_network";
	
	/**
	 * Default policy for sync requests (self is true); value 2 rejects states -1 and 0.
	 */
	private static final int DEF_SYNC_NETWORK = 2;
	
	/**
	 * 默认高宽相关
	 */
	
	private static final String PREF_KEY_DEF_THUMB_WIDTH = "def_thumb_width";
	
	private static final int DEF_THUMB_WIDTH = 240;
	
	private static final String PREF_KEY_DEF_THUMB_HEIGHT = "def_thumb_height";
	
	private static final int DEF_THUMB_HEIGHT = 240;
	
	/**
	 * 缓存大小相关
	 */
	
	private static final String PREF_KEY_INT_CACHE_SIZE = "int_cache_size";
	
	/**
	 * The defaults give the internal cache 200 KiB and 30 entries, the external 20 MiB and 3000,
	 * and the original 30 MiB and 800; constructor reads these only when no stored value exists.
	 */
	private static final long DEF_INT_CACHE_SIZE = 200 * 1024;
	
	private static final String PREF_KEY_INT_CACHE_COUNT = "int_cache_count";
	
	private static final int DEF_INT_CACHE_COUNT = 30;
	
	private static final String PREF_KEY_EXT_CACHE_SIZE = "ext_cache_size";
	
	private static final long DEF_EXT_CACHE_SIZE = 20 * 1024 * 1024;
	
	private static final String PREF_KEY_EXT_CACHE_COUNT = "ext_cache_count";
	
	private static final int DEF_EXT_CACHE_COUNT = 3000;
	
	private static final String PREF_KEY_ORIG_CACHE_SIZE = "orig_cache_size";
	
	private static final long DEF_ORIG_CACHE_SIZE = 30 * 1024 * 1024;
	
	private static final String PREF_KEY_ORIG_CACHE_COUNT = "orig_cache_count";
	
	private static final int DEF_ORIG_CACHE_COUNT = 800;
	
	/**
	 * 执行任务请求的优先级。
	 */
	public static final int LEVEL_UI = 0;
	/**
	 * The binder loadThumb always uses LEVEL_UI; the other levels reach a task only through the
	 * public overload that takes a level.
	 */
	public static final int LEVEL_BACKGOUND = 1;
	public static final int LEVEL_SYNC = 2;
	
	private final ThumbCache mInternal;
	private final ThumbCache mExternal;
	private final ThumbCache mOriginal;
	private final ThumbHandler mHandler;
	private final KscService mService;
	private final SharedPreferences mPreferences;
	private final Config mConfig;
	/**
	 * Cache directories are resolved lazily and memoized by getCacheDir and getOriginalDir.
	 */
	private File mExternalCacheDir = null;
	private File mInternalCacheDir = null;
	private File mOriginalImageDir = null;
	/**
	 * Nulled in onDestroy so a second call does not quit the looper again.
	 */
	private Looper mServiceLooper;
	
	/**
	 * 缩图缓存目录
	 */
	private static final String THUMB_SUB_PATH = "thumb_cache";
	
	/**
	 * 原图缓存目录
	 */
	private static final String THUMB_ORIG_PATH = "thumb_orig";

	/**
	 * 本服务依赖的子服务
	 */
	public static String[] getDepends() {
		return new String[] { "account", "local_file" };
	}
	
	/**
	 * Limits are read from preferences once, so a later change takes effect only through
	 * configCacheSize's updateLimit call. The HandlerThread's looper is shared by all three
	 * caches, and getLooper blocks until the thread has prepared it. Directories are requested
	 * with make=false, so nothing is created on disk here.
	 */
	@SuppressWarnings("resource")
	public KscThumbService(KscService service) {
		mService = service;
		mConfig = ConfigFactory.getConfig(service);
		
		mPreferences = PreferenceUtils.getPreferences(service, PREF_NAME);
		int iCount = mPreferences.getInt(PREF_KEY_INT_CACHE_COUNT, DEF_INT_CACHE_COUNT);
		long iSize = mPreferences.getLong(PREF_KEY_INT_CACHE_SIZE, DEF_INT_CACHE_SIZE);
		int eCount = mPreferences.getInt(PREF_KEY_EXT_CACHE_COUNT, DEF_EXT_CACHE_COUNT);
		long eSize = mPreferences.getLong(PREF_KEY_EXT_CACHE_SIZE, DEF_EXT_CACHE_SIZE);
		int oCount = mPreferences.getInt(PREF_KEY_ORIG_CACHE_COUNT, DEF_ORIG_CACHE_COUNT);
		long oSize = mPreferences.getLong(PREF_KEY_ORIG_CACHE_SIZE, DEF_ORIG_CACHE_SIZE);
		
		HandlerThread thread = new HandlerThread("Servic - Thumb (DB)");
		thread.start();
		mServiceLooper = thread.getLooper();
		mInternal = new ThumbCache(service, mServiceLooper, 
				getCacheDir(false, false), iCount, iSize);
		mExternal = new ThumbCache(service, mServiceLooper, 
				getCacheDir(true, false), eCount, eSize);
		mOriginal = new ThumbCache(service, mServiceLooper,
				getOriginalDir(false), oCount, oSize);
		
		mHandler = new ThumbHandler(this);
	}
	
	/**
	 * Returns without touching anything unless the account is logged in; when it is, all three
	 * caches are emptied as a whole, not just one account's entries.
	 */
	private void cleanData(String account) {
		KscAccountService accountService = (KscAccountService)mService.getSubService("account");
		if (!accountService.isLogined(account)) {
			return;
		}
		
		mInternal.clean();
		mExternal.clean();
		mOriginal.clean();
	}
	
	/**
	 * Sums the current sizes of all three caches; the account argument is not consulted.
	 */
	private long computeUserDataSize(String account) {
		return mInternal.size() + mExternal.size() + mOriginal.size();
	}
	
	/**
	 * Returns the internal or external thumb_cache folder, or null if storage lookup throws or,
	 * with make set, the path cannot be turned into a directory. A plain file at that path is
	 * deleted first, then mkdirs is tried.
	 */
	private File getCacheDir(boolean external, boolean make) {
		File result = null,
				folder = external ? mExternalCacheDir : mInternalCacheDir;
		try {
			if (folder == null) {
				File management = FileUtils.getStorageDir(
						mService,
						external, false);
				
				folder =
						new File(management, THUMB_SUB_PATH);
				if (external) {
					mExternalCacheDir = folder;
				} else {
					mInternalCacheDir = folder;
				}
			}
			
			if (make) {
				if (folder.exists() && !folder.isDirectory() && !folder.delete()) {
					folder = null;
				}
				
				if (folder != null && !folder.exists() && !folder.mkdirs()) {
					folder = null;
				}
			}
			result = folder;
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Synchronized, so concurrent lookups walk the three caches one at a time; the first non-null
	 * result wins.
	 */
	private synchronized File getFromCache(String key, boolean onlyFromDisk) {
		File result = mOriginal.fetch(key, onlyFromDisk);
		if (result == null) {
			result = mExternal.fetch(key, onlyFromDisk);
		}
		
		if (result == null) {
			result = mInternal.fetch(key, onlyFromDisk);
		}

		return result;
	}

	/**
	 * Always resolves under external storage. When make is set, a failing mkdirs returns null, and
	 * so does a blocking file that cannot be deleted.
	 */
	private File getOriginalDir(boolean make) {
		File result = null;
		File folder = mOriginalImageDir;
		try {
			if (folder == null) {
				File management = FileUtils.getStorageDir(
						mService,
						true, false);
				
				folder = new File(management, THUMB_ORIG_PATH);
				mOriginalImageDir = folder;
			}
			
			if (make) {
				if (folder.exists() && !folder.isDirectory() && !folder.delete()) {
					folder = null;
				}
				
				if (folder != null && !folder.exists() && !folder.mkdirs()) {
					return result;
				}
			}
			result = folder;
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Writes the flag into a one-element out-array; a null or empty array is ignored.
	 */
	private void setOrig(boolean[] orig, boolean isOrig) {
		if (orig != null && orig.length > 0) {
			orig[0] = isOrig;
		}
	}
	
	int getDefaultThumbHeight() {
		return mPreferences.getInt(PREF_KEY_DEF_THUMB_HEIGHT, DEF_THUMB_HEIGHT);
	}
	
	File moveInCache(String key, int width, int height, File src, boolean isExternal) {
		ThumbCache cache = isExternal ? mExternal : mInternal;
		return cache.moveIn(key, width, height, src);
	}
	
	/**
	 * Stores the file under the account as key with zero width and height, so fetchFromOriginal
	 * finds it by the same account string.
	 */
	File moveInOriginal(String account, File src) {
		return mOriginal.moveIn(account, 0, 0, src);
	}
	
	/**
	 * Returns a readable file path or null, and sets orig[0] to true for a saved or indexed
	 * original and false for a cached thumb. The saved-file check needs both account and name, and
	 * a blank hash ends the search after it. checkNetwork is passed to the caches as their
	 * onlyFromDisk flag.
	 */
	String findThumb(String account, String name, String hash,
			int width, int height, boolean checkNetwork, boolean[] orig) {
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(name)) {
			File dest = mConfig.getSaveFile(account, name);
			if (dest != null && dest.exists() && dest.isFile() && dest.canRead()) {
				setOrig(orig, true);
				return dest.getAbsolutePath();
			}
		}
		
		if (TextUtils.isEmpty(hash)) return null;
		
		LocalIndexService localIndex = (LocalIndexService) mService.
				getSubService("local_file");
				
		String ret = localIndex.find(account, hash, name);
		File dest = null;
		if (!TextUtils.isEmpty(ret)) {
			dest = new File(ret);
		}

		if (dest != null  
				&& dest.exists() && dest.isFile() && dest.canRead()) {
			setOrig(orig, true);
			return ret;
		}
		
		dest = getFromCache(hash, checkNetwork);
		
		if (dest != null && 
				dest.exists() && dest.isFile() && dest.canRead()) {
			// 缓存文件名（去掉扩展名后）以 "_" 分隔，第二、三段为宽和高
			String cacheName = dest.getName();
			// The last four characters are cut off as the extension. For example,
			// "abc_320_240.jpg" yields width 320 and height 240, which satisfies a 240x240
			// request.
			String[] parts = cacheName.substring(0, cacheName.length() - 4).split("_");
			
			int oWidth = Integer.parseInt(parts[1]);
			int oHeight = Integer.parseInt(parts[2]);
					
			// A requested side of zero or less accepts any cached size; otherwise the cached side
			// must be at least as large.
			if ((oWidth >= width || width <= 0)
					&& (oHeight >= height || height <= 0)) {
				setOrig(orig, false);
				return dest.getAbsolutePath();
			}
		}
		
		return null;
	}
	
	int getDefaultThumbWidth() {
		return mPreferences.getInt(PREF_KEY_DEF_THUMB_WIDTH, DEF_THUMB_WIDTH);
	}
	
	/**
	 * Compares the stored policy (1 to 4) with the current network state. Policy 1 also rejects
	 * state 1, policy 2 rejects -1 and 0, and policies 3 and 4 reject only -1. Policy 0 or any
	 * other value yields false.
	 */
	public boolean checkNetwork(boolean self) {
		String key = self ? PREF_KEY_SYNC_NETWORK : PREF_KEY_NORMAL_NETWORK;
		int allow = self ? DEF_SYNC_NETWORK : DEF_NORMAL_NETWORK;
		int network = mPreferences.getInt(key, allow);
		int state = NetworkUtils.getNetworkType(mService);
		
		boolean ret = false;
		switch (network) {
		case 1:
			ret = state != -1 && state != 0 && state != 1;
			break;
		case 2:
			ret = state != -1 && state != 0;
			break;
		case 3:
		case 4:
			ret = state != -1;
			break;
		}
		return ret;
	}
	
	@Override
	public void configCacheSize(boolean internal, long size, int count) {

		// commit writes synchronously before the live cache limit changes; the original cache's
		// limits are never set here.
		SharedPreferences.Editor e = mPreferences.edit();
		if (internal) {
			e.putLong(PREF_KEY_INT_CACHE_SIZE, size)
				.putInt(PREF_KEY_INT_CACHE_COUNT, count)
				.commit();
			mInternal.updateLimit(count, size);
		} else {
			e.putLong(PREF_KEY_EXT_CACHE_SIZE, size)
				.putInt(PREF_KEY_EXT_CACHE_COUNT, count)
				.commit();
			mExternal.updateLimit(count, size);
		}
	}
	
	@Override
	public void configDefaultThumbSize(int width, int height) {
		// Non-positive sizes fall back to 240, so a stored default is always positive.
		if (width <= 0) {
			width = DEF_THUMB_WIDTH;
		}
		if (height <= 0) {
			height = DEF_THUMB_HEIGHT;
		}
		
		mPreferences.edit()
			.putInt(PREF_KEY_DEF_THUMB_WIDTH, width)
			.putInt(PREF_KEY_DEF_THUMB_HEIGHT, height)
			.commit();
	}

	@Override
	public void configNetwork(int normal, int sync) {
		SharedPreferences.Editor e = mPreferences.edit();
		// Out-of-range values are skipped individually, so one bad argument does not block the
		// other from being saved.
		if (normal >= 0 && normal <= 4) {
			e.putInt(PREF_KEY_NORMAL_NETWORK, normal);
		}
		if (sync >= 0 && sync <= 4) {
			e.putInt(PREF_KEY_SYNC_NETWORK, sync);
		}
		e.commit();
	}
	
	public synchronized File fetchFromOriginal(String account) {
		return mOriginal.fetch(account, false);
	}
	
	@Override
	public String fetchThumb(String account, String name, String hash,
			int width, int height, boolean[] orig) {
		return findThumb(account, name, hash,
				width, height, true, orig);
	}

	@Override
	public IBinder getBinder() {
		return this;
	}

	@Override
	public void loadThumb(String account, String name, String hash,
			int width, int height, Bundle extra, ICallback callback) {
		loadThumb(account, name, hash,
				width, height, extra, callback, LEVEL_UI);
	}
	
	public void loadThumb(String account, String name, String hash,
			int width, int height, Bundle extra, ICallback callback, int level) {
		
		// The task is built before the cache check, so a hit can be delivered through it
		// immediately. requireNonNull throws if the handler is absent.
		ThumbLoadTask task = new ThumbLoadTask(Objects.requireNonNull(mHandler), mService,
				account, name, hash,
				width, height, extra, callback, level);
		
		boolean[] orig = new boolean[1];
		String thumb = fetchThumb(account, name, hash,
				width, height, orig);
		
		if (!TextUtils.isEmpty(thumb)) {
			task.isOriginal = orig[0];
			task.deliver(thumb, null);
			return;
		}
		
		// Only a miss reaches the handler queue.
		mHandler.enqueue(task, true);
	}
	
	@Override
	public long needKeepService() {
		return 0L;
	}

	@Override
	public void onCreate() {
		// Events must be registered here for onReceiveEvent to handle mount and account changes.
		mService.registerEventListener(
				"KscService.MOUNT_STATE", this);
		mService.registerEventListener(
				"IAccountService.GET_DATA_SIZE", this);
		mService.registerEventListener(
				"IAccountService.CLEAN_DATA", this);
		
		// Each cache must be initialized before any fetch or moveIn is used.
		mInternal.init();
		mExternal.init();
		mOriginal.init();
	}

	@Override
	public void onDestroy() {
		// Caches are closed before the looper they were built with is quit.
		mInternal.close();
		mExternal.close();
		mOriginal.close();
		
		if (mServiceLooper != null) {
			mServiceLooper.quit();
			mServiceLooper = null;
		}
		
		mService.unregisterEventListener(
				"KscService.MOUNT_STATE", this);
		mService.unregisterEventListener(
				"IAccountService.GET_DATA_SIZE", this);
		mService.unregisterEventListener(
				"IAccountService.CLEAN_DATA", this);
	}

	@Override
	public void onEventSent(Intent intent) {
		
	}

	@Override
	public void onReceiveAction(Intent intent) {
		
	}
	
	@Override
	public void onReceiveEvent(ServiceComponent from, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals("KscService.MOUNT_STATE", action)) {
			// Only the external and original caches depend on external storage; the internal cache
			// stays open across mount changes.
			String state = Environment.getExternalStorageState();
			if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
				mExternal.close();
				mOriginal.close();
			} else {
				mExternal.init();
				mOriginal.init();
			}
		} else if (TextUtils.equals("IAccountService.CLEAN_DATA", action)) {
			String account = intent.getStringExtra("account");
			cleanData(account);
		} else if (TextUtils.equals(action, "IAccountService.GET_DATA_SIZE")) {
			String account = intent.getStringExtra("account");
			// The size accumulates across listeners in the same intent. A negative incoming value
			// is clamped, so -5 becomes 0 before this service's cache total is added.
			long size = intent.getLongExtra("IAccountService.SIZE", 0);
			size = Math.max(0, size);
			size += computeUserDataSize(account);
			intent.putExtra("IAccountService.SIZE", size);
		}
	}

	@Override
	public void onStart() {
		
	}
}
