/*
 * Parses a search-result JSON string into a MusicSearchVo: each element of the "data" array
 * becomes a MusicInfo stamped with the caller's viewType, and top-level "hasMore" and "count" fill
 * the paging fields.
 */
package com.cyvolio.shortvideolib.activity.music.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicSearchVo {
	public List<MusicInfo> musicInfos;
	public boolean hasMore;
	public long count;

	/**
	 * Never returns null; invalid JSON or an exception partway through leaves the unset fields at
	 * their defaults of null, false and 0.
	 */
	public static MusicSearchVo stringToMusicSearchVo(String json, int viewType) {
		MusicSearchVo result = new MusicSearchVo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && jsonObject.has("data")) {
				JSONArray array = jsonObject.optJSONArray("data");
				// A missing or empty "data" array leaves musicInfos null rather than an empty
				// list.
				if (array != null && array.length() > 0) {
					List<MusicInfo> items = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						MusicInfo musicInfo = new MusicInfo();
						musicInfo.viewType = viewType;
						musicInfo.categoryId = object.optLong("categoryId");
						musicInfo.name = object.optString("name");
						musicInfo.iconUrl = object.optString("iconUrl");
						musicInfo.orderId = object.optLong("orderId");
						musicInfo.version = object.optLong("version");
						musicInfo.title = object.optString("title");
						// JSON "audioId" fills musicId and lowercase "filename" fills fileName;
						// absent keys become "" or 0 through the opt getters.
						musicInfo.musicId = object.optLong("audioId");
						musicInfo.singer = object.optString("singer");
						musicInfo.posterUrl = object.optString("posterUrl");
						musicInfo.url = object.optString("url");
						musicInfo.md5 = object.optString("md5");
						musicInfo.type = object.optString("type");
						musicInfo.fileName = object.optString("filename");
						musicInfo.duration = object.optLong("duration");
						musicInfo.rowKey = object.optString("rowKey");
						items.add(musicInfo);
					}
					result.musicInfos = items;
				}
			}

			if (jsonObject != null && jsonObject.has("hasMore")) {
				result.hasMore = jsonObject.optBoolean("hasMore");
			}

			if (jsonObject != null && jsonObject.has("count")) {
				result.count = jsonObject.optLong("count");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
