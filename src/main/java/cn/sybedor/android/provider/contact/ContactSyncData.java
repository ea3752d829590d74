/*
 * Wraps rows of the contact_sync table and writes new rows to it. Column names are registered by
 * value kind in the static block and passed with a Cursor to AbsData when reading. For writing,
 * getValues assembles one row's ContentValues from contact ids, a ContactAccount and a state code.
 * insert then sends a batch of such rows to the account-filtered Uri, choosing a single insert or
 * a bulkInsert by batch size, while getBaseUri uses the cached unfiltered table Uri.
 */
package cn.sybedor.android.provider.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.service.impl.telephony.model.ContactAccount;
import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.ValuesUtils;

import java.util.Collection;
import java.util.HashSet;

public class ContactSyncData extends AbsData {
	
	private static final HashSet<String>COLUMNS_INT = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_STR = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_LONG = 
			new HashSet<String>();
	private static final HashSet<String>COLUMNS_BOOL = 
			new HashSet<String>();

	/**
	 * REAL_CONTACT_ID
	 */
	public static final String CONTACT_ID = "cid";
	/**
	 * ID of row in RawContacts table
	 */
	public static final String RAW_CONTACT_ID = "raw_cid";
	public static final String ACCOUNT_NAME = "account_name";
	public static final String ACCOUNT_TYPE = "account_type";
	public static final String DATA_SET = "data_set";
	public static final String SOURCE_ID = "source_id";
	public static final String SID = "sid";
	public static final String HASH = "hash";
	public static final String CONTACT_VERSION = "cver";
	public static final String DATA_INFO = "data_info";
	public static final String PHOTO_VERSION = "photo_ver";
	public static final String PHOTO_SHA1 = "photo_sha1";
	public static final String PHOTO_LOCAL_SHA1 = "photo_local_sha1";
	public static final String STATE = "state";
	public static final String VISIBLE = "visible";
	/**
	 * JOIN_CONTACT_ID
	 */
	public static final String JOIN_ID = "join_id";
	public static final String DISPLAY_NAME = "display_name";
	/**
	 * JOIN_RAW_CONTACT_ID
	 */
	public static final String JOIN_RAW_CID = "join_raw_cid";
	public static final String JOIN_SOURCE_ID = "join_source_id";
	
	static {
		COLUMNS_INT.add("_id");
		
		COLUMNS_INT.add(CONTACT_ID);
		COLUMNS_INT.add(RAW_CONTACT_ID);
		
		COLUMNS_STR.add(ACCOUNT_NAME);
		COLUMNS_STR.add(ACCOUNT_TYPE);
		COLUMNS_STR.add(DATA_SET);
		COLUMNS_STR.add(SOURCE_ID);
		COLUMNS_STR.add(SID);
		
		COLUMNS_INT.add(CONTACT_VERSION);
		COLUMNS_STR.add(DATA_INFO);
		COLUMNS_STR.add(PHOTO_VERSION);
		COLUMNS_STR.add(PHOTO_SHA1);
		COLUMNS_INT.add(STATE);
		
		COLUMNS_BOOL.add(VISIBLE);
		
		COLUMNS_INT.add(JOIN_RAW_CID);
		COLUMNS_STR.add(DISPLAY_NAME);
		
		table = new ContactSyncTable("contact_sync");
	}
	
	public ContactSyncData(Cursor c){
		super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}
	
	static final DataTableInfo table;
	private static Uri sContentUri = null;
	
	/**
	 * States in this table start at 0 for new, unlike the remote tables where 0 is synced, so
	 * compare state values only against these constants.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_MODIFIED = 1;
	public static final int STATE_DELETED = 2;
	public static final int STATE_UPLOATED = 3;
	public static final int STATE_UNKNOW = -1;
	
	public static Uri getAccountUri(String account) {
		Uri.Builder builder = BaseDataProvider.getContentUri().buildUpon();
        builder.appendEncodedPath("contact_sync");
		if(!TextUtils.isEmpty(account))
			builder.appendQueryParameter("account", account);
        return builder.build();
	}
	
	/**
	 * Cached after the first build; unlike getAccountUri, it never carries an account parameter.
	 */
	public static Uri getContentUri() {
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(
					BaseDataProvider.getContentUri(), "contact_sync");
		}
		return sContentUri;
	}
	
	/**
	 * account must not be null, since its fields are read directly. dataInfo and hash only feed
	 * account.getSourceId to derive SOURCE_ID and are not stored under DATA_INFO or HASH. The row
	 * holds ten values, matching the size passed to newValues.
	 */
	public static ContentValues getValues(String dataInfo, int contactId, int rawContactId, 
			ContactAccount account, String hash, int state, boolean visible, 
			String contactName, int joinRawCid) {
		ContentValues values = ValuesUtils.newValues(10);
		values.put(CONTACT_ID, contactId);
		values.put(RAW_CONTACT_ID, rawContactId);
		values.put(ACCOUNT_NAME, account.accountName);
		values.put(ACCOUNT_TYPE, account.accountType);
		values.put(DATA_SET, account.dataSet);
		values.put(SOURCE_ID, account.getSourceId(dataInfo, hash));
		values.put(STATE, state);
		// ContentValues stores visible as a Boolean; VISIBLE is registered in the boolean column
		// set for reading it back.
		values.put(VISIBLE, visible);
		values.put(DISPLAY_NAME, contactName);
		values.put(JOIN_RAW_CID, joinRawCid);
		return values;
	}
	
	/**
	 * Does nothing for a null resolver, a null collection or an empty collection. Example: one
	 * element goes through the varargs overload as a single insert, while three elements become an
	 * array of three and go to bulkInsert.
	 */
	public static void insert(ContentResolver contentResolver, 
			String account, Collection<ContentValues> values) {
		if (contentResolver == null || values == null 
				|| values.isEmpty()) {
			return;
		}
		if (values.size() == 1) {
			ContactSyncData.insert(contentResolver, account, values.iterator().next());
		} else {
			// toArray with an exactly sized array copies the collection's elements in its
			// iteration order.
			ContactSyncData.insert(contentResolver, account, 
					values.toArray(new ContentValues[values.size()]));
		}
	}
	
	/**
	 * Both paths target getAccountUri(account), so a null or empty account writes to the
	 * unfiltered contact_sync path. The length check repeats the guard because this overload can
	 * be called directly from anywhere in this class.
	 */
	private static void insert(ContentResolver contentResolver, 
			String account, ContentValues... values) {
		if (contentResolver == null || values == null || values.length <= 0) {
			return;
		}
		if (values.length == 1) {
			contentResolver.insert(getAccountUri(account), values[0]);
		} else {
			contentResolver.bulkInsert(getAccountUri(account), values);
		}
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}
}
