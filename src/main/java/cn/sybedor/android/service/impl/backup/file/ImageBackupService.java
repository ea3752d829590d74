/*
 * Backs up picture files through AbsKscFileBackupService, giving the base class its tag,
 * preference name, remote root, config-file naming, content Uri and ImageFileFilter by way of the
 * abstract hooks. Remote clients use the IImageBackupService stub returned by getBinder, and each
 * stub call hands its uuid to the base-class method of the same name. createProvider and
 * getContentUri share CONTENT_NAME, so the database provider and the queried Uri match.
 * EXT_MATCHER exposes the list of picture extensions as a shared, case-insensitive matcher.
 */
package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.aidl.IImageBackupService;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageBackupService extends AbsKscFileBackupService {
	public static final String BACKUP_TAG = "ImageBackup";
	public static final String PREF_NAME = "service_image_backup";
	private static final String CONTENT_NAME = "image_backup";
	private static final String DATABASE = "image_backup.db";
	public static final String BACKUP_ROOT = "/[MobileBackup]/[Pictures]";

	private static final String CONFIG_PREFIX = "backup_image_";
	private static final String CONFIG_POSTFIX = ".conf";

	public static final String ACTION_POSTFIX_SETTING_CHANGED = "IMAGE_BACKUP_SETTING_CHANGED";

	/**
	 * Cached after the first getContentUri call.
	 */
	private static Uri sContentUri;

	/**
	 * Thin binder layer: apart from getAutoBackupState, every method is a direct delegation.
	 */
	private final IImageBackupService.Stub mStub = new IImageBackupService.Stub() {
		public BackupState getManualBackupState(String uuid) {
			return ImageBackupService.this.getManualBackupState(uuid);
		}
		
		public String[] getIgnores(String uuid) {
			return ImageBackupService.this.getIgnores(uuid);
		}


		@Override 
		public BackupState getAutoBackupState(String uuid) {
			// Null is passed back to the client when no auto-backup state exists for the uuid.
			AutoBackupState autoState = getAutoState(uuid);
			return autoState == null ? null : autoState.getBackupState();
		}

		@Override
		public int getNetType(String uuid) {
			return ImageBackupService.this.getNetType(uuid);
		}

		@Override
		public long getLatestWorkingTime(String uuid) {
			return ImageBackupService.this.getLatestWorkingTime(uuid);
		}

		@Override
		public boolean isBackupAuto(String uuid) {
			return ImageBackupService.this.isBackupAuto(uuid);
		}
		
		@Override
		public BackupState startManualBackup(String uuid) { 
			return ImageBackupService.this.startManualBackup(uuid);
		}

		@Override
		public void stopManualBackup(String uuid) {
			ImageBackupService.this.stopManualBackup(uuid);
		}
		
		@Override
		public void setIgnores(String uuid, String[] ignores) {
			ImageBackupService.this.setIgnores(uuid, ignores);
		}
		
		@Override
		public void setNetType(String uuid, int netType) {
			ImageBackupService.this.setNetType(uuid, netType);
		}
		
		@Override
		public void setBackupAuto(String uuid, boolean auto) {
			ImageBackupService.this.setBackupAuto(uuid, auto);
		}
		
	}; 

	/**
	 * Single static ImageFileFilter shared across instances.
	 */
	private static final FileFilter FILTER = new ImageFileFilter();

	/**
	 * The Matcher is bound to an empty string and shared, so callers reset it with a file name
	 * first. The match ignores case, so "IMG_01.JPG" matches and "clip.mp4" does not.
	 */
	public static final Matcher EXT_MATCHER = Pattern.compile(
			"^.*\\."
					+ "(bmp|gif|cur|ico|ief|jpeg|jpg|jpe|pcx|png|svg|svgz|tiff|tif|"
					+ "djvu|djv|wbmp|ras|"
					+ "cdr|pat|cdt|cpt|icon|art|jng|"
					+ "psd|pnm|pbm|pgm|ppm|rgb|xbm|xpm|xwd|raw)", Pattern.CASE_INSENSITIVE)
			.matcher("");

	public ImageBackupService(KscService service) {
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
		// Passes mService as the Context to the static overload.
		return getConfigFile(mService, name);
	}

	/**
	 * Name "abc" maps to <filesDir>/backup_image_abc.conf.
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
		// Lazily appends CONTENT_NAME to the base provider Uri.
		if (null == sContentUri) {
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	@Override
	protected String getSettingChangedAction() {
		// mConfig expands the postfix into the complete setting-changed action.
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
