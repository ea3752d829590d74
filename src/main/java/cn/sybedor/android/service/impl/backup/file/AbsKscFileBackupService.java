/*
 * Base class for file-backup sub-services. It watches configured folders for each logged-in
 * account and keeps per-file backup records in a content provider table under getBaseUri(). It
 * turns changed files into upload rows in the transport provider, tagged with a manual or auto
 * tag. Public calls, account and transport events and watcher callbacks mostly post messages to
 * mHandler, which runs on a looper taken from LooperProvider. Record edits collect in
 * mUpdatedRecords until commitChanges writes them as one batch, and per-account progress objects
 * are broadcast whenever they change. onCreate must run before onStart; once onDestroy clears
 * mHandler, messages posted later are dropped.
 */
package cn.sybedor.android.service.impl.backup.file;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileBackupRecord;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.TransProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.LooperProvider;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.impl.AbsKscSubService;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.service.impl.transport.TransportParams;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.FileDigest;
import cn.sybedor.android.utils.FileLocation;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.HashEncoder;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.utils.VolumeHelper;
import cn.sybedor.android.utils.VolumeInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the backup root, tag, record table URI, per-account config file, file filter,
 * preference file name and setting-changed action; the rest of the scanning, record keeping and
 * transport scheduling is shared.
 */
public abstract class AbsKscFileBackupService extends AbsKscSubService implements ServiceComponent, SettingChangeListener, ObserverListener {

	private static final int STATE_IDEL = 0;
	
	private static final String LOG_TAG = "AbsKscFileBackupService";
	private static final String LOOPER_TYPE = "FileBackup";
	
	// records added to the transport longer ago than this are retried
	private static final long FAILED_SLEEP_DURATION = 43200000L;
	/**
	 * Depth handed to doScanDirChanges when doScanChanges is given a directory rather than a
	 * single file.
	 */
	private static final int MAX_DEPTH = 10;
	/**
	 * Passed to every BackupSettings watcher, and ANDed with each incoming event in onEvent; an
	 * event whose masked value equals none of the switch's FileObserver constants is ignored.
	 */
	private static final int OBSERVER_MASK = 3802;
	
	static final boolean LOGV = DebugFlags.getBoolean("ksc.mid.log.backup", false);
	
	/**
	 * Shared formatter used by getBackupPath name types 1, 5 and 6; its pattern uses dashes and an
	 * underscore, so the generated names contain no colons or spaces.
	 */
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	
	/**
	 * The two concatenations yield ".*" and "*cache*"; through genIgnoreMatch they match any
	 * lower-cased name that starts with a dot or contains "cache". Used whenever an account has no
	 * stored ignore list.
	 */
	private static final String[] DEFAULT_IGNORE = new String[] {
		"." + "*",
		"*" + "cache" + "*",
	};
	
	/**
	 * Passed to listFiles to pick the entries that doScanDirChanges recurses into, one level
	 * deeper each time.
	 */
	private static final FileFilter mDirFilter = new DirectoryFilter();
	
	/**
	 * Preference keys; the auto, latest-working and net-type keys get the account name appended,
	 * and the bundle key plus account holds a Bundle whose PREF_KEY_IGNORE entry is the account's
	 * ignore list.
	 */
	public static final String PREF_KEY_AUTO = "backup_auto.";
	private static final String PREF_KEY_LATEST_WORKING = "backup_latest_working.";
	private static final String PREF_KEY_NETTYPE = "backup_nettype.";
	private static final String PREF_KEY_BUNDLE_DATA = "backup_bundle_data";
	private static final String PREF_KEY_IGNORE = "bundle_ignore";
	
	/**
	 * Message codes posted to mHandler; msgToString gives their names for dumpMsg.
	 */
	private static final int MSG_ACCOUNT_LOGINED = 1;
	private static final int MSG_ACCOUNT_LOGOUT = 2;
	private static final int MSG_CLEAR_DATA = 3;
	private static final int MSG_UPDATE_SETTINGS = 4;
	private static final int MSG_RELOAD_SETTING = 5;
	private static final int MSG_SETTING_ITEM_CHANGED = 6;
	private static final int MSG_UPDATE_OBSERVERS = 7;
	private static final int MSG_SCAN_CHANGES = 8;
	private static final int MSG_FILE_CHANGED = 9;
	private static final int MSG_FILE_DELETED = 10;
	private static final int MSG_COMMIT_CHANGES = 11;
	private static final int MSG_BACKUP_START = 12;
	private static final int MSG_BACKUP_PAUSE = 13;
	private static final int MSG_BACKUP_STOP = 14;
	private static final int MSG_MANUAL_BACKUP_START = 15;
	private static final int MSG_MANUAL_BACKUP_PAUSE = 16;
	private static final int MSG_MANUAL_BACKUP_STOP = 17;
	private static final int MSG_NETTYPE_CHANGED = 18;
	private static final int MSG_TRANSPORT_STATE_CHANAGE = 19;
	private static final int MSG_INIT_STATES = 20;
	private static final int MSG_MEDIA_MOUNTED = 21;
	private static final int MSG_MEDIA_UNMOUNTED = 22;
	private static final int MSG_UPDATE_IGNORE = 23;
	
	/**
	 * Created in onCreate and set to null in onDestroy; sendMessage, sendMessageDelay,
	 * removeMessage and interruptMessage all check it, so a null handler makes them drop or skip
	 * the request.
	 */
	private CallTableDef mHandler;
	/**
	 * needKeepService returns 10000 instead of 0 while this count is above zero and no logged-in
	 * account has auto backup on.
	 */
	final AtomicInteger mWaittingMsg = new AtomicInteger(0);
	/**
	 * Transport rows are told apart by the "backup" extra: the manual tag is getBackupTag() and
	 * the auto tag appends ".auto" to it, so selections built from one never match the other.
	 */
	private final String TAG_MANUAL = getBackupTag();
	private final String TAG_AUTO = TAG_MANUAL + ".auto";
	
	private final PreferenceUtils mPreferences;
	/**
	 * Account name to BackupConfig; entries are created in doUpdateSettings or doReloadSetting and
	 * released when the account leaves the logged-in list.
	 */
	private final HashMap mSettings;
	/**
	 * Absolute folder path to its BackupSettings watcher; the watcher's mask holds the deepest
	 * entry depth configured for that folder.
	 */
	private final HashMap mObservers;
	/**
	 * Pending record changes keyed by getKey(account, scope, volume, relative path); scans overlay
	 * these on stored records so the newest unsaved state wins, and commitChanges empties it.
	 */
	final HashMap mUpdatedRecords;
	/**
	 * Manual backup progress per account; most reads and writes here are inside synchronized
	 * (this) because public calls reach it from other threads.
	 */
	private final HashMap mMaunalStates;
	private final HashMap mAutoStates;
	/**
	 * Compiled ignore matcher per account; a stored null means the account has no ignore words,
	 * which getIgnoreMatch tells apart from "not built yet" with containsKey.
	 */
	private final HashMap mMatchers;
	/**
	 * Relative paths that reported MODIFY; a later CLOSE_NOWRITE on the same path counts as a
	 * change only when its path is in this set.
	 */
	private final HashSet mModified;
	private final String ACTION_SETTING_CHANGED;
	
	/**
	 * Built from getFileFilter() in onCreate; scans list children through it, doStartBackup checks
	 * each file with accept, and onEvent uses matches.
	 */
	private ArticlesParser mFilter;
	private boolean mRunning = false;
	int mState = STATE_IDEL;
	private boolean mObserverWatching = false;
	
	/**
	 * The preference file comes from the subclass through getPreferenceName, and the
	 * setting-changed action is read once here and later used to register and unregister the
	 * action listener.
	 */
	public AbsKscFileBackupService(KscService context, String name) {
		super(context, name);
		mPreferences = PreferenceUtils.getInstance(context,
				getPreferenceName());
		mSettings = new HashMap();
		mObservers = new HashMap();
		mUpdatedRecords = new HashMap();
		mMaunalStates = new HashMap();
		mAutoStates = new HashMap();
		mMatchers = new HashMap();
		mModified = new HashSet();
		ACTION_SETTING_CHANGED = getSettingChangedAction();
	}

	/**
	 * Sub-service names this one relies on; "account" is fetched by that name through
	 * getSubService in several methods.
	 */
	public static String[] getDepends() {
		return new String[] { "account", "transport" };
	}

	/**
	 * mask is a scan depth, not an event mask; a null mask counts as depth 0.
	 */
	private void addObserver(String path, Integer mask) {
		int newMask = mask == null ? 0 : mask.intValue();
		BackupSettings newObserver;
		BackupSettings oldObserver;

		// watches path with the given depth mask
		newObserver = new BackupSettings(mService, path, newMask, OBSERVER_MASK);
		// A new watcher starts at once only while watching is on; otherwise changeObserverState
		// starts it later together with the others.
		newObserver.addListener(this);
		if (mObserverWatching)
			newObserver.startWatching();
		// Any watcher already registered for the same path is stopped after its replacement is in
		// the map, so the path is not left unwatched in between.
		oldObserver = (BackupSettings) mObservers.put(path, newObserver);
		if (oldObserver != null) 
			oldObserver.stopWatching();

		// A scan is posted only for a new path or a deeper depth, with the depth in arg1:
		// replacing depth 2 with 5 scans to depth 5, while replacing 3 with 1 posts nothing
		// because the old watcher's range covered it.
		if (oldObserver == null || oldObserver.getMask() < newMask)
			sendMessage(Message.obtain(null, MSG_SCAN_CHANGES, newMask, 0, path));
	}
	
	/**
	 * Records with nothing to write are dropped from the pending map. Otherwise the change is
	 * written now when asked or when 100 changes are pending; else a commit is posted for one
	 * second later, so bursts of file events end up in a few batches.
	 */
	private void addUpdatedRecord(String key, FileBackupRecord record,
			boolean immediate) {
		if (!record.needCommitChange()) {
			mUpdatedRecords.remove(key);
		} else {
			mUpdatedRecords.put(key, record);
			if (immediate || mUpdatedRecords.size() >= 100)
				commitChanges(true);
			else
				sendMessageDelay(Message.obtain(null, MSG_COMMIT_CHANGES),
						1000);
		}
	}

	/**
	 * Bulk form of addUpdatedRecord with the same 100-record and one-second rule; a null or empty
	 * map does nothing.
	 */
	private void addUpdatedRecords(Map newRecords, boolean immediate) {
		if (newRecords == null || newRecords.isEmpty())
			return;
		mUpdatedRecords.putAll(newRecords);
		if (immediate || mUpdatedRecords.size() >= 100)
			commitChanges(true);
		else
			sendMessageDelay(Message.obtain(null, MSG_COMMIT_CHANGES),
					1000);
	}

	/**
	 * Drops empty words and words containing a path separator, lower-cases the rest and sorts
	 * them. The kept words are compacted in place into the given array before being copied into a
	 * shorter one; e.g. {"Tmp", "", "a/b", "*.LOG"} becomes {"*.log", "tmp"}. Null or empty input
	 * is returned as it is.
	 */
	private static String[] adjustIgnores(String[] ignores) {
		if (ignores == null || ignores.length <= 0)
			return ignores;
		
		int size = 0;
		for (int i = 0; i < ignores.length; i++) {
			if (TextUtils.isEmpty(ignores[i]) ||
					ignores[i].indexOf(File.separator) >= 0)
				continue;
			ignores[size] = ignores[i].toLowerCase();
			size++;
		}
		
		if (size < ignores.length) {
			String[] ret = new String[size];
			System.arraycopy(ignores, 0, ret, 0, size);
			ignores = ret;
		}
		Arrays.sort(ignores);
		return ignores;
	}
	
