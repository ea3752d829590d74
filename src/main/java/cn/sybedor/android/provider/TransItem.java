/*
 * Row model for transport tasks in the trans table, exposing typed getters for upload and download
 * state, sizes, speed and paths. The setters and getUncommitedValues are synchronized, so threads
 * sharing one item read and change pending values under the same lock. commitChange is disabled.
 * Static helpers cancel tasks in batches, work out why a task must wait, and read or edit an
 * extras string of key/value entries.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.transport.ITransportDatabaseDef;
import cn.sybedor.android.service.impl.KscTransportService;
import cn.sybedor.android.service.impl.WaitReason;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Row of a transport task. FROM and TO swap roles between upload and download, as getLocal and
 * getRemote show.
 */
public class TransItem extends AbsData implements ITransportDatabaseDef {
    public long getCurSize() {
        return getLong("cur_size");
    }
    
	private static final Set COLUMN_INT = new HashSet();
	private static final Set COLUMN_LONG = new HashSet();
	private static final Set COLUMN_STR = new HashSet(); 
	
	static{
		COLUMN_INT.add(_ID);
		COLUMN_INT.add(TYPE);
		COLUMN_INT.add(NET_TYPE);
		COLUMN_INT.add(ORDER);
		COLUMN_INT.add(PRIORITY);
		COLUMN_INT.add(DEST_STATE);
		COLUMN_INT.add(STATE);
		COLUMN_INT.add(FILE_TYPE);
		COLUMN_INT.add(P_ID);
		COLUMN_INT.add(R_ID);
		COLUMN_INT.add(EXE_COUNT);
		COLUMN_INT.add(DEPTH_FROM);
		COLUMN_INT.add(DEPTH_TO);
		COLUMN_INT.add(ERROR);
		COLUMN_INT.add(PREPARED);
		
		COLUMN_LONG.add(CUR_SIZE);
		COLUMN_LONG.add(TOTAL_SIZE);
		COLUMN_LONG.add(SPEED);
		COLUMN_LONG.add(FINISH_TIME);
		
		COLUMN_STR.add(ACCOUNT);
		COLUMN_STR.add(FROM);
		COLUMN_STR.add(TO);
		COLUMN_STR.add(EXTRAS);
		COLUMN_STR.add(SHA1);
		COLUMN_STR.add(FILE_ID);
	}
	
	
    public TransItem(){
    		super(true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
    }
    
    public TransItem(Cursor c){
    		super(c, true, COLUMN_STR, COLUMN_INT, COLUMN_LONG, null);
    }
    
	public static final DataTableInfo BUILDER = new TransTableInfo("sybedor_trans");
	
	private static Uri sContentUri;
	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

	@Override
	public void commitChange(final ContentResolver resolver) {
		throw new IllegalArgumentException(
				"UnSupport operation, Use AbsThread.commotChange()!");
	}
	
	/**
	 * Shares the instance lock with setInt, setLong and setString, so pending values are never
	 * read while being changed.
	 */
	@Override
	public synchronized ContentValues getUncommitedValues(boolean calc) {
		return super.getUncommitedValues(calc);
	}

	public static Uri getContentUri(){
		if(sContentUri == null){
			sContentUri = 
				Uri.withAppendedPath(BaseDataProvider.getContentUri(), "trans");
		}
		return sContentUri;
	}
	
	/**
	 * Cancels tasks by setting DEST_STATE to STATE_DELETED rather than deleting rows, updating
	 * through TransProvider's URI up to 100 ids at a time. Example: 250 ids run at offsets 0, 100
	 * and 200, the last copying 50. The buffer is nulled before each chunk so no id from the
	 * previous chunk is left over.
	 */
	public static void cancel(ContentResolver resolver, Object ... ids){
		if (null == ids)
			return;
		
		int maxWhere = 100;
		Object[] where_ids = new Object[maxWhere];
		
		for (int i = 0; i < ids.length; i += where_ids.length) {
			Arrays.fill(where_ids, 0, where_ids.length, null);
			System.arraycopy(ids, i, where_ids, 0, Math.min(where_ids.length, ids.length - i));
			String select = SqlUtils.format("%s IN ( %s )", new String[]{TransItem._ID,
					SqlUtils.makePlaceholders(where_ids)});
			
			ContentValues v = new ContentValues(1);
			v.put(DEST_STATE, Integer.valueOf(STATE_DELETED));

			resolver.update(TransProvider.getContentUri(), v, select, null);
		}
	}
	
	public boolean isDirectory(){
		return getInt(FILE_TYPE) == FILE_TYPE_FOLDER;
	}
	
	public boolean isFile(){
		return getInt(FILE_TYPE) == FILE_TYPE_FILE;
	}
	
	/**
	 * String.split drops trailing empty strings: "/a/b" gives ["", "a", "b"] and depth 2, "a/b/c"
	 * gives 2, and "/" or null give 0.
	 */
	public static int getDepth(String path){
		return path != null ? Math.max(0, path.split("/").length - 1) : 0;
	}
		
	public int getState() {
		return getInt(STATE);
	}
	public String getSha1() {
		return getString(SHA1);
	}
	
	public int getType() {
		return getInt(TYPE);
	}
	
	public long getTotalSize() {
		return getLong(TOTAL_SIZE);
	}
	
	public long getSpeed(){
		return getLong(SPEED);
	}
	
	public boolean isUpload(){
		return getInt(TYPE) == TYPE_UPLOAD;
	}
	
	public Uri getPathUri(){
		return TransReq.generateUri(getString(ACCOUNT),
				getInt(TYPE),
				getString(FROM),
				getString(TO),
				0,
				0,
				getInt(FILE_TYPE),
				new int[]{getInt(STATE)},
				new int[]{getInt(NET_TYPE)},
				new int[]{getInt(PRIORITY)});
	}
	
	/**
	 * Uses FROM in both directions, so for a download the name comes from the remote path.
	 */
	public String getName(){
		String local = getString(FROM);
		File f = new File(local);
		return f.getName();
	}
	public String getLocal(){
		return getString(isUpload() ? FROM : TO);
	}
	
	public String getRemote(){
		return getString(isUpload() ? TO : FROM);
	}
	
	public String getError(){
		return getString(ERROR);
	}
	
	public WaitReason getWait(Context context){
		return getWait(context, getInt(NET_TYPE));
	}
	
	public boolean isPrepared(){
		return getInt(PREPARED) > 0;
	}
	
	public long getFinishTime(){
		return getLong(FINISH_TIME);
	}

    @Override
    public synchronized void setInt(String key, int value) {
        super.setInt(key, value);
    }
    
    @Override
    public synchronized void setLong(String key, long value) {
        super.setLong(key, value);
    }
    
    @Override
    public synchronized void setString(String key, String value) {
        super.setString(key, value);
    }
    
	/**
	 * A service-wide wait reason takes precedence. Otherwise only NET_TYPE_WIFI can wait, and only
	 * while wifi is not connected.
	 */
	public static WaitReason getWait(Context context, int netType) {
		WaitReason ret = KscTransportService.getWait(context, null);
		if (null != ret) {
			return ret;
		}
		boolean wifi = (NET_TYPE_WIFI == netType);
		if (wifi && !NetworkUtils.isWifiConnected(context, false, true)) {
			return WaitReason.wifi;
		}
		
		return null;
	}
	
	/**
	 * Extras are stored as "/" followed by entries of the form "key EQUALS value/", with spaces
	 * around EQUALS. Keys and values must not contain "/" or " EQUALS ", or they will not split
	 * back into one pair.
	 */
	private static final String EQUALS = " EQUALS ";
	private static final String EXTRAS_SPLITTER = "/";
	public String getExtra(String key){
		String extras = getString(EXTRAS);
		return getExtra(extras, key);
	}
	
	/**
	 * Returns the value of the first well-formed entry with a matching key, or null. Example: ("/a
	 * EQUALS 1/b EQUALS 2/", "b") gives "2".
	 */
	public static String getExtra(String extras, String key){
		String result = null;
		if(!TextUtils.isEmpty(extras)){
			String [] kValues = extras.split(EXTRAS_SPLITTER);
			for(String kValue:kValues){
				String [] t = kValue.split(EQUALS);
				if((t.length == 2)
						&& (t[0].equals(key))){
					result = t[1];
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * A substring test for "/key EQUALS value/", which relies on the leading "/" that _appendExtra
	 * always writes.
	 */
	public static boolean isContainExtra(String extras, String key, String value){
		if(TextUtils.isEmpty(extras)){
			return false;
		}
		String temp = EXTRAS_SPLITTER + key + EQUALS + 
		value + EXTRAS_SPLITTER;
		return extras.contains(temp);
	}
	
	/**
	 * Removes any existing entry first, so a key appears once and moves to the end. Example: ("/a
	 * EQUALS 1/b EQUALS 2/", "a", "3") gives "/b EQUALS 2/a EQUALS 3/".
	 */
	public static String appendExtra(String extras, String key, String value){
		extras = removeExtra(extras, key);
		return _appendExtra(extras, key, value);
	}
	
	private static String _appendExtra(String extras, String key, String value){
		if(TextUtils.isEmpty(extras)){
			extras = new String(EXTRAS_SPLITTER);
		}
		String temp = key + EQUALS + value + EXTRAS_SPLITTER;
		return extras + temp;
	}
	
	/**
	 * Rebuilds the string from the well-formed entries with other keys and drops malformed ones.
	 * Empty input gives null; removing the only entry gives "".
	 */
	public static String removeExtra(String extras, String key){
		String result = null;
		if(TextUtils.isEmpty(extras)){
			return result;
		}
		String [] kValues = extras.split(EXTRAS_SPLITTER);
		result = "";
		for(String kValue:kValues){
			String [] t = kValue.split(EQUALS);
			if((t.length == 2)
					&& (!t[0].equals(key))){
				result = _appendExtra(result, t[0], t[1]);
			}
		}
		return result;
	}
	
	/**
	 * With has false it also matches rows whose EXTRAS is null, since NOT LIKE is never true for
	 * null.
	 */
	public static String buildExtraSelection(boolean has, String key, String value){
		String temp = " like '%" + EXTRAS_SPLITTER + key + EQUALS + 
		value + EXTRAS_SPLITTER + "%'";
		if(has){
			return EXTRAS + temp;
		}else{
			return SqlUtils.joinOr(new String[]{TransItem.EXTRAS+" is null" , TransItem.EXTRAS + " not " + temp});
		}
	}
}
