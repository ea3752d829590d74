/*
 * Sets up the shared file-backup flow of AbsKscFileBackupService for music files. The overridden
 * hooks give the base class its tag, preference name, remote backup root, per-account config file,
 * file filter and content URI. Static helpers build the config path, the content URI and the
 * provider list without needing an instance. An AIDL stub passes each remote call, keyed by kssid,
 * to the inherited methods, and getBinder hands that stub out.
 */
package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.aidl.IMusicBackupService;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicBackupService extends AbsKscFileBackupService {
	public static final String BACKUP_TAG = "MusicBackup";
	
	private static final String CONFIG_POSTFIX = ".conf";//$NON-NLS-1$
	private static final String CONFIG_PREFIX = "backup_music_"; //$NON-NLS-1$
	/**
	 * The file sits in the app's private files directory and is named per account; for kssid "abc"
	 * it is backup_music_abc.conf.
	 */
	public static File getConfigFile(Context context, String kssid) {
		return new File(context.getFilesDir(), CONFIG_PREFIX + kssid + CONFIG_POSTFIX);
	}
	
	public static final String PREF_NAME = "service_music_backup";
	
	public static final String BACKUP_ROOT = "/[MobileBackup]/[Music]"; 
	
	public static final String ACTION_POSTFIX_SETTING_CHANGED = "MUSIC_BACKUP_SETTING_CHANGED";
	
    private static final String DATABASE = "music_backup.db";
    private static final String CONTENT_NAME = "music_backup";
    private static Uri sContentUri;
    /**
     * Built on the first call by appending "music_backup" to the base provider URI, then cached in
     * sContentUri so later calls return the same object.
     */
    public static Uri getContentUri() {
    	if (sContentUri == null) {
    		sContentUri = Uri.withAppendedPath(
    				BaseDataProvider.getContentUri(),
    				CONTENT_NAME);
    	}
    	return sContentUri;    	
    }
	
    public static String[] getDepends() {
    	return AbsKscFileBackupService.getDepends();
    }
    
	/**
	 * Compiled without a case flag, so the extension must be lowercase: a whole-name match on
	 * "track.mp3" succeeds with .* taking "track", while "track.MP3" does not match.
	 */
	public static final Matcher EXT_MATCHER = Pattern.compile(
			"^.*\\." +//$NON-NLS-1$
					"(aac|ac3|acc|aif|aifc|aiff|" +//$NON-NLS-1$
					"amr|ape|awb|flac|gsm|imy|kar|m3u|m4a|" +//$NON-NLS-1$
					"mid|midi|mka|mp2|mp3|mpega|mpga|oga|ogg|" +//$NON-NLS-1$
					"ota|pls|ra|ram|rtttl|rtx|sd2|sid|smf|snd|" +//$NON-NLS-1$
					"wav|wax|wma|xmf)")
					.matcher("");//$NON-NLS-1$
    private static final FileFilter FILTER = new MusicFileFilter();
    
    /**
     * Returns a one-element list holding a FileBackupProvider bound to this account, the
     * music_backup content name and the music_backup.db database; the content name is the same one
     * getContentUri appends.
     */
    public static ArrayList createProvider(BaseDataProvider base, String kssid) {
   		ArrayList result = new ArrayList(1);
   		result.add(
    			new FileBackupProvider(base, 
    					kssid, CONTENT_NAME, DATABASE
    					));
   		
   		return result;
   	}
    
	public MusicBackupService(KscService service) {
		super(service, BACKUP_TAG);		
	}

	@Override
	protected String getBackupTag() {
		return BACKUP_TAG;
	}
	
	@Override
	protected String getSettingChangedAction() {
		// Asks the shared mConfig for the action tied to this service's setting-changed postfix.
		return mConfig.getAction(ACTION_POSTFIX_SETTING_CHANGED); 
	}
	
	@Override
	protected String getPreferenceName() {
		return PREF_NAME;
	}

	@Override
	protected String getBackupRoot() {
		return BACKUP_ROOT;
	}
	
	@Override
	protected File getConfigFile(String kssid) {
		return MusicBackupService.getConfigFile(mService, kssid);
	}
	
	@Override
	protected FileFilter getFileFilter() {
		return FILTER;
	}
	
	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}
	
	/**
	 * Each method calls the inherited method of the same name with the caller's kssid. The
	 * outer-class qualifier is needed because the stub declares methods with identical names, and
	 * an unqualified call would call the stub's own method again.
	 */
	private final IMusicBackupService.Stub mStub = new IMusicBackupService.Stub() {

		public BackupState getAutoBackupState(String kssid) {
			// getAutoState can return null for an account with no auto-backup state, and then the
			// caller gets null instead of an exception.
			AutoBackupState autoState = getAutoState(kssid);
			return autoState == null ? null : autoState.getBackupState();
		}

		public String[] getIgnores(String kssid) {
			return MusicBackupService.this.getIgnores(kssid);
		}

		public long getLatestWorkingTime(String kssid) {
			return MusicBackupService.this.getLatestWorkingTime(kssid);
		}

		public BackupState getManualBackupState(String kssid) {
			return MusicBackupService.this.getManualBackupState(kssid);
		}

		public int getNetType(String kssid) {
			return MusicBackupService.this.getNetType(kssid);
		}

		public boolean isBackupAuto(String kssid) {
			return MusicBackupService.this.isBackupAuto(kssid);
		}

		public void setBackupAuto(String kssid, boolean value) {
			MusicBackupService.this.setBackupAuto(kssid, value);
		}

		public void setIgnores(String kssid, String[] value) {
			MusicBackupService.this.setIgnores(kssid, value);
		}

		public void setNetType(String kssid, int type) {
			MusicBackupService.this.setNetType(kssid, type);
		}

		public BackupState startManualBackup(String kssid) {
			return MusicBackupService.this.startManualBackup(kssid);
		}

		public void stopManualBackup(String kssid) {
			MusicBackupService.this.stopManualBackup(kssid);
		}
		
	};

	/**
	 * Returns the one stub created with this instance, so every bind shares it.
	 */
	public IBinder getBinder() {
		return mStub;
	}

}
