/*
 * Request for starting a video upload. Its static builder turns file items into JSON array text,
 * and the reply is parsed as XunleiVideoUploadResponse.
 */
package com.cyvolio.shortvideolib.api.video;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunleiVideoUploadRequest extends XunleiShortVideoRequest {
	/**
	 * Has the same first eight fields as the commit request's item, with no tag, music, location
	 * or effect fields.
	 */
	public static class RequestFileItem {
		public String gcid;
		public long size;
		public String path;
		public long createTime;
		public int chunk;
		public int crc32;
		public String hash;
		public String title;
	}
	
	public String files;
	public String uploadMethod;
	public boolean needTicket = true;

	/**
	 * Produces the same first eight keys as the commit builder, in the same order. putOpt leaves
	 * out null hash and title. A JSONException prints its stack trace and returns "" in place of a
	 * partial array.
	 */
	public static String buildRequestFileItem(List<RequestFileItem> list) {
		String ret = "";
		try {
			JSONArray jsArray = new JSONArray();
			for (RequestFileItem item : list) {
				JSONObject jsObj = new JSONObject();
				jsObj.put("gcid", item.gcid);
				jsObj.put("size", item.size);
				jsObj.put("path", item.path);
				jsObj.put("createTime", item.createTime);
				jsObj.putOpt("chunk", item.chunk);
				jsObj.putOpt("crc32", item.crc32);
				jsObj.putOpt("hash", item.hash);
				jsObj.putOpt("title", item.title);
				jsArray.put(jsObj);
			}
			ret = jsArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected XunleiHttpResponse parseFromResult(String s) {
		XunleiHttpResponse ret = new XunleiVideoUploadResponse(s);
		return ret;
	}

	public XunleiVideoUploadRequest(String relativeUrl) {
		super(relativeUrl, 1);
	}

}