	/**
	 * Sets dest_state to 5 on the transport row whose id is tid; ids of 0 or below, as held by
	 * records without a transfer, are skipped.
	 */
	private void cancelTranTask(int tid) {
		if (tid > 0) {
			Uri transUri = ContentUris.withAppendedId(TransProvider.getContentUri(), tid);
			
			ContentValues values = new ContentValues(1);
			values.put("dest_state", Integer.valueOf(5));
			mResolver.update(transUri, values, null, null);
		}
	}

	/**
	 * Repeated calls with the same value do nothing, so each watcher is started or stopped once
	 * per change of state.
	 */
	final void changeObserverState(boolean watching) {
		if (watching == mObserverWatching)
			return;
			
		mObserverWatching = watching;
		
		for (BackupSettings observer : (Collection<BackupSettings>) mObservers.values()) {
			
			if (mObserverWatching) {
				observer.startWatching();
				
				// rescan, changes may have been missed while not watching
				sendMessage(Message.obtain(null, MSG_SCAN_CHANGES, 
						observer.getMask(), 0, observer.getPath())); 
			} else {
				observer.stopWatching();
			}
		}
	}

	/**
	 * Moves every pending record that still needs writing into one batch of updates (rows that
	 * already have an id) and inserts (rows without one), applied in one applyBatch call on the
	 * base data authority.
	 */
	final void commitChanges(boolean onlyActive) {
		if (mUpdatedRecords.isEmpty())
			return;
		
		Map commitedRecords = new HashMap();
		try {
			ArrayList operations = new ArrayList();
			boolean needBroadcast = false;
			
			// Each entry is removed from the pending map before the batch runs, so if applyBatch
			// throws, the exception is logged and those changes are not put back for retry.
			for (Iterator iter = mUpdatedRecords.entrySet().iterator(); iter.hasNext();) 
			{
				Map.Entry entry = (Map.Entry) iter.next();
				FileBackupRecord record = (FileBackupRecord) entry.getValue();
				
				if (!record.needCommitChange()) {
					iter.remove();
					continue;
				}
				
				commitedRecords.put(entry.getKey(), record);
				iter.remove();
				
				// An auto-backup account record left in state 0 marks the batch as needing a
				// backup start.
				if (isBackupAuto(record.getString("account"))
						&& record.getInt("state") == 0)
					needBroadcast = true;
				
				if (record.getId() > 0) {
					ContentValues values = record.getUncommitedValues(true);
					operations.add(ContentProviderOperation.newUpdate(record.getUri())
							.withValues(values).build());
				} else {
					ContentValues values = record.getUncommitedValues(true);
					operations.add(ContentProviderOperation.newInsert(getBaseUri())
							.withValues(values).build());
				}
			}
			
			// onlyActive only controls the start message below; doStartBackup passes false so its
			// own flush does not post another start for work it is about to do.
			mResolver.applyBatch(BaseDataProvider.getAuthority(), operations);
			
			// new idle records of auto accounts start a backup
			if (onlyActive && needBroadcast) 
				sendMessage(Message.obtain(null, MSG_BACKUP_START));
			
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Unknow error when commit changes.", e);
		}
	}

	/**
	 * Only records that already have a database id (above 0) can be deleted; duplicates collapse
	 * in the id set.
	 */
	private void deleteRecords(Set records) {
		if (records == null || records.isEmpty())
			return;
		
		HashSet ids = new HashSet();
		for (Iterator iter = records.iterator(); iter.hasNext();) {
			FileBackupRecord record = (FileBackupRecord) iter.next();
			int id = record.getId();
			if (id > 0)
				ids.add(id);
		}
		
		int size = ids.size();
		if (size <= 0)
			return;
		
		Integer[] outIds = (Integer[]) ids.toArray(new Integer[size]);
		// Ids are deleted in groups of 100: 250 ids give three passes starting at 0, 100 and 200,
		// and the last pass copies 50 ids and leaves the other 50 slots null after the fill.
		Object[] inIds = new Object[100];
		
		for (int i = 0; i < outIds.length; i += inIds.length) {
			Arrays.fill(inIds, 0, inIds.length, null);
			System.arraycopy(outIds, i, inIds, 0, 
					Math.min(inIds.length, outIds.length - i));
			String selection = SqlUtils.formatSelection("%s IN ( %s )",
					new String[] { "_id", SqlUtils.joinPlaceholders(inIds) });
	
			mResolver.delete(getBaseUri(), selection, null);
		}
	}

	/**
	 * Sets dest_state to 2 on every transport row of the account carrying the manual or auto tag,
	 * chosen by auto.
	 */
	final void doPauseBackup(String account, boolean auto) {
		String accountSelection = SqlUtils.equalsParam("account");
		String[] selectionArgs = new String[] {
			account
		};
		String typeSelection = TransItem.buildExtraSelection(true,
				"backup", auto ? TAG_AUTO : TAG_MANUAL);
		
		String selection = SqlUtils.andSelection(accountSelection, typeSelection);
		ContentValues values = new ContentValues(1);
		values.put("dest_state", Integer.valueOf(2));
		
		mResolver.update(TransProvider.getContentUri(), values, selection, selectionArgs);
	}

	/**
	 * Runs on the handler for the account in msg. For an account with no config yet, it creates
	 * one, listens to it and scans each enabled entry's locations down to the entry's depth; for a
	 * known account, it reloads from disk and rebuilds watchers only when load reports a change.
	 */
	final void doReloadSetting(String account) {
		BackupConfig settings = (BackupConfig) mSettings.get(account);
		String setfile; 
		
		if (settings == null) {
			settings = new BackupConfig(mService, account, 
					getConfigFile(account), true);
			settings.addListener(this);
			mSettings.put(account, settings);
			
			// Watchers are rebuilt before the scans, because addObserver posts scans of its own
			// for new paths.
			if (settings.isEnabled()) 
				doUpdateObservers();
				
			// new settings: scan all enabled entries
			Set names = settings.getEntryNames();
			BackupFileEntry entry;
			HashMap accountSetings = new HashMap();
			VolumeInfo[] volumes = VolumeHelper.getMountedVolumes(mService);
			
			for (Iterator iter = names.iterator(); iter.hasNext();) {
				setfile = (String) iter.next();
				entry = settings.getEntry(setfile);
				
				if (entry != null && entry.isEnabled()) {
					// The scan map is refilled for each entry because doScanDirChanges takes an
					// account-to-config map; here it only ever holds this one account.
					accountSetings.clear();
					accountSetings.put(account, settings);
					FileLocation[] locations = entry.getLocations();
					for (FileLocation location : locations) {
						doScanDirChanges(
								new File(location.absolutePath), entry.depth,
								accountSetings, volumes);
					}
				}
			}
		} else {
			if (reload(settings))
				doUpdateObservers();
		}
	}

	/**
	 * A directory is scanned to MAX_DEPTH for every account whose config covers it. A single file
	 * is checked against each account's matching entries, the ignore words applied to each path
	 * segment below the entry's location, and the file compared with its stored and pending
	 * records.
	 */
	final void doScanChanges(File file, VolumeInfo[] volumes) {
		
		if (file.isDirectory()) {
			doScanDirChanges(file.getAbsolutePath(), MAX_DEPTH, volumes);
			return;
			
		//for single file.	
		} else {
			String absPath;
			BackupFileEntry entry;
			BackupConfig settings;
			
			// Volumes may be passed in to avoid querying mounted volumes repeatedly during a batch
			// of scans; null means look them up here.
			if (volumes == null)
				volumes = VolumeHelper.getMountedVolumes(mService);
			
			HashSet accountFiles = new HashSet();
			HashSet accountTokens = new HashSet();
			
			for (Iterator iter = mSettings.values().iterator(); iter.hasNext();) {
				settings = (BackupConfig) iter.next();
				absPath = file.getAbsolutePath();
				
				// Example of the ignore check below: location /sdcard/DCIM and file
				// /sdcard/DCIM/.thumbs/a.jpg split into "", ".thumbs" and "a.jpg"; ".thumbs"
				// matches the default ".*" word, so that entry is dropped for this account.
				Set<BackupFileEntry> entries = settings.getEntries(absPath, 1);
				
				if (entries == null || entries.isEmpty())
					continue;
				
				Matcher matcher = getIgnoreMatch(settings.account);
				if (matcher != null) {
					// drop entries where a path segment below the location is ignored
					for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
						entry = (BackupFileEntry) iterator.next();
						FileLocation location = entry.getLocation(file);
						
						if (location == null || TextUtils.isEmpty(location.absolutePath) ||
								location.absolutePath.length() > absPath.length())
							continue;
						
						String[] paths = absPath.substring(location.absolutePath.length())
								.split(File.separator);
						
						for (String path : paths) {
							if (matcher.reset(path.toLowerCase()).matches()) {
								iterator.remove();
								break;
							}
						}
					}
					
					if (entries == null || entries.isEmpty())
						continue;
				}
				
				// Accounts are collected before token building so the record query below covers
				// only accounts left with at least one entry.
				accountFiles.add(settings.account);
				
				for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
					entry = (BackupFileEntry) iterator.next();
					FileLocation location = entry.getLocation(file);
					
					if (location != null) {
						accountTokens.add(new AuthorizeTokenInfoParser(settings.account,
								entry.name, location, entry.nameType));
					}
				}			
			}
			
			// A file covered by no enabled entry of any account needs no database query.
			if (accountTokens.isEmpty())
				return;
			
			String[] accounts = (String[]) accountFiles.
				toArray(new String[accountFiles.size()]);
			
			//query for single file.
			FileLocation location = VolumeHelper.getLocation(file, volumes);
			HashSet records = FileBackupRecord.querySelf(mResolver, getBaseUri(), 
					location, accounts);

			HashMap uploadedOldRecords = new HashMap();
			for (Object object : records) {
				FileBackupRecord record = (FileBackupRecord) object;
				String thisKey = getKey(record.getString("account"), 
						record.getString("name"), 
						record.getString("volume"), 
						record.getString("abspath"));
				
				uploadedOldRecords.put(thisKey, record);
			}
			
			uploadedOldRecords.putAll(mUpdatedRecords); // pending changes override stored records
			
