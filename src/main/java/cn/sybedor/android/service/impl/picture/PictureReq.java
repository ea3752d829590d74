/*
 * Describes one picture query as a request object that can be parsed from a content Uri or built
 * in code, and turned back into a Uri with buildReq. A static UriMatcher maps the Uri's authority
 * and path to a range: remote, local or both. Query parameters carry the account, refresh mode,
 * limit, notify flags and an optional path subtree with relative depth bounds, which
 * appendSelection turns into SQL for non-local queries. The notify methods step a per-request
 * state from not started through started and partial to finished, sending state broadcasts through
 * notifyByBroadcast as it advances. A retry counter decides when errors become final.
 */
package cn.sybedor.android.service.impl.picture;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.FileProvider;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.provider.picture.LocalPictureData;
import cn.sybedor.android.provider.picture.PictureData;
import cn.sybedor.android.provider.picture.Pictures;
import cn.sybedor.android.provider.picture.RemotePictureData;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.SqlUtils;

public class PictureReq implements Pictures.PictureColumns {

	private static final String LOG_TAG = null;

	public static final String PARAM_REFRESH = "refresh";
	public static final String PARAM_LIMIT = "limit";
	public static final String PARAM_NOTIFY = "notify";
	public static final String PARAM_PATH = "path";
	public static final String PARAM_DEPTH_FROM = "depth_from";
	public static final String PARAM_DEPTH_TO = "depth_to";

	public static final int NOTIFY_FLAG_URI = 0x01;
	public static final int NOTIFY_FLAG_BROADCAST = 0x02;
	private static final int NOTIFY_MASK = 0x03;

	/**
	 * Keeps only rows whose exif column is neither NULL nor empty.
	 */
	public static final String SELECTION_NO_EXIF = String.format("%1$s NOT NULL AND %1$s<>\"\"", "exif");
	private static final int MAX_SMALL_SIZE = 300;
	private static final int MAX_MIDDLE_SIZE = 800;
	private static final int LIMIT_IMAGE_RADIO = 4000;
	/**
	 * Expands to width >= 300 AND height >= 300 AND ratio <= 4000, so pictures under 300 on either
	 * side are left out.
	 */
	public static final String SELECTION_NO_SMALL = String.format(
			"%s >= %d AND %s >= %d AND %s <= %d",
			"width", MAX_SMALL_SIZE,
			"height", MAX_SMALL_SIZE,
			"ratio", LIMIT_IMAGE_RADIO);

	public static final int RANGE_REMOTE = 0x01;
	public static final int RANGE_LOCAL = 0x02;
	public static final int RANGE_BOTH = 0x03;
	private static final int MAX_RETRY = 2;

	/**
	 * Maps each picture content Uri, with or without a numeric id segment, to its range code; any
	 * other Uri gives NO_MATCH, which parser rejects.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(-1);
	static{
		Uri PICTURE_URI = PictureData.getContentUri();
		MATCHER.addURI(PICTURE_URI.getAuthority(), "picture", RANGE_BOTH);
		MATCHER.addURI(PICTURE_URI.getAuthority(), "picture/#", RANGE_BOTH);

		Uri LOCAL_PICTURE_URI = LocalPictureData.getContentUri();
		MATCHER.addURI(LOCAL_PICTURE_URI.getAuthority(), "local_picture", RANGE_LOCAL);
		MATCHER.addURI(LOCAL_PICTURE_URI.getAuthority(), "local_picture/#", RANGE_LOCAL);

		Uri REMOTE_PICTURE_URI = RemotePictureData.getContentUri();
		MATCHER.addURI(REMOTE_PICTURE_URI.getAuthority(), "remote_picture", RANGE_REMOTE);
		MATCHER.addURI(REMOTE_PICTURE_URI.getAuthority(), "remote_picture/#", RANGE_REMOTE);
	}

	public final String mAccount;

	public final NotifyMode mRefresh;
	private int mLimit = -1;

	private int mNotifyType = 0x00;

	private final int mRange;
	private String mPath = null;
	private int mDepthFrom = -1;
	private int mDepthTo = -1;

	private final Uri mOrgUri;

	private int mRetryCount = 0;

	/**
	 * Starts at -1 before any notify, then becomes 0 when started, 1 when partial and 2 when
	 * finished; the broadcast's state extra carries the same number.
	 */
	private int mNotifyStep = -1;

