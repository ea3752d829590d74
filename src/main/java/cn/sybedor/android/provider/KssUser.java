/*
 * Holds one account row of the user table as two ContentValues: values mirrors what was last read
 * from or written to the provider, and changedValues holds pending edits. Getters read the pending
 * value first and fall back to the stored one. Setters keep a value pending only when it differs
 * from the stored one. commitChange inserts the pending values when the row has no id, otherwise
 * updates the row by id, then folds them into values. getUser and getUserList load instances, and
 * getSession turns the token columns into an OAuth session.
 */
package cn.sybedor.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.SybedorUser;
import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;
import cn.sybedor.android.sdk.oauth.OAuthSession;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.aidl.UserInfo;
import cn.sybedor.android.utils.DataTableInfo;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.utils.TimeUtils;
import cn.sybedor.android.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.LangUtils;

public class KssUser implements BaseColumns {
	private static final String LOG_TAG = "KssUser";
	
	public static final String DATABASE = "kssuser.db";
	public static final String TABLE_NAME = "kss_user";
	public static final int DATABASE_VERSION = 5;
	
	public static final String CONTENT_NAME = "user";
	public static final String ACCOUNT = "account";
	public static final String TOKEN_TIME = "token_time";
	public static final String EXPIRED = "expired";
	
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String QUOTA_TOTAL = "quota_total";
	public static final String QUOTA_USED = "quota_used";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String E_MAIL = "e_mail";
	
	public static final String PORTRAIT_URL = "portrait_url";
	public static final String PORTRAIT = "portrait";
	public static final String LOADED_PORTRAIT_URL = "loaded_portrait_url";
	
	public static final int MAX_PORTRAIT_WIDTH = 480;
	public static final int MAX_PORTRAIT_HEIGHT = 480;
	
	private static final String WHERE = SqlUtils.whereEquals(ACCOUNT);
	public static final DataTableInfo BUILDER =
			new KssUserTableBuilder(TABLE_NAME);
	
	/**
	 * The provider row id. A value of -1 means the row is not stored yet, which makes commitChange
	 * insert instead of update.
	 */
	private long id = -1;
	/**
	 * Baseline values known to be in the provider; the setters compare against these.
	 */
	private final ContentValues values = new ContentValues();
	/**
	 * Edits not yet written. Its keys are exactly the columns commitChange sends.
	 */
	private final ContentValues changedValues = new ContentValues();
	/**
	 * Reused across getInfo calls, so each call refills and returns the same object.
	 */
	private UserInfo mInfo;
	
	private static Uri sContentUri = null;
	
	public static Uri getContentUri() {
		if (sContentUri == null)
			sContentUri = Uri.withAppendedPath(BaseDataProvider
					.getContentUri(), CONTENT_NAME);
		return sContentUri;
	}
	
	public static KssUser getUser(ContentResolver resolver, String account){
		String userAccount = account.toLowerCase();
		Cursor cursor = null;
		try {
			cursor = resolver.query(KssUser.getContentUri(), null, WHERE, 
					new String[]{ userAccount }, null);
			KssUser user;
			// With no matching row, the result is an unsaved user that holds only the account as a
			// pending change, so its first commitChange inserts it.
			if (cursor.moveToFirst())
				user = new KssUser(cursor);
			else
				user = new KssUser(userAccount);
			return user;
		}catch(Exception e){
			// The cursor holds tokens and secrets, so its rows are not logged
			Logger.e(LOG_TAG, "Failed create kssUser by " 
					+ ((cursor == null)?"null":"cursor"),
					e);
		}finally{
			IoUtils.safeClose(LOG_TAG, cursor);
		}
		// Null is returned only when the query or the row read throws.
		return null;
	}
	
	public static List getUserList(ContentResolver resolver){
		List list = new ArrayList();
		Cursor cursor = null;
		try{
			cursor = resolver.query(KssUser.getContentUri(), 
					null, null, null, 
					"last_login_date DESC");
			// Rows arrive newest login first because of the sort order. A failure part-way through
			// returns the users read so far.
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				list.add(new KssUser(cursor));
		}catch(Exception e){
			Logger.e(LOG_TAG, "Failed get user list from DB.", e);
		}finally{
			IoUtils.safeClose(LOG_TAG, cursor);
		}
		return list;
	}
	
