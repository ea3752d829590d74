/*
 * Wraps an HTTP server implemented in native code: options gather as string pairs in a map,
 * getOptions flattens them into an array, and the native methods start, stop and query the server.
 * The private forwarding methods hand request, upload and completion events to an optional
 * ServerCallback and return its HandleResult, or null when none is set. The constructor fills
 * defaults, which later setOptions calls replace.
 */
package cn.sybedor.android.webserver;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MongooseServer {
    private static final String LOG_TAG = "MongooseServer";
    private int mPtr = 0;
	/**
	 * Holds each key at most once, so a later setOptions replaces the earlier value.
	 */
	private final HashMap<String, String> mOptions = new HashMap<String, String>();
	private ServerCallback mCallback;
	
	public static final String OPT_ACCESS_CONTROL_LIST = "access_control_list";
	public static final String OPT_ACCESS_LOG_FILE = "access_log_file";
	public static final String OPT_AUTHENTICATION_DOMAIN = "authentication_domain";
	public static final String OPT_CGI_ENVIRONMENT = "cgi_environment";
	public static final String OPT_CGI_INTERPRETER = "cgi_interpreter";
	public static final String OPT_CGI_PATTERN = "cgi_pattern";
	public static final String OPT_DOCUMENT_ROOT = "document_root";
	public static final String OPT_ENABLE_DIRECTORY_LISTING = "enable_directory_listing";
	public static final String OPT_ENABLE_KEEP_ALIVE = "enable_keep_alive";
	public static final String OPT_ERROR_LOG_FILE = "error_log_file";
	public static final String OPT_EXTRA_MIME_TYPES = "extra_mime_types";
	public static final String OPT_GLOBAL_AUTH_FILE = "global_auth_file";
	public static final String OPT_HIDE_FILES_PATTERNS = "hide_files_patterns";
	public static final String OPT_INDEX_FILES = "index_files";
	public static final String OPT_LISTENING_PORTS = "listening_ports";
	public static final String OPT_NUM_THREADS = "num_threads";
	public static final String OPT_PROTECT_URI = "protect_uri";
	public static final String OPT_PUT_DELETE_AUTH_FILE = "put_delete_auth_file";
	public static final String OPT_REQUEST_TIMEOUT_MS = "request_timeout_ms";
	public static final String OPT_RUN_AS_USER = "run_as_user";
	public static final String OPT_SSI_PATTERN = "ssi_pattern";
	public static final String OPT_SSL_CERTIFICATE = "ssl_certificate";
	public static final String OPT_THROTTLE = "throttle";
	public static final String OPT_URL_REWRITE_PATTERNS = "url_rewrite_patterns";
	
	public MongooseServer(Context context) {
		String extStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		setOptions(OPT_DOCUMENT_ROOT, extStorageDir + "/www");
		setOptions(OPT_LISTENING_PORTS, "8080");
		
		setOptions(OPT_ACCESS_LOG_FILE, extStorageDir+"/log/%Y%m%d.%H-IP-%[s]-%[p]-access.log");
		setOptions(OPT_ERROR_LOG_FILE, extStorageDir+"/log/%Y%m%d.%H-IP-%[s]-%[p]-error.log");
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Stops the native server when the object is collected, even if stopServer was never
		// called explicitly.
		stopServer();
		
		super.finalize();
	}
	
	private void fileUploaded(HandleResult rt, String fullFilename) {
		if(mCallback != null)
			mCallback.onFileUploaded(rt, fullFilename);
	}
	private HandleResult handleRequest(String method, String uri, String query, long remoteIp, Header[] headers) {
		if(mCallback != null){
			return mCallback.onRequest(method, uri, query, remoteIp, headers);
		}
		return null;
	}
	
	private HandleResult requestCompleted(HandleResult oldRt, int upgradeConn) {
		if(mCallback != null){
			return mCallback.onRequestCompleted(oldRt, upgradeConn);
		}
		return null;
	}
	
	// flattens the options into key, value, key, value, ... for the native side
	private String[] getOptions() {
		// Two slots per entry; pair order follows HashMap iteration and is unspecified, but each
		// key is directly followed by its value, e.g. two options give {k1, v1, k2, v2}.
		String[] options = new String[mOptions.size() * 2];
		int i = 0;
		for(Map.Entry<String, String> entry : mOptions.entrySet()) {
			options[i++] = entry.getKey();
			options[i++] = entry.getValue();
		}
			
		return options;
	}
	
	public boolean isWorking() {
		return mPtr != 0;
	}
	
	public void setCallback(ServerCallback callback) {
		mCallback = callback;
	}
	
	public void setOptions(String key, String value) {
		// A null value deletes the key, so that option is left out of getOptions altogether.
		if (value == null) {
			mOptions.remove(key);
		}else {
			mOptions.put(key, value);
		}
	}
	
	public native String getRunningOption(String key);
	public native boolean startServer();
	public native void stopServer();
	
	static {
		// Runs at class initialization, before any native method can be reached; a missing library
		// throws UnsatisfiedLinkError here.
		System.loadLibrary("mongoose-jni");
	}

	/**
	 * Answer a ServerCallback returns: type holds one of the TYPE_ constants and value the string
	 * that goes with it.
	 */
	public static class HandleResult {
		
		public static final int TYPE_JUST_CALLBACK = 0;
		public static final int TYPE_RETURN_STRING = 1;
		public static final int TYPE_RETURN_JSON = 2;
		public static final int TYPE_DOWNLOAD_FILE = 3;
		public static final int TYPE_UPLOAD_FILE = 4;
		
		public int type;
		public String value;
	}
}
