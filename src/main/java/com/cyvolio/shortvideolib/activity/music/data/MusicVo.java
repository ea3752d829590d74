/*
 * Parses a music-list JSON string into a MusicVo: each "data" element becomes a MusicInfo with the
 * caller's viewType, plus top-level "hasMore" and "dataType". The class is Serializable so that
 * MusicNetManager can write it to a per-category cache file.
 */
package com.cyvolio.shortvideolib.activity.music.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicVo implements Serializable {
	public List<MusicInfo> musicInfos;
	public boolean hasMore;
	public String dataType;

	/**
	 * Never returns null; invalid JSON, or an exception partway through such as a non-object array
	 * element, leaves musicInfos and the later fields null or false.
	 */
	public static MusicVo stringToMusicVo(String json, int  viewType, String musicCategoryName) {
		MusicVo result = new MusicVo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject.has("data")) {
				JSONArray array = jsonObject.optJSONArray("data");
				// A missing or empty "data" array leaves musicInfos null; unlike the search
				// parser, no "rowKey" or "count" is read.
				if (array != null && array.length() > 0) {
					List<MusicInfo> items = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						MusicInfo musicInfo = new MusicInfo();
						musicInfo.viewType = viewType;
						musicInfo.categoryId = object.optLong("categoryId");
						// A non-empty musicCategoryName replaces every item's name; passing "Pop"
						// gives all items the name "Pop" whatever their own "name" keys hold.
						if (TextUtils.isEmpty(musicCategoryName)) {
							musicInfo.name = object.optString("name");
						} else {
							musicInfo.name = musicCategoryName;
						}
						musicInfo.iconUrl = object.optString("iconUrl");
						musicInfo.orderId = object.optLong("orderId");
						musicInfo.version = object.optLong("version");
						musicInfo.title = object.optString("title");
						musicInfo.musicId = object.optLong("audioId");
						musicInfo.singer = object.optString("singer");
						musicInfo.posterUrl = object.optString("posterUrl");
						musicInfo.url = object.optString("url");
						musicInfo.md5 = object.optString("md5");
						musicInfo.type = object.optString("type");
						musicInfo.fileName = object.optString("filename");
						musicInfo.duration = object.optLong("duration");
						items.add(musicInfo);
					}
					result.musicInfos = items;
				}
			}

			if (jsonObject != null && jsonObject.has("hasMore")) {
				result.hasMore = jsonObject.optBoolean("hasMore");
			}

			if (jsonObject != null && jsonObject.has("dataType")) {
				result.dataType = jsonObject.optString("dataType");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
