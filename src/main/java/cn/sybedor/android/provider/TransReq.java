/*
 * Builds and parses content URIs that describe a query over transfer records, and turns such a URI
 * into a SQL selection. The static generate* methods all end in generateUri. It puts the
 * normalized target path into the URI path and every filter into query parameters: account, type,
 * file type, depth window, state, network type, priority and source path. The parser* methods read
 * these back. An instance caches account, source and target, then builds getSelection and
 * getSelectionArgs from the same URI; the two '?' placeholders must be bound in the order
 * getSelectionArgs returns.
 */
package cn.sybedor.android.provider;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.transport.ITransportDatabaseDef;

public class TransReq implements ITransportDatabaseDef {
	private static final String LOG_TAG = "TransReq";
	
	private static final String PARAM_FROM_PATH = "param_from_path";
	private static final String PARAM_TYPE = "param_type";
	private static final String PARAM_STATE = "param_state";
	private static final String PARAM_NET_TYPE = "param_net_type";
	private static final String PARAM_ACCOUNT = "param_account";
	private static final String PARAM_PRIORITY = "param_priority";
	private static final String PARAM_DEPTH_FROM = "param_depth_from";
	private static final String PARAM_DEPTH_TO = "param_depth_to";
	private static final String PARAM_FILE_TYPE = "param_file_type";
	
	private static final String PATH_PREFIX = "/trans/to_path/";
	private static final Uri BASE_URI = TransProvider.getContentUri();
	
	/**
	 * The target goes through collatePath first, so null becomes '/' and 'a/b/' becomes '/a/b'.
	 * Uri.encode leaves '/' unescaped, so the segments stay readable and parserTo can cut them out
	 * after PATH_PREFIX.
	 */
	public static Uri generateBaseUri(String to) {
		to = collatePath(to);
	    return Uri.withAppendedPath(
	            BASE_URI, "to_path/" + Uri.encode(to, "/"));
	}
	
	/**
	 * Account-wide filter. Type -1 leaves out the type parameter, and a null target collapses to
	 * '/', which getSelection turns into 1=1. Depth 0 to 511 spans the whole clamp range of
	 * getSelectionArgs, and file type -1 adds no condition.
	 */
	public static Uri generateAccountUri(String account) {
		return generateUri(account,
				-1,
				null, null, 0, 511, -1,
				null, null, null);
	}
	
	/**
	 * Type 0 is used here and type 1 in generateDownloadUri. depthFrom and depthTo are offsets
	 * from the depth of 'to', not absolute depths, because getSelectionArgs adds them to it.
	 */
	public static Uri generateUploadUri(String account, String to, int depthFrom, int depthTo, int fileType,
			int[] states) {
		return generateUri(account,
				0,
				null, to, depthFrom, depthTo, fileType,
				states, null, null);
	}
	
	public static Uri generateDownloadUri(String account, String to, int depthFrom, int depthTo, int fileType,
			int[] states) {
		return generateUri(account,
				1,
				null, to, depthFrom, depthTo, fileType,
				states, null, null);
	}
	
	public static Uri generateNoPathUri(String account, int type, int fileType,
			int[] states, int[] netTypes, int[] priorities) {
		return generateUri(account,
				type,
				null, null, 0, 511, fileType,
				states, netTypes, priorities);
	}

	/**
	 * Depths and file type are always written, even when negative; getIntQueryParameter rejects a
	 * '-' sign, so a written -1 reads back as the caller's default. Arrays are added only when
	 * non-null, and an empty account or source path is left out.
	 */
	public static Uri generateUri(String account, int type, String from, String to,
			int depthFrom, int depthTo, int fileType,
			int[] states, int[] netTypes, int[] priorities) {
	    Uri baseUri = generateBaseUri(to);
	    Uri.Builder builder = baseUri.buildUpon();
	    builder.appendQueryParameter(PARAM_DEPTH_FROM, String.valueOf(depthFrom));
	    builder.appendQueryParameter(PARAM_FILE_TYPE, String.valueOf(fileType));
	    builder.appendQueryParameter(PARAM_DEPTH_TO, String.valueOf(depthTo));
	    if (type >= 0) {
	    	builder.appendQueryParameter(PARAM_TYPE, String.valueOf(type));
	    }
	    if (states != null) {
	    	String sStates = ProviderUtils.encodeIntArray(states);
	    	builder.appendQueryParameter(PARAM_STATE, sStates);
	    }
	    if (netTypes != null) {
	    	String sNets = ProviderUtils.encodeIntArray(netTypes);
	    	builder.appendQueryParameter(PARAM_NET_TYPE, sNets);
	    }
	    if (priorities != null) {
	    	String sPrio = ProviderUtils.encodeIntArray(priorities);
	    	builder.appendQueryParameter(PARAM_PRIORITY, sPrio);
	    }
	    if (!TextUtils.isEmpty(from)) {
	    	builder.appendQueryParameter(PARAM_FROM_PATH, from);
	    }
	    if (!TextUtils.isEmpty(account)) {
	    	builder.appendQueryParameter(PARAM_ACCOUNT, account);
	    }
	    
	    return builder.build();
	}
	
