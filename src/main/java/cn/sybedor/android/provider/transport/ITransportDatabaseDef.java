/*
 * Defines the table, database and column names of the transfer store, together with the integer
 * codes kept in its type, network, priority, file type and state columns. SequenceManager and
 * TransportParamsHelper implement this interface so they can use these names without qualification
 * when they query rows or build them.
 */
package cn.sybedor.android.provider.transport;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns also brings in the standard _ID and _COUNT column names.
 */
public interface ITransportDatabaseDef extends BaseColumns {
	public static final String TABLE_NAME = "sybedor_trans";
	public static final String CONTENT_NAME = "trans";
	public static final String DATABASE = "sybedor_trans.db";
	public static final int DB_VERSION = 4;
	
	public static final String ACCOUNT = "account";
	public static final String FROM = "_from";
	public static final String TO = "_to";
	public static final String TYPE = "type";
	public static final int TYPE_UPLOAD = 0;
	public static final int TYPE_DOWNLOAD = 1;
	
	/**
	 * TransportParamsHelper.makeInsertParams stores NET_TYPE_WIFI here when the caller gives no
	 * value.
	 */
	public static final String NET_TYPE = "net_type";
	public static final int NET_TYPE_ALL = 0;
	public static final int NET_TYPE_WIFI = 10;
	
	public static final String PRIORITY = "priority";
	/**
	 * SequenceManager gives each priority p the order range starting at p * 1000000, so HIGH
	 * orders (from 10,000,000) sit below NORMAL ones (from 20,000,000). IMMEDIATELY is not given a
	 * range and always gets order 0.
	 */
	public static final int PRIORITY_IMMEDIATELY = 0;
	public static final int PRIORITY_HIGH = 10;
	public static final int PRIORITY_NORMAL = 20;
	public static final int PRIORITY_LOW = 30;
	
	/**
	 * Filled in on insert from SequenceManager.next for the row's priority.
	 */
	public static final String ORDER = "_order";
	/**
	 * The value is read from the local path only for uploads. Downloads, and upload paths that do
	 * not exist, keep FILE_TYPE_FILE.
	 */
	public static final String FILE_TYPE = "file_type";
	public static final int FILE_TYPE_FILE = 0;
	public static final int FILE_TYPE_FOLDER = 1;
	/**
	 * Inserted rows start as STATE_WAITING.
	 */
	public static final String STATE = "state";
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_FAILED = 3;
	public static final int STATE_COMPLETED = 4;
	public static final int STATE_DELETED = 5;
	public static final String ERROR = "error";
	public static final String SPEED = "speed";
	public static final String CUR_SIZE = "cur_size";
	public static final String TOTAL_SIZE = "total_size";
	public static final String FINISH_TIME = "finish_time";
	public static final String SHA1 = "sha1";
	public static final String R_ID = "r_id";
	public static final String EXTRAS = "extras";
	
	public static final String DEPTH_FROM = "depth_from";
	public static final String DEPTH_TO = "depth_to";
	public static final String EXE_COUNT = "exe_count";
	
	/**
	 * Callers in other processes may set this column only to STATE_WAITING, STATE_PAUSED or
	 * STATE_DELETED.
	 */
	public static final String DEST_STATE = "dest_state";
	public static final String CONTENT_PATH = "to_path";
	public static final String FILE_ID = "file_id";
	public static final String P_ID = "p_id";
	
	public static final String PREPARED = "_prepared";
	
	public static final int MAX_DEPTH = 0x1ff;
	
	public static final String KEY_ERROR_TEXT = "error_text";
}
