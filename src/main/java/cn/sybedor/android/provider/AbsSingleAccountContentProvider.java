/*
 * Routes content-provider calls to per-account SQLite databases. Account names are found lazily by
 * scanning the app's database names for an "<account>_db_" prefix, and the list grows as URIs
 * carrying an "account" query parameter arrive. When a call still holds the whole
 * AccountDbHelperGroup rather than one account's helper, insert, bulk insert and query refuse it.
 * Update and delete instead run once per known account and sum the counts. getRealHelper swaps the
 * group for an account's helper when the URI names one, and shutdown closes the group so the next
 * getDBHelperGroup builds a new one.
 */
package cn.sybedor.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.AccountDbHelperGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbsSingleAccountContentProvider extends BaseProvider {
	private static final String LOG_TAG = "AbsSingleAccountContentProvider";
	private static final boolean LOGV = false;
	
	/**
	 * Captured once at construction; isCallingFromSelf compares the binder caller's pid with it to
	 * tell in-process calls from calls made by other processes.
	 */
	private final int mPid = android.os.Process.myPid();
	
	private AccountDbHelperGroup mOpenHelperGroup;
	
	/**
	 * addAccount replaces this set instead of mutating it, so a loop in update or delete over a
	 * set returned earlier keeps a stable snapshot even if an account is added meanwhile.
	 */
	private HashSet mAccounts;
	
	private synchronized void addAccount(String account) {
		if (!getAllAccount().contains(account)) {
			HashSet accounts = new HashSet(getAllAccount());
			accounts.add(account);
			mAccounts = accounts;
		}
	}
	
	private synchronized HashSet getAllAccount() {
		if (mAccounts == null) {
			mAccounts = new HashSet();
			String[] databases = mContext.databaseList();
			if (databases != null) {
				// matches() needs the whole name to fit, and the greedy group takes the longest
				// prefix before a "_db_" that has at least one character after it: "alice_db_main"
				// gives "alice", "a_db_b_db_c" gives "a_db_b", and names without "_db_" are
				// skipped.
				Pattern acp = Pattern.compile("^(.+)_db_.+?");
				Matcher mm = acp.matcher("");
				for (String db: databases) {
					if (mm.reset(db).matches()) {
						mAccounts.add(mm.group(1));
					}
				}
			}
		}
		return mAccounts;
	}
	
	public AbsSingleAccountContentProvider(
			BaseDataProvider parent, String authority) {
		super(parent, authority);
	}

	@Override
	public ContentProviderResult[] applyBatch(SQLiteDatabase db,
			ArrayList operations,
            ContentProviderResult[] backRefs, int numBackRefs) 
					throws OperationApplicationException {
		// If the caller passes backRefs, results are written into that same array starting at
		// numBackRefs, so it needs room for numBackRefs plus operations.size() entries. Each
		// operation reads earlier results from the array for back-references.
		int count = operations.size();		
		ContentProviderResult[] results = backRefs;
		int i = 0;
		int refOff = 0;
		if (results == null) {
			results = new ContentProviderResult[count];
		} else {
			refOff = numBackRefs;
		}
		
		// A single operation runs without a wrapping transaction. With two or more, an
		// SQLException skips setTransactionSuccessful, so endTransaction rolls back the whole
		// batch before the wrapped exception is thrown.
		if (count > 1) {
			db.beginTransaction();
		}
		try {
			for (; i < count; i ++ ) {
				ContentProviderOperation operation = 
					(ContentProviderOperation) operations.get(i);
				results[i + refOff] = operation.apply(
						mParent, results, i + refOff);
			}
			if (count > 1) {
				db.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			Logger.d(LOG_TAG, "DB applyBatch failed.", e);
			throw new OperationApplicationException(e);
		} finally {
			if (count > 1) {
				db.endTransaction();
			}
		}

        return results;
	}
	
	@Override
	public int bulkInsert(SQLiteOpenHelper helper,
			int match, Uri uri,	ContentValues[] values) {
		// A group helper here means no single account's database was chosen for this URI, so there
		// is nowhere to insert.
		if (helper instanceof AccountDbHelperGroup) {
			throw new IllegalArgumentException(
					"Not support insert without account. uri:" + uri);
		} else {
			addAccount(parserAccount(uri));
			return super.bulkInsert(helper, match, uri, values);
		}
	}

	@Override
	public int delete(SQLiteOpenHelper helper, int match, Uri uri,
			String where, String[] whereArgs) {
		int i = 0;
		if (helper instanceof AccountDbHelperGroup) {
			AccountDbHelperGroup group = (AccountDbHelperGroup) helper;
			// With no account chosen, the change is applied to every known account's database and
			// the counts are added: 2 rows in one database and 3 in another return 5.
			for (String account: (HashSet<String>) getAllAccount()) {
				i += super.delete(
						group.getHelper(account), match, uri, where, whereArgs);
			}
		} else {
			addAccount(parserAccount(uri));
			i += super.delete(helper, match, uri, where, whereArgs);
		}
		return i;
	}
	
	protected final AccountDbHelperGroup getDBHelperGroup() {
		if (mOpenHelperGroup == null) {
			HelperCreator creator = makeHelperCreator(mContext);
			mOpenHelperGroup = new AccountDbHelperGroup(mContext, creator);
		}
		return mOpenHelperGroup;
	}
	
	/**
	 * Supplies the factory the group uses to open each account's database; it is called each time
	 * a new group is built.
	 */
	protected abstract HelperCreator makeHelperCreator(Context context);
	
	protected String parserAccount(Uri uri) {
		return uri.getQueryParameter("account");
	}
	
	@Override
	protected SQLiteOpenHelper getRealHelper(SQLiteOpenHelper src, int match, Uri uri) {
		// Only a group returned by the superclass is refined, and only when the URI has a
		// non-empty account. Otherwise the superclass's choice is returned unchanged, group
		// included.
		SQLiteOpenHelper helper = super.getRealHelper(src, match, uri);
		if (helper != null && helper instanceof AccountDbHelperGroup) {
			String account = parserAccount(uri);
			if (!TextUtils.isEmpty(account)) {
				helper = ((AccountDbHelperGroup) src).getHelper(account);
			}
		}
		return helper;
	}
	
	/**
	 * Same refinement keyed by an explicit account name. A null or empty name, a null src, or a
	 * helper that is not a group leaves src unchanged.
	 */
	protected SQLiteOpenHelper getRealHelper(SQLiteOpenHelper src, String account) {
		SQLiteOpenHelper helper = src;
		if (!TextUtils.isEmpty(account) && src != null && src instanceof AccountDbHelperGroup) {
			helper = ((AccountDbHelperGroup) helper).getHelper(account);
		}
		return helper;
	}
	
	@Override
	public Uri insert(SQLiteOpenHelper helper,
			int match, Uri uri, ContentValues values) {
		if (helper instanceof AccountDbHelperGroup) {
			throw new IllegalArgumentException(
					"Not support insert without account. uri:" + uri);
		} else {
			addAccount(parserAccount(uri));
			return super.insert(helper, match, uri, values);
		}
	}

	@Override
	public Cursor query(SQLiteOpenHelper helper, int match, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (helper instanceof AccountDbHelperGroup) {
			throw new IllegalArgumentException(
					"Not support query without account. uri:" + uri);
		} else {
			addAccount(parserAccount(uri));
			return super.query(helper, match, uri, projection,
					selection, selectionArgs, sortOrder);
		}
	}
	
	@Override
	protected void shutdown() {
		super.shutdown();
		// Dropping the reference after close makes getDBHelperGroup build a fresh group on next
		// use.
		if (mOpenHelperGroup != null) {
			mOpenHelperGroup.close();
			mOpenHelperGroup = null;
		}
	}

	@Override
	public int update(SQLiteOpenHelper helper, int match, Uri uri,
			ContentValues values, String where, String[] whereArgs) {
		int i = 0;
		if (helper instanceof AccountDbHelperGroup) {
			AccountDbHelperGroup group = (AccountDbHelperGroup) helper;
			for (String account: (HashSet<String>) getAllAccount()) {
				i += super.update(group.getHelper(account), match, uri, values, where, whereArgs);
			}
		} else {
			addAccount(parserAccount(uri));
			i += super.update(helper, match, uri, values, where, whereArgs);
		}
		return i;
	}
	
	protected boolean isCallingFromSelf() {
		return Binder.getCallingPid() == mPid;
	}
}