	public static String parserAccount(Uri uri) {
		if (uri == null) {
			return null;
		}
		return uri.getQueryParameter(PARAM_ACCOUNT);
	}
	
	/**
	 * getPath returns the decoded path, so the remainder after PATH_PREFIX comes back unescaped. A
	 * path without the prefix, or one that ends right at it, gives null.
	 */
	public static String parserTo(Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = uri.getPath();
		if (path == null 
			|| !path.startsWith(PATH_PREFIX)
			|| path.equals(PATH_PREFIX)) {
			return null;
		}
		
		return path.substring(PATH_PREFIX.length());
	}

	public static String parserFrom(Uri uri) {
		if (uri == null) {
			return null;
		}
		return uri.getQueryParameter(PARAM_FROM_PATH);
	}
	
	public static int parserType(Uri uri) {
		if (uri == null) {
			return -1;
		}
		return getIntQueryParameter(uri, PARAM_TYPE, -1);
	}
	
	public static int parserFileType(Uri uri) {
		if (uri == null) {
			return -1;
		}
		return getIntQueryParameter(uri, PARAM_FILE_TYPE, -1);
	}
	
	public static int[] parserState(Uri uri) {
		if (uri == null) {
			return null;
		}
		String sData = uri.getQueryParameter(PARAM_STATE);
		return ProviderUtils.decodeIntArray(sData);
	}
	
	public static int[] parserNetType(Uri uri) {
		if (uri == null) {
			return null;
		}
		String sData = uri.getQueryParameter(PARAM_NET_TYPE);
		return ProviderUtils.decodeIntArray(sData);
	}
	
	public static int[] parserPriority(Uri uri) {
		if (uri == null) {
			return null;
		}
		String sData = uri.getQueryParameter(PARAM_PRIORITY);
		return ProviderUtils.decodeIntArray(sData);
	}
	
	/**
	 * Reads a numeric id from a path like /trans/<id>; collatePath first strips a trailing slash,
	 * so '/trans/12/' gives 12. Anything else after '/trans/', such as 'to_path/x', fails parseInt
	 * and leaves -1.
	 */
	public static int parserId(Uri uri) {
		int id = -1;
		if (uri == null) {
			return id;
		}
		String path = uri.getPath();
		path = collatePath(path);
		if (path == null 
			|| !path.startsWith("/trans/")
			|| path.equals("/trans/")) {
			return id;
		}
		
		String sId = path.substring("/trans/".length());
		try {
			id = Integer.parseInt(sId);
		} catch (NumberFormatException nfe) {}
		
		return id;
	}
	
	private Uri mUri;
	private String mTo;
	private String mAccount;
	private String mFrom;
	
	public TransReq(Uri uri) {
	    mUri = uri;
	    mAccount = parserAccount(uri);
	    mFrom = parserFrom(uri);
	    mTo = parserTo(uri);
	}
	
	public int getDepth() {
		return TransItem.getDepth(mTo);
	}
	
	public Uri getNotifyUri() {
		return mUri;
	}
	
