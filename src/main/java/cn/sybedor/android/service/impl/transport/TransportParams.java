/*
 * Builds the ContentValues rows used to insert transfer items for one account and direction from
 * one or more source paths. Network type and priority default to the Wi-Fi and normal constants,
 * and a value of -1 leaves that column out of each row. Extras are kept as one string edited
 * through TransItem's append and remove helpers.
 */
package cn.sybedor.android.service.impl.transport;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.transport.ITransportDatabaseDef;

import java.io.File;

public class TransportParams implements ITransportDatabaseDef {
	private String mAccount;
	private boolean isUpload;
	private String[] mFroms;
	/**
	 * -1 means unset: the column is left out of built rows.
	 */
	private int mNetType = -1;
	private int mPriority = -1;
	private String mExtras;
	
	public TransportParams(String account, boolean upload, String from){
		this(account, upload, new String[]{from});
	}
	
	public TransportParams(String account, boolean upload, String[] froms){
		mAccount = account;
		isUpload = upload;
		mFroms = froms;
		
		setNetType(NET_TYPE_WIFI);
		setPriority(PRIORITY_NORMAL);
	}
	
	/**
	 * Builds one row per source, each placed under parent_to with its own file name.
	 * "/sdcard/DCIM/a.jpg" with parent "/photos" gives _to "/photos/a.jpg". type is 0 for upload
	 * and 1 for download.
	 */
	public ContentValues[] buildByParent(String parent_to){
		ContentValues[] result = new ContentValues[mFroms.length];
		for (int i = 0; i < result.length; i++){
			String from = mFroms[i];
			ContentValues ret = new ContentValues();
			ret.put("account", mAccount);
			ret.put("type", 
					isUpload ? 0 : 1);
			ret.put("_from", from);
			File name = new File(from);
			File toFile = new File(parent_to, name.getName());
			ret.put("_to", toFile.getPath());
			
			if (mNetType != -1){
				ret.put("net_type", mNetType);
			}
			if (mPriority != -1){
				ret.put("priority", mPriority);
			}
			if (!TextUtils.isEmpty(mExtras)){
				ret.put("extras", mExtras);
			}
			result[i] = ret;
		}
		return result;
	}
	
	/**
	 * Uses only the first source, with an explicit destination. An empty source list returns null.
	 */
	public ContentValues build(String to) {
		if (mFroms.length == 0) return null;
		String from = mFroms[0];
		ContentValues result = new ContentValues();
		result.put("account", mAccount);
		result.put("type", 
				isUpload ? 0 : 1);
		result.put("_from", from);
		result.put("_to", to);
		
		if (mNetType != -1){
			result.put("net_type", mNetType);
		}
		if (mPriority != -1){
			result.put("priority", mPriority);
		}
		if (!TextUtils.isEmpty(mExtras)){
			result.put("extras", mExtras);
		}
		return result;
	}
	
	public ContentValues build(String to, int order) {
		if (mFroms.length == 0) return null;
		// order indexes mFroms directly, so a value outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException; only the empty case returns null.
		String from = mFroms[order];
		ContentValues result = new ContentValues();
		result.put("account", mAccount);
		result.put("type", 
				isUpload ? 0 : 1);
		result.put("_from", from);
		result.put("_to", to);
		
		if (mNetType != -1){
			result.put("net_type", mNetType);
		}
		if (mPriority != -1){
			result.put("priority", mPriority);
		}
		if (!TextUtils.isEmpty(mExtras)){
			result.put("extras", mExtras);
		}
		return result;
	}

	/**
	 * Passing -1 drops net_type from rows built afterwards.
	 */
	public void setNetType(int net_type){
		mNetType = net_type;
	}
	
	public void setPriority(int priority){
		mPriority = priority;
	}
	
	public void addExtra(String opt, String value){
		mExtras = TransItem.appendExtra(mExtras, opt, value);
	}
	
	public void removeExtra(String opt){
		mExtras = TransItem.removeExtra(mExtras, opt);
	}
}