	public KssUser(Cursor cursor) {
		// Every column is read with getColumnIndexOrThrow, so a cursor lacking any of them throws.
		// The portrait bytes are not loaded, only their URLs.
		id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
		
		values.put(ACCOUNT, cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
		values.put("root", cursor.getString(cursor.getColumnIndexOrThrow("root")));
		values.put("cus_token", cursor.getString(cursor.getColumnIndexOrThrow("cus_token")));
		values.put("cus_secret", cursor.getString(cursor.getColumnIndexOrThrow("cus_secret")));
		values.put("token", cursor.getString(cursor.getColumnIndexOrThrow("token")));
		values.put("secret", cursor.getString(cursor.getColumnIndexOrThrow("secret")));
		values.put(TOKEN_TIME, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(TOKEN_TIME))));
		values.put(EXPIRED, Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(EXPIRED))));
		
		values.put(USER_ID, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(USER_ID))));
		values.put(USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(USER_NAME)));
		values.put("max_file_size", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("max_file_size"))));
		values.put(QUOTA_TOTAL, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_TOTAL))));
		values.put(QUOTA_USED, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_USED))));
		values.put("quota_recycled", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("quota_recycled"))));
		values.put("last_login_date", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("last_login_date"))));
		values.put(PHONE_NUMBER, cursor.getString(cursor.getColumnIndexOrThrow(PHONE_NUMBER)));
		values.put(E_MAIL, cursor.getString(cursor.getColumnIndexOrThrow(E_MAIL)));
		
		values.put(PORTRAIT_URL, cursor.getString(cursor.getColumnIndexOrThrow(PORTRAIT_URL)));
		values.put(LOADED_PORTRAIT_URL, cursor.getString(cursor.getColumnIndexOrThrow(LOADED_PORTRAIT_URL)));
	}

	/**
	 * The account is the only pending value, and id stays at -1.
	 */
	private KssUser(String account){
		changedValues.put(ACCOUNT, account.toLowerCase());
	}

	private int getInt(String column){
		Integer value = changedValues.getAsInteger(column);
		if (value == null)
			value = values.getAsInteger(column);
		// A column missing from both maps reads as -1, the same value clean() writes for the long
		// columns.
		return (value == null)?-1:value.intValue();
	}
	
	public long getLong(String column){
		Long value = changedValues.getAsLong(column);
		if (value == null)
			value = values.getAsLong(column);
		return (value == null)?-1:value.longValue();
	}
	
	private String getString(String column){
		String value = changedValues.getAsString(column);
		// This uses containsKey rather than a null check, so a pending null hides the stored
		// value. getInt and getLong instead fall back whenever the pending value is null.
		if (!changedValues.containsKey(column))
			value = values.getAsString(column);
		return value;
	}
	
	private void setInt(String column, int value){
		// When the new value equals the stored one, any pending edit is dropped. For example,
		// stored 0 then setInt(EXPIRED, 0) leaves nothing to write, while a stored null keeps the
		// value pending.
		if(LangUtils.equals(values.getAsInteger(column), value))
			changedValues.remove(column);
		else
			changedValues.put(column, value);
	}
	
	public void setLong(String column, long value){
		if(LangUtils.equals(values.getAsLong(column), value))
			changedValues.remove(column);
		else
			changedValues.put(column, value);
	}
	
	private void setString(String column, String value){
		if(LangUtils.equals(values.getAsString(column), value))
			changedValues.remove(column);
		else
			changedValues.put(column,  value);
	}
	
	/**
	 * This only records pending resets and writes nothing until commitChange. The account and
	 * expired flag are left as they are.
	 */
	public void clean(){
		setString("root", "");
		setString("cus_token", "");
		setString("cus_secret", "");
		setString("token", "");
		setString("secret", "");
		setLong(TOKEN_TIME, -1);
		
		setString(PHONE_NUMBER, "");
		setString(E_MAIL, "");
		setString(KssUser.PORTRAIT_URL, "");
		setString(KssUser.LOADED_PORTRAIT_URL, "");
		
		setLong(USER_ID, -1);
		setString(USER_NAME, "");
		setLong("max_file_size", -1);
		setLong(QUOTA_TOTAL, -1);
		setLong(QUOTA_USED, -1);
		setLong("quota_recycled", -1);
		setLong("last_login_date", -1);
	}
	
	public UserInfo getInfo(){
		String userName = getString(USER_NAME);
		long quota = getLong(QUOTA_TOTAL);
		String account = getString(ACCOUNT);
		// Null is returned only when the name and account are both empty and the total quota is
		// not positive, so any user with an account gets an info object.
		if (TextUtils.isEmpty(userName)
				&& TextUtils.isEmpty(account) && quota <= 0)
			return null;
		
		if (mInfo == null)
			mInfo = new UserInfo();
		mInfo.set(getLong(USER_ID), userName,
				getLong("max_file_size"), 
				getLong(QUOTA_TOTAL), getLong(QUOTA_USED), 
				getLong("quota_recycled"), 
				getString(PHONE_NUMBER), getString(E_MAIL), 
				getString(PORTRAIT_URL));
		return mInfo;
	}
	
	public boolean isPhotoLoaded(){
		String portraitUrl = getString(PORTRAIT_URL);
		String loadedUrl = getString(LOADED_PORTRAIT_URL);
		// When both URLs are empty there is nothing to fetch, so the photo counts as loaded.
		// Otherwise the loaded URL must equal the current one.
		if (TextUtils.isEmpty(portraitUrl)
				&& TextUtils.isEmpty(loadedUrl))
			return true;
		return TextUtils.equals(portraitUrl, loadedUrl);
	}
	
	public String getPhotoUrl(){
		return getString(PORTRAIT_URL);
	}
	
	public Uri getUri(){
		// Ids of 0 or less give no URI; unsaved users carry -1.
		if (id <= 0)
			return null;
		return ContentUris.withAppendedId(getContentUri(), id);
	}
	
	public String getAccount(){
		return getString(ACCOUNT);
	}
	
	public long getUserId(){
		return getLong(USER_ID);
	}
	
	public boolean isExpired() {
		return (getInt(EXPIRED) == 1);
	}
	
	public void setExpired(){
		setInt(EXPIRED, 1);
	}
	
	public void updateLoginDate(){
		setLong("last_login_date", System.currentTimeMillis());
	}
	
	public String[] getUserSession(){
		return new String[]{
			getString("cus_token"),
			getString("cus_secret"),
			getString("token"),
			getString("secret"),
			getString("root")
		};
	}
	
	public OAuthSession getSession(Context context){
		OAuthSession session = null;
		String token = getString("token");
		String secret = getString("secret");
		// Without both the access token and its secret, no session is built.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret))
			return null;
		
		String customKey = getString("cus_token");
		String customSecrect = getString("cus_secret");
		String root = getString("root");
		// Empty custom credentials fall back to the config's empty session, and an empty root
		// means SYBEDOR.
		if (TextUtils.isEmpty(customKey) || TextUtils.isEmpty(customSecrect))
			session = ConfigFactory.getConfig(context).generateEmptySession();
		else
			session = new SybedorOAuthSession(context, customKey, 
					customSecrect, (TextUtils.isEmpty(root) ? 
							AccessType.SYBEDOR : AccessType.fromString(root)));
		// The access pair is applied to whichever session either branch produced.
		session.setAccessToken(token, secret);
		return session;
	}
	
	public void setToken(AccessType root, String custkey, String custsct, String key, String scrict){
		// The access type is stored in its string form and parsed back with AccessType.fromString
		// in getSession.
		setString("root", String.valueOf(root));
		setString("cus_token", custkey);
		setString("cus_secret", custsct);
		setString("token", key);
		setString("secret", scrict);
		setLong(TOKEN_TIME, TimeUtils.currentTime());
		// A freshly set token clears the expired flag.
		setInt(EXPIRED, 0);
	}
	
	public void setToken(String key, String scrict){
		// Empty custom credentials and root make getSession fall back to the config's empty
		// session.
		setString("root", "");
		setString("cus_token", "");
		setString("cus_secret", "");
		setString("token", key);
		setString("secret", scrict);
		setLong(TOKEN_TIME, TimeUtils.currentTime());
		setInt(EXPIRED, 0);
	}
	
	public void setInfo(long userId, String userName, 
			String phone_number, String email, String photoUrl, long max_file_size, 
			long quota_total, long quota_used, long quota_recycled) {
		setLong(USER_ID, userId);
		setString(USER_NAME, userName);
		setLong("max_file_size", max_file_size);
		setLong(QUOTA_TOTAL, quota_total);
		setLong(QUOTA_USED, quota_used);
		setLong("quota_recycled", quota_recycled);
		setString(PHONE_NUMBER, phone_number);
		setString(E_MAIL, email);
		
		// The photo URL goes through setPortraitInfo so that it gets the size parameters and may
		// clear the stored image.
		setPortraitInfo(photoUrl);
	}
	
	public void setInfo(SybedorUser userInfo) {
		setInfo(userInfo.user_id, userInfo.user_name, userInfo.mobile,
				userInfo.e_mail, userInfo.photo,
				userInfo.max_file_size, userInfo.quota_total, 
				userInfo.quota_used, userInfo.quota_recycled);
	}
	
	public void setUserId(long user_id){
		setLong(USER_ID, user_id);
	}
	
	/**
	 * Sets the width and height query parameters to MAX_PORTRAIT_WIDTH and MAX_PORTRAIT_HEIGHT, so
	 * portrait and loaded URLs are compared in one form. Empty input returns unchanged, and on
	 * failure the exception is logged and the URL is returned as given.
	 */
	private String adjustPortaitUrl(String url){
		if (TextUtils.isEmpty(url))
			return url;
		
		try{
			Uri uri = Uri.parse(url);
			uri = UriUtils.setQueryParameter(uri, "width", String.valueOf(MAX_PORTRAIT_WIDTH));
			uri = UriUtils.setQueryParameter(uri, "height", String.valueOf(MAX_PORTRAIT_HEIGHT));
			return uri.toString();
		}catch(Exception e){
			Logger.logException(LOG_TAG, e);
		}
		return url;
	}
	
	public void setPortraitInfo(String photoUrl){
		photoUrl = adjustPortaitUrl(photoUrl);
		setString(PORTRAIT_URL, photoUrl);
		
		String loadedUrl = getString(LOADED_PORTRAIT_URL);
		// Only an empty URL that differs from the loaded one clears the image here, by writing
		// null bytes. A non-empty URL waits for writePhoto to be called with the downloaded bytes.
		if (TextUtils.isEmpty(photoUrl)
				&& !TextUtils.equals(loadedUrl, photoUrl))
			writePhoto(photoUrl, null);
	}
	
	public boolean writePhoto(String photoUrl, byte[] bytes){
		// The incoming URL is normalized in the same way so it can match PORTRAIT_URL. Bytes for a
		// URL that is no longer current are rejected with false.
		photoUrl = adjustPortaitUrl(photoUrl);
		String portraitUrl = getString(PORTRAIT_URL);
		if (!TextUtils.equals(photoUrl, portraitUrl))
			return false;
		setString(LOADED_PORTRAIT_URL, photoUrl);
		// The bytes are put directly rather than through a setter, so they stay pending until the
		// next commit.
		changedValues.put(PORTRAIT, bytes);
		return true;
	}
	
	protected void sync(ContentResolver resolver){
		// An unsaved user has no row to reload.
		if (this.id < 0)
			return;

		Uri uri = ContentUris.withAppendedId(getContentUri(), this.id);
		Cursor cursor = resolver.query(uri, null, null, null, null);
		try{
			// Only the stored values are refreshed. Pending changes are kept and still win in the
			// getters.
			if (cursor.moveToFirst()){
				values.put(ACCOUNT, cursor.getString(cursor.getColumnIndexOrThrow(ACCOUNT)));
				values.put("root", cursor.getString(cursor.getColumnIndexOrThrow("root")));
				values.put("cus_token", cursor.getString(cursor.getColumnIndexOrThrow("cus_token")));
				values.put("cus_secret", cursor.getString(cursor.getColumnIndexOrThrow("cus_secret")));
				values.put("token", cursor.getString(cursor.getColumnIndexOrThrow("token")));
				values.put("secret", cursor.getString(cursor.getColumnIndexOrThrow("secret")));
				values.put(TOKEN_TIME, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(TOKEN_TIME))));
				values.put(EXPIRED, Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(EXPIRED))));
				
				values.put(USER_ID, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(USER_ID))));
				values.put(USER_NAME, cursor.getString(cursor.getColumnIndexOrThrow(USER_NAME)));
				values.put("max_file_size", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("max_file_size"))));
				values.put(QUOTA_TOTAL, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_TOTAL))));
				values.put(QUOTA_USED, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(QUOTA_USED))));
				values.put("quota_recycled", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("quota_recycled"))));
				values.put("last_login_date", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("last_login_date"))));
				values.put(PHONE_NUMBER, cursor.getString(cursor.getColumnIndexOrThrow(PHONE_NUMBER)));
				values.put(E_MAIL, cursor.getString(cursor.getColumnIndexOrThrow(E_MAIL)));
				
				values.put(PORTRAIT_URL, cursor.getString(cursor.getColumnIndexOrThrow(PORTRAIT_URL)));
				values.put(LOADED_PORTRAIT_URL, cursor.getString(cursor.getColumnIndexOrThrow(LOADED_PORTRAIT_URL)));
			}else{
				// The row is gone, so the user becomes unsaved and its next commitChange inserts
				// only what is pending.
				values.clear();
				id = -1;
			}
		}finally{
			IoUtils.safeClose(LOG_TAG, cursor);
		}
	}
	
	public void delete(ContentResolver resolver){
		if (this.id > 0){
			Uri uri = ContentUris.withAppendedId(getContentUri(), this.id);
			resolver.delete(uri, null, null);
			// Stored and pending values are merged into changedValues, with pending ones winning,
			// so a later commitChange re-inserts the full row as a new one.
			ContentValues merged = new ContentValues(values);
			merged.putAll(changedValues);
			changedValues.clear();
			changedValues.putAll(merged);
			values.clear();
			id = -1;
		}
	}
	
	public void commitChange(ContentResolver resolver){
		if (this.changedValues.size() > 0){
			// The new row id is parsed from the URI the insert returns.
			if (this.id < 0){
				Uri uri = resolver.insert(getContentUri(), changedValues);
				this.id = ContentUris.parseId(uri);
			}else{
				Uri uri = ContentUris.withAppendedId(getContentUri(), this.id);
				resolver.update(uri, changedValues, null, null);
			}
			// After either write, the pending values become the stored baseline.
			this.values.putAll(changedValues);
			this.changedValues.clear();
		}
	}
}
