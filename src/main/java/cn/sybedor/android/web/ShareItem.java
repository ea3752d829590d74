/*
 * Carries what to share (title, content, share type and two URL lists) from JSON into an Intent
 * extra. The JSON constructor fills only the keys that are present. The Parcel constructor reads
 * the fields back in the exact order writeToParcel writes them, so ShareActivity can rebuild the
 * item from its launching intent.
 */
package cn.sybedor.android.web;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareItem implements Parcelable {
	public static final Creator CREATOR = new Creator() {

		@Override
		public ShareItem createFromParcel(Parcel source) {
			return new ShareItem(source);
		}

		@Override
		public ShareItem[] newArray(int size) {
			return new ShareItem[size];
		}
	};
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	
	public static final String KEY_PHOTO_URLS = "photo_urls";
	public static final String KEY_URLS = "urls";
	
	public static final String KEY_SHARE_TYPE = "type";
	public static final String TYPE_WEIXIN_FRIENDS = "weixin_friends";
	public static final String TYPE_WEIXIN_TIMELINE = "weixin_timeline";
	public static final String TYPE_QQ_FRIENDS = "qq_friends";
	public static final String TYPE_SMS = "sms";
	public static final String TYPE_WIBO = "weibo";
	public String mTitle;
	public String mContent;
	public ArrayList mPhotoUrls;
	public ArrayList mUrls;
	public String mType;
	/**
	 * Any exception stops parsing and is logged, and later fields stay null. For example, a
	 * non-array urls value leaves mUrls null, while title, content, type and photo URLs are
	 * already set.
	 */
	public ShareItem(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has(KEY_TITLE)) {
				mTitle = jsonObj.getString(KEY_TITLE);
			}
			
			if (jsonObj.has(KEY_CONTENT)) {
				mContent = jsonObj.getString(KEY_CONTENT);
			}
			
			if (jsonObj.has(KEY_SHARE_TYPE)) {
				mType = jsonObj.getString(KEY_SHARE_TYPE);
			}
			
			if (jsonObj.has(KEY_PHOTO_URLS)) {
				JSONArray arr = jsonObj.getJSONArray(KEY_PHOTO_URLS);
				mPhotoUrls = new ArrayList();
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					mPhotoUrls.add(arr.getString(i));
				}
			}
			
			if (jsonObj.has(KEY_URLS)) {
				JSONArray arr = jsonObj.getJSONArray(KEY_URLS);
				mUrls = new ArrayList();
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					mUrls.add(arr.getString(i));
				}
			}
		} catch (Exception e) {
			Logger.d("ShareItem", "create share item", e);
		}
	}
	
	/**
	 * Both lists are created here, so an item restored from a Parcel never has null lists.
	 */
	public ShareItem(Parcel source) {
		mType = source.readString();
		mTitle = source.readString();
		mContent = source.readString();
		mUrls = new ArrayList();
		source.readStringList(mUrls);
		mPhotoUrls = new ArrayList();
		source.readStringList(mPhotoUrls);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding or reordering a field here needs the same change in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType);
		dest.writeString(mTitle);
		dest.writeString(mContent);
		dest.writeStringList(mUrls);
		dest.writeStringList(mPhotoUrls);
	}

	/**
	 * Each URL is wrapped in single spaces, so content "Hi" with URLs a and b gives "Hi a  b ".
	 * With no content, the result starts with a space.
	 */
	public String getContentWithURL() {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mContent)) {
			sb.append(mContent);
		}
		
		if (mUrls != null) {
			Iterator it = mUrls.iterator();
			while (it.hasNext()) {
				sb.append(" ").append((String)it.next()).append(" ");
			}
		}
		return sb.toString();
	}
}
