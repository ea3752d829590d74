/*
 * Turns caller-supplied ContentValues into rows for the transfer table. makeInsertParams checks
 * the required fields, fills in defaults, and derives the order from SequenceManager, the file
 * type from the local path, the path depths, and the initial state. The static filterUpdateParams
 * narrows an update to a small set of columns when the call comes from another process. The small
 * getters read a key only if it is present, either throwing or falling back to a default.
 */
package cn.sybedor.android.provider.transport;

import android.content.ContentValues;
import android.os.Binder;
import android.os.Process;

import cn.sybedor.android.provider.TransItem;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TransportParamsHelper implements ITransportDatabaseDef {
	private SequenceManager mSeqs;

	/**
	 * The only columns an update from another process may keep. DEST_STATE is checked further
	 * against COMMON_DEST_STATE.
	 */
	private static final Set COMMON_UPDATE_COLUMNS = new HashSet();
	private static final Set COMMON_DEST_STATE = new HashSet();
	static {
		COMMON_UPDATE_COLUMNS.add("net_type");
		COMMON_UPDATE_COLUMNS.add(DEST_STATE);
		COMMON_UPDATE_COLUMNS.add("extras");
		COMMON_UPDATE_COLUMNS.add("priority");
		
		COMMON_DEST_STATE.add(Integer.valueOf(STATE_WAITING));
		COMMON_DEST_STATE.add(Integer.valueOf(STATE_PAUSED));
		COMMON_DEST_STATE.add(Integer.valueOf(STATE_DELETED));
	}
	
	public TransportParamsHelper(SequenceManager seqs) {
		mSeqs = seqs;
	}
	
	/**
	 * Account, from, to and type must be present, or IllegalArgumentException is thrown. Net type
	 * defaults to WIFI, priority to NORMAL and extras to the empty string. The returned values
	 * always start as STATE_WAITING with an execution count of 1.
	 */
	public ContentValues makeInsertParams(ContentValues input) {
		String account = getStringOrThrow(ACCOUNT, input);
		String path_from = getStringOrThrow(FROM, input);
		String path_to = getStringOrThrow(TO, input);
		int type = getIntOrThrow(TYPE, input);
		
		int netType = getAsInt(NET_TYPE, input, NET_TYPE_WIFI);
		int priority = getAsInt(PRIORITY, input, PRIORITY_NORMAL);
		String extras = getAsString(EXTRAS, input, "");
		// A priority that SequenceManager does not know, such as 5, makes next throw, so the
		// insert fails here.
		int order = getOrder(priority);
		
		int fileType = getFileType(type, path_from);
		int depth_from = TransItem.getDepth(path_from);
		int depth_to = TransItem.getDepth(path_to);
		
		ContentValues cv = new ContentValues();
		cv.put(ACCOUNT, account);
		cv.put(FROM, path_from);
		cv.put(TO, path_to);
		cv.put(TYPE, Integer.valueOf(type));
		
		cv.put("net_type", Integer.valueOf(netType));
		cv.put("priority", Integer.valueOf(priority));
		cv.put("extras", extras);
		cv.put(ORDER, Integer.valueOf(order));
		cv.put(FILE_TYPE, Integer.valueOf(fileType));
		cv.put(DEPTH_FROM, Integer.valueOf(depth_from));
		cv.put(EXE_COUNT, Integer.valueOf(1));
		cv.put(DEPTH_TO, Integer.valueOf(depth_to));
		cv.put(STATE, Integer.valueOf(STATE_WAITING));

		return cv;
	}
	
	/**
	 * Only uploads look at the file system, since their source is a local path. A path that is
	 * neither a file nor a directory stays FILE_TYPE_FILE.
	 */
	private int getFileType(int type, String path) {
		int result = FILE_TYPE_FILE;
		if (type == TYPE_UPLOAD) {
			File from = new File(path);
			if (from.isFile()) {
				result = FILE_TYPE_FILE;
			} else if (from.isDirectory()) {
				result = FILE_TYPE_FOLDER;
			}
		}
		return result;
	}
	
	private int getOrder(int priority) {
		return mSeqs.next(priority);
	}
	
	// Calls from other processes may only change a limited set of columns.
	public static void filterUpdateParams(ContentValues params) {
		for (Iterator itor = params.valueSet().iterator(); itor.hasNext();) {
			Map.Entry entry = (Map.Entry)itor.next();
			// Outside a Binder call, getCallingPid reports this process's own pid, so local
			// callers keep all their columns. A pid of 0 also leaves the params unchanged.
			int pid = Binder.getCallingPid();
			if (pid != Process.myPid() && pid != 0) {
				String key = (String)entry.getKey();
				boolean isOk = true;
				// DEST_STATE survives only if it holds an integer in COMMON_DEST_STATE. For
				// example, STATE_PAUSED is kept but STATE_COMPLETED is dropped.
				if (DEST_STATE.equals(key)) {
					Integer value = params.getAsInteger(key);
					isOk = value != null && COMMON_DEST_STATE.contains(value);
				} else if (!COMMON_UPDATE_COLUMNS.contains(key)) {
					isOk = false;
				} 
				
				// Rejected keys are removed through the iterator, which avoids a
				// ConcurrentModificationException during the loop.
				if (!isOk) 
					itor.remove();
			}
		}
	}
	
	/**
	 * A null params object counts as having no keys, so every getter below treats it as empty.
	 */
	public static boolean hasKey(String key, ContentValues params) {
		return (params != null && params.containsKey(key));
	}
	
	public static String getStringOrThrow(String key, ContentValues params) {
		if (!hasKey(key, params)) {
			throw new IllegalArgumentException("values contains no key:" + key);
		} 
		return params.getAsString(key);
	}
	
	public static int getIntOrThrow(String key, ContentValues params) {
		if (!hasKey(key, params)) {
			throw new IllegalArgumentException("values contains no key:" + key);
		}
		return params.getAsInteger(key).intValue();
	}
	
	/**
	 * The default applies only when the key is absent. A key that is present with its value is
	 * always read.
	 */
	public static int getAsInt(String key, ContentValues params, int defaultValue) {
		return hasKey(key, params) ? params.getAsInteger(key).intValue() : defaultValue;
	}
	
	public static String getAsString(String key, ContentValues params, String defaultValue) {
		return hasKey(key, params) ? params.getAsString(key) : defaultValue;
	}
}
