/*
 * Stores transfer tasks in the sybedor_trans table and serves them as the trans part of a shared
 * BaseDataProvider. registerMatch claims three URI forms (all rows, one row by id, and a to_path
 * form of any depth), and query, update and delete narrow the caller's selection to match the
 * form. Writes keep the _order column as a queue: an insert at order 0 first moves the row that
 * holds it, and child inserts and reordering shift a range bounded by SequenceManager.getMax.
 * After a successful change the provider notifies observers of the trans content Uri and starts
 * KscService with reload or state actions. Those actions carry the affected ids grouped by account
 * and extras. registerSQLiteOpenHelper only binds the codes already in mMatchMap, so registerMatch
 * has to run before it.
 */
package cn.sybedor.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.provider.transport.SequenceManager;
import cn.sybedor.android.provider.transport.TransportParamsHelper;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.impl.KscTransportService;
import cn.sybedor.android.service.impl.transport.ITransportServiceDef;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.KssDatabaseHelper;
import cn.sybedor.android.utils.RowInserter;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TransProvider extends BaseProvider implements ITransportServiceDef {
	private static final String LOG_TAG = "TransProvider";

	/** The extras of the transfer broadcasts: the account, and the transfer record they are about. */
	public interface TransConstants {
		String ARG_ACCOUNT = "account";
		String ARG_TRANS = "extra_trans";
	}

	/**
	 * Local kinds that mMatchMap maps the matcher codes to. The switches test these values rather
	 * than the raw codes, so the codes handed out by registerMatch can start at any number.
	 */
	private static final int TRANS = 0;
	private static final int TRANS_ID = 1;
	private static final int PATH = 2;

	public static final String CALL_UPDATE_ORDER = "call_update_order";
	public static final String CALL_ADD_CHILDS = "call_add_childs";
	public static final String CALL_SET_TOP = "call_set_top";
	/**
	 * Method names accepted by call(). The list is handed to the base class through getCallMathed.
	 */
	private static final String[] CALL_METHODS = {
		CALL_UPDATE_ORDER,
		CALL_ADD_CHILDS,
		CALL_SET_TOP
	};
	
	/**
	 * Matcher codes for which applyBatch is routed here. registerMatch sets it, and it holds only
	 * the all-rows and single-id codes, not the path code.
	 */
	private int[] BATCH_ARRAY;
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Maps each code given out by the shared UriMatcher to TRANS, TRANS_ID or PATH.
	 */
	private SparseIntArray mMatchMap;
	private Context mContext;
	private TransportParamsHelper mParamsHelper;
	/**
	 * Source of _order values. It is shared with mParamsHelper, so the orders in inserted params
	 * and the shifts done here draw on the same sequences.
	 */
	private SequenceManager mSeqs;
	/** The Uri of the transfers (the trans table of the data provider). */
	public static Uri getContentUri() {
		return TransItem.getContentUri();
	}

	/**
	 * Takes the context from the owning provider. The database helper is not made here;
	 * registerSQLiteOpenHelper creates it.
	 */
	public TransProvider(BaseDataProvider provider,String autority) {
		super(provider,autority);

		mContext  = provider.getContext();
		mMatchMap = new SparseIntArray();
		mSeqs = new SequenceManager(mContext);
		mParamsHelper = new TransportParamsHelper(mSeqs);
	}

	@Override
	protected int registerMatch(UriMatcher matcher,int code) {
		int used = 0;
		
		int trans = code + used++;
		int trans_id = code + used++;
		int path_id = code + used++;
		
		BATCH_ARRAY = new int[]{
				trans,
				trans_id
		};

		mMatchMap.put(trans, TRANS);
		mMatchMap.put(trans_id, TRANS_ID);
		mMatchMap.put(path_id, PATH);

		matcher.addURI(
				mAuthority, "trans",
				trans);
		matcher.addURI(
				mAuthority, "trans" + "/#",
				trans_id);
		
		StringBuilder pathBuild = new StringBuilder("trans")
			.append("/to_path");
		matcher.addURI(mAuthority, pathBuild.toString(), path_id);
		for (int i = 0; i < 511; i++){
			pathBuild.append("/*");
			matcher.addURI(mAuthority, pathBuild.toString(), path_id);
		}
		
		return used;
	}

	@Override
	protected void registerSQLiteOpenHelper(SparseArray map) {
		if(mOpenHelper == null)
			mOpenHelper = new KssDatabaseHelper(
					mContext,
					"sybedor_trans.db",
					4,
					TransItem.BUILDER);

		for(int i=0,l=mMatchMap.size();i<l;i++){
			map.put(mMatchMap.keyAt(i), mOpenHelper);
		}
	}

	@Override
	protected String[] getCallMathed() {
		return CALL_METHODS;
	}

	@Override
	protected int[] getMatchForApplyBatch() {
		return BATCH_ARRAY;
	}

	@Override
	public String getType(Uri uri, int match) {
		switch (mMatchMap.get(match)) {
		case TRANS:
			return "vnd.android.cursor.dir/" + mAuthority + "." + "trans";
		case TRANS_ID:
			return "vnd.android.cursor.item/" + mAuthority + "." + "trans";
		case PATH:
			return "vnd.android.cursor.dir/" + mAuthority + "." + "trans";
		}
		return null;
	}

	/**
	 * Puts the path's own arguments ahead of the caller's, because the path selection is the first
	 * part handed to SqlUtils.concatSelection, so the placeholders line up. A null side counts as
	 * empty, and two nulls give an empty array. Example: {"a"} and {"b","c"} give {"a","b","c"}.
	 */
	private static String[] combineArgs(String[] requestArgs, String[] selectionArgs) {
		int len1 = 0;
		if (requestArgs != null) {
			len1 = requestArgs.length;
		}
		int len2 = 0;
		if (selectionArgs != null) {
			len2 = selectionArgs.length;
		}

		String[] newArg = new String[len1 + len2];
		if (requestArgs != null) {
			System.arraycopy(requestArgs, 0, newArg, 0, requestArgs.length);
		}
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, newArg, len1, len2);
		}

		return newArg;
	}

	@Override
	public Cursor query(SQLiteDatabase db,int match, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String selec = selection;
		String[] selecArg = selectionArgs;

		switch (mMatchMap.get(match)) {
		case TRANS:
			break;
		case TRANS_ID:
			// The id from the last path segment is appended as a literal rather than as an
			// argument.
			selec = SqlUtils.concatSelection("_id" + "=" + ContentUris.parseId(uri), selection);
			break;
		case PATH:
			// TransReq, built from the whole Uri, supplies a selection and arguments that are
			// placed ahead of the caller's.
			TransReq req = new TransReq(uri);
			selec = SqlUtils.concatSelection(req.getSelection(), selection);
			selecArg = combineArgs(req.getSelectionArgs(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Not support query for URI: " + uri);
		}

		Uri change_uri = TransItem.getContentUri();

	    Cursor c = db.query("sybedor_trans", projection, selec, selecArg, null, null,
	            sortOrder);

	    if (c != null && change_uri != null) {
	        c.setNotificationUri(mResolver, change_uri);
	    }

	    return c;
	}
	
	@Override
	public Uri insert(SQLiteDatabase db,int match, Uri uri, ContentValues values) {
		// For type 0 rows the _to path is normalised with KssFile.getStablePath before
		// makeInsertParams reads the values.
		if (values.containsKey("_to")
                && values.containsKey("type")
                && values.getAsInteger("type") == 0) {
			String path = values.getAsString("_to");
			path = KssFile.getStablePath(path);
			values.put("_to", path);
		}

		switch (mMatchMap.get(match)) {
		case TRANS:
			// makeInsertParams builds the row to store. An empty result means nothing is inserted
			// and null is returned.
			ContentValues params = mParamsHelper.makeInsertParams(values);
			if (params.size() == 0) {
                return null;
            }
			// An _order of 0 marks an immediate task. The update moves any row already at order 0
			// to mSeqs.next(10), so after the insert the new row is the one at 0.
			boolean immediate_task = params.getAsInteger("_order") == 0;
            if (immediate_task) {
                // Move the task currently holding order 0 to a new sequence number
                ContentValues updateVals = new ContentValues();
                updateVals.put("_order", mSeqs.next(10));
                db.update("sybedor_trans", updateVals,
                        "_order" + "=0", null);
            }

			long rowId = db.insert("sybedor_trans", null, params);
			if (rowId != -1) {
				Uri notifyUri = ContentUris.withAppendedId(getContentUri(), rowId);
				// The service is told which queue to reload: RELOAD_IMMEDIATE for an order 0 row,
				// RELOAD_PREPARE otherwise.
				if (immediate_task) {
					sendAction("ITransportService.RELOAD_IMMEDIATE", null);
				} else {
					sendAction("ITransportService.RELOAD_PREPARE", null);
				}

				Uri content_uri = getContentUri();
				mResolver.notifyChange(content_uri, null, false);
				
				String account = params.getAsString("account");
                String group = params.getAsString("extras");
                // The update event carries the new row's account and extras group, and its id
                // narrowed to int.
                KscTransportService.sendUpdateEvent(null, mContext, 
                		account, 0, group, uri, 0, (int)rowId);

				return notifyUri;
			}
			return null;
		}
		// Only the all-rows form accepts inserts.
		throw new IllegalArgumentException("Not support insert for URI: " + uri);
	}

	@Override
	public int bulkInsert(SQLiteDatabase db,int match, Uri uri, ContentValues[] values) {
		if (values.length == 1) {
		    return insert(db, match, uri, values[0]) != null ? 1 : 0;
		}
	    
		boolean success = false;
		// Ids of the inserted rows, grouped by a Uri whose query parameters hold the account and,
		// when not empty, the extras group. The Uri serves only as a map key.
		HashMap<Uri, HashSet<Integer>> map = new HashMap<Uri, HashSet<Integer>>();
		int count = 0;
		db.beginTransaction();
		try {
			RowInserter inserter = new RowInserter(db, "sybedor_trans");
			Uri.Builder ub = getContentUri().buildUpon();

			for (int i = 0; i < values.length; i++) {
				ContentValues params = mParamsHelper.makeInsertParams(values[i]);
				if (params.size() == 0) {
				    continue;
				}
				boolean immediate_task = params.getAsInteger("_order") == 0;
				if (immediate_task) {
				    // Order 0 rows cannot be batched. Only SQLException is caught below, so this
				    // exception leaves the method. endTransaction then runs without
				    // setTransactionSuccessful, and every row of the batch is rolled back.
				    throw new IllegalArgumentException("Unsupport bulkInsert immediate task!");
				}
				// Unlike insert, the path here is normalised on the params already made, not on
				// the caller's values.
				if (params.containsKey("_to")
                        && params.containsKey("type")) {
				    int type = params.getAsInteger("type");
                    String path = params.getAsString("_to");
                    if (type == 0) {
                        params.put("_to", KssFile.getStablePath(path));
                    }
                }

				long rowId = inserter.insert(params);
				if (rowId >= 0) {
					success = true;
					// Clearing the previous row's parameters first makes each key reflect only
					// this row's account and group.
					ub.query(null);

					String account = params.getAsString("account");
					ub.appendQueryParameter("account", account);

					String group = params.getAsString("extras");
					if (!TextUtils.isEmpty(group)) {
						ub.appendQueryParameter("extras", group);
					}

					Uri groupUri = ub.build();
					HashSet<Integer> ids = map.get(groupUri);
					if (ids == null) {
					    ids = new HashSet<Integer>();
						map.put(groupUri, ids);
					}
					ids.add((int) rowId);

					count++;
				}
			}

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			success = false;
			count = 0;
			map.clear();
		} finally {
			db.endTransaction();
		}

		// One RELOAD_PREPARE and one change notification cover the whole batch, followed by one
		// update event per account and group.
		if (success) {
			sendAction("ITransportService.RELOAD_PREPARE", null);
			Uri content_uri = getContentUri();
			mResolver.notifyChange(content_uri, null, false);

			for (Map.Entry<Uri, HashSet<Integer>> entry : map.entrySet()) {
				Uri groupUri = entry.getKey();
				String account = groupUri.getQueryParameter("account");
				String group = groupUri.getQueryParameter("extras");
				HashSet<Integer> id = entry.getValue();
                KscTransportService.sendUpdateEventIds(null, mContext, 
                        account, 0, group, uri, 0, 
                        id.toArray(new Integer[id.size()]));
			}
		}
		return count;
	}
	
	@Override
	public int update(SQLiteDatabase db,int match, Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Uri content_uri = TransItem.getContentUri();

		String selec = selection;
		String[] selecArg = selectionArgs;

		switch (mMatchMap.get(match)) {
		case TRANS:
			break;
		case TRANS_ID:
			selec = SqlUtils.concatSelection("_id" + "=" + ContentUris.parseId(uri), selec);
			break;
		case PATH:
			TransReq req = new TransReq(uri);
			selec = SqlUtils.concatSelection(req.getSelection(), selec);
			selecArg = combineArgs(req.getSelectionArgs(), selecArg);
			break;
		default:
			throw new IllegalArgumentException("Not support update for URI: " + uri);
		}

		TransportParamsHelper.filterUpdateParams(values);
		if (values.size() == 0) {
			return 0;
		}
		
		int count = 0;
		// When dest_state is set, the matching ids are looked up first and updated group by group.
		// Each UPDATE_STATE broadcast then lists the ids of one account and extras group.
		if (values.containsKey("dest_state")) {
			// A state change is reported to the service per account and extras group
			if (values.getAsInteger("dest_state") != 5) {
				// Skip tasks in state 4 or already in the target state
				selec = SqlUtils.concatSelection(selec, 
						SqlUtils.format("%s NOT IN ( %s )", 
								new String[] {"state", SqlUtils.join(
										4, 
										values.getAsInteger("dest_state"))}));
			}
		    // queryIds queries through the resolver with the same uri, so the id or path condition
		    // is added again on top of selec, which already contains it.
		    HashMap<Uri, HashSet<Integer>> map = queryIds(db, uri, selec, selecArg);
		    if (map != null) {
		    	for (Map.Entry<Uri, HashSet<Integer>> entry : map.entrySet()) {
		    		Uri groupUri = entry.getKey();
			    	String account = groupUri.getQueryParameter("account");
                    String group = groupUri.getQueryParameter("extras");
                    HashSet<Integer> ids = entry.getValue();
                    
                    // Each group is updated through an IN list of its ids with no arguments, so
                    // selecArg is not passed here.
                    int ucount = db.update("sybedor_trans", values, 
                            SqlUtils.format("%s IN ( %s )", new String[] {"_id", 
                            		SqlUtils.join(ids.toArray())}), null);
                    count += ucount;
                    // Broadcasts go out only for groups where a row changed. A priority of 0 in
                    // the same values also requests RELOAD_IMMEDIATE.
                    if (ucount > 0) {
                        int state = values.getAsInteger("dest_state");
                        
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("extra_id", getIntArray(ids));
                        bundle.putString("account", account);
                        bundle.putString("extra_extras", group);
                        bundle.putParcelable("extra_uri", uri);
                        bundle.putInt("extra_dest_state", state);
                        sendAction("ITransportService.UPDATE_STATE", bundle);
                        
                        if(values.containsKey("priority") && 
                        		values.getAsInteger("priority") == 0){
                        	sendAction("ITransportService.RELOAD_IMMEDIATE", null);
                        }
                    }
                }
		    }
		} else {
		    // Without dest_state a single plain update runs and no per-group broadcast is sent.
		    count = db.update("sybedor_trans", values, selec, selecArg);
		}

		// A change that touches net_type also asks the service to RELOAD_EXECUTE. Any change
		// notifies observers of the trans Uri.
		if (count > 0) {
			if(values.containsKey("net_type")){
				sendAction("ITransportService.RELOAD_EXECUTE", null);
			}
			if (content_uri != null) {
				mResolver.notifyChange(content_uri, null, false);
			}
		}
		return count;
	}
	
	@Override
	public int delete(SQLiteDatabase db,int match, Uri uri, String selection, String[] selectionArgs) {
		// Only calls from this process, or with a calling pid of 0, may delete. Other callers get
		// IllegalArgumentException before the database is touched.
		int callPid = Binder.getCallingPid();
		if (callPid != android.os.Process.myPid() && callPid != 0) {
			throw new IllegalArgumentException("Delete is not support to UI");
		}

		int count = 0;
		Uri content_uri = TransItem.getContentUri();

		String selec = selection;
		String[] selecArg = selectionArgs;

		switch (mMatchMap.get(match)) {
		case TRANS:
			break;
		case TRANS_ID:
			long taskid = ContentUris.parseId(uri);
			selec = SqlUtils.concatSelection("_id" + "=" + taskid, selec);
			break;
		case PATH:
			TransReq req = new TransReq(uri);
			selec = SqlUtils.concatSelection(req.getSelection(), selec);
			selecArg = combineArgs(req.getSelectionArgs(), selecArg);
			break;
		default:
			throw new IllegalArgumentException("Not support delete for URI: " + uri);
		}

		count = db.delete("sybedor_trans", selec, selecArg);

		if (count > 0) {
			if (content_uri != null) {
				mResolver.notifyChange(content_uri, null, false);
			}
		}
		return count;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (CALL_UPDATE_ORDER.equals(method)) {
			 updateOrder(extras.getInt("extra_id"), extras.getInt("extra_order"));
		} else if (CALL_ADD_CHILDS.equals(method)) {
			addChilds(extras.getInt("extra_id"), extras.getStringArray("extra_childs"));
		} else if (CALL_SET_TOP.equals(method)) {
			setTop(extras.getInt("extra_id"));
		}
		return null;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(SQLiteDatabase db,ArrayList<ContentProviderOperation> operations, ContentProviderResult[] results,int ret_code) throws OperationApplicationException {
		int count = operations.size();
		if (count > 1) {
			db.beginTransaction();
		}
		try {
			super.applyBatch(db, operations, results, ret_code);
			if (count > 1) {
				db.setTransactionSuccessful();
			}
		}finally{
		   if (count > 1) {
				db.endTransaction();
		   }
		}
		return results;
	}

	/**
	 * Each of these client-side helpers packs its arguments under the extras keys that call()
	 * reads and sends them to the shared call Uri.
	 */
	public static void callUpdateOrder(ContentResolver resolver,int id, int order) {
		Bundle extras = new Bundle();
		extras.putInt("extra_id", id);
		extras.putInt("extra_order", order);
		BaseDataProvider.call(resolver,BaseDataProvider.getCallUri(),CALL_UPDATE_ORDER, null,extras);
	}

	public static void callAddChilds(ContentResolver resolver,int id, String[] childs) {
		Bundle extras = new Bundle();
		extras.putInt("extra_id", id);
		extras.putStringArray("extra_childs", childs);
		BaseDataProvider.call(resolver,BaseDataProvider.getCallUri(),CALL_ADD_CHILDS, null,extras);
	}

	public static void callSetTop(ContentResolver resolver,int id) {
		Bundle extras = new Bundle();
		extras.putInt("extra_id", id);
		BaseDataProvider.call(resolver,BaseDataProvider.getCallUri(),CALL_SET_TOP, null,extras);
	}

	/**
	 * Inserts one child task per name under task pid, copying the parent's values and placing the
	 * children right after the parent. Example: a parent at order 20 with two children gives them
	 * orders 21 and 22. Rows from 21 up to below mSeqs.getMax(20) move up by 2.
	 */
	private void addChilds(int pid, String[] childs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			Uri uri = ContentUris.withAppendedId(getContentUri(), pid);
			// The parent is read through the resolver, so this provider's own query runs while the
			// transaction is open. A missing parent returns before anything has been written.
			cursor = mContext.getContentResolver().query(uri, null, null, null, null);
			if (!cursor.moveToFirst()) {
				return;
			}

			TransItem item = new TransItem(cursor);
			// r_id holds the root task. A parent whose r_id is 0 or less is itself the root, so
			// all descendants share the top task's id.
			int par_id = item.getInt("r_id");
			if(par_id<=0){
				par_id = pid;
			}
			int pOrder = item.getInt("_order");
			String pfrom = item.getString("_from");
			String pto = item.getString("_to");
			String account = item.getString("account");
			String extras = item.getString("extras");

			int type = item.getType();

			// getAllValues(false, false) gives the base row that each child copies. The fields
			// below are then overwritten per child.
			ContentValues params = item.getAllValues(false, false);
			ContentValues[] val = new ContentValues[childs.length];

			for (int i = 0; i < val.length; i += 1) {
				val[i] = new ContentValues(params);

				val[i].put("r_id", par_id);
				val[i].put("p_id", pid);
				val[i].put("_order", pOrder + 1 + i);
				// Each child's source and target are the parent's paths joined with the child
				// name. The target is normalised for type 0, as in insert.
				val[i].put("_from", new File(pfrom, childs[i]).getPath());

				String to = new File(pto, childs[i]).getPath();
				if (type == 0) {
					to = KssFile.getStablePath(to);
				}
				val[i].put("_to", to);

				val[i].put("account", account);
				val[i].put("extras", extras);
			}

			// Shift the following tasks of the same sequence to make room for the children
			int maxSeq = mSeqs.getMax(pOrder);
			// The range stops below maxSeq, so rows beyond it keep their order. The shift runs
			// before the inserts so that the new rows are not moved.
			String sql = "update " + "sybedor_trans" + " set " + "_order" + "=" + "_order"
					+ "+" + val.length + " where " + "_order" + ">" + pOrder + " and "
					+ "_order" + "<" + maxSeq;

			db.execSQL(sql);

			RowInserter inserter = new RowInserter(db, "sybedor_trans");
			HashSet<Integer> ids = new HashSet<Integer>();
			for (ContentValues cv : val) {
				long  rowId = inserter.insert(cv);
				// Only positive row ids are kept for the update event.
				if (rowId > 0) {
				    ids.add((int)rowId);
				}
			}

			db.setTransactionSuccessful();

			sendAction("ITransportService.RELOAD_PREPARE", null);
			mResolver.notifyChange(getContentUri(), null);
			
			KscTransportService.sendUpdateEventIds(null, mContext, account, 0, extras, 
		            uri, 0, ids.toArray(new Integer[ids.size()]));
		} finally {
			db.endTransaction();
			// The cursor is closed after the transaction ends, on the early return as well.
			IoUtils.closeQuietly(null, cursor);
		}
	}

	/**
	 * Moves task id to position order. Rows from order up to below mSeqs.getMax(order) shift up by
	 * one to free the slot, then the task takes it, both in one transaction. Example: with rows at
	 * 3 and 4, order 3 moves them to 4 and 5 and puts id at 3.
	 */
	private void updateOrder(int id, final int order) {
		int max = mSeqs.getMax(order);
		String sqlUpdateAll = "update " + "sybedor_trans" + " set " + "_order" + "="
				+ "_order" + "+" + 1 + " where " + "_order" + ">=" + order
				+ " and " + "_order" + "<" + max;

		String sqlUpdateOne = "update " + "sybedor_trans" + " set " + "_order" + "=" + order
				+ " where " + "_id" + "=" + id;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sqlUpdateAll);
			db.execSQL(sqlUpdateOne);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Both a prepare and an execute reload are requested, and then observers are notified.
		sendAction("ITransportService.RELOAD_PREPARE", null);
		sendAction("ITransportService.RELOAD_EXECUTE", null);
		mResolver.notifyChange(getContentUri(), null, false);
	}
	
	/**
	 * Puts the task at the smallest positive _order among rows whose state is 0, using
	 * updateOrder. The ">0" test excludes an order 0 row, and when no row matches, order 1 is
	 * used.
	 */
	private void setTop(int id) {
		String[] projection = new String[] { "min(" + "_order" + ") as n" };
		int order = 1;
		Cursor cursor = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			cursor = db.query("sybedor_trans", projection, "_order" + ">0 and "
					+ "state" + "=" + 0, null, null, null, null);
			if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("n"))) {
				order = cursor.getInt(cursor.getColumnIndex("n"));
			}
		} finally {
			IoUtils.closeQuietly(null, cursor);
		}
		
		updateOrder(id, order);
	}
	
	/**
	 * Groups the matching ids by account and extras. The rows come sorted by account and then
	 * extras, so each group is one run, and the run is stored under its key when the pair changes.
	 * Example: rows (1,a,g), (2,a,g), (3,b,null) give account=a&extras=g with {1,2} and account=b
	 * with {3}. A null cursor gives an empty map.
	 */
	private HashMap<Uri, HashSet<Integer>> queryIds(SQLiteDatabase db, 
			Uri uri, String selection, String[] selectionArgs) {
		String[] columns = {
				"_id",
				"account",
				"extras"
		};
		Cursor c = null;
		HashMap<Uri, HashSet<Integer>> map = new HashMap<Uri,HashSet<Integer>>();
		try {
			c = mResolver.query(uri, columns, selection, selectionArgs, 
					"account" + ", " + "extras");
			if (c == null) {
				return map;
			}
			int idIndex = c.getColumnIndex("_id");
			int accountIndex = c.getColumnIndex("account");
			int groupIndex = c.getColumnIndex("extras");
			String curAccount = null;
			String curGroup = null;
			HashSet<Integer> ids = new HashSet<Integer>();
			Uri.Builder ub = getContentUri().buildUpon();
			
			// On an empty cursor, isAfterLast is true after moveToFirst, so the loop does not run
			// and the map stays empty.
			c.moveToFirst();
			while(!c.isAfterLast()) {
				String account = c.getString(accountIndex);
				String group = c.getString(groupIndex);
				if (!TextUtils.equals(account, curAccount)
	                    || !TextUtils.equals(group, curGroup)) {
					if (!ids.isEmpty()) {
						ub.query(null);
						
						ub.appendQueryParameter("account", curAccount);
						if (!TextUtils.isEmpty(curGroup)) {
							ub.appendQueryParameter("extras", curGroup);
						}
						map.put(ub.build(), ids);
						ids = new HashSet<Integer>();
					}
					curAccount = account;
					curGroup = group;
				}
				ids.add(c.getInt(idIndex));
				c.moveToNext();
			}
			
			// The last run is stored after the loop, since no change of key follows it.
			if (!ids.isEmpty()) {
				ub.query(null);
				
				ub.appendQueryParameter("account", curAccount);
				if (!TextUtils.isEmpty(curGroup)) {
					ub.appendQueryParameter("extras", curGroup);
				}
				map.put(ub.build(), ids);
			}
		} finally {
			IoUtils.closeQuietly(null, c);
		}
		return map;
	}
	
	/**
	 * Unboxes the values in the collection's iteration order. A null collection gives null.
	 */
	public static int[] getIntArray(Collection<Integer> col) {
		if (col == null) {
			return null;
		}
		int[] result = new int[col.size()];
		int index = 0;
		for (Integer i : col) {
			result[index++] = i;
		}
		return result;
	}
	
	@Override
	protected boolean isSupportBulkInsert(int match) {
		switch (mMatchMap.get(match)) {
		case TRANS:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Each service notification is an explicit start of KscService carrying the action name. When
	 * data is given, its entries are copied into the Intent's extras.
	 */
	private void sendAction(String action, Bundle data) {
		Intent service = new Intent(mContext, KscService.class);
		service.setAction(action);
		if (data != null) {
			service.putExtras(data);
		}
		mContext.startService(service);
	}
}