	private PictureReq(Uri uri, int range) {
		mOrgUri = uri;
		mRange = range;

		mAccount = uri.getQueryParameter("account");
		mRefresh = NotifyMode.value(uri.getQueryParameter(PARAM_REFRESH));
		mLimit = getIntQueryParameter(uri, PARAM_LIMIT, mLimit);

		mPath = uri.getQueryParameter(PARAM_PATH);
		if (mPath != null) {
			// A missing or unparsable depth_from becomes 0, and depth_to is raised to at least
			// depth_from, so depth_from=3 with depth_to=1 gives the range 3..3; a missing depth_to
			// stays -1, meaning no upper bound.
			mDepthFrom = Math.max(0, getIntQueryParameter(uri, PARAM_DEPTH_FROM, 0));
			int depthTo = getIntQueryParameter(uri, PARAM_DEPTH_TO, -1);
			mDepthTo = depthTo < 0 ? -1 : Math.max(mDepthFrom, depthTo);
		}

		int flags = 0;
		String notify = uri.getQueryParameter(PARAM_NOTIFY);
		try {
			flags = Integer.parseInt(notify);
		} catch (Exception e) {
			// ignore An invalid flag value equals 0 not notify.
		}
		// Only the two low bits survive, so notify=7 yields 3 (URI and broadcast), and a missing
		// or non-numeric value yields 0.
		mNotifyType = flags & NOTIFY_MASK;
	}

	public PictureReq(String account, NotifyMode refreshType, int range){
		mOrgUri = null;
		mAccount = account;
		mRefresh = refreshType;
		// A range with neither low bit set falls back to RANGE_REMOTE.
		mRange = (range & NOTIFY_MASK) == 0 ? RANGE_REMOTE : range;
	}

	/**
	 * Builds a remote-range request Uri in one call; the flags are stored whole and written as the
	 * notify parameter if either low bit is set.
	 */
	public static Uri genUri(String account, NotifyMode refreshType, int notifyFlags){
		PictureReq pictureReq = new PictureReq(account, refreshType, RANGE_REMOTE);
		pictureReq.setNotifyFlag(notifyFlags);
		return pictureReq.buildReq();
	}

	private static int getIntQueryParameter(Uri uri, String key, int def) {
		String strValue = uri.getQueryParameter(key);
		// isDigitsOnly rejects signs, so negative values fall back to def; the catch covers digit
		// strings too long for an int.
		if (!TextUtils.isEmpty(strValue) && TextUtils.isDigitsOnly(strValue)) {
			try {
				return Integer.parseInt(strValue);
			} catch (NumberFormatException e) {
				Logger.d(LOG_TAG,
						"The value of " + key + " is not a int number. Uri="
								+ uri, e);
				// ignore this error use the default value;
			}
		}
		return def;
	}

	private void notifyByBroadcast(Context context, int state, Throwable error) {
		// Broadcasts only for requests parsed from a Uri whose flags include the broadcast bit;
		// the intent carries that Uri so receivers can tell requests apart.
		if (mOrgUri == null || (mNotifyType & NOTIFY_FLAG_BROADCAST) == 0){
			return;
		}

		Config config = ConfigFactory.getConfig(context);
		Intent intent = new Intent(config.getAction("ALBUM_SYNC"));
		intent.setData(mOrgUri);
		intent.putExtra("state", state);
		if (error != null) {
			intent.putExtra("error", error);
		}
		context.sendBroadcast(intent);
	}

	private boolean notifyPartialCompleted(Context context){
		// Sends state 1 at most once; returns false once the request is already partial or
		// finished.
		if (mNotifyStep >= 1){
			return false;
		}
		notifyByBroadcast(context, 1, null);
		mNotifyStep = 1;
		return true;
	}

	public static PictureReq parser(Uri uri) {
		String account = uri == null ? null : uri.getQueryParameter("account");

		// An empty or missing account or an unmatched Uri yields null, so callers must check the
		// result.
		final int match = MATCHER.match(uri);
		if (TextUtils.isEmpty(account) || match == UriMatcher.NO_MATCH) {
			return null;
		}
		return new PictureReq(uri, match);
	}

	public PictureReq addNotifyFlag(int notifyFlag){
		mNotifyType |= notifyFlag;
		return this;
	}

	public String appendSelection(String selection){
		if (mPath == null || mRange == RANGE_LOCAL){
			return selection;
		}

		// Replaces mPath with its collated form, which buildReq later writes back;
		// PictureWriteHelper stores paths in this same form.
		mPath = FileProvider.collatePath(mPath);
		int pathDepth = KssFile.getDepth(mPath);

		StringBuilder builder = new StringBuilder();
		builder.append("path").append('=');
		DatabaseUtils.appendEscapedSQLString(builder, mPath);
		String like = SqlUtils.whereStartsWith(
				"path", mPath + "/");

		// Matches the folder itself or anything below it: for /a this accepts /a and /a/b but not
		// /ab.
		String pathQuery = SqlUtils.joinOr(new String[]{builder.toString(), like});

		builder.delete(0, builder.length());

		// Depth bounds are relative to the folder: if getDepth returns 2 for the path,
		// depth_from=1 and depth_to=2 give depth>=3 AND depth<=4.
		if (mDepthFrom >= 0){
			builder.append("depth").append(">=");
			builder.append(pathDepth + mDepthFrom);
		}
		if (mDepthTo >= 0){
			if (builder.length() > 0){
				builder.append(" AND ");
			}
			builder.append("depth").append("<=");
			builder.append(pathDepth + mDepthTo);
		}

		String depthQuery = builder.toString();

		// The caller's selection is joined with AND, so the subtree filter narrows it.
		return SqlUtils.joinAnd(depthQuery, pathQuery, selection);
	}

