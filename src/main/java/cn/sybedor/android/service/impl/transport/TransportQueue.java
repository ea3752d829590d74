/*
 * Holds a page of transfer items read from a listener's cursor and hands them out one per thread.
 * requery posts a message to a handler on the given looper. doRequery runs the query, rebuilds the
 * list in rearrange under the mItems monitor and reports size changes to the listener. peek takes
 * the head item under mLocker and records the calling thread as its owner until removeUsed is
 * called, and later rebuilds skip owned ids.
 */
package cn.sybedor.android.service.impl.transport;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.utils.IoUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class TransportQueue implements ITransportServiceDef {
	
	private static final int MSG_QUERY = 1000;
	private static final int MSG_INNER_REQUERY = MSG_QUERY + 1;
	
	private final TransportListener mListener;
	
	private Handler mHandler;
	
	private ReentrantLock mLocker = new ReentrantLock();
	
	/**
	 * Set when the last query filled a whole page, so more rows may exist. It gates both appending
	 * in addByOrder and the requery in checkSize.
	 */
	private boolean hasNextPage;
	
	private LinkedList mItems;
	
	private int mMaxSize;
	
	// thread id -> id of the item that thread currently owns
	private Map mUsedItems;
	
	private HashSet mFilterRecoder = new HashSet();
	
	public TransportQueue(TransportListener listener, int maxQuerySize, Looper looper){
		mListener = listener;
		mMaxSize = maxQuerySize;
		mItems = new LinkedList();
		mUsedItems = new HashMap();
		mHandler = new TransportHandler(this, looper);
	}
	
	/**
	 * With a maximum of 20 and more rows pending, an inner requery is posted once 10 or fewer
	 * items remain.
	 */
	private void checkSize(){
		if(hasNextPage && mItems.size() <= mMaxSize / 2)
			mHandler.sendEmptyMessage(MSG_INNER_REQUERY);
	}
	
	final void doRequery(){
		Cursor cur = null;
    	try{
    		cur = mListener.query(mMaxSize);
    		boolean ret = false;
    		synchronized (mItems) {
    			ret = rearrange(cur);
			}
    		if(ret){
    			mListener.onSizeChanged(mItems.size());
    		}
    	}finally{
    		IoUtils.closeQuietly(null, cur);
    	}
	}
	
	/**
	 * Overwrites the list position by position from the cursor, skipping ids a thread owns. A
	 * matching id keeps its TransItem, a different one is replaced, extra rows are appended and
	 * the leftover tail is removed. A null cursor empties the list and ends paging. Only a change
	 * in size is reported.
	 */
	private boolean rearrange(Cursor cursor){
		int oldSize = mItems.size();
		if(cursor == null){
			hasNextPage = false;
			mItems.clear();
		}else{
			int count = cursor.getCount();
			if(count > mMaxSize)
				throw new IllegalArgumentException(
						"query result size beyond maxSize:" 
								+ mMaxSize);
			
			hasNextPage = (count == mMaxSize);
			int pos = 0;
			int idIndex = cursor.getColumnIndex("_id");
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				int id = cursor.getInt(idIndex);
				if(!mUsedItems.containsValue(id)){
					if(pos < mItems.size()){
						if(((TransItem)mItems.get(pos)).getId() != id){
							mItems.set(pos, new TransItem(cursor));
						}
						
					}else {
						mItems.add(new TransItem(cursor));
					}
					pos ++;
				}
				cursor.moveToNext();
			}
			while(pos < mItems.size()){
				mItems.remove(pos);
			}
		}
		return mItems.size() != oldSize;
	}
	
	/**
	 * Inserts before the first item whose _order is not smaller, e.g. order 4 into [1, 3, 5] goes
	 * to index 2. An item ordered past every loaded one is appended only when no further page
	 * exists.
	 */
	public void addByOrder(TransItem item){
		boolean added = false;
		synchronized (mItems) {
			int order = item.getInt("_order");
			for(int i = 0; i < mItems.size(); i++){
				if(order > ((TransItem)mItems.get(i))
						.getInt("_order")){
					continue;
				}else{
					mItems.add(i, item);
					added = true;
					break;
				}
			}
			if(!added && !hasNextPage){
				mItems.add(item);
				added = true;
			}
		}
		if(added){
			mListener.onSizeChanged(mItems.size());
		}
	}
	
	public synchronized ReentrantLock getLocker(){
		return mLocker;
	}
	
	public TransItem peek(int state) {
		try {
			mLocker.lock();
			TransItem item = null;
			long tid = Thread.currentThread().getId();
			if(mUsedItems.containsKey(tid)){
				throw new IllegalArgumentException(
						"Thread can only own one task, call removeUsed first!");
			}
			synchronized (mItems) {
				// Every polled item leaves the list. An id already handed out is dropped and
				// clears the record, and the first new id ends the loop.
				while((item = (TransItem)mItems.poll()) != null){
					int id = item.getId();
					if(!mFilterRecoder.contains(id)){
						mFilterRecoder.add(id);
						break;
					}
					mFilterRecoder.clear();
				}
			}
			if (item != null) {
				int id = item.getId();
				mUsedItems.put(tid, id);
				checkSize();
			}
			
			if (item != null && state != -1) {
				item.setInt("state", state);
			}
			return item;
		} finally {
			mLocker.unlock();
		}
	}

	public void removeAll(Set idSet){
		synchronized (mItems) {
			for(Iterator iter = mItems.iterator() ; iter.hasNext() ;){
				TransItem item = (TransItem) iter.next();
				if(idSet.contains(item.getId())){
					iter.remove();
				}
			}
			checkSize();
		}
		mLocker.lock();
		try {
			synchronized (mItems) {
				mUsedItems.clear();
				mFilterRecoder.clear();
			}
		} finally {
			mLocker.unlock();
		}
	}
	
	public void removeUsed(){
		long tid = Thread.currentThread().getId();
		mLocker.lock();
		try {
			synchronized (mItems) {
				mUsedItems.remove(tid);
			}
		} finally {
			mLocker.unlock();
		}
	}

	/**
	 * Forgets which items were handed out, so that the items a thread put back to waiting (the
	 * network didn't allow them) are handed out again when they are queued again.
	 */
	public void forgetHanded(){
		synchronized (mItems) {
			mFilterRecoder.clear();
		}
	}

	public void requery(){
		mHandler.sendEmptyMessage(MSG_QUERY);
	}
}
