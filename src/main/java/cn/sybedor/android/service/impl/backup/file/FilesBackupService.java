/*
 * Backs up files of the "Other" category as a subclass of AbsKscFileBackupService. It supplies its
 * own tag, preference name, root folder, config naming, content Uri and FilesFileFilter through
 * the abstract hooks. IFilesBackupService clients call the stub from getBinder, and each call
 * forwards its uuid to the matching base-class method. The single FileBackupProvider built by
 * createProvider and the Uri from getContentUri share CONTENT_NAME.
 */
package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.aidl.IFilesBackupService;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FilesBackupService extends AbsKscFileBackupService {
	public static final String BACKUP_TAG = "FilesBackup";
	public static final String PREF_NAME = "service_files_backup";

	private static final String CONTENT_NAME = "files_backup";
	private static final String DATABASE = "files_backup.db";

	public static final String BACKUP_ROOT = "/[MobileBackup]/[Other]";

	private static final String CONFIG_PREFIX = "backup_files_";
	private static final String CONFIG_POSTFIX = ".conf";

	public static final String ACTION_POSTFIX_SETTING_CHANGED = "FILES_BACKUP_SETTING_CHANGED";

	/**
	 * Filled in lazily by getContentUri and reused afterwards.
	 */
	private static Uri sContentUri;
	
	/**
	 * Only getAutoBackupState does more than forward its call.
	 */
	private final IFilesBackupService.Stub mStub = new IFilesBackupService.Stub() {
		public BackupState getManualBackupState(String uuid) {
			return FilesBackupService.this.getManualBackupState(uuid);
		}
		
		public String[] getIgnores(String uuid) {
			return FilesBackupService.this.getIgnores(uuid);
		}


		@Override
		public BackupState getAutoBackupState(String uuid) {
			// Returns null when the base class has no auto-backup state for this uuid.
			AutoBackupState autoState = getAutoState(uuid);
			return autoState == null ? null : autoState.getBackupState();
		}

		@Override
		public int getNetType(String uuid) {
			return FilesBackupService.this.getNetType(uuid);
		}

		@Override
		public long getLatestWorkingTime(String uuid) {
			return FilesBackupService.this.getLatestWorkingTime(uuid);
		}

		@Override
		public boolean isBackupAuto(String uuid) {
			return FilesBackupService.this.isBackupAuto(uuid);
		}
		
		@Override
		public BackupState startManualBackup(String uuid) {
			return FilesBackupService.this.startManualBackup(uuid);
		}

		@Override
		public void stopManualBackup(String uuid) {
			FilesBackupService.this.stopManualBackup(uuid);
		}
		
		@Override
		public void setIgnores(String uuid, String[] ignores) {
			FilesBackupService.this.setIgnores(uuid, ignores);
		}
		
		@Override
		public void setNetType(String uuid, int netType) {
			FilesBackupService.this.setNetType(uuid, netType);
		}
		
		@Override
		public void setBackupAuto(String uuid, boolean auto) {
			FilesBackupService.this.setBackupAuto(uuid, auto);
		}
	}; 


	/**
	 * Static, so all instances share a single FilesFileFilter.
	 */
	private static final FileFilter FILTER = new FilesFileFilter();

	public FilesBackupService(KscService service) {
		super(service, BACKUP_TAG);
	}

	public static ArrayList createProvider(BaseDataProvider dp,
			String auth) {
		// Capacity 1 because exactly one provider is added.
		ArrayList plist = new ArrayList(1);
		plist.add(new FileBackupProvider(dp, auth, CONTENT_NAME, DATABASE));
		return plist;
	}

	public static String[] getDepends() {
		return AbsKscFileBackupService.getDepends();
	}

	@Override
	protected File getConfigFile(String name) {
		// The owning KscService serves as the Context for the static helper.
		return getConfigFile(mService, name);
	}

	/**
	 * A name of "abc" resolves to <filesDir>/backup_files_abc.conf.
	 */
	public static File getConfigFile(Context context, String name) {
		return new File(context.getFilesDir(), CONFIG_PREFIX + name
				+ CONFIG_POSTFIX);
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

	public static Uri getContentUri() {
		// Built once from the shared provider base Uri plus CONTENT_NAME.
		if (null == sContentUri) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	@Override
	protected String getSettingChangedAction() {
		// The full action name comes from mConfig, which builds it from this postfix.
		return mConfig.getAction(ACTION_POSTFIX_SETTING_CHANGED);
	}

	@Override
	protected String getBackupRoot() {
		return BACKUP_ROOT;
	}

	@Override
	protected String getBackupTag() {
		return BACKUP_TAG;
	}

	@Override
	protected FileFilter getFileFilter() {
		return FILTER;
	}

	@Override
	protected String getPreferenceName() {
		return PREF_NAME;
	}

	@Override
	public IBinder getBinder() {
		return mStub;
	}

}
