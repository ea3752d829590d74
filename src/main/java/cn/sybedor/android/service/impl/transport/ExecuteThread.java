/*
 * Runs one transfer item to completion. It checks the network, then either uploads the local
 * source or downloads the remote file into place, and records the outcome on the item. For a
 * download it first looks for a local copy whose SHA-1 matches, from the local index or the
 * thumbnail service's original, and copies that instead of fetching. Otherwise it streams into a
 * hidden temp file in the target directory and moves it over. Results go back through the item's
 * fields and commitChange: state 4 on success, and state 3 plus an error code on failure. mApi and
 * mFile are per-thread state that recyleAll drops.
 */
package cn.sybedor.android.service.impl.transport;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.common.BackupSettings;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.ServerMsgException;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.impl.KscThumbService;
import cn.sybedor.android.service.impl.LocalIndexService;
import cn.sybedor.android.service.impl.WaitReason;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.Sha1Utils;

import java.io.File;
import java.util.HashSet;

public class ExecuteThread extends AbsThread {
	private static final String LOG_TAG = "ExecuteThread";
	private static final String THREAD_NAME = "TransExecuteThread - #";
	private static final String TMP_FILENAME_FORMAT = ".%d.tmp";
	//下载速度的计算周期
	private static final int SPEED_DUR = 5;
	
	private static int sCount = 0;
	static final BackupSettings mSpeeder = 
			new BackupSettings(6);
	/**
	 * Upper-case extensions that trigger a media scanner broadcast after a download.
	 * checkIsMediaFile upper-cases the path's suffix before looking it up here.
	 */
	private static HashSet sMediaExtensions = new HashSet();
    static {
    	sMediaExtensions.add("MP3");
    	sMediaExtensions.add("M4A");
    	sMediaExtensions.add("WAV");
    	sMediaExtensions.add("AMR");
    	sMediaExtensions.add("AWB");
    	sMediaExtensions.add("WMA");
    	
    	sMediaExtensions.add("OGG");
    	sMediaExtensions.add("OGA");
    	sMediaExtensions.add("AAC");
    	sMediaExtensions.add("MKA");
    	sMediaExtensions.add("MID");
    	sMediaExtensions.add("MIDI");
    	sMediaExtensions.add("XMF");
    	sMediaExtensions.add("RTTTL");
    	sMediaExtensions.add("SMF");
    	sMediaExtensions.add("IMY");
    	sMediaExtensions.add("RTX");
    	sMediaExtensions.add("OTA");
    	
    	sMediaExtensions.add("MPEG");
    	sMediaExtensions.add("MP4");
    	sMediaExtensions.add("M4V");
    	sMediaExtensions.add("3GP");
    	sMediaExtensions.add("3GPP");
    	sMediaExtensions.add("3G2");
    	sMediaExtensions.add("3GPP2");
    	sMediaExtensions.add("MKV");
    	sMediaExtensions.add("WEBM");
    	sMediaExtensions.add("TS");
    	sMediaExtensions.add("WMV");
    	sMediaExtensions.add("ASF");

    	sMediaExtensions.add("JPG");
    	sMediaExtensions.add("JPEG");
    	sMediaExtensions.add("GIF");
    	sMediaExtensions.add("PNG");
    	sMediaExtensions.add("BMP");
    	sMediaExtensions.add("WBMP");
    	
    	sMediaExtensions.add("M3U");
    	sMediaExtensions.add("PLS");
    	sMediaExtensions.add("WPL");
    }
    
	/**
	 * Set only by the queue constructor. It stays null for threads built from a single item, which
	 * then skip the thumbnail fallback in geLocal.
	 */
	private KscThumbService mThumbService;
	private LocalIndexService mLocalService;
	
	private SybedorApi mApi = null;
	private File mFile = null;
	
	/**
	 * Queue-driven worker. Each instance takes its thread name from the shared counter, so the
	 * first is "TransExecuteThread - #0".
	 */
	public ExecuteThread(KscService service, TransportQueue queue){
		super(service, queue);
		setName(THREAD_NAME+sCount++);
		
		mLocalService = (LocalIndexService) service.getSubService("local_file");
		mThumbService = (KscThumbService) service.getSubService("thumb");
	}
	
	/**
	 * Single-item form, used by ImmediateThread. It neither names the thread nor looks up the
	 * thumbnail service.
	 */
	public ExecuteThread(KscService service, TransItem item){
		super(service, item);
		mLocalService = (LocalIndexService) service.getSubService("local_file");
	}

