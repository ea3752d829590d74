/*
 * Wraps rows of the dup_index table read from a Cursor: each column name is registered in the set
 * for its value kind, and the constructor hands those sets to AbsData. It also builds the provider
 * Uri for that table from the shared base content Uri.
 */
package cn.sybedor.android.provider.contact;

import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.util.HashSet;

public class ContactIndexData extends AbsData {
	
	private static final HashSet<String>COLUMNS_INT = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_STR = 
			new HashSet<String>();
	public static final String CONTACT_DATA_ID = "did";
	private static final HashSet<String>COLUMNS_LONG = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_BOOL = 
			new HashSet<String>();
	static {
		COLUMNS_INT.add(CONTACT_DATA_ID);
		COLUMNS_INT.add("cid");
		COLUMNS_INT.add("_id");
		
		COLUMNS_INT.add("type");
		COLUMNS_STR.add("match");
		
		table = new ActivitiesInfoParser("dup_index");
	}
	
	public ContactIndexData(Cursor c){
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	/**
	 * Declared after the static block, so this null initializer runs after that block and would
	 * reset any Uri built there.
	 */
	private static Uri sContentUri = null;
	static final DataTableInfo table;
	
	static Uri getIndexUri() {
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), "dup_index");
		}
		return sContentUri;
	}
	
	@Override
	protected Uri getBaseUri() {
		return getIndexUri();
	}
}
