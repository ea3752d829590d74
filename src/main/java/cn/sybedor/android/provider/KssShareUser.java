/*
 * Models one shared-user row of the share_users table through the AbsData column sets. Its content
 * URI sits under the base provider, and a single lazily built KssShareUserMap is shared by the
 * whole process. The package-private constructor builds a row from insert values. renameUniquely
 * checks the stored name against a new base name, and when it no longer fits asks the map for a
 * unique name. It then asks the base provider to move the share folder from the old name and
 * commits the new name.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;

import java.io.File;
import java.util.HashSet;
import java.util.regex.Pattern;

public class KssShareUser extends AbsData {
	public static final String DATABASE = "kssshareuser.db";
	public static final String TABLE_NAME = "share_users";
	public static final int DATABASE_VERSION = 1;
	
	public static final String CONTENT_NAME = "share_user";
	public static final String _ID = "s_uid";
	public static final String CODE = "s_user_id";

	/**
	 * Matches a hyphen followed by zero or more digits, such as "-2" or a bare "-", which
	 * renameUniquely accepts as a numbered copy of the base name.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("-\\d*");
	public static final DataTableInfo BUILDER;
	
	private static final String NAME_N = "%s-%d";
	private static final String NO_NAME_USER = "User(%s)";
	
	private static final HashSet COLUMNS_STR;
	private static final HashSet COLUMNS_INT;
	private static final HashSet COLUMNS_LONG;
	private static final HashSet COLUMNS_BOOL;
	static {
		COLUMNS_INT = new HashSet();
		COLUMNS_INT.add(_ID);
		
		COLUMNS_STR = new HashSet();
		COLUMNS_STR.add("s_user_name");
		COLUMNS_STR.add(CODE);
		
		COLUMNS_LONG = new HashSet();
		COLUMNS_BOOL = new HashSet();
		
		BUILDER = new KssShareUserTableBuilder(TABLE_NAME);
	}
	
	private static Uri sContentUri = null;
	private static KssShareUserMap sMap = null;
	/**
	 * Built on the first call and cached afterwards; unlike getMap, this method is not
	 * synchronized.
	 */
	static Uri getContentUri(){
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		return sContentUri;
	}
	
	/**
	 * Synchronized so that concurrent first callers end up sharing one map built from the
	 * resolver.
	 */
	public static synchronized KssShareUserMap getMap(ContentResolver resolver){
		if (sMap == null)
			sMap = KssShareUserMap.init(resolver);
		return sMap;
	}
	
	KssShareUser(int id, ContentValues values){
		super(false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		String user_name = values.getAsString("s_user_name");
		String code = values.getAsString(CODE);
		this.setInt(_ID, id);
		this.setString("s_user_name", user_name);
		this.setString(CODE, code);
		this.getUncommitedValues(true);
	}
	
	public KssShareUser(Cursor cursor) {
		super(cursor, false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

	@Override
	public int getId() {
		return this.getInt(_ID);
	}
	
	void renameUniquely(ContentResolver resolver, String userName, String oldCode){
		String oldName = this.getString("s_user_name");
		String nameUse = userName;
		// An empty name falls back to the User(...) pattern filled with the old code, so the keep
		// check below compares against that fallback.
		if (TextUtils.isEmpty(nameUse))
			nameUse = String.format(NO_NAME_USER, oldCode);
		// Keep the current name when it is the base name, optionally followed by "-N"
		if (oldName.startsWith(nameUse) && (oldName.length() <= nameUse.length() 
				|| NAME_PATTERN.matcher(oldName.substring(nameUse.length())).matches()))
			return;
		
		// Reached only when the old name is neither the base name nor the base name plus
		// "-digits". For base "Bob", both "Bob" and "Bob-3" are kept, while "Bobby" leaves the
		// suffix "by" and is renamed.
		KssShareUserMap map = getMap(resolver);
		String newName = map.generateUniquedName(userName, oldCode);
		this.setString("s_user_name", newName);
		
		// The move is requested before commitChange, so the folder is still found by its old name
		// under the share root, and "des_name" carries the new name.
		String from = new File(KssFolder.getShareRoot(), oldName).getPath();
		Bundle extras = new Bundle();
		extras.putString("des_name", newName);
		BaseDataProvider.call(resolver, BaseDataProvider.getCallUri(),
				"move", from, extras);
		
		commitChange(resolver);
	}
}