	@Override
	protected final int getInitState() {
		return 1;
	}

	@Override
	protected void onProcess() throws KscException, InterruptedException {
		// Clears any error text left by an earlier failed attempt and saves that before the
		// network check, so a retried item does not keep showing the old message.
		mItem.setString("extras", TransItem.removeExtra(mItem.getString("extras"), 
				"error_text"));
		commitChange();
		// A prepared item comes here straight from PrepareThread, past the queue's network filter.
		onReset();
		// onReset interrupts this thread when no usable network exists. interrupted() reads and
		// clears that flag, so the transfer is abandoned before it starts.
		if (interrupted()) {
			throw new InterruptedException();
		}
		if (isUpload){
			upload();
		} else {
			download();
		}
	}
	
	/**
	 * net_type 0 accepts any network and any other value (10) only Wi-Fi. With no suitable network
	 * the thread is interrupted and the item put back to state 0. Failures here are only logged.
	 */
	@Override
	protected void onReset() {
		boolean wifiOnly = true;
		try{
			if (mItem != null){
				if (mItem.getInt("net_type") != 0){
					wifiOnly = false;
				}
				if (!NetworkUtils.isNetworkAvailable(mService, wifiOnly, true)){
					// Sets the flag that onProcess checks right after this call, and resets the
					// item to state 0 and saves it.
					interrupt();
					mItem.setInt("state", 0);
					commitChange();
				}
			}
		}catch(Exception e){
			Logger.e(LOG_TAG, "onReset", e);
		}
	}

	@Override
	protected void onError(Throwable e, WaitReason reason) {
		int error_id = getError(e);
		
		// Only server messages carry text. It is stored under error_text in extras, with null
		// saved as an empty string, and the next onProcess clears it again.
		if (e instanceof ServerMsgException){
			String error_text = ((ServerMsgException) e).getErrText();
			mItem.setString("extras", TransItem.appendExtra(mItem.getString("extras"), 
					"error_text", 
					error_text == null ? "" : error_text));
		}
		mItem.setInt("state", 3);
		mItem.setInt("error", error_id);
		commitChange();
	}

