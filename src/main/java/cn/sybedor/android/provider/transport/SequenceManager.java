/*
 * Hands out increasing values for the transfer table's order column, one counter per priority. On
 * first use each counter is loaded from the largest order already stored for that priority, and
 * after that it lives only in memory. Values for different priorities fall into separate
 * million-wide ranges, and getMin and getMax map an order value back to the bounds of its range.
 */
package cn.sybedor.android.provider.transport;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import cn.sybedor.android.provider.TransProvider;
import cn.sybedor.android.utils.IoUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SequenceManager implements ITransportDatabaseDef {
	// Each priority owns the order range [priority * SEQ_INTERVAL, (priority + 1) * SEQ_INTERVAL).
	private static final int SEQ_INTERVAL = 1000000;
	/**
	 * This set holds HIGH, NORMAL and LOW only. Because IMMEDIATELY is missing, getMin and getMax
	 * return -1 for order values in its range.
	 */
	private static final Set PRIORITY_SET = new HashSet();
	
	static {
		PRIORITY_SET.add(PRIORITY_HIGH);
		PRIORITY_SET.add(PRIORITY_NORMAL);
		PRIORITY_SET.add(PRIORITY_LOW);
	}
	
	private ContentResolver mResolver;
	/**
	 * Maps each priority to the last order handed out. It stays null until the first next call
	 * that uses a ranged priority.
	 */
	private SparseIntArray mSequences;
	
	public SequenceManager(Context context) {
		mResolver = context.getContentResolver();
	}

	/**
	 * For each priority, the start is the stored maximum, or range start minus one when the table
	 * has nothing positive for it. For NORMAL with no rows the counter starts at 19,999,999, so
	 * the first next returns 20,000,000.
	 */
	private void initSequence() {
		if (mSequences != null) {
			return;
		}
		mSequences = new SparseIntArray();
		for (Iterator itor = PRIORITY_SET.iterator(); itor.hasNext();) {
			int p = ((Integer)itor.next()).intValue();
			int max = queryMaxOrder(p);
			if (max <= 0) {
				max = p * SEQ_INTERVAL - 1;
			}
			mSequences.append(p, max);
		}
	}
	
	/**
	 * Runs an aggregate max() over the provider, restricted to one priority. It returns -1 when
	 * the cursor has no row, and the cursor is closed on every path.
	 */
	private int queryMaxOrder(int priority) {
		String[] projection = new String[]{
			"max(" + "_order" + ") as " + "max_order"
		};
		String[] selectionArgs = new String[]{
			String.valueOf(priority)
		};
		
		Cursor c = null;
		try {
			c = mResolver.query(TransProvider.getContentUri(), projection, 
					"priority" + "=?", selectionArgs, null);
			if (c.moveToFirst()) {
				return c.getInt(c.getColumnIndex("max_order"));
			} else {
				return -1;
			}
		} finally {
			IoUtils.closeQuietly(null, c);
		}
	}
	
	/**
	 * Returns the exclusive upper bound of the range that contains p. For p = 20,000,005 that is
	 * 21,000,000. Values outside the three ranges give -1.
	 */
	public int getMax(int p) {
		for (Iterator itor = PRIORITY_SET.iterator(); itor.hasNext();) {
			int priority = ((Integer)itor.next()).intValue();
			int max = (priority + 1) * SEQ_INTERVAL;
			if (p >= priority * SEQ_INTERVAL && p < max) {
				return max;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the inclusive lower bound of the range that contains p, using the same search as
	 * getMax. For 20,000,005 it returns 20,000,000.
	 */
	public int getMin(int p) {
		for (Iterator itor = PRIORITY_SET.iterator(); itor.hasNext();) {
			int priority = ((Integer)itor.next()).intValue();
			int min =  priority * SEQ_INTERVAL;
			if (p >= min && p < (priority + 1) * SEQ_INTERVAL) {
				return min;
			}
		}
		return -1;
	}
	
	public int next(int p) {
		// IMMEDIATELY bypasses the counters and their database lookup.
		if (p == PRIORITY_IMMEDIATELY) {
			return 0;
		}
		if (mSequences == null) {
			initSequence();
		}
		int result = mSequences.get(p, -1);
		// A priority outside the set finds no counter entry and is rejected here.
		if (result == -1) {
			throw new IllegalArgumentException("unKnow priority:" + p);
		}
		result += 1;
		mSequences.put(p, result);
		return result;
	}
}
