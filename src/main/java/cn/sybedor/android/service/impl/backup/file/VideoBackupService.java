/*
 * Sets up the shared file-backup flow of AbsKscFileBackupService for video files. The overridden
 * hooks return the video tag, preference name, remote root "/[MobileBackup]/[Videos]", config
 * file, filter and content URI whenever the base class needs them. Static members let callers get
 * the config file, content URI and provider list before any service object exists. Remote clients
 * reach the service through an IVideoBackupService stub, and each of its calls passes a kssid
 * through to the matching inherited method.
 */
package cn.sybedor.android.service.impl.backup.file;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.aidl.BackupState;
import cn.sybedor.android.service.aidl.IVideoBackupService;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoBackupService extends AbsKscFileBackupService {
	public static final String BACKUP_TAG = "VideoBackup";
	private static final String CONFIG_POSTFIX = ".conf";//$NON-NLS-1$
	private static final String CONFIG_PREFIX = "backup_video_"; //$NON-NLS-1$
	/**
	 * Puts one config file per account in the app's files directory; for kssid "abc" the path ends
	 * in backup_video_abc.conf.
	 */
	public static File getConfigFile(Context context, String kssid) {
		return new File(
				context.getFilesDir(),
				CONFIG_PREFIX + kssid + CONFIG_POSTFIX);
	}

	public static final String PREF_NAME = "service_video_backup";

	public static final String BACKUP_ROOT = "/[MobileBackup]/[Videos]"; //$NON-NLS-1$
	public static final String ACTION_POSTFIX_SETTING_CHANGED = "VIDEO_BACKUP_SETTING_CHANGED"; //$NON-NLS-1$

    private static final String DATABASE = "video_backup.db";//$NON-NLS-1$
    private static final String CONTENT_NAME = "video_backup";//$NON-NLS-1$
	
    private static Uri sContentUri;
    /**
     * Built once from the base provider URI with "video_backup" appended, then cached in
     * sContentUri; later calls skip the rebuild.
     */
    public static Uri getContentUri() {
    	if (sContentUri == null) {
    		sContentUri = Uri.withAppendedPath(
    				BaseDataProvider.getContentUri(),
    				CONTENT_NAME);
    	}
    	return sContentUri;    	
    }
	
    /**
     * Adds no dependencies of its own and returns whatever the base class reports.
     */
    public static String[] getDepends() {
    	return AbsKscFileBackupService.getDepends();
    }
    
	/**
	 * Compiled with CASE_INSENSITIVE, so a whole-name match accepts both "clip.mp4" and
	 * "clip.MP4". A name with no dot, such as "clip", never matches, because the pattern needs a
	 * literal dot before the extension.
	 */
	public static final Matcher EXT_MATCHER = Pattern.compile(
            "^.*\\.(3g2|3gp|3gpp|3gpp2|" +//$NON-NLS-1$
                    "asf|asx|" +//$NON-NLS-1$
                    "avi|" +//$NON-NLS-1$
                    "dif|dl|dv|" +//$NON-NLS-1$
                    "fli|" +//$NON-NLS-1$
                    "lsf|lsx|" +//$NON-NLS-1$
                    "m4v|mkv|mng|mov|movie|mp4|mpe|mpeg|mpg|mxu|" +//$NON-NLS-1$
                    "qt|" +//$NON-NLS-1$
                    "rm|rmvb|" +//$NON-NLS-1$
                    "ts|" +//$NON-NLS-1$
                    "vob|vod|" +//$NON-NLS-1$
                    "webm|wm|wmv|wmx|wvx)",//$NON-NLS-1$
					Pattern.CASE_INSENSITIVE).matcher(""); //$NON-NLS-1$
    private static final FileFilter FILTER = new VideoFileFilter();
    
    /**
     * Wraps a single FileBackupProvider for the given account in a list. Its content name
     * video_backup is the segment that getContentUri appends, and its data lives in
     * video_backup.db.
     */
    public static ArrayList createProvider(BaseDataProvider base, String kssid) {
   		ArrayList result = new ArrayList(1);
   		result.add(
    			new FileBackupProvider(base, 
    					kssid, CONTENT_NAME, DATABASE
    					));
   		
   		return result;
   	}
    
	/**
	 * The tag passed to the base constructor is the same value that getBackupTag returns.
	 */
	public VideoBackupService(KscService service) {
		super(service, BACKUP_TAG);
	}
	
	@Override
	protected String getBackupTag() {
		return BACKUP_TAG;
	}
	
	@Override
	protected String getSettingChangedAction() {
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
		// Uses the owning service as the Context, so the path comes from that service's files
		// directory.
		return VideoBackupService.getConfigFile(mService, kssid);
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
	 * Every method here is a direct pass-through keyed by kssid. The VideoBackupService.this
	 * qualifier is needed because each stub method has the same name as the outer method it calls.
	 */
	private final IVideoBackupService.Stub mStub = new IVideoBackupService.Stub() {

		public BackupState getAutoBackupState(String kssid) {
			// Turns a missing auto state for the account into a null BackupState for the remote
			// caller.
			AutoBackupState autoState = getAutoState(kssid);
			return autoState == null ? null : autoState.getBackupState();
		}

		public String[] getIgnores(String kssid) {
			return VideoBackupService.this.getIgnores(kssid);
		}

		public long getLatestWorkingTime(String kssid) {
			return VideoBackupService.this.getLatestWorkingTime(kssid);
		}

		public BackupState getManualBackupState(String kssid) {
			return VideoBackupService.this.getManualBackupState(kssid);
		}

		public int getNetType(String kssid) {
			return VideoBackupService.this.getNetType(kssid);
		}

		public boolean isBackupAuto(String kssid) {
			return VideoBackupService.this.isBackupAuto(kssid);
		}

		public void setBackupAuto(String kssid, boolean value) {
			VideoBackupService.this.setBackupAuto(kssid, value);
		}

		public void setIgnores(String kssid, String[] value) {
			VideoBackupService.this.setIgnores(kssid, value);
		}

		public void setNetType(String kssid, int type) {
			VideoBackupService.this.setNetType(kssid, type);
		}

		public BackupState startManualBackup(String kssid) {
			return VideoBackupService.this.startManualBackup(kssid);
		}

		public void stopManualBackup(String kssid) {
			VideoBackupService.this.stopManualBackup(kssid);
		}
		
	};

	/**
	 * The same stub instance is returned on every call for the life of this service object.
	 */
	public IBinder getBinder() {
		return mStub;
	}

}