	@Override
	protected void onSuccess() {
		mItem.setInt("state", 4);
		mItem.setLong("finish_time", System.currentTimeMillis());
		commitChange();
		addLocalNode();
		// Only finished downloads with a media extension trigger a scan; uploads send no
		// broadcast.
		if(!isUpload && !TextUtils.isEmpty(mTo) && checkIsMediaFile(mTo)){
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.parse("file://" + mTo));
			if(mService != null){
				mService.getApplicationContext().sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Takes the text after the last dot and matches it case-insensitively against
	 * sMediaExtensions. "/sdcard/Music/song.mp3" gives "MP3" and returns true; a path with no dot
	 * returns false.
	 */
	public boolean checkIsMediaFile(String path) {
		String extension = null; 
		if (!TextUtils.isEmpty(path)) { 
			int lastDot = path.lastIndexOf("."); 
			if (lastDot >= 0) { 
				extension = path.substring(lastDot + 1).toUpperCase(); 
			}
		}

		if (extension != null) { 
			if(sMediaExtensions.contains(extension)){
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void recyleAll() {
		mApi = null;
		mFile = null;
		System.gc();
	}
	
	/**
	 * Requires a file item. If the verified local copy found by geLocal already is the
	 * destination, nothing is done. Otherwise storage is checked, then the data is either copied
	 * from that local copy or fetched from the server.
	 */
	private void download() throws KscException, InterruptedException {
		if (!mItem.isFile()){
			throw new IllegalArgumentException("target is not a file!");
		}
		if (mApi == null)mApi = getApi();
		mFile = new File(mTo);
		String sha1 = mItem.getString("sha1");
		File local = geLocal(mAccount, mFrom, sha1);
		if (mFile.equals(local)){
			return;
		}
		
		boolean success = true;
		File tmp = null;
		try{
			// Storage checks run before any I/O. An unwritable storage parent gives 403303, and
			// too little free space for total_size gives 403028.
			if (isSDCardInvalid()){
				throw new KscException(403303);
			} else if (isNoSpace()){
				throw new KscException(403028);
			}
			
			if (local != null){
				// a verified local copy exists, copy it instead of downloading
				success = FileUtils.prepareFile(mFile)
						&& FileUtils.copyFile(local, mFile);
			} else {
				// Partial data is kept in a hidden file named after the item id, next to the
				// destination; id 42 gives ".42.tmp". A later attempt finds it and resumes.
				tmp = new File(mFile.getParent(), 
						String.format(TMP_FILENAME_FORMAT, mId));
				boolean resume = tmp.isFile() && tmp.exists();
				download(mApi, mFrom, -1, tmp, resume, new ProgressCallback(this, mItem));
				// The temp file is moved into place only after the whole download. A failed
				// prepare or move is reported as 403000 below.
				if (!FileUtils.prepareFile(mFile)
						|| !FileUtils.moveFile(tmp, mFile)) {
					success = false;
				}
			}
			
			if (!success){
				throw new KscException(403000);
			}
		} catch (Exception e) {
			int code = KscException.newException(e, null).getErrorCode();
			// For these codes the partial temp file is deleted, so the next attempt starts over.
			// For other failures it is kept for resuming.
			if (code == 403028 
					|| code == 403002
					|| code == 403303){
				if (tmp != null && tmp.exists())mApi.deleteFile(tmp);
			}
			// Clears the reference before rethrowing, so onError receives the original exception.
			mFile = null;
			throw e;
		}
	}
	
	/**
	 * Looks up a local file with the same content: first the local index by account, sha1 and url,
	 * then the thumbnail service's original. A candidate is used only if its SHA-1, recomputed
	 * from disk, matches; otherwise null is returned.
	 */
	private File geLocal(String account, String url, String sha1) {
		File result = null;
		
		String path = mLocalService.find(account, sha1, url);
		if (TextUtils.isEmpty(path) || !verifySha1(path, sha1)){
			if (mThumbService != null){
				File original = mThumbService.fetchFromOriginal(sha1);
				if (original != null 
						&& verifySha1(original.getAbsolutePath(), sha1)){
					result = original;
				}
			}
		} else {
			result = new File(path);
		}
		return result;
	}
	
	private static boolean verifySha1(String path, String sha1){
		File file = new File(path);
		String file_sha1 = Sha1Utils.getFileSha1(file);
		// An empty digest never matches. The comparison ignores letter case, so upper- and
		// lower-case hex are equal.
		return !TextUtils.isEmpty(file_sha1) && file_sha1.equalsIgnoreCase(sha1);
	}
	
	/**
	 * Free space is measured on the parent of the configured local file root and compared with the
	 * item's total_size. Uploads never report a shortage.
	 */
	private boolean isNoSpace() {
		if (isUpload) return false;
		String parent = new File(ConfigFactory.getConfig(mService)
				.getLocalFileRoot()).getParent();
		long current = FileUtils.getAvailableSize(
				parent + File.separator);
		return current < mItem.getLong("total_size");
	}
	
	private boolean isSDCardInvalid() {
		String parent = new File(ConfigFactory.getConfig(mService)
				.getLocalFileRoot()).getParent();
		File root = new File(parent + File.separator);
		return !root.canWrite();
	}
	
	private void addLocalNode() {
		// Indexes the file that now exists locally: the source for uploads, the downloaded
		// destination for downloads.
		mLocalService.addToIndex(isUpload ? mFrom : mTo);
	}

	@SuppressWarnings("unused")
	private void requestRefresh(String account, String path) {
		final Uri uri = FileUris.generateUri(
				path, 0, 0, FileCategory.FILE, -1, null , NotifyMode.FORCE, false);
		Intent intent = new Intent("IFileInfoService.REFRESH", uri);
		intent.putExtra("account", account);
		mService.sendEvent(mTransportService, intent);
	}

	private void upload() throws KscException, InterruptedException {
		if (mApi == null)mApi = getApi();
		mFile = new File(mFrom);
		// A path that exists but is not a regular file, such as a directory, is passed over with
		// no upload and no error.
		if (mFile.isFile()){
			
			upload(mApi, mFile, mTo, new ProgressCallback(this, mItem));
		} else if (!mFile.exists()){
			mFile = null;
			throw new KscException(403002,
					"target is not a file or a folder!");
		}
		mFile = null;
	}
	
	/**
	 * Maps a failure to the stored error code. API errors keep their code, checked exceptions are
	 * converted, and runtime exceptions stay 403999. A 403002 is reported as 403028 when a
	 * download lacks the space for total_size.
	 */
	protected int getError(Throwable e) {
		int error_id = 403999;
		if (e instanceof ApiException){
			error_id = ((ApiException) e).getErrorCode();
		} else if (!(e instanceof RuntimeException)){
			error_id = KscException.newInstance(e, null).getErrorCode();
		}
		
		if (error_id == 403002 
				&& isNoSpace()){
			error_id = 403028;
		}
		return error_id;
	}
}