	/**
	 * Combines the path filter, the depth window and the optional filters with 'and'. Strings are
	 * escaped with sqlEscapeString and integers are written inline. A depth_from of 0 also lets
	 * the target row itself match, not only rows below it.
	 */
	public String getSelection() {
		StringBuilder buff = new StringBuilder();
		int from = getIntQueryParameter(mUri, PARAM_DEPTH_FROM, 0);
		buff.append(buildPathSql("_to", mTo, from == 0));
		buff.append(" and ").append("depth_to").append(">=?");
		buff.append(" and ").append("depth_to").append("<=?");
		if (!TextUtils.isEmpty(mAccount)) {
			buff.append(" and ").append("account").append("=").append(DatabaseUtils.sqlEscapeString(mAccount));
		}
		if (!TextUtils.isEmpty(mFrom)) {
			buff.append(" and ").append("_from").append("=").append(DatabaseUtils.sqlEscapeString(mFrom));
		}
		int type = parserType(mUri);
		if (type != -1) {
			buff.append(" and ").append("type").append("=").append(type);
		}
		int fileType = getIntQueryParameter(mUri, PARAM_FILE_TYPE, -1);
		if (fileType != -1) {
			buff.append(" and ").append("file_type").append("=").append(fileType);
		}
		int[] netTypes = parserNetType(mUri);
		// Empty arrays add no condition, so buildSqlIn never receives an empty list.
		if (netTypes != null && netTypes.length > 0) {
			buff.append(" and ").append("net_type")
				.append(buildSqlIn(netTypes));
		}
		int[] priors = parserPriority(mUri);
		if (priors != null && priors.length > 0) {
			buff.append(" and ").append("priority")
				.append(buildSqlIn(priors));
		}
		int[] states = parserState(mUri);
		if (states != null && states.length > 0) {
			buff.append(" and ").append("state")
				.append(buildSqlIn(states));
		}
		return buff.toString();
	}
	
	/**
	 * Turns the relative window into absolute depth_to bounds. Example: a target of depth 2 with
	 * depthFrom 1 and depthTo 3 gives ['3', '5']. depthTo 511 at depth 2 is capped to 511 rather
	 * than 513. Element 0 binds to '>=?' and element 1 to '<=?'.
	 */
	public String[] getSelectionArgs() {
		String[] re = new String[2];
		int depth = getDepth();
		int from = getIntQueryParameter(mUri, PARAM_DEPTH_FROM, 0);
		int to = getIntQueryParameter(mUri, PARAM_DEPTH_TO, 0);
		
		from = Math.max(0, from + depth);
		to = Math.min(511, to + depth);
		
		re[0] = String.valueOf(from);
		re[1] = String.valueOf(to);
		
		return re;
	}
	
    /**
     * null gives '/', 'a' gives '/a' and '/a/' gives '/a'. The length check keeps '/' itself
     * unchanged.
     */
    public static String collatePath(String path) {
    	if (path == null) {
    		path = "/";
    	} else {
	    	if (!path.startsWith("/")) {
	    		path = "/" + path;
	    	}
	    	if (path.length() > 1 && path.endsWith("/")) {
	    		path = path.substring(0, path.length() - 1);
	    	}
    	}
    	return path;
    }
    
	/**
	 * Renders {1, 2, 3} as ' in(1,2,3) '.
	 */
	private static String buildSqlIn(int[] datas) {
		StringBuilder buff = new StringBuilder();
		buff.append(" in(");
		for (int index = 0; index < datas.length; index++) {
			buff.append(datas[index]);
			if (index != datas.length - 1) {
				buff.append(",");
			}
		}
		buff.append(") ");
		return buff.toString();
	}
	
	/**
	 * Only non-empty plain digit strings are parsed, so '-1' and '' both yield defaultValue. A
	 * digit string too large for int throws inside parseInt, is logged, and also yields
	 * defaultValue.
	 */
	private static int getIntQueryParameter(Uri uri, String key, int defaultValue) {
		String sValue = uri.getQueryParameter(key);
		int value = defaultValue;
		
		if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
			try {
				value = Integer.parseInt(sValue);
			} catch (NumberFormatException nfe) {
				Logger.d(LOG_TAG, "The value of " + key + " is not a int number. Uri="
						+ uri, nfe);
			}
		}
		
		return value;
	}

	/**
	 * Selects descendants by string range: '0' is the character right after '/', so for '/a' the
	 * test _to>'/a/' and _to<'/a0' keeps exactly the values beginning with '/a/'. With containSelf
	 * the result becomes (_to='/a' or (...)). An empty path or '/' gives 1=1.
	 */
	private static String buildPathSql(String keyPath, String path, boolean containSelf) {
		String sql = "";
		if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
			// double single quotes so the path stays inside the SQL literal
			path = path.replace("'", "''");
			StringBuilder buff = new StringBuilder();
			if (containSelf) {
				buff.append("(");
				//self
				buff.append(keyPath).append("=").append("'").append(path).append("'");
				//or child
				buff.append(" or ").append("(");
			}
			buff.append(keyPath).append(">").append("'").append(path).append('/').append("'");
			buff.append(" and ").append(keyPath).append("<").append("'").append(path).append('0').append("'");
			if (containSelf) {
				buff.append("))");
			}
			sql = buff.toString();
		} else {
			sql = "1=1";
		}
		return sql;
	}
}