	public Uri buildReq(){
		Uri.Builder builder;
		// The range picks the base Uri; unknown codes use the remote one.
		switch (mRange){
		case RANGE_LOCAL:
			builder = LocalPictureData.getAccountUri(mAccount).buildUpon();
			break;
		case RANGE_BOTH:
			builder = PictureData.getAccountUri(mAccount).buildUpon();
			break;
		case RANGE_REMOTE:
		default:
			builder = RemotePictureData.getAccountUri(mAccount).buildUpon();
			break;
		}

		// Each parameter is appended only when set, so parsing the built Uri restores the same
		// values.
		if (mRefresh != null){
			builder.appendQueryParameter(PARAM_REFRESH, mRefresh.toString());
		}
		if (mLimit > 0){
			builder.appendQueryParameter(PARAM_LIMIT, String.valueOf(mLimit));
		}
		if ((mNotifyType & NOTIFY_MASK) != 0) {
			builder.appendQueryParameter(PARAM_NOTIFY, String.valueOf(mNotifyType));
		}
		if (mPath != null) {
			builder.appendQueryParameter(PARAM_PATH, mPath);
			if (mDepthFrom >= 0){
				builder.appendQueryParameter(PARAM_DEPTH_FROM, String.valueOf(mDepthFrom));
			}
			if (mDepthTo >= 0){
				// Clamps again so depth_to is never written below depth_from.
				builder.appendQueryParameter(PARAM_DEPTH_TO, String.valueOf(Math.max(mDepthFrom, mDepthTo)));
			}
		}

		return builder.build();
	}

	public String getAccount() {
		return mAccount;
	}

	public String getLimit() {
		// A limit below 1, including the default -1, means no limit and comes back as null.
		return mLimit < 1 ? null : String.valueOf(mLimit);
	}

	public int getNotifyType() {
		return mNotifyType;
	}

	public NotifyMode getRefreshType() {
		return mRefresh;
	}

	public boolean isFromUI(){
		return true;
	}

	/**
	 * True once notifyError has counted MAX_RETRY errors since the last reset or notifyEnd.
	 */
	public boolean isMaxErr(){
		return mRetryCount >= MAX_RETRY;
	}

	/**
	 * Runs any missed steps first, so the first call on a fresh request broadcasts states 0 and 1,
	 * and also 2 when completed; it also clears the retry count.
	 */
	public boolean notifyEnd(Context context, PictureReq req, boolean completed) {
		mRetryCount = 0;
		notifyStart(context);

		notifyPartialCompleted(context);

		if (completed){
			if (mNotifyStep < 2){
				notifyByBroadcast(context, 2, null);
				mNotifyStep = 2;
			}
		}
		return completed;
	}

	/**
	 * Acts only when req is this request. With MAX_RETRY at 2, a first ordinary error raises the
	 * count to 1 and returns false; a second reaches 2, broadcasts state 2 with the exception and
	 * returns true. maxError jumps straight to that failure.
	 */
	public boolean notifyError(Context context, PictureReq req, Exception e, boolean maxError) {
		boolean failed = false;
		if (req == this){
			notifyStart(context);

			if(maxError){
				mRetryCount = MAX_RETRY;
			}else{
				mRetryCount += 1;
			}
			if (mRetryCount >= MAX_RETRY) {
				failed = true;
				notifyByBroadcast(context, 2, e);
				mNotifyStep = 2;
			}
		}
		return failed;
	}

	/**
	 * Sends state 0 only on the first call; later calls return false.
	 */
	public boolean notifyStart(Context context) {
		if (mNotifyStep < 0){
			notifyByBroadcast(context, 0, null);
			mNotifyStep = 0;
			return true;
		}
		return false;
	}

	public void resetErrCount(){
		mRetryCount = 0;
	}

	public PictureReq setLimit(int limit) {
		mLimit = limit;
		return this;
	}

	public PictureReq setNotifyFlag(int flag){
		mNotifyType = flag;
		return this;
	}

	/**
	 * Applies the same clamping as the Uri constructor; a null path clears both depth bounds.
	 */
	public PictureReq setPath(String path, int depthFrom, int depthTo){
		mPath = path;
		if (mPath != null){
			mDepthFrom = Math.max(0, depthFrom);
			mDepthTo = depthTo < 0 ? -1 : Math.max(mDepthFrom, depthTo);
		}else{
			mDepthFrom = -1;
			mDepthTo = -1;
		}
		return this;
	}
}