			doScanFileChanges(file, accountTokens, uploadedOldRecords, volumes);
		}
	}

	/**
	 * Recursive worker. At each level, for each account, it skips the account when this
	 * directory's own name is ignored, then builds tokens from the entries covering the directory.
	 * It loads stored records for the directory's children, overlays pending changes and checks
	 * each listed child, then recurses into subdirectories with depth minus one. Depth 2 thus
	 * covers the root and two levels below it.
	 */
	private void doScanDirChanges(File root, int depth, HashMap accounts,
			VolumeInfo[] volumes) {
		if (root == null || depth < 0 || !root.exists() || !root.isDirectory() 
				|| accounts == null || accounts.isEmpty())
			return;
		
		if (volumes == null)
			volumes = VolumeHelper.getMountedVolumes(mService);
		
		BackupConfig backupConfig;
		Set<BackupFileEntry> entries;
		BackupFileEntry backupFileEntry;
		Matcher matcher;
		HashSet accountTokens = new HashSet();
		
		//dir match
		for (Iterator iter = accounts.keySet().iterator(); iter.hasNext();) {
			String account = (String) iter.next();
			
			// Only this directory's own name is tested here; file names are tested in
			// doScanFileChanges and parent names are not tested again at deeper levels.
			matcher = getIgnoreMatch(account);
			if (matcher != null) {
				String dirname = root.getName().toLowerCase();
				if (matcher.reset(dirname).matches())
					continue; // ignored directory
			}
			
			backupConfig = (BackupConfig) accounts.get(account);
			// The second argument differs from the single-file lookup in doScanChanges, which
			// passes 1.
			entries = backupConfig.getEntries(root.getAbsolutePath(), 0);
			
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				backupFileEntry = (BackupFileEntry) iterator.next();
				FileLocation location = backupFileEntry.getLocation(root);
				
				if (location != null) {
					accountTokens.add(new AuthorizeTokenInfoParser(backupConfig.account,
							backupFileEntry.name, location, backupFileEntry.nameType));
				}
			}
		}

		if (accountTokens.isEmpty())
			return;
		
		// Children are listed only after at least one account has a token, so uncovered
		// directories cost no listing or query; recursion below still runs even when no child
		// passes the filter.
		File[] children = root.listFiles(mFilter);
		
		//childern: scan files
		if (children != null && children.length > 0) {
			String[] accountSet = (String[]) accounts.keySet().toArray(
					new String[accounts.size()]);
			
			FileLocation location = VolumeHelper.getLocation(root, volumes);
			HashSet records = FileBackupRecord.queryChildren(mResolver, getBaseUri(), 
					location, accountSet);
			
			HashMap uploadedOldRecords = new HashMap();
			FileBackupRecord record;

			for (Object object : records) {
				record = (FileBackupRecord) object;
				String thisKey = getKey(record.getString("account"), 
						record.getString("name"), 
						record.getString("volume"), 
						record.getString("abspath"));
				
				uploadedOldRecords.put(thisKey, record);
			}
			uploadedOldRecords.putAll(mUpdatedRecords); //add the records to be upload
			
			for (File child : children) {
				doScanFileChanges(child, accountTokens, uploadedOldRecords, volumes);
			}
		}

		// recurse into subdirectories
		if (depth > 0) {
			// The same account map is passed down, so accounts are chosen once at the top of the
			// recursion rather than per subdirectory.
			File[] dirs = root.listFiles(mDirFilter);
			if (dirs != null) {
				for (File dir : dirs) {
					doScanDirChanges(dir, depth - 1, accounts, volumes);
				}
			}
		}
	}

	/**
	 * Picks the accounts whose config covers path (coversPath with true) and scans with those
	 * configs; a path no config covers makes the inner call return at once on the empty map.
	 */
	final void doScanDirChanges(String path, int depth, VolumeInfo[] volumes) {
		HashMap accounts = new HashMap();
		for (Iterator iter = mSettings.values().iterator(); iter.hasNext();) {
			BackupConfig setting = (BackupConfig) iter.next();
			if (setting.coversPath(path, true))
				accounts.put(setting.account, setting);
		}
		doScanDirChanges(new File(path), depth, accounts, volumes);
	}

	/**
	 * For each token, builds the record key from the account, group name, group volume id and the
	 * path relative to the group location, then decides whether the file needs a new or updated
	 * record. Results are queued without forcing a commit, so a large scan batches into commits of
	 * 100.
	 */
	private void doScanFileChanges(File file, HashSet tokens, HashMap oldRecords,
			VolumeInfo[] volumes) {
		if (volumes == null)
			volumes = VolumeHelper.getMountedVolumes(mService);
		
		String path, groupName, name;
		AuthorizeTokenInfoParser token;
		FileBackupRecord record;
		
		//each file record info
		FileLocation location = VolumeHelper.getLocation(file, volumes);
		for (Iterator iter = tokens.iterator(); iter.hasNext();) {
			token = (AuthorizeTokenInfoParser) iter.next();
			String account = token.account;
			
			Matcher matcher = getIgnoreMatch(account);
			if (matcher != null) {
				String filename = file.getName().toLowerCase();
				
				if (matcher.reset(filename).matches()) {
					continue;
				}
			}
			
			groupName = token.name;
			FileLocation groupLocation = token.location;
			
			//relative path
			if (location.path.startsWith(groupLocation.path))
				path = location.path.substring(groupLocation.path.length());
			else
				path = location.path;
			// Example: group path "DCIM" and file path "DCIM/Camera/a.jpg" give "/Camera/a.jpg",
			// and the leading separator is removed to give "Camera/a.jpg".
			if (path.startsWith(File.separator))
				path = path.substring(1);
			
			//name unique key
			name = getKey(account, groupName, groupLocation.volume == null 
									? null : groupLocation.volume.volumeId, 
					path);
			record = (FileBackupRecord) oldRecords.get(name);
			
			// Modification times within 1000 ms count as equal, so a timestamp that differs by
			// less than a second alone does not queue a change.
			long filemod = file.lastModified();
			long filesize = file.length();
			
			if (record != null) {
				int oldState = record.getInt("state");
				long oldLastmod = record.getLong("modtime");
				long oldSize = record.getLong("size");
				
				long uploadLastmod = record.getLong("sync_modtime");
				long uploadSize = record.getLong("sync_size");
				
				// skip when idle, or unchanged against the recorded or the synced file
				if (oldState == 0
						|| (1000 >= Math.abs(oldLastmod - filemod) && oldSize == filesize)
						|| (1000 >= Math.abs(uploadLastmod - filemod) && uploadSize == filesize))
					continue;
			} else if (filesize <= 0) { // empty new files are not backed up
				continue;
			}
			
			// An existing record in state 1 whose size and SHA-1 still match only has its time
			// updated, so a touch without a content change keeps its running transfer.
			if (record == null) {
				//create new record
				record = new FileBackupRecord(getBaseUri(), 
						groupLocation == null ? null : groupLocation.volume, 
						location.path, account, groupName, path, token.nameType);
			} else if (record.getInt("state") == 1
					&& record.getLong("size") == filesize
					&& TextUtils.equals(FileDigest.sha1(file), 
							record.getString("sha1"))) {
				// same content as the syncing one: only update modification time
				record.syncing(filemod);
			} else {
				// content changed: cancel the running transfer
				cancelTranTask(record.getInt("tid"));
				record.modified();
			}
			
			addUpdatedRecord(name, record, false);  //not-immediate
		}
	}

	/**
	 * For auto, an empty account means every logged-in account with auto backup on; a manual run
	 * needs an account and uses the state made by startManualBackup. Each early exit of a manual
	 * run resets its state to run state 2 and broadcasts it, so the caller sees the run end.
	 */
	final void doStartBackup(String account, boolean auto) {
		//selection by manual
		AutoBackupState manualState = null;
		if (!auto) {
			if (TextUtils.isEmpty(account)) 
				return; 
			
			synchronized (this) {
				manualState = (AutoBackupState) mMaunalStates.get(account);
			}
		}
		
		//account service
		KscAccountService accountService = (KscAccountService) mService.getSubService(
						"account");
		if (accountService == null) {
			if (manualState != null) {
				manualState.reset();
				manualState.setRunState(2);
				onStateChanged(auto, manualState);
			}
			return;
		}
		
		//selection by auto
		HashSet accountSet = new HashSet();
		// A named account is used only when auto is set or a manual state exists, and only while
		// it is logged in; a manual call without a prepared state falls through to the empty-set
		// exit.
		if (!TextUtils.isEmpty(account) && (auto || manualState != null)) {
			if (accountService.isLogined(account, false)) {
				accountSet.add(account);
			}
		} else if (auto) {
			String[] accounts = accountService.getLoginedAccounts(true);
			if (accounts != null) {
				for (String _account : accounts) {
					if (isBackupAuto(_account)) {
						accountSet.add(_account);
					}
				}
			}
		}
		
		if (accountSet.isEmpty()) {
			if (manualState != null) {
				manualState.reset();
				manualState.setRunState(2);
				onStateChanged(auto, manualState);
			}
			return;
		}
		
		// One timestamp is used for the latest-working preference, the retry window below and the
		// time stored by record.syncing.
		long time = System.currentTimeMillis();
		for (String _account : (HashSet<String>) accountSet) {
			mPreferences.edit()
					.putLong(PREF_KEY_LATEST_WORKING + _account, time)
					.commit();
		}
		
		String[] accountArray = (String[]) accountSet.toArray(new String[accountSet.size()]);
		
		//auto/manual 
		String typeTag = auto ? TAG_AUTO : TAG_MANUAL;
		
		// Pending scan results are written first so the state queries below see them.
		commitChanges(false);
		// resume paused transfers of these accounts
		String stateSelection = SqlUtils.equalsParam("state");
		String[] stateSelectionArgs = new String[] {
			String.valueOf(2)
		};
		
		String acountSelection = stateSelection;
		if (accountArray != null && accountArray.length > 0) {
			stateSelection = SqlUtils.formatSelection("%s IN ( %s )",
					new String[] { "account", SqlUtils.joinPlaceholders((Object[]) accountArray) });
			acountSelection = SqlUtils.andSelection(acountSelection, stateSelection);
		}
		
		String typeSelection = TransItem.buildExtraSelection(true,
				"backup", typeTag);
		String selection = SqlUtils.andSelection(acountSelection, typeSelection);
		ContentValues values = new ContentValues(1);
		values.put("dest_state", Integer.valueOf(0));
		mResolver.update(TransProvider.getContentUri(), values, selection, stateSelectionArgs);
		
		HashMap updatedOldRecords = new HashMap();
		// Records in state 3 are reset for another attempt; for auto runs only those whose
		// transfer was added at least 43,200,000 ms (twelve hours) ago are kept.
		Set uploadedOldRecords = FileBackupRecord.queryByState(mResolver, getBaseUri(), 
				3, accountArray);
		
		for (Iterator iter = uploadedOldRecords.iterator(); iter.hasNext();) {
			FileBackupRecord record = (FileBackupRecord) iter.next();
			long lastmod = record.getLong("time_add_tran");
			
			// auto backup leaves recently added records alone
			if (auto && Math.abs(time - lastmod) < FAILED_SLEEP_DURATION) {
				iter.remove();
				continue;
			}
			cancelTranTask(record.getInt("tid"));
			record.resetInfo();
		}
		// State 0 records go into the map after state 3 ones, so a state 0 record with the same
		// key replaces the reset one.
		fillToMap(uploadedOldRecords, updatedOldRecords);
		
		Set backupRecords = FileBackupRecord.queryByState(mResolver, getBaseUri(),
				0, accountArray);
		fillToMap(backupRecords, updatedOldRecords);
 
		if (updatedOldRecords.isEmpty()) {
			if (manualState != null) {
				manualState.reset();
				manualState.setRunState(2);
				onStateChanged(auto, manualState);
			}
			return;
		}
		
		if (manualState != null){ 
			manualState.reset();
			manualState.setRunState(1);
		}
		
		HashSet backupState = new HashSet();
		boolean cencelByPerformance = false;
		
		if (manualState != null)
			backupState.add(manualState);
		
		// volumes by id
		VolumeInfo[] mountedVolumes = VolumeHelper.getVolumes(mService);
		HashMap volumesList = new HashMap();
		if (mountedVolumes != null) {
			for (VolumeInfo mv : mountedVolumes)
				volumesList.put(mv.volumeId, mv);
		}
		
		Uri transUri = TransProvider.getContentUri();
		int i = 0;
		int count = updatedOldRecords.size();
		long elapsed = 0;
		int transtoken;

		for (Iterator iterator = updatedOldRecords.entrySet().iterator(); 
				iterator.hasNext();) 
		{
			File file;
			if (manualState != null) {
				manualState.setProgress(i, count);
				long aTime = SystemClock.elapsedRealtime();
				// elapsed starts at 0, so the first record always sends a progress broadcast;
				// after that broadcasts are limited to one per 1000 ms of elapsed real time.
				if (aTime - elapsed >= 1000) {
					elapsed = aTime;
					onStateChanged(auto, manualState);
				}
			}
			Map.Entry entry = (Map.Entry) iterator.next();
			i++;
			
			FileBackupRecord record = (FileBackupRecord) entry.getValue();
			String volumeId = record.getString("volume");
			VolumeInfo volume = (VolumeInfo) volumesList.get(volumeId);
			
			// A record on a volume that is not present is skipped and left unchanged, so it is
			// tried again once the volume is back; an empty volume id means the stored path is
			// used as an absolute path.
			if (!TextUtils.isEmpty(volumeId) && volume == null) {
				continue; 
			}
			
			String path = record.getString("path");
			if (volume == null){
				file = new File(path);
			}else{
				file = new File(volume.mountPath, path);
			}
			
			// Files the subclass filter now rejects are reset instead of uploaded.
			if (!mFilter.accept(file)) {
				record.reset();
				continue;
			}
			
			// Thread.interrupted also clears the flag; the loop stops at once, the records already
			// processed are still committed, and the states end with run state 3.
			if (Thread.interrupted()){
				cencelByPerformance = true;
				break;
			}
			
			long lasmode = file.lastModified();
			long size = file.length();
			
			// Exact match of size and modification time against the last synced values means the
			// file is unchanged since its last upload.
			if (record.getLong("sync_modtime") == lasmode
					&& record.getLong("sync_size") == size) {
				record.reset();
				continue;
			}
			
			String sha1 = FileDigest.digest(file, true);
			
			// A null digest leaves the record as it is, so a later start tries it again.
			if (sha1 == null)
				continue;
			
			// Equal size and content hash with a different time means the upload is still current,
			// so the record is marked synced with the new time and no transfer is made.
			if (record.getLong("sync_size") == size
					&& TextUtils.equals(sha1,
							record.getString("sync_sha1"))) {
				record.synced(lasmode);
				continue;
			}
			
			String name = record.getString("name");
			String abspath = record.getString("abspath");
			int nameType = record.getInt("name_type");
			
			//backup real path
			String backupPath = getBackupPath(name, abspath, nameType, lasmode, size, sha1);			
			String ownerAccount = record.getString("account");
			
			TransportParams params = new TransportParams(ownerAccount, true, 
					file.getAbsolutePath());//local path
			// Each transfer gets the owner's net type preference, priority 30, and the manual or
			// auto tag that doStopBackup, doPauseBackup and onTransportEvent select on.
			params.setNetType(getNetType(ownerAccount));
			params.setPriority(30);
			params.addExtra("backup", typeTag);
			
			Uri transRecordUri = mResolver.insert(transUri, params.build(backupPath));
			
			// A failed insert leaves the record unchanged and adds no transfer to any state.
			if (transRecordUri != null) {
				transtoken = (int) ContentUris.parseId(transRecordUri);
				record.syncing(transtoken, lasmode, size, sha1, time);
				if (manualState != null) {
					manualState.addTrans(transtoken, 0);
				} else {
					AutoBackupState autoState = getAutoState(ownerAccount);
					autoState.addTrans(transtoken, 0);	
					backupState.add(autoState);
				}
			}
		}
		
		if (manualState != null) 
			manualState.setProgress(i, count);
		
		// All touched records are written in one immediate commit, which also posts a new auto
		// start if any auto account record is still in state 0.
		addUpdatedRecords(updatedOldRecords, true);
		Iterator iterator = backupState.iterator();
		while (iterator.hasNext()) {
			AutoBackupState autoState = (AutoBackupState) iterator.next();
			autoState.setRunState(cencelByPerformance ? 3 : 2);
			onStateChanged(auto, autoState);
		}
	}

	/**
	 * Cancels the transfers of the account's records in state 1 whose transport rows carry this
	 * run's tag and are not in state 4, resetting those records. The finally block finishes and
	 * broadcasts the account's state even on the early return or a failure; a manual state is then
	 * removed.
	 */
	final void doStopBackup(String account, boolean auto) {
		commitChanges(true);

		try {
			Set syncingRecords = FileBackupRecord.queryByState(mResolver,
					getBaseUri(), 1,
					account);
			
			if (syncingRecords == null || syncingRecords.isEmpty())
				return;
				
			HashSet tranTasks = new HashSet();
			
			// Maps transfer id to record so each transport row found by the query can be matched
			// to its record in constant time.
			SparseArray tranTaskMap = new SparseArray();
			for (Iterator iter = syncingRecords.iterator(); iter.hasNext();) {
				FileBackupRecord record = (FileBackupRecord) iter.next();
				tranTaskMap.put(record.getInt("tid"), record);
			}
			
			HashSet realRecords = new HashSet();
			Uri transUri = TransProvider.getContentUri();
			
			// The two selection arguments fill the placeholders in order: state 4 for "state<>?"
			// and the account for the account match.
			String stateNotFinal = SqlUtils.formatSelection("%s<>?", new String[] { "state" });
			String accountSelection = SqlUtils.equalsParam("account");
			String selection = SqlUtils.andSelection(
					SqlUtils.andSelection(stateNotFinal, accountSelection),
					TransItem.buildExtraSelection(true, "backup", 
							auto ? TAG_AUTO : TAG_MANUAL));
			
			String[] selectionArgs = new String[] {
			String.valueOf(4), account };
			
			Cursor cursor = null;
			try {
				cursor = mResolver.query(transUri, new String[] { "_id" }, 
						selection, selectionArgs, null);
				
				int tokenIndex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					int tranToken = cursor.getInt(tokenIndex);
					
					// reset the record and collect its transfer for cancelling
					FileBackupRecord record = (FileBackupRecord) tranTaskMap.get(tranToken);
					if (record != null) {
						record.resetInfo();
						tranTasks.add(tranToken);
						realRecords.add(record);
					}
					
					cursor.moveToNext();
				}
			} catch (Exception e) {
				Logger.e(LOG_TAG,
						"Failed query trans db in backup service.", e);
			} finally {
				IoUtils.close(LOG_TAG, cursor);
			}
			
			// Only transfers that matched a state 1 record are cancelled; other tagged transport
			// rows of the account are left alone.
			TransItem.cancel(mResolver, tranTasks.toArray());
			
			HashMap updatedRecords = new HashMap();
			fillToMap(realRecords, updatedRecords);
			addUpdatedRecords(updatedRecords, true);
			
		} finally {
			AutoBackupState autoState;
			if (auto) {
				autoState = getAutoState(account);
			} else {
				synchronized (this) {
					autoState = (AutoBackupState) mMaunalStates.get(account);
				}
			}
			
			if (autoState != null) {
				autoState.finish();
				onStateChanged(auto, autoState);

				if (!auto) {
					synchronized (this) {
						mMaunalStates.remove(account);
					}
				}
			}
		}
	}

	/**
	 * Merges every enabled entry's locations into a path-to-depth map, keeping the deepest depth
	 * when entries share a folder. Existing watchers are kept when unchanged, stopped and removed
	 * when their path is no longer configured, or replaced when the depth differs. Paths left in
	 * the map get new watchers.
	 */
	final void doUpdateObservers() {
		removeMessage(MSG_UPDATE_OBSERVERS);
		HashMap paths = new HashMap(); // folder -> mask
		
		for (Iterator iter = mSettings.values().iterator(); iter.hasNext();) {
			BackupConfig settings = (BackupConfig) iter.next();
			for (Iterator iterator = settings.getEntryNames().iterator(); 
					iterator.hasNext();) 
			{
				String name = (String) iterator.next();
				BackupFileEntry entry = settings.getEntry(name);
				
				if (entry == null || !entry.isEnabled())
					continue;
				
				FileLocation[] locations = entry.getLocations();
				for (FileLocation location : locations) {
					String dest = location.absolutePath;
					
					// Example: entries on the same folder with depths 1 and 3 leave one path with
					// depth 3.
					Integer fileMask = (Integer) paths.get(dest);
					paths.put(dest, fileMask == null ? entry.depth :
							Math.max(fileMask.intValue(), entry.depth));
				}
			}
		}

		// Replacing a watcher here only puts a new value under an existing key, which does not
		// break this entry-set iteration.
		for (Iterator iter = mObservers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			BackupSettings backupSettings = (BackupSettings) entry.getValue();
			String path = backupSettings.getPath();
			int backupMask = backupSettings.getMask();
			Integer fileMask = (Integer) paths.remove(path);
			
			if (fileMask != null && fileMask.intValue() == backupMask)
				continue;
			
			if (fileMask == null) {
				backupSettings.stopWatching();
				iter.remove();
			} else {
				addObserver(path, fileMask);
			}
		}
		for (Iterator iter = paths.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			addObserver((String) entry.getKey(), (Integer) entry.getValue());
		}
	}

	/**
	 * Brings mSettings in line with the logged-in accounts. E.g. configs for {a, b} with {b, c}
	 * logged in create one for c and release a's; watchers are rebuilt only when something
	 * changed. A missing account service counts as no accounts logged in.
	 */
	final void doUpdateSettings() {
		removeMessage(MSG_UPDATE_SETTINGS);
		boolean changed = false;

		HashSet accountSet;
		
		KscAccountService accountService = (KscAccountService) mService.getSubService(
						"account");
		String[] accounts = accountService == null ? null: accountService
						.getLoginedAccounts(true);
		if (accounts == null)
			accounts = new String[0];
		
		accountSet = new HashSet(mSettings.keySet());
		int length = accounts.length;
		
		for (int i = 0; i < length; i++) {
			String account = accounts[i];
			// settings for newly logged-in accounts
			if (!accountSet.remove(account)) { 
				BackupConfig setting = new BackupConfig(mService,
						account, getConfigFile(account), true);
				
				setting.addListener(this);
				mSettings.put(account, setting);
				changed = true;
			}
		}
		// accounts no longer logged in
		for (Iterator iter = accountSet.iterator(); iter.hasNext();) {
			String account = (String) iter.next();
			
			BackupConfig setting = (BackupConfig) mSettings.remove(account);
			if (setting != null)
				setting.release();
			changed = true;
		}
		if (changed)
			doUpdateObservers();
	}

	/**
	 * Renders what, non-zero arg1 and arg2, and obj, expanding object and int arrays, for log
	 * output.
	 */
	static String dumpMsg(Message msg) {
		StringBuilder b = new StringBuilder();
		b.append("{ what=").append(msgToString(msg.what));
		if (msg.arg1 != 0)
			b.append(" arg1=").append(msg.arg1);
		if (msg.arg2 != 0)
			b.append(" arg2=").append(msg.arg2);
		if (msg.obj != null) {
			b.append(" obj=");
			if (msg.obj instanceof Object[])
				b.append(Arrays.toString((Object[]) msg.obj));
			else if (msg.obj instanceof int[])
				b.append(Arrays.toString((int[]) msg.obj));
			else
				b.append(msg.obj);
		}
		b.append(" }");
		return b.toString();
	}

	/**
	 * Resolves the record's volume id and relative path against the given volumes and accepts only
	 * an existing regular file.
	 */
	private boolean fileExist(FileBackupRecord record, VolumeInfo[] volumes) {
		if (record == null)
			return false;
		
		String path = record.getString("path");
		String volumeId = record.getString("volume");
		
		File file = VolumeHelper.resolveFile(volumeId, path, volumes);
		return file != null && file.exists() && file.isFile();
	}

	/**
	 * Keys each record with getKey from its account, name, volume and abspath columns; a later
	 * record with the same key replaces an earlier one.
	 */
	private static void fillToMap(Set records, Map uploadRecords) {
		if (records == null || uploadRecords == null)
			return;
		
		for (Iterator iter = records.iterator(); iter.hasNext();) {
			FileBackupRecord record = (FileBackupRecord) iter.next();
			String name = getKey(record.getString("account"), 
					record.getString("name"), 
					record.getString("volume"), 
					record.getString("abspath"));
			uploadRecords.put(name, record);
		}
	}

	/**
	 * Joins the wildcard words into one alternation: "*" becomes ".*", "?" becomes ".", and regex
	 * specials are escaped. The defaults give "(\..*|.*cache.*)". Callers use matches(), so a word
	 * must match the whole name. An empty or null list gives null, meaning nothing is ignored.
	 */
	private static Matcher genIgnoreMatch(String[] ignoreWords) {
		Matcher matcher = null;
		
		if (ignoreWords != null && ignoreWords.length > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append('(');
			
			for (String word : ignoreWords) {
				// The bar goes between words only; the opening parenthesis makes the length 1
				// before the first word.
				if (builder.length() > 1) {
					builder.append('|');
				}
				
				// wildcard to regex: * any, ? one char
				for (int i = 0; i < word.length(); ++i) {
					char c = word.charAt(i);
					switch (c) {
					case '$':
					case '+':
					case '.':
					case '(':
					case ')':
					case '[':
					case ']':
					case '{':
					case '\\':
					case '^':
					case '|':
						builder.append('\\').append(c);
						break;
					case '*':
						builder.append(".*");
						break;
					case '?':
						builder.append('.');
						break;
					default:
						builder.append(c);
						break;
					}
				}
			}
			
			builder.append(')');
			
			// One Matcher over an empty string is returned; callers reset it onto each name before
			// matching.
			Pattern pattern = Pattern.compile(builder.toString());
			matcher = pattern.matcher("");
		}
		
		return matcher;
	}

	/**
	 * Builds root/scope/parent/ plus a file name chosen by nametype, then passes it through
	 * KssFile.getStablePath. For "dir/IMG.jpg": type 1 gives "IMG_" plus the formatted time plus
	 * ".jpg", type 2 "IMG." plus sha1 plus ".jpg", type 4 sha1 plus ".jpg", type 6 time, "_" and
	 * hex size (4096 gives "1000") plus ".jpg", and unknown types keep "IMG.jpg".
	 */
	public static String getBackupPath(String backupRoot, String scope,
			String path, int nametype, long lastmod, long size, String sha1) {
		File file = new File(path);
		String name = file.getName();
		String parent = file.getParent();
		
		String preffix;
		String postfix;
		// The split is at the last dot, so "a.tar.gz" gives prefix "a.tar" and postfix ".gz"; a
		// name like ".hidden" has an empty prefix, which types 1 to 3 then skip.
		int nameIndex = name.lastIndexOf(".");
		
		if (nameIndex >= 0) {
			preffix = name.substring(0, nameIndex);
			postfix = name.substring(nameIndex);
		} else {
			preffix = name;
			postfix = "";
		}
		
		StringBuilder out = new StringBuilder();
		out.append(backupRoot).append(File.separator);
		out.append(scope).append(File.separator);
		
		// A root-level file has a null parent or the bare separator, and no extra folder is added.
		if (!TextUtils.isEmpty(parent) && !TextUtils.equals(parent, File.separator))
			out.append(parent).append(File.separator);
		
		switch (nametype) {
		case 1:
			if (!TextUtils.isEmpty(preffix))
				out.append(preffix).append('_');
			// fall through
		case 5:
			out.append(FORMATTER.format(new Date(lastmod))).append(postfix);
			break;
		case 2:
			if (!TextUtils.isEmpty(preffix))
				out.append(preffix).append('.');
			out.append(sha1).append(postfix);
			break;
		case 3:
			if (!TextUtils.isEmpty(preffix))
				out.append(preffix).append('.');
			out.append(new HashEncoder().encode(sha1.getBytes())).append(postfix);
			break;
		case 4:
			out.append(sha1).append(postfix);
			break;
		case 6:
			out.append(FORMATTER.format(new Date(lastmod))).append('_')
					.append(Long.toHexString(size)).append(postfix);
			break;
		default:
			out.append(name);
			break;
		}
		
		return KssFile.getStablePath(out.toString());
	}

	/**
	 * Builds each account's matcher once and caches it, including a null result; updateIgnoreMatch
	 * replaces the cached value after setIgnores.
	 */
	private Matcher getIgnoreMatch(String account) {
		Matcher matcher;
		
		synchronized (this) {
			if (mMatchers.containsKey(account)) {
				matcher = (Matcher) mMatchers.get(account);
			} else {
				String[] ignoreWords = getIgnores(account);
				matcher = genIgnoreMatch(ignoreWords);
				mMatchers.put(account, matcher);
			}
		}
		
		return matcher;
	}

	/**
	 * Example: ("a", "Photos", null, "x/y.jpg") gives "a@Photos:/x/y.jpg"; a null volume becomes
	 * empty so records with and without a volume id never share a key.
	 */
	private static String getKey(String account, String scope,
			String volumeId, String path) {
		return String.format("%s@%s:%s/%s",
				account, scope, volumeId == null ? "" : volumeId, path);
	}

	/**
	 * Loads the records bound to the given transfer ids. Where a pending change exists for the
	 * same key, the pending record is used if it still has the same tid, and the key is dropped if
	 * it now points to another transfer, so stale transport events do not overwrite newer state.
	 * Returns null for no ids or no records.
	 */
	private HashMap getRecordsByTid(int... tokens) {
		if (tokens == null || tokens.length <= 0)
			return null;
		
		Set records = FileBackupRecord.queryByTid(mResolver, getBaseUri(), tokens);
		FileBackupRecord updated, exist;
		
		if (records == null || records.isEmpty())
			return null;
		
		HashMap ret = new HashMap();
		fillToMap(records, ret);
		
		// prefer pending records; drop those now bound to another transfer
		for (Iterator iterator = new HashSet(ret.keySet()).iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			updated = (FileBackupRecord) mUpdatedRecords.get(key);
			
			if (updated == null)
				continue;
			
			exist = (FileBackupRecord) ret.get(key);
			if (exist.getInt("tid") != updated
					.getInt("tid")) {
				ret.remove(key);
			} else {
				ret.put(key, updated);
			}
		}
		
		return ret;
	}

	// reset records matching the new ignore words and rescan all locations
	final void ignoreUpdated(String account) {
		String[] ignores = getIgnores(account);
		// Pending scan results are written first so the ignore query also sees records that were
		// only in memory.
		commitChanges(true);
		
		Set records = FileBackupRecord.queryByIgnores(mResolver, getBaseUri(), 
				ignores, account);
		if (records != null && !records.isEmpty()) {
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				FileBackupRecord record = (FileBackupRecord) iterator.next();
				cancelTranTask(record.getInt("tid"));
				record.reset();
				
				if (record.needCommitChange())
					addUpdatedRecord(getKey(account, 
							record.getString("name"), 
							record.getString("volume"), 
							record.getString("abspath")),
							record, false);
			}
		}
		
		// Writes the resets before rescanning, so the scan compares files against the reset
		// records rather than the old ones.
		commitChanges(true);
		
		//re-scan all dir &files.
		BackupConfig settings = (BackupConfig) mSettings.get(account);
		Set names = settings.getEntryNames();
		BackupFileEntry entry;
		VolumeInfo[] volumes = VolumeHelper.getMountedVolumes(mService);
		
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			entry = settings.getEntry(name);
			
			if (entry != null && entry.isEnabled()) {
				FileLocation[] locations = entry.getLocations();
				if (locations != null && locations.length > 0) {
					for (FileLocation fileLocation : locations) {
						doScanChanges(new File(fileLocation.absolutePath), volumes);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds manual and auto progress from transport rows that are still open, then posts an
	 * auto start.
	 */
	final void initService() {
		initState(false);
		initState(true);
		sendMessage(Message.obtain(null, MSG_BACKUP_START));
	}

	/**
	 * Collects the tagged transport rows whose state is not 4 into per-account progress objects,
	 * translating each transfer state with transBackupState, then broadcasts each. A failed query
	 * is logged and the states found so far are still broadcast.
	 */
	private void initState(boolean auto) {
		String typeTag = auto ? TAG_AUTO : TAG_MANUAL;
		HashMap states = auto ? mAutoStates : mMaunalStates;
		
		Uri uri = TransProvider.getContentUri();
		String stateNotFinal = SqlUtils.formatSelection("%s<>?", new String[] { "state" });
		
		String typeSelection = TransItem.buildExtraSelection(true,
				"backup", typeTag);
		String selection = SqlUtils.andSelection(stateNotFinal, typeSelection);
		String[] selectionArgs = new String[] {
				String.valueOf(4) };
		
		Cursor cursor = null;
		try {
			cursor = mResolver.query(uri, new String[] { "_id",
					"account", "state" }, selection,
					selectionArgs, null);
			int transIdIdx = cursor.getColumnIndex("_id");
			int accountIdx = cursor.getColumnIndex("account");
			int upstateIdx = cursor.getColumnIndex("state");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int transToken = cursor.getInt(transIdIdx);
				String account = cursor.getString(accountIdx);
				int upstate = cursor.getInt(upstateIdx);
				
				AutoBackupState autoState;
				synchronized (this) {
					autoState = (AutoBackupState) states.get(account);
					
					if (autoState == null) {
						autoState = new AutoBackupState(account, auto);
						states.put(account, autoState);
					}
				}
				
				autoState.addTrans(transToken, transBackupState(upstate));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Failed query trans db in backup service.", e);
		} finally {
			IoUtils.close(LOG_TAG, cursor);
		}
		// The states are copied under the lock so broadcasting can run without holding it.
		HashSet accountSet;
		synchronized (this) {
			accountSet = new HashSet(states.values());
		}
		for (Iterator iter = accountSet.iterator(); iter.hasNext();) {
			AutoBackupState autoState = (AutoBackupState) iter.next();
			onStateChanged(auto, autoState);
		}
	}

	/**
	 * Passes the request to the handler; with the handler gone after onDestroy it does nothing.
	 */
	private void interruptMessage(int what) {
		CallTableDef handler = mHandler;
		if (handler != null)
			handler.interrupt(what);
	}

	private static String msgToString(int msg) {
		switch (msg) {
		case MSG_ACCOUNT_LOGINED:
			return "ACCOUNT_LOGINED";
		case MSG_ACCOUNT_LOGOUT:
			return "ACCOUNT_LOGOUT";
		case MSG_BACKUP_PAUSE:
			return "BACKUP_PAUSE";
		case MSG_BACKUP_START:
			return "BACKUP_START";
		case MSG_BACKUP_STOP:
			return "BACKUP_STOP";
		case MSG_CLEAR_DATA:
			return "CLEAR_DATA";
		case MSG_COMMIT_CHANGES:
			return "COMMIT_CHANGES";
		case MSG_FILE_CHANGED:
			return "FILE_CHANGED";
		case MSG_FILE_DELETED:
			return "FILE_DELETED";
		case MSG_MANUAL_BACKUP_PAUSE:
			return "MANUAL_BACKUP_PAUSE";
		case MSG_MANUAL_BACKUP_START:
			return "MANUAL_BACKUP_START";
		case MSG_MANUAL_BACKUP_STOP:
			return "MANUAL_BACKUP_STOP";
		case MSG_NETTYPE_CHANGED:
			return "NETTYPE_CHANGED";
		case MSG_TRANSPORT_STATE_CHANAGE:
			return "TRANSPORT_STATE_CHANAGE";
		case MSG_INIT_STATES:
			return "INIT_STATES";
		case MSG_MEDIA_MOUNTED:
			return "MSG_MEDIA_MOUNTED";
		case MSG_MEDIA_UNMOUNTED:
			return "MSG_MEDIA_UNMOUNTED";
		case MSG_RELOAD_SETTING:
			return "RELOAD_SETTING";
		case MSG_SCAN_CHANGES:
			return "SCAN_CHANGES";
		case MSG_SETTING_ITEM_CHANGED:
			return "SETTING_ITEM_CHANGED";
		case MSG_UPDATE_IGNORE:
			return "MSG_UPDATE_IGNORE";
		case MSG_UPDATE_OBSERVERS:
			return "UPDATE_OBSERVERS";
		case MSG_UPDATE_SETTINGS:
			return "UPDATE_SETTINGS";
		default:
			return "unknow(" + msg + ")";
		}
	}

	/**
	 * Writes the account's current net type preference onto all of its transport rows with either
	 * backup tag, including ones already running.
	 */
	final void nettypeChanged(String account) {
		Uri uri = TransProvider.getContentUri();
		
		String accountSelection = SqlUtils.equalsParam("account");
		String typeSelection = SqlUtils.orSelection(new String[] {
			TransItem.buildExtraSelection(true, "backup", TAG_AUTO),
			TransItem.buildExtraSelection(true, "backup", TAG_MANUAL)
		}); // either backup tag
		String selection = SqlUtils.andSelection(accountSelection, typeSelection); 
		String[] selectionArgs = new String[] { account };
		
		ContentValues values = new ContentValues(1);
		values.put("net_type", Integer.valueOf(getNetType(account)));
		
		mResolver.update(uri, values, selection, selectionArgs);
	}

	/**
	 * Broadcasts the account, the manual or auto tag, and a built BackupState; a null built state
	 * sends nothing. A manual state with no transfers remaining is dropped after its final
	 * broadcast.
	 */
	private void onStateChanged(boolean auto, AutoBackupState backupState) {
		if (backupState == null)
			return;
		
		BackupState state = backupState.buildState();
		if (state == null)
			return;
		
		String action = mConfig.getAction("BACKUP_STATE_CHANGED");
		String typeTag = auto ? TAG_AUTO : TAG_MANUAL;
		String account = state.getAccount();
		
		Intent intent = new Intent(action);
		intent.putExtra("account", account);
		intent.putExtra("IFileBackupService.TAG", typeTag);
		intent.putExtra("IFileBackupService.STATE", state);
		mService.sendBroadcast(intent);
		
		if (!auto && state.getRemaining() == 0) {
			synchronized (this) {
				mMaunalStates.remove(account);
			}
		}
	}

	/**
	 * Applies one translated state to each listed transfer id and broadcasts; accounts without a
	 * progress object are ignored.
	 */
	private void onStateChanged(boolean auto, String account, int state, int... tids) {
		AutoBackupState backupState = null;
		
		if (auto)
			backupState = (AutoBackupState) mAutoStates.get(account);
		else {
			synchronized (this) {
				backupState = (AutoBackupState) mMaunalStates.get(account);
			}
		}
		
		if (backupState != null) {
			for (int tid : tids)
				backupState.updateTrans(tid, state);

			onStateChanged(auto, backupState);
		}
	}

	/**
	 * Only calls with auto true update records: transport state 4 marks them synced, states 3 and
	 * 5 mark them failed, and any other state restarts them. The second part updates progress: an
	 * empty account fans the call out to every known account with auto false, so records are not
	 * touched twice.
	 */
	final void onTransStateChanged(boolean auto, String account, int upstate,
			int error, int... tokens) {
		
		if (tokens == null || tokens.length <= 0)
			return;
		
		if (auto) {
			// Pending changes are written first so the tid lookup below reads current rows.
			commitChanges(true);
			
			if (upstate == 4) {
				HashMap oldRecords = getRecordsByTid(tokens);
				
				if (oldRecords != null) {
					String key;
					FileBackupRecord exist;
					
					for (Iterator iter = oldRecords.entrySet().iterator(); iter.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						key = (String) entry.getKey();
						exist = (FileBackupRecord) entry.getValue();
						
						exist.synced();
						addUpdatedRecord(key, exist, false);
					}
				}
			} else if (upstate != 3 && upstate != 5) {
				// States other than 3, 4 and 5 mean the transfer is still going, and the record is
				// restarted to match.
				HashMap oldRecords = getRecordsByTid(tokens);
				
				if (oldRecords != null) {
					String key;
					FileBackupRecord exist;
					
					for (Iterator iter = oldRecords.entrySet().iterator(); iter.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						key = (String) entry.getKey();
						exist = (FileBackupRecord) entry.getValue();
						
						exist.restart();
						addUpdatedRecord(key, exist, false);
					}
				}
			} else {
				// For state 3 with the local file gone, the transfer's dest_state is set to 5
				// before the record is marked failed; the flag passed to syncFailed is true only
				// for state 5.
				HashMap oldRecords = getRecordsByTid(tokens);
				VolumeInfo[] volumes = VolumeHelper.getVolumes(mService);
				
				if (oldRecords != null) {
					String key;
					FileBackupRecord exist;
					
					for (Iterator iter = oldRecords.entrySet().iterator(); iter.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						key = (String) entry.getKey();
						exist = (FileBackupRecord) entry.getValue();
						
						if (upstate == 3 
								&& !fileExist(exist, volumes)) {
							cancelTranTask(exist.getInt("tid"));
						}
						
						exist.syncFailed(error, upstate == 5);
						addUpdatedRecord(key, exist, false);
					}
					
				// no records: cancel tasks that failed with 403002
				} else if (upstate == 3 
						&& error == 403002 
						&& tokens != null) {
					for (int tk : tokens)
						cancelTranTask(tk);
				}
				
			}
		}
		
		//broadcast for UI.
		if (TextUtils.isEmpty(account)) {
			// The auto key set is copied before locking so the manual keys can be added under the
			// lock.
			Set accountSet = new HashSet(mAutoStates.keySet());
			synchronized (this) {
				accountSet.addAll(mMaunalStates.keySet());
			}
			
			for (Iterator iter = accountSet.iterator(); iter.hasNext();) {
				String tmpAccount = (String) iter.next();
				onTransStateChanged(false, tmpAccount, upstate, error, tokens);
			}
		} else {
			// Example: transport state 4 becomes backup state 1 before being applied to both the
			// manual and the auto progress of the account.
			upstate = transBackupState(upstate);
			onStateChanged(false, account, upstate, tokens);
			onStateChanged(true, account, upstate, tokens);
		}
		
	}

	/**
	 * Only transfers whose extras carry one of this service's two tags are handled; state and
	 * error default to -1 when missing, and the account travels in the message's data bundle.
	 */
	private void onTransportEvent(Intent intent) {
		String taskExtra = intent.getStringExtra("extra_extras");
		boolean forbackup = TransItem.isContainExtra(taskExtra, 
				"backup", TAG_AUTO) 
			|| TransItem.isContainExtra(taskExtra, "backup", 
				TAG_MANUAL);
		
		if (forbackup) {
			int upstate = intent.getIntExtra("extra_state", -1);
			int error = intent.getIntExtra("error", -1);
			int[] ids = intent.getIntArrayExtra("extra_id");
			String account = intent.getStringExtra("account");
			
			Message msg = Message.obtain(null, 
					MSG_TRANSPORT_STATE_CHANAGE, upstate, error, ids);
			Bundle data = msg.getData();
			data.putString("account", account);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	/**
	 * Returns whether load reported a change; an IOException is logged and treated as no change.
	 */
	private boolean reload(BackupConfig settings) {
		boolean ret = false;
		
		try {
			ret = settings.load();
		
		} catch (IOException e) {
			Logger.e(LOG_TAG, "Failed load setting", e);
		}
		return ret;
	}

	private void reloadSetting(String account) {
		sendMessage(Message.obtain(null, MSG_RELOAD_SETTING, account));
	}

	/**
	 * Drops pending changes for files under path on the same volume, sets dest_state 5 on
	 * transfers of stored records under it, then resets those records in the table.
	 */
	final void removeBackup(File path) {
		FileLocation location = VolumeHelper.getLocation(mService, path);
		String volumeId = location.volume == null ? null : location.volume.volumeId;
		Set backupRecords;
		
		for (Iterator iter = mUpdatedRecords.values().iterator(); iter.hasNext();) {
			FileBackupRecord record = (FileBackupRecord) iter.next();
			String volume = record.getString("volume");
			String filepath = record.getString("path");
			
			if (TextUtils.equals(volumeId, volume)
					&& FileUtils.isUnder(location.path, filepath)) {
				iter.remove();
			}
		}
		
		backupRecords = FileBackupRecord.querySelfAndChildrenWithTid(mResolver, 
				getBaseUri(), location);
		
		for (Iterator iter = backupRecords.iterator(); iter.hasNext();) {
			FileBackupRecord record = (FileBackupRecord) iter.next();
			cancelTranTask(record.getInt("tid"));
		}
		
		FileBackupRecord.resetSelfAndChildren(mResolver, getBaseUri(), location);
	}

	private void removeMessage(int msg) {
		Handler handler = mHandler;
		if (handler != null)
			handler.removeMessages(msg);
	}

	/**
	 * Once onDestroy has cleared the handler, messages are logged, recycled and dropped rather
	 * than queued.
	 */
	private void sendMessage(Message msg) {
		if (mHandler == null) {
			Logger.d(LOG_TAG, "Service is stoped. Ignore msg:" + msg);
			msg.recycle();
		} else {
			mHandler.sendMessage(msg);
		}
	}

	private void sendMessageDelay(Message msg, int delayMillis) {
		if (mHandler == null) {
			Logger.d(LOG_TAG, "Service is stoped. Ignore msg:" + msg);
			msg.recycle();
		} else {
			mHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * Maps transport states to backup progress states: 2 to 3, 3 to 2, 4 to 1, 5 to 4, anything
	 * else to 0.
	 */
	private static int transBackupState(int upstate) {
		switch (upstate) {
		case 2:
			return 3;
		case 3:
			return 2;
		case 4:
			return 1;
		case 5:
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * Rebuilds the cached matcher after the ignore list changes; it is synchronized like
	 * getIgnoreMatch so readers never see a half-updated map.
	 */
	private synchronized void updateIgnoreMatch(String account) {
		String[] ignores = getIgnores(account);
		Matcher matcher = genIgnoreMatch(ignores);
		mMatchers.put(account, matcher);
	}

	/**
	 * Chooses the record table by tag and sets name_type to 0 on the account's state 0 rows there;
	 * a tag outside the five listed leaves uri null.
	 */
	private void updateModified(String tag, String account) {
		Uri uri = null;
		if (TextUtils.equals(tag, "ImageBackup")) {
			uri = ImageBackupService.getContentUri();
		} else if (TextUtils.equals(tag, "DocBackup")) {
			uri = DocBackupService.getContentUri();
		} else if (TextUtils.equals(tag, "MusicBackup")) {
			uri = MusicBackupService.getContentUri();
		} else if (TextUtils.equals(tag, "VideoBackup")) {
			uri = VideoBackupService.getContentUri();
		} else if (TextUtils.equals(tag, "FilesBackup")) {
			uri = FilesBackupService.getContentUri();
		}
		
		ContentValues values = new ContentValues();
		values.put("name_type", Integer.valueOf(0));
		
		String selection = "account = ? AND state = ? ";
		String[] selectionArgs = new String[] {
			account, String.valueOf(0)
		};
		mService.getContentResolver().update(uri, values, selection,
				selectionArgs);
	}

	/**
	 * Compares the old and new versions of one entry and works out four kinds of follow-up:
	 * rescanning paths, resetting records out of scope, deleting records of a removed entry, and
	 * renaming records. It then performs them in that order after writing pending changes.
	 * scanDepth is the depth handed to queryWithDepth; -1 is kept when no removal query is needed.
	 */
	public void doOnSettingChanged(String account, BackupFileEntry oldE,
			BackupFileEntry newE) {
		boolean scanChange = false;
		boolean removeChange = false;
		boolean dbChange = false;
		boolean renameChange = false;
		ArrayList scanPaths = new ArrayList();
		ArrayList removeVolumes = new ArrayList();
		int scanDepth = -1;
		
		// A new entry is scanned only when enabled; a removed one has all its records deleted,
		// with their transfers reset first only when it was enabled.
		if (oldE == null && newE != null) {
			scanChange = newE.isEnabled();
			scanPaths.addAll(Arrays.asList(newE.getLocations()));
		} else if (newE == null && oldE != null) {
			removeChange = oldE.isEnabled();
			dbChange = true;
			scanDepth = 0;
		} else if (oldE != null && newE != null) {
			// Turning an entry on scans its new locations; turning it off resets all its records
			// from depth 0.
			if (oldE.isEnabled() != newE.isEnabled()) {
				scanChange = scanChange | newE.isEnabled();
				removeChange = removeChange | oldE.isEnabled();
				if (oldE.isEnabled())
					scanDepth = 0;
				else
					scanPaths.addAll(Arrays.asList(newE.getLocations()));
			} else if (oldE.isEnabled()) {
				FileLocation[] mLocations = oldE.getLocations();
				FileLocation[] newLocations = newE.getLocations();
				// A pattern change resets every old record and rescans all new locations.
				if (!TextUtils.equals(oldE.pattern, newE.pattern)) {
					scanDepth = 0;
					scanPaths.addAll(Arrays.asList(newLocations));
					scanChange = true;
					removeChange = true;
				} else if (oldE.depth != newE.depth) {
					// Example: depth 3 to 1 resets records from depth 2 (new depth plus one) with
					// no rescan, while depth 1 to 3 rescans all locations to depth 3 with nothing
					// reset.
					scanChange = scanChange | (oldE.depth < newE.depth);
					removeChange = removeChange | (oldE.depth > newE.depth);
					
					if (oldE.depth > newE.depth)
						scanDepth = newE.depth + 1;
					
					if (scanChange)
						scanPaths.addAll(Arrays.asList(newLocations));
				} else if (!Arrays.equals(mLocations, newLocations)) {
					// Locations are compared by volume: a new volume is scanned, a shared volume's
					// id goes into removeVolumes, and old volumes left over set removeChange.
					HashSet oldLocations = new HashSet();
					for (FileLocation l : mLocations)
						oldLocations.add(l.volume);
					
					for (FileLocation l : newLocations) {
						if (!oldLocations.remove(l.volume)) {
							scanChange = scanChange | true;
							scanPaths.add(l);
						} else {
							removeVolumes.add(l.volume.volumeId);
						}
					}

					removeChange = removeChange 
							| (oldLocations.size() > 0);
					scanDepth = 0;
				} else if (!TextUtils.equals(oldE.name, newE.name)) {
					// A plain rename changes only the records' name, not which files are covered.
					renameChange = true;
				}
			}
		}
		
		commitChanges(true);
		
		Set obsoletes = null;
		// Obsolete records come from the old entry's name and root, so this needs oldE, which
		// every branch that sets these flags has.
		if (removeChange || dbChange)
			obsoletes = FileBackupRecord.queryWithDepth(mResolver, getBaseUri(), 
					oldE.name, oldE.getRootPath(), scanDepth, removeVolumes, account);
		
		if (removeChange) {
			
			// resetState
			for (Iterator iterator = obsoletes.iterator(); iterator.hasNext();) {
				FileBackupRecord record = (FileBackupRecord) iterator.next();
				cancelTranTask(record.getInt("tid"));
				
				// For a deleted entry the records are removed below, so only their transfers are
				// reset here.
				if (!dbChange) {
					record.reset();
					if (record.needCommitChange())
						addUpdatedRecord(getKey(account, oldE.name, 
								record.getString("volume"), 
								record.getString("abspath")), 
								record, false);
				}
			}
		}
		
		if (dbChange) 
			deleteRecords(obsoletes);
		
		// scan the newly covered locations
		VolumeInfo[] volumes = VolumeHelper.getMountedVolumes(mService);
		if (!scanPaths.isEmpty()) {
			BackupConfig config = (BackupConfig) mSettings.get(account);
			HashMap accounts = new HashMap();
			for (Iterator iterator = scanPaths.iterator(); iterator.hasNext();) {
				FileLocation path = (FileLocation) iterator.next();
				File dest = new File(path.absolutePath);
				
				accounts.clear();
				accounts.put(account, config);
				doScanDirChanges(dest, newE.depth, accounts, volumes);
			}
		}
		
		// rename
		if (renameChange) {
			// Renamed records are queued under keys built from the old entry name, and their
			// transfers are reset.
			Set recordSet = FileBackupRecord.queryByName(mResolver,
					getBaseUri(), oldE.name, account);
			
			for (Iterator iterator = recordSet.iterator(); iterator.hasNext();) {
				FileBackupRecord exist = (FileBackupRecord) iterator.next();
				cancelTranTask(exist.getInt("tid"));
				exist.resetInfo(newE.name, newE.nameType);
				if (exist.needCommitChange())
					addUpdatedRecord(getKey(account, oldE.name, 
							exist.getString("volume"), 
							exist.getString("abspath")), 
							exist, false);
			}
		}
		
		// Watchers only need rebuilding when the covered paths or depths may have changed.
		if (scanChange || removeChange)
			sendMessage(Message.obtain(null, MSG_UPDATE_OBSERVERS));
	}

	/**
	 * Creates the auto progress object on first use, so callers always get one even for accounts
	 * with no transfers yet.
	 */
	public AutoBackupState getAutoState(String account) {
		AutoBackupState backupState = (AutoBackupState) mAutoStates.get(account);
		if (backupState == null) {
			backupState = new AutoBackupState(account, true);
			mAutoStates.put(account, backupState);
		}
		
		return backupState;
	}

	/**
	 * Uses the subclass root for the static path builder; doStartBackup passes the record's name
	 * as scope and its abspath as path.
	 */
	protected String getBackupPath(String scope, String path, int nameType,
			long lastmod, long size, String sha1) {
		return getBackupPath(getBackupRoot(), scope, path, nameType, lastmod,
				size, sha1);
	}

	protected abstract String getBackupRoot();

	protected abstract String getBackupTag();

	protected abstract Uri getBaseUri();

	protected abstract File getConfigFile(String account);

	protected abstract FileFilter getFileFilter();

	/**
	 * Returns the stored list for the account, or DEFAULT_IGNORE when none is stored; a stored
	 * empty array is returned as is and makes genIgnoreMatch return null.
	 */
	public synchronized String[] getIgnores(String account) {
		String[] ignores = null;
		
		Bundle bundleData = mPreferences.getBundle(PREF_KEY_BUNDLE_DATA + account, null);
		if (bundleData != null) 
			ignores = bundleData.getStringArray(PREF_KEY_IGNORE);
		
		if (ignores == null)
			ignores = DEFAULT_IGNORE;
		
		return ignores;
	}

	/**
	 * Set in doStartBackup at each run for an account; 0 when the account has never run.
	 */
	public long getLatestWorkingTime(String account) {
		return mPreferences.getLong(PREF_KEY_LATEST_WORKING + account, 0L);
	}

	/**
	 * Null when no manual run exists for the account or its finished state was dropped.
	 */
	public synchronized BackupState getManualBackupState(String account) {
		AutoBackupState backupState = (AutoBackupState) mMaunalStates.get(account);
		return backupState == null ? null : backupState.getState();
	}

	/**
	 * Preference value per account, 10 when unset; setNetType compares against the same default.
	 */
	public int getNetType(String account) {
		return mPreferences.getInt(PREF_KEY_NETTYPE + account, 10);
	}

	protected abstract String getPreferenceName();

	protected abstract String getSettingChangedAction();

	public boolean isBackupAuto(String account) {
		return mPreferences.getBoolean(PREF_KEY_AUTO + account, false);
	}

	/**
	 * Returns 0 with no logged-in accounts, -1 when any logged-in account has auto backup on, and
	 * otherwise 10000 while messages are counted as waiting.
	 */
	@Override
	public long needKeepService() {
		KscAccountService aService = (KscAccountService) mService
				.getSubService("account");
		String[] accounts = aService == null ? null : aService
				.getLoginedAccounts(true);
		
		if (accounts == null || accounts.length <= 0)
			return 0;
		
		for (String account : accounts) {
			if (isBackupAuto(account))
				return -1;
		}
		
		return mWaittingMsg.get() > 0 ? 10000 : 0;
	}

	@Override
	public void onCreate() {
		// The filter and handler are created before any listener is registered, because event
		// callbacks post to the handler right away.
		mFilter = new ArticlesParser(getFileFilter());
		
		Looper looper = LooperProvider.getInstance().getLooper(
				this, LOOPER_TYPE);
		mHandler = new CallTableDef(this, looper);
		
		mService.registerEventListener("IAccountService.LOGINED", this);
		mService.registerEventListener("IAccountService.LOGOUT", this);
		mService.registerEventListener("IAccountService.EXPIRED", this);
		mService.registerEventListener("IAccountService.DELETE", this);
		mService.registerEventListener("ITransportService.UPDATE_STATE", this);
		mService.registerEventListener("KscService.MOUNT_STATE", this);
		
		// The setting-changed action read in the constructor is registered here and unregistered
		// in onDestroy.
		mService.registerActionListener(ACTION_SETTING_CHANGED, this);
	}

	@Override
	public void onDestroy() {
		// Listeners are removed before the handler is cleared so new events stop arriving first.
		mRunning = false;
		mService.unregisterEventListener("IAccountService.LOGINED", this);
		mService.unregisterEventListener("IAccountService.LOGOUT", this);
		mService.unregisterEventListener("IAccountService.EXPIRED", this);
		mService.unregisterEventListener("IAccountService.DELETE", this);
		mService.unregisterEventListener("ITransportService.UPDATE_STATE", this);
		mService.unregisterEventListener("KscService.MOUNT_STATE", this);
		
		mService.unregisterActionListener(ACTION_SETTING_CHANGED);
		mHandler = null; //Tips: sendMessage will be dropped.
		LooperProvider.getInstance().releaseLooper(this, LOOPER_TYPE);
		
		// Stopping watchers after the handler is gone is fine here, because only starting them
		// posts scans.
		changeObserverState(false);
		mSettings.clear();
	}

	/**
	 * Turns watcher events into messages. An existing plain file the filter rejects is ignored,
	 * while directories and paths that no longer exist still pass. MODIFY is only remembered,
	 * CLOSE_WRITE and MOVED_TO post a change at once, CLOSE_NOWRITE posts one only after a
	 * remembered MODIFY, and delete or move-out events post a deletion.
	 */
	@Override
	public void onEvent(BackupSettings observer, int event, String path) {
		File target;
		
		if (TextUtils.isEmpty(path))
			target = observer.getDirectory();
		else
			target = new File(observer.getDirectory(), path);
		
		// Masking keeps only the watched bits; an event with more than one bit set after masking
		// matches none of the cases and is ignored.
		int code = event & OBSERVER_MASK;
		if (target.exists() && !target.isDirectory() 
				&& !mFilter.matches(target)) {
			return;
		}
		
		switch (code) {
		case FileObserver.MODIFY:
			mModified.add(path);
			break;
		
		case FileObserver.MOVED_TO:
		case FileObserver.CLOSE_WRITE:
			mModified.remove(path);
			sendMessage(Message.obtain(null, MSG_FILE_CHANGED, code, 0, target));
			break;	
			
			
		// A close without writes counts as a change only when a MODIFY was seen on that path since
		// the last change or delete.
		case FileObserver.CLOSE_NOWRITE:
			if (mModified.remove(path)) {
				sendMessage(Message.obtain(null, MSG_FILE_CHANGED, code, 0, target));
			}
			break;
		
		case FileObserver.DELETE:
		case FileObserver.DELETE_SELF:
		case FileObserver.MOVED_FROM:
		case FileObserver.MOVE_SELF:
			mModified.remove(path);
			sendMessage(Message.obtain(null, MSG_FILE_DELETED, code, 0, target));
			break;
		}
	}

	@Override
	public void onEventSent(Intent intent) {
		// ignore
	}

	/**
	 * The action carries an account and an optional tag: without a tag the whole config is
	 * reloaded; with one, updateModified changes that tag's record table.
	 */
	@Override
	public void onReceiveAction(Intent intent) {
		String intentAction = intent.getAction();
		if(TextUtils.equals(intentAction, ACTION_SETTING_CHANGED)){
			String account = intent.getStringExtra("account");
			String tag = intent.getStringExtra("IFileBackupService.TAG");
			
			if(TextUtils.isEmpty(tag)){
				reloadSetting(account);
			}else{
				updateModified(tag,account);
			}
		}
	}

	/**
	 * Only posts messages, so this callback does no database or file work on the sender's thread.
	 */
	@Override
	public void onReceiveEvent(ServiceComponent sender, Intent intent) {
		String action = intent.getAction();
		
		if (TextUtils.equals(action, "KscService.MOUNT_STATE")) {
			// Media counts as mounted when it is mounted read-write or read-only; onStart checks
			// read-write only.
			String state = Environment.getExternalStorageState();
			boolean message = TextUtils.equals(state, Environment.MEDIA_MOUNTED) 
					|| TextUtils.equals(state, Environment.MEDIA_MOUNTED_READ_ONLY);
			
			sendMessage(Message.obtain(mHandler, message ? MSG_MEDIA_MOUNTED : MSG_MEDIA_UNMOUNTED));
			
		} else if (TextUtils.equals(action, "IAccountService.LOGINED")) {
			sendMessage(Message.obtain(null, MSG_ACCOUNT_LOGINED, 
					intent.getStringExtra("account")));
			
		} else if (TextUtils.equals(action, "IAccountService.LOGOUT") 
				|| TextUtils.equals(action, "IAccountService.EXPIRED")) {
			sendMessage(Message.obtain(null, MSG_ACCOUNT_LOGOUT, 
					intent.getStringExtra("account")));
			
		} else if (TextUtils.equals(action, "IAccountService.DELETE")) {
			// A deleted account is first handled as a logout, then has its data cleared, in that
			// order on the handler.
			String account = intent.getStringExtra("account");
			
			sendMessage(Message.obtain(null, MSG_ACCOUNT_LOGOUT, account));
			sendMessage(Message.obtain(null, MSG_CLEAR_DATA, account));
						
		} else if (TextUtils.equals(action, "ITransportService.UPDATE_STATE")) {
			// transfer state changed
			onTransportEvent(intent);
		}
	}

	@Override
	public void onSettingChanged(String account) {
		reloadSetting(account);
	}

	/**
	 * The old and new entries travel as a Pair in obj and the account in the data bundle, so the
	 * handler can pass them to doOnSettingChanged.
	 */
	@Override
	public void onSettingChanged(String account, BackupFileEntry oldEntry, 
			BackupFileEntry newEntry) {
		Message msg = Message.obtain(null, MSG_SETTING_ITEM_CHANGED, 
				Pair.create(oldEntry, newEntry));
		
		Bundle data = msg.getData();
		data.putString("account", account);
		msg.setData(data);
		sendMessage(msg);
	}

	/**
	 * Watchers start only if external storage is mounted read-write; states are rebuilt before
	 * settings, so progress exists before scans create new work.
	 */
	@Override
	public void onStart() {
		mRunning = true;
		
		changeObserverState(Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState()));
		
		// init autobackupstate
		sendMessage(Message.obtain(null, MSG_INIT_STATES));
		sendMessage(Message.obtain(null, MSG_UPDATE_SETTINGS));
	}

	/**
	 * Queues the pause, removes queued starts, interrupts starts already running, then queues a
	 * fresh auto start so auto backup resumes after the pause.
	 */
	public synchronized void pauseManualBackup(String account) {
		sendMessage(Message.obtain(null, MSG_MANUAL_BACKUP_PAUSE, account));
		removeMessage(MSG_BACKUP_START);
		removeMessage(MSG_MANUAL_BACKUP_START);
		interruptMessage(MSG_BACKUP_START);
		interruptMessage(MSG_MANUAL_BACKUP_START);
		sendMessage(Message.obtain(null, MSG_BACKUP_START));
	}

	/**
	 * Persists the flag, and posts a start or stop for the account only when it has an enabled
	 * config loaded.
	 */
	public void setBackupAuto(String account, boolean auto) {
		if (mPreferences != null) {
			String key = PREF_KEY_AUTO + account;
			mPreferences.edit()
				.putBoolean(key, auto)
				.commit();
			BackupConfig backupConfig = (BackupConfig) mSettings.get(account);
			
			if (backupConfig != null && backupConfig.isEnabled()) {
				if (auto)
					sendMessage(Message.obtain(null, MSG_BACKUP_START, account));
				else
					sendMessage(Message.obtain(null, MSG_BACKUP_STOP, account));
			}
		}
	}

	/**
	 * Normalizes the list with adjustIgnores and writes it only if it differs from the current
	 * list or the defaults. When it does, the matcher is rebuilt at once and a message is posted
	 * so records that now match are reset and locations rescanned. A null list is saved as an
	 * empty one, meaning nothing is ignored.
	 */
	public synchronized void setIgnores(String account, String[] ignores) {
		ignores = adjustIgnores(ignores);
		if (ignores == null)
			ignores = new String[0];
		
		boolean writePref = false;
		
		Bundle bundleData = mPreferences.getBundle(PREF_KEY_BUNDLE_DATA + account, null);
		String[] oldIgnores = null;
		if (bundleData != null)
			oldIgnores = bundleData.getStringArray(PREF_KEY_IGNORE);
		
		if (oldIgnores == null)
			oldIgnores = DEFAULT_IGNORE;
		
		// Both lists are sorted, so equal sets of words compare equal here.
		writePref = !Arrays.equals(ignores, oldIgnores);
		if (writePref) {
			if (bundleData == null)
				bundleData = new Bundle();
			
			bundleData.putStringArray(PREF_KEY_IGNORE, ignores);
			mPreferences.edit()
				.putBundle(PREF_KEY_BUNDLE_DATA + account, bundleData)
				.commit();
			updateIgnoreMatch(account);
			sendMessage(Message.obtain(null, MSG_UPDATE_IGNORE, account));
		}
	}

	/**
	 * Only a real change is written and posted; the handler then updates the account's open
	 * transfers.
	 */
	public void setNetType(String account, int flag) {
		if (mPreferences != null) {
			String key = PREF_KEY_NETTYPE + account;
			if (flag != mPreferences.getInt(key, 10)){
				mPreferences.edit()
					.putInt(key, flag)
					.commit();
				sendMessage(Message.obtain(null, MSG_NETTYPE_CHANGED, account));
			}
		}
	}

	/**
	 * Starts a new manual run when none exists or the last one stopped, removing queued auto
	 * starts and interrupting a running one. Otherwise it returns the current progress and drops
	 * the entry when no transfers are pending.
	 */
	public synchronized BackupState startManualBackup(String account) {
		AutoBackupState backupState = (AutoBackupState) mMaunalStates.get(account);
		BackupState buildState;
		
		if (backupState == null || !backupState.isRunning()) {
			backupState = new AutoBackupState(account, false);
			mMaunalStates.put(account, backupState);
			 
			sendMessage(Message.obtain(null, MSG_MANUAL_BACKUP_START, account));
			
			// manual backup takes precedence over a pending auto backup
			removeMessage(MSG_BACKUP_START);
			interruptMessage(MSG_BACKUP_START);
			
			buildState = backupState.getState();
			
		} else {
			// The state is read before the entry may be removed, so the caller still gets the
			// final progress.
			buildState = backupState.getState();
			if (backupState.getPendingCount() <= 0)
				mMaunalStates.remove(account);
		}
		return buildState;
	}

	/**
	 * Same order as pauseManualBackup: the stop is queued first, starts are removed and
	 * interrupted, then an auto start is queued.
	 */
	public synchronized void stopManualBackup(String account) {
		sendMessage(Message.obtain(null, MSG_MANUAL_BACKUP_STOP, account));
		removeMessage(MSG_BACKUP_START);
		removeMessage(MSG_MANUAL_BACKUP_START);
		interruptMessage(MSG_BACKUP_START);
		interruptMessage(MSG_MANUAL_BACKUP_START);
		sendMessage(Message.obtain(null, MSG_BACKUP_START));
	}
}
