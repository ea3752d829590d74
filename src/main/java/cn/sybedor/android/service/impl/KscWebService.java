/*
 * Runs an embedded MongooseServer that lets one remote client at a time download files queued
 * through send() and upload files into a chosen directory. onRequest sorts each HTTP request by
 * kind and admits only the current client IP. Any other IP raises an INVITE event and is blocked
 * until accept() hands the connection over. Download and upload tasks are kept in mRunningTasks
 * until onRequestCompleted clears them and records their final state in mInfo. Each state change
 * is broadcast as a Bundle event to registered ITransCallBack listeners. Two self-repeating
 * delayed messages stop the server after mTimeout of idleness and drop the client after
 * mConTimeout without requests, and a full wake lock is held from a successful start until stop or
 * destroy.
 */
package cn.sybedor.android.service.impl;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.sybedor.android.ResponseCodes;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.MnrSource;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IWebService;
import cn.sybedor.android.service.aidl.ITransCallBack;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.ZipUtils;
import cn.sybedor.android.webserver.IpAddressUtils;
import cn.sybedor.android.webserver.MongooseServer;
import cn.sybedor.android.webserver.ServerCallback;
import cn.sybedor.android.webserver.TransferFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KscWebService extends IWebService.Stub implements Handler.Callback,
		ServiceComponent, ServerCallback<WebHandleResult> {
	/**
	 * Asset archive that is copied to the cache dir and unzipped into the private "www" dir on
	 * every start; that dir is the server's document root.
	 */
	private static final String WEB_PACKAGE = "website.zip";

	/**
	 * Idle time in ms before the server stops itself: 300000 ms is 5 minutes; setTimeOut replaces
	 * it.
	 */
	private static final int TIMEOUT = 300000;
	/**
	 * Time in ms, 15000 or 15 s, without a request from the current client before it counts as
	 * disconnected.
	 */
	private static final int CONTIMEOUT = 15000;

	private static final String LOG_TAG = "KscWebService";
	private static final boolean LOGV = true;

	/**
	 * Message ids for the two polling timers that handleMessage processes.
	 */
	private static final int MSG_CLOSE_SERVICE = 10;
	private static final int MSG_DISCONNECTED = 11;

	/**
	 * Request kinds produced by parseRequest and switched on in onRequest.
	 */
	private static final int REQUEST_UNKNOW = 16;
	private static final int REQUEST_INDEX = 17;
	private static final int REQUEST_UPLOAD = 18;
	private static final int REQUEST_DOWNLOAD = 19;
	private static final int REQUEST_PING = 20;
	private static final int REQUEST_ERROR = 21;

	private final KscService mService;
	private final MnrSource mHandler;
	private final File mWebSite;
	private final MongooseServer mMongoo;

	/**
	 * Shared transfer state: current client IP, download and upload lists and the upload dir;
	 * reset on stop, disconnect, accept and address change.
	 */
	private final TransferInfoStore mInfo;
	
	private final RemoteCallbackList mTransCallBacks = new RemoteCallbackList();
	
	/**
	 * Keys are remote IPs as decimal strings; a key's presence stops a non-index request from that
	 * IP from raising INVITE again.
	 */
	private final Map mBlockUser = new HashMap();
	/**
	 * Transfers in progress, keyed by WebHandleResult.id; while it is non-empty the close timer
	 * keeps pushing its deadline out.
	 */
	private final SparseArray mRunningTasks = new SparseArray();
	
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * elapsedRealtime deadline of the close timer, returned by needKeepService; set to 0 after a
	 * timer-driven stop.
	 */
	private long mLeaveTime;	
	private long mTimeout = TIMEOUT;
	private long mConTimeout = CONTIMEOUT;
	
	/**
	 * Stays null until the first connectivity change while running, so that first change never
	 * raises NET_CON_CHANGE.
	 */
	private String currentIpAdress;		//保存WIFI开启时候的IP地址
	
	public static String[] getDepends() {
		return new String[] {};
	}

	/**
	 * Points the server's document root at the www dir and routes its callbacks here; the server
	 * is not started until startService.
	 */
	public KscWebService(KscService service) {
		mService = service;
		mHandler = new MnrSource("WebServerHandler", this);

		mWebSite = mService.getDir("www", Context.MODE_PRIVATE);
		mInfo = new TransferInfoStore(service);

		mMongoo = new MongooseServer(mService);
		mMongoo.setOptions("document_root", mWebSite.getAbsolutePath());
		mMongoo.setCallback(this);
	}

	@Override
	public IBinder getBinder() {
		return this;
	}

	@Override
	public void onCreate() {
		mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onDestroy() {
		mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);

		releaseWakeLock();
	}

	@Override
	public boolean isRunning() {
		return mMongoo.isWorking();
	}

	/**
	 * Returns the close-timer deadline while the server runs, otherwise 0.
	 */
	@Override
	public long needKeepService() {
		long timeout;
		if (mMongoo.isWorking()) {
			timeout = mLeaveTime;
		} else {
			timeout = 0;
		}
		return timeout;
	}

	@Override
	public void onReceiveAction(Intent intent) {
	}

	/**
	 * Acts only while the server runs, and then always reports WIFI_CON with the availability
	 * flag. With a network present it also checks whether the address changed and, if so, raises
	 * NET_CON_CHANGE, clears transfer state and restarts the idle timer.
	 */
	@Override
	public void onReceiveEvent(ServiceComponent from, Intent intent) {
		if (TextUtils.equals(intent.getAction(),
				"KscService.CONNECTIVITY_CHANGE")) {
			if (mMongoo.isWorking()) { // 已经打开
				boolean haveNet = NetworkUtils.isNetworkAvailable(mService, false, false);
				
				if (haveNet) {
					// 可用，但也需要无线连接发生改
					_startService(-1);
					String newIpAddress = getAddress();
					if((currentIpAdress != null) && !currentIpAdress.equals(newIpAddress)){
						currentIpAdress = newIpAddress;
						
						Bundle event = new Bundle();
						event.putInt("eventId", 6);
						event.putString("eventName", "NET_CON_CHANGE");
						reportEvent(event);
						
						mInfo.reset();
						updateTimer();
					}
					currentIpAdress = newIpAddress;
				}

				Bundle event = new Bundle();
				event.putInt("eventId", 5);
				event.putString("eventName", "WIFI_CON");
				event.putBoolean("wifiIsCon", haveNet);
				reportEvent(event);
			}
		}
	}

	@Override
	public void onEventSent(Intent intent) {
	}

	/**
	 * Tries port 1080 first, then a random port from 4000 to 9999, since nextInt(6000) yields 0 to
	 * 5999; a draw of 123 gives port 4123.
	 */
	@Override
	public boolean startService() {
		boolean success = _startService(1080);
		if (!success) {
			success = _startService(new Random().nextInt(6000) + 4000);
		}
		return success;
	}

	/**
	 * Returns false without trying when no network is available. The site is re-extracted on every
	 * call, and an IOException from that is caught and also gives false. A port outside 1 to 65534
	 * leaves the option unchanged.
	 */
	private boolean _startService(int port) {
		boolean success = false;
		if (NetworkUtils.isNetworkAvailable(mService, false, false)) {
			try {
				updateWebSiteFiles();
				if (port > 0 && port < 65535)
					mMongoo.setOptions("listening_ports", String.valueOf(port));

				success = mMongoo.startServer();
				// Only a successful start arms the idle timer and takes the wake lock.
				if (success) {
					if (LOGV)
						Logger
								.info(LOG_TAG, "mongoo start "
										+ (success ? "success" : "failed"));
					if (getAddress() != null)
						if (LOGV)
							Logger.info(LOG_TAG, getAddress());
					updateTimer();
					keepWakeLock();
				}
			} catch (Exception e) {
				if (LOGV)
					Logger.error(LOG_TAG, "Failed start webService.", e);
			}
		}
		return success;
	}

	@Override
	public void stopService() {
		stopService(0);
	}

	/**
	 * flags is 0 for an explicit stop and 1 for an idle-timer stop, sent to listeners as stopFlag
	 * before the teardown. The pending close message is removed so no later check can stop the
	 * server again.
	 */
	private void stopService(int flags) {
		Bundle event = new Bundle();
		event.putInt("eventId", 0);
		event.putString("eventName", "STOPSERVICE");
		event.putInt("stopFlag", flags);
		reportEvent(event);

		mHandler.removeMessages(MSG_CLOSE_SERVICE);
		mMongoo.stopServer();
		mInfo.reset();
		mBlockUser.clear();
		mRunningTasks.clear();
		releaseWakeLock();
		if (LOGV) Logger.info(LOG_TAG, "mongoo stoped");
	}

	@Override
	public void setTimeOut(long millis) {
		mTimeout = millis;
	}

	/**
	 * Each element is turned into a path with toString; paths that do not exist are skipped
	 * silently.
	 */
	@Override
	public void send(List paths) {
		for (Object o : paths) {
			File f = new File(o.toString());
			if (f.exists())
				mInfo.putDownload(f);
		}
	}

	/**
	 * Returns null if the IP or port is missing, the bare IP for port 80, and otherwise "ip:port",
	 * for example "ip:1080".
	 */
	@Override
	public String getAddress() {
		String ip = IpAddressUtils.getLocalIpAddress(2);
		String port = mMongoo.getRunningOption("listening_ports");
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
			return null;
		}

		if (TextUtils.equals("80", port)) {
			return ip;
		}

		StringBuilder sb = new StringBuilder(ip);
		sb.append(":").append(port);

		return sb.toString();
	}

	/**
	 * Only one client can be current, so the count is 1 when a client IP is set (not -1) and 0
	 * otherwise.
	 */
	@Override
	public int getConCount() {
		long ip = mInfo.getConIp();
		if (ip != -1) {
			return 1;
		}

		return 0;
	}

	@Override
	public void registerCallBack(ITransCallBack cb) {
		if (cb != null) {
			mTransCallBacks.register(cb);
			if (LOGV)
				Logger
						.info(LOG_TAG, cb + " registered callback to WebService.");
		}
	}

	@Override
	public void unregisterCallBack(ITransCallBack cb) {
		if (cb != null) {
			mTransCallBacks.unregister(cb);
			if (LOGV)
				Logger.info(LOG_TAG, cb
						+ " unregistered callback to WebService.");
		}
	}

	/**
	 * "total" lists every entry, state 2 goes to "downloaded" and state 3 to "downloaded_fail";
	 * entries in any other state appear only in "total".
	 */
	@Override
	public Bundle getDownloadInfo() {
		Collection<TransferFileInfo> tc = mInfo.getDownloads();
		ArrayList<String> lt = new ArrayList<String>();
		ArrayList<String> ld = new ArrayList<String>();
		ArrayList<String> lf = new ArrayList<String>();
		for (TransferFileInfo tf : tc) {
			lt.add(tf.getPath());
			if (tf.getState() == 2) {
				ld.add(tf.getPath());
			} else if (tf.getState() == 3) {
				lf.add(tf.getPath());
			}
		}
		Bundle down = new Bundle();
		down.putStringArrayList("total", lt);
		down.putStringArrayList("downloaded", ld);
		down.putStringArrayList("downloaded_fail", lf);
		down.putString("downFile", mInfo.getDownFile());
		down.putInt("downFlag", mInfo.getDownFlag());
		return down;
	}

	/**
	 * Returns the dir that remote uploads are moved into, the same one setDownloadDir sets.
	 */
	@Override
	public String getDownloadDir() {
		File f = mInfo.getUploadDir();
		return f.getAbsolutePath();
	}

	/**
	 * Only entries in state 2 (done) or state 3 (failed) are listed; in-progress entries are left
	 * out.
	 */
	@Override
	public Bundle getUploadInfo() {
		List<TransferFileInfo> tc = mInfo.getUploadList();
		ArrayList<String> lu = new ArrayList<String>();
		ArrayList<String> lf = new ArrayList<String>();
		for (TransferFileInfo tf : tc) {
			if (tf.getState() == 2) {
				lu.add(tf.getPath());
			} else if (tf.getState() == 3) {
				lf.add(tf.getPath());
			}
		}
		Bundle up = new Bundle();
		up.putInt("upFlag", mInfo.getUpFlag());
		up.putStringArrayList("upload", lu);
		up.putStringArrayList("upload_fail", lf);
		up.putString("upFile", mInfo.getUpFile());
		return up;
	}

	@Override
	public void setDownloadDir(String dir) {
		mInfo.setUploadPath(dir);
	}

	/**
	 * Blocks the previous client, if any, unblocks ip and makes it current on cleared transfer
	 * state. It then restarts the idle timer and sends listeners fresh upload and download
	 * snapshots.
	 */
	@Override
	public void accept(long ip) {
		long old = mInfo.getConIp();
		if (old != -1)
			mBlockUser.put(String.valueOf(old), true);
		mBlockUser.remove(String.valueOf(ip));
		mInfo.reset();
		updateUser(ip);

		updateTimer();

		reportUploadInfo();
		reportDownloadInfo();
	}

	/**
	 * Sets the deadline to now plus mTimeout but checks it every 3 s, not at the deadline.
	 * Removing pending messages first keeps a single chain, so each call simply moves the
	 * deadline.
	 */
	private void updateTimer() {
		mHandler.removeMessages(MSG_CLOSE_SERVICE);

		long leave = SystemClock.elapsedRealtime() + mTimeout;
		mLeaveTime = leave;
		Message msg = mHandler.obtainMessage(MSG_CLOSE_SERVICE, Long
				.valueOf(leave));
		long delay = 3000;
		mHandler.sendMessageDelayed(msg, delay);
	}
	
	/**
	 * Same polling scheme with a 1 s period; every request from the current client pushes the
	 * deadline mConTimeout further out.
	 */
	private void updateConTimer() {
		mHandler.removeMessages(MSG_DISCONNECTED);
		
		long leave = SystemClock.elapsedRealtime() + mConTimeout;
		Message msg = mHandler.obtainMessage(MSG_DISCONNECTED, leave);
		long delay = 1000;
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * When no client is set, the caller becomes current and CONNECTED is raised. The same IP
	 * returns true, and any other IP returns false.
	 */
	private boolean isCurrentUser(long ip) {
		long conIp = mInfo.getConIp();
		if (conIp == -1) {
			updateUser(ip);
			
			Bundle event = new Bundle();
			event.putInt("eventId", 4);
			event.putString("eventName", "CONNECTED");
			reportEvent(event);
		} else if (conIp != ip) {
			return false;
		}

		return true;
	}

	private void updateUser(long ip) {
		mInfo.setConIp(ip);
	}

	/**
	 * Close check: stops with flag 1 only when the deadline has passed and no task runs. While any
	 * task runs, each 3 s check moves the deadline to now plus mTimeout. A download still running
	 * after 10 minutes therefore keeps the server up, and its completion restarts the full timer.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case MSG_CLOSE_SERVICE:
		{
			Long leaveTime = (Long) msg.obj;
			long now = SystemClock.elapsedRealtime();
			boolean hasTask = mRunningTasks.size() > 0;
			if (leaveTime.longValue() <= now && !hasTask) {
				stopService(1);
				mLeaveTime = 0;
			} else {
				if (hasTask) {
					leaveTime = now + mTimeout;
					mLeaveTime = leaveTime.longValue();
				}
				Message m = mHandler.obtainMessage(MSG_CLOSE_SERVICE,
						leaveTime);
				mHandler.sendMessageDelayed(m, 3000);
			}
			break;
		}
		// Once the deadline passes, the client is dropped and DISCONNECTED is raised, but the
		// server keeps running; the chain is not re-posted after that.
		case MSG_DISCONNECTED:
		{
			Long leaveTime = (Long) msg.obj;
			long now = SystemClock.elapsedRealtime();
			
			if (leaveTime.longValue() <= now) {
				mInfo.reset();
				
				Bundle event = new Bundle();
				event.putInt("eventId", 7);
				event.putString("eventName", "DISCONNECTED");
				reportEvent(event);
			} else {
				Message m = mHandler.obtainMessage(MSG_DISCONNECTED,
						leaveTime);
				mHandler.sendMessageDelayed(m, 1000);
			}
			break;
		}
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * On a successful move, data is marked uploaded and its value becomes the final path.
	 * onRequestCompleted then records state 2 with that path; a failed move leaves data unmarked,
	 * which gives state 3.
	 */
	@Override
	public void onFileUploaded(WebHandleResult data, String path) {
		Logger.info(LOG_TAG, "onFileUploaded data=" + data + " path=" + path);
		path = updateUploaded(path);
		if (path != null) {
			data.setUploaded();		//在下一个Result中使用
			data.value = path; 		//用于报告块传输
		}
	}
	
	/**
	 * Returns null if the path is null, not a regular file, no upload dir exists or the move
	 * fails.
	 */
	private String updateUploaded(String path) {
		if (path == null)
			return null;

		File src = new File(path);
		if (!src.exists() || !src.isFile())
			return null;

		File dir = mInfo.getUploadDir();
		File dest = makeUnexistFile(dir, src.getName());
		boolean r = false;
		if (dest != null) {
			r = FileUtils.moveFile(src, dest);
		}

		Logger.info(LOG_TAG, "onFileUploaded move from " + src + " to " + dest
				+ (r ? " Success" : " Failed"));
		if (r) {
			return dest.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Inserts "(n)" before the last dot until the name is free. If "a.txt" and "a(1).txt" exist,
	 * the result is "a(2).txt"; with no dot, "name(1)"; for ".cfg" the dot is at 0, giving
	 * "(1).cfg". Only existence is checked, so nothing reserves the name.
	 */
	private static File makeUnexistFile(File dir, String name) {
		if (dir == null)
			return null;

		File file = new File(dir, name);
		if (file.exists()) {
			String oldName = name;
			String suffix = "";
			
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				oldName = name.substring(0, dot);
				suffix = name.substring(dot);
			}

			int count = 0;
			do {
				name = String.format("%s(%d)%s", oldName, ++count, suffix);
				file = new File(dir, name);
			} while (file.exists());
		}
		return file;
	}

	@Override
	public WebHandleResult onRequest(String method, String uri,
			String queryString, long remoteIp, Header[] headers) {
		WebHandleResult result = null;
		// Ping requests are left out of the logs here and at the end of the method.
		int request = parseRequest(method, uri, queryString);
		if (request != REQUEST_PING) {
			Logger.verbose(LOG_TAG, "onRequest method=" + method + " uri=" + uri
					+ " queryString=" + queryString + " remoteIp=" + remoteIp
					+ " headers=" + headers);
		}
		
		// Only the current client's requests reset both timers; requests from other IPs never keep
		// the server alive.
		if (isCurrentUser(remoteIp)) {
			updateTimer();
			updateConTimer();
			
			switch (request) {
			case REQUEST_INDEX:
				result = null;
				break;
			case REQUEST_ERROR:
				result = new WebHandleResult(remoteIp, 403, "Forbidden");
				break;
			case REQUEST_DOWNLOAD:
			{
				// Builds an absolute URI so mInfo can look the file up and ContentUris.parseId can
				// read the last path segment as the id; "/download/7" gives id 7.
				Uri packedUri = Uri.parse("Http://127.0.0.1/" + uri + "?"
						+ queryString);
				String path = mInfo.getDownloadPath(packedUri);
				if (TextUtils.isEmpty(path)) {
					result = new WebHandleResult(remoteIp, 404, "File not found.");
				} else {
					int id = (int) ContentUris.parseId(packedUri);
					updateDownload(id, 1);
					
					// Type 3 marks a download; registering it in mRunningTasks holds off the close
					// timer until completion.
					result = new WebHandleResult(remoteIp, 3, id, path);
					mRunningTasks.put(result.id, result);
				}
				break;
			}
			case REQUEST_UPLOAD:
			{
				// The Content-Length is compared with free local space; -1 from either helper
				// means the size is unknown and is reported as its own error.
				long size = getUploadFileSize(headers);
				long leaveSize = getLocalFreeSize();
				int error = -1;
				if (size < 0 || leaveSize < 0 || size > leaveSize) {
					if (size < 0) {
						error = ResponseCodes.respone_client_error;
					} else if (leaveSize < 0) {
						error = ResponseCodes.respone_sdcard_invaid;
					} else if (size > leaveSize) {
						error = ResponseCodes.respone_sdcard_low_space;
					}
				} else {
					// Type 4 marks an upload. Its temp dir is named after result.id, and a
					// TransferFileInfo in state 1 is added to the upload list; fileId links the
					// completion back to that entry.
					result = new WebHandleResult(remoteIp, 4, null);
					
					File tempPath = mInfo.getTempUploadPath(String
							.valueOf(result.id));
					if (tempPath != null) {
						result.value = tempPath.getAbsolutePath();

						TransferFileInfo tfi = new TransferFileInfo(
								result.value, 1);
						result.fileId = tfi.getId();
						mInfo.getUploadList().add(tfi);
						updateUpload(tfi.getId(), result.value, 1);
						mRunningTasks.put(result.id, result);
					} else {
						error = ResponseCodes.respone_new_folder_fail;
					}
				}
				
				// Any upload failure raises UPLOAD_ERROR and answers 404 with the localized text;
				// error holds a string resource id.
				if (result == null) {
					String errorText = mService.getString(error);
					
					Bundle event = new Bundle();
					event.putInt("eventId", 8);
					event.putString("eventName", "UPLOAD_ERROR");
					event.putString("value", errorText);
					reportEvent(event);

					result = new WebHandleResult(remoteIp, 404, errorText);
				}
				break;
			}
			case REQUEST_PING:
			{
				// The accepted client's ping returns a JSON list of downloads still waiting.
				String value = getJsonData(true, mInfo.getDownloads());
				result = new WebHandleResult(remoteIp, 2, value);
				break;
			}
			default:
				break;
			}
		} else {
			// For another IP, an index request always raises INVITE, while other kinds do so only
			// before the IP is first blocked. Transfers are then refused with 403, and ping gets
			// "inuse".
			if (REQUEST_INDEX == request
					|| mBlockUser.get(String.valueOf(remoteIp)) == null) {
				Bundle event = new Bundle();
				event.putInt("eventId", 3);
				event.putString("eventName", "INVITE");
				event.putLong("userId", remoteIp);
				reportEvent(event);
			}
			mBlockUser.put(String.valueOf(remoteIp), true);
			
			switch (request) {
			case REQUEST_DOWNLOAD:
			case REQUEST_UPLOAD:
				result = new WebHandleResult(remoteIp, 403, "Forbidden");
				break;
			case REQUEST_PING:
			{
				String value = getJsonData(false, null);
				result = new WebHandleResult(remoteIp, 2, value);
				break;
			}
			default:
				break;
			}
		}
		
		if (request != REQUEST_PING) {
			if (LOGV) Logger.info(LOG_TAG, "onRequest " + result
					+ " current: " + IpAddressUtils.ipToString(remoteIp) + " accept: "
					+ IpAddressUtils.ipToString(mInfo.getConIp()));
		}
		return result;
	}
	
	/**
	 * "/ping" maps to PING, "/download/..." to DOWNLOAD, "/upload" to UPLOAD for POST and to ERROR
	 * otherwise, "", "/" or "/index.html" to INDEX, and all else to UNKNOW. uri must not be null
	 * because startsWith is called on it.
	 */
	private int parseRequest(String method, String uri, String queryString) {
		int request = REQUEST_UNKNOW;
		if (TextUtils.equals(uri, "/ping")) {
			request = REQUEST_PING;
		} else if (uri.startsWith("/download/")) {
			request = REQUEST_DOWNLOAD;
		} else if (TextUtils.equals(uri, "/upload")) {
			if (TextUtils.equals(method, "POST")) {
				request = REQUEST_UPLOAD;
			} else {
				request = REQUEST_ERROR;
			}
		} else {
			if (TextUtils.equals(uri, "") || TextUtils.equals(uri, "/")
					|| TextUtils.equals(uri, "/index.html")) {
				request = REQUEST_INDEX;
			}
		}
		return request;
	}

	/**
	 * "total" counts all entries, and "files" is first set to that count, then overwritten by an
	 * array of only the state-0 entries. When accept is false only "act" is sent. On a
	 * JSONException the partly built object is returned.
	 */
	private static String getJsonData(boolean accept,
			Collection transferInfo) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("act", accept ? "normal" : "inuse");
			if (accept) {
				jo.put("total", transferInfo.size());
				jo.put("files", transferInfo.size());
				JSONArray ja = new JSONArray();
				for (Object o : transferInfo) {
					TransferFileInfo input = (TransferFileInfo) o;
					if (input.getState() == 0) {
						JSONObject jf = new JSONObject();
						jf.put("id", input.getId());
						jf.put("name", input.getName());
						jf.put("size", input.getSize());
						jf.put("src", "");
						jf.put("url", input.getUrl());
						ja.put(jf);
					}
				}
				jo.put("files", ja);
			}
		} catch (JSONException e) {
			Logger.error(LOG_TAG, "Failed create json.", e);
		}
		return jo.toString();
	}

	/**
	 * A negative id or an id with no entry changes nothing and reports nothing.
	 */
	private void updateDownload(int id, int flag) {
		if (id < 0)
			return;

		TransferFileInfo tfi = mInfo.getDownFile(id);
		if (tfi != null) {
			tfi.setState(flag);
			mInfo.setDownFileInfo(tfi);
			reportDownloadInfo();
		}
	}

	/**
	 * For an upload, drops the task and temp dir, restarts the idle timer, records state 2 or 3
	 * and returns a type-1 result of "1" or "0". For a download, 200 or 206 gives state 2 and any
	 * other status state 3. Other types return null and are not logged for types 1 and 2.
	 */
	@Override
	public WebHandleResult onRequestCompleted(WebHandleResult data, int statusCode) {
		WebHandleResult result = null;
		if (data.type != 1) {
			if (data.type != 2) {
				Logger.info(LOG_TAG, "onRequestCompleted data=" + data
						+ " statusCode=" + statusCode);
			}
		}

		switch (data.type) {
		case 4:
			mRunningTasks.remove(data.id);
			updateTimer();
			mInfo.removeTempUploadDir(String.valueOf(data.id));

			updateUpload(data.fileId, data.value, data.isUploaded() ? 2 : 3);
			
			result = new WebHandleResult(data.ip, 1,
					data.isUploaded() ? "1" : "0");
			break;
		case 3:
			mRunningTasks.remove(data.id);
			updateTimer();

			int newState;
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				newState = 2;
			} else {
				newState = 3;
			}
			updateDownload(data.fileId, newState);
			break;
		}

		return result;
	}

	/**
	 * Uses the first Content-Length header, matched ignoring case; a non-numeric value throws
	 * NumberFormatException out to onRequest.
	 */
	private long getUploadFileSize(Header[] headers) {
		if (headers != null && headers.length > 0) {
			for (Header h : headers) {
				if ("Content-Length".equalsIgnoreCase(h.getName())) {
					return Long.parseLong(h.getValue());
				}
			}
		}
		return -1;
	}

	/**
	 * Also rewrites the entry's path, which on completion becomes the final destination.
	 */
	private void updateUpload(int id, String file, int flag) {
		if (id < 0)
			return;
		TransferFileInfo tfi = mInfo.getUploadFileInfo(id);
		if (tfi != null) {
			tfi.setPath(file);
			tfi.setState(flag);
			mInfo.setUpLoadFileInfo(tfi);
			reportUploadInfo();
		}
	}

	private void reportUploadInfo() {
		Bundle event = getUploadInfo();
		event.putInt("eventId", 2);
		event.putString("eventName", "UPLOADED");
		reportEvent(event);
	}

	private void reportDownloadInfo() {
		Bundle event = getDownloadInfo();
		event.putInt("eventId", 1);
		event.putString("eventName", "DOWNLOADED");
		reportEvent(event);
	}
	
	/**
	 * Each listener's exception is logged and skipped so the others are still called and
	 * finishBroadcast is always reached, as RemoteCallbackList requires after beginBroadcast. The
	 * same Bundle goes to all listeners.
	 */
	private void reportEvent(Bundle data) {
		if (LOGV)
			Logger.info(
					LOG_TAG,
					"Event:" + data.getInt("eventId") + ":"
							+ data.getString("eventName"));
		int count = mTransCallBacks.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				ITransCallBack transInterface = (ITransCallBack) mTransCallBacks
						.getBroadcastItem(i);
				transInterface.onEvent(data);
			} catch (Throwable th) {
				if (LOGV)
					Logger.warn(LOG_TAG, "Meet exception when callback", th);
			}
		}
		mTransCallBacks.finishBroadcast();
	}

	/**
	 * Returns -1 when measuring the configured local root throws.
	 */
	private long getLocalFreeSize() {
		Config factory = ConfigFactory.getConfig(mService);
		String root = factory.getLocalFileRoot();
		long size = -1;
		try {
			size = FileUtils.getAvailableSize(root);
		} catch (Exception e) {
			Logger.error(LOG_TAG, "get " + root + "error");
		}
		return size;
	}

	/**
	 * Overwrites the cached archive, then unzips it over the www dir; the asset stream is closed
	 * in finally and any IOException goes to the caller.
	 */
	private void updateWebSiteFiles() throws IOException {
		File tmp = new File(mService.getCacheDir(), WEB_PACKAGE);
		InputStream in = null;
		try {
			in = mService.getAssets()
					.open(WEB_PACKAGE);
			FileUtils.copyToFile(in, tmp);
			ZipUtils.unzip(tmp, mWebSite.getAbsolutePath());
		} finally {
			IoUtils.safeClose(LOG_TAG, in);
		}
	}
	
	/**
	 * Releases any earlier lock first so that only one is held; FULL_WAKE_LOCK keeps both screen
	 * and CPU on.
	 */
	private synchronized void keepWakeLock() {
		releaseWakeLock();
		PowerManager pm = (PowerManager) mService.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mongoose");
		mWakeLock.acquire();
	}
	
	private synchronized void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
