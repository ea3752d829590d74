/*
 * Backs up document files by filling in the hooks of AbsKscFileBackupService with its own values:
 * tag, preference name, remote root folder, config-file naming, content Uri and file filter.
 * Clients reach the inherited backup operations through the IDocBackupService stub that getBinder
 * returns. Every stub method takes a client uuid and passes it on to the base-class method of the
 * same name. createProvider and getContentUri both use CONTENT_NAME, so the provider they register
 * and the Uri the service queries refer to the same table.
 */
package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.aidl.IDocBackupService;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocBackupService extends AbsKscFileBackupService {
	public static final String BACKUP_TAG = "DocBackup";
	public static final String PREF_NAME = "service_doc_backup";
	private static final String CONTENT_NAME = "doc_backup";
	private static final String DATABASE = "doc_backup.db";
	public static final String BACKUP_ROOT = "/[MobileBackup]/[Documents]";

	private static final String CONFIG_PREFIX = "backup_doc_";
	private static final String CONFIG_POSTFIX = ".conf";

	public static final String ACTION_POSTFIX_SETTING_CHANGED = "DOC_BACKUP_SETTING_CHANGED";

	/**
	 * Built on the first getContentUri call and then kept for the life of the process.
	 */
	private static Uri sContentUri;

	/**
	 * Binder facade that adds no logic of its own except in getAutoBackupState.
	 */
	private final IDocBackupService.Stub mStub = new IDocBackupService.Stub() {
		public BackupState getManualBackupState(String uuid) {
			return DocBackupService.this.getManualBackupState(uuid);
		}
		
		public String[] getIgnores(String uuid) {
			return DocBackupService.this.getIgnores(uuid);
		}


		@Override
		public BackupState getAutoBackupState(String uuid) {
			// A uuid with no auto-backup state gets null back instead of a BackupState.
			AutoBackupState autoState = getAutoState(uuid);
			return autoState == null ? null : autoState.getBackupState();
		}

		@Override
		public int getNetType(String uuid) {
			return DocBackupService.this.getNetType(uuid);
		}

		@Override
		public long getLatestWorkingTime(String uuid) {
			return DocBackupService.this.getLatestWorkingTime(uuid);
		}

		@Override
		public boolean isBackupAuto(String uuid) {
			return DocBackupService.this.isBackupAuto(uuid);
		}
		
		@Override
		public BackupState startManualBackup(String uuid) {
			return DocBackupService.this.startManualBackup(uuid);
		}

		@Override
		public void stopManualBackup(String uuid) {
			DocBackupService.this.stopManualBackup(uuid);
		}
		
		@Override
		public void setIgnores(String uuid, String[] ignores) {
			DocBackupService.this.setIgnores(uuid, ignores);
		}
		
		@Override
		public void setNetType(String uuid, int netType) {
			DocBackupService.this.setNetType(uuid, netType);
		}
		
		@Override
		public void setBackupAuto(String uuid, boolean auto) {
			DocBackupService.this.setBackupAuto(uuid, auto);
		}
	}; 

	/**
	 * One filter instance, shared by every DocBackupService object.
	 */
	private static final FileFilter FILTER = new DocFileFilter();

	/**
	 * One Matcher, created over an empty string, shared by all callers, who must reset it with a
	 * file name before matching. Because case is ignored, matches() succeeds for "Report.DOCX" and
	 * fails for "notes.md".
	 */
	public static final Matcher EXT_MATCHER = Pattern.compile(
			"^.*\\."
					+ "(pdf|wps|csv|prn|et|dps|txt|rtf|mht|"
					+ "doc|dot|xls|xlt|xla|ppt|pps|pot|ppa|vsd|mpp|docx|docm|dotx|dotm|xlsx|xlsm|xltx|xltm|xlsb|xlam|pptx|pptm|ppsx|ppsm|potx|potm|ppam)",
					Pattern.CASE_INSENSITIVE).matcher("");

	public DocBackupService(KscService service) {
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
		// Uses the owning KscService as the Context for the static variant.
		return getConfigFile(mService, name);
	}

	/**
	 * For name "abc" this gives <filesDir>/backup_doc_abc.conf.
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
		if (null == sContentUri) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	@Override
	protected String getSettingChangedAction() {
		// mConfig turns the postfix into the full broadcast action string.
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
