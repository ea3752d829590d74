/*
 * Stores API response JSON in a database table keyed by cache key, stamping each row with the time
 * it was written. Rows are read back optionally limited by age. One lazily created instance wraps
 * the DAO, and its synchronized methods serialize access to it.
 */
package com.cyvolio.shortvideo.api;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideo.dao.ResponseCache;
import com.cyvolio.shortvideo.dao.ResponseCacheDao;
import com.cyvolio.shortvideo.dao.ResponseCacheSessionProvider;

import java.util.List;

public class ResponseCacheManager {

	private static volatile ResponseCacheManager instance;

	/**
	 * Double-checked locking on the volatile field builds the instance once; later calls ignore
	 * the context they pass.
	 */
	public static ResponseCacheManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ResponseCacheManager.class) {
				if (instance == null) {
					instance = new ResponseCacheManager(context);
				}
			}
		}
		return instance;
	}

	private ResponseCacheDao dao;

	private ResponseCacheManager(Context context) {
		dao = ResponseCacheSessionProvider.getResponseCacheSession(context.getApplicationContext()).getResponseCacheDao();
	}

	/**
	 * An empty key or empty JSON is rejected with false; otherwise the row is inserted or replaced
	 * with the current time.
	 */
	public synchronized boolean put(String cacheKey, String apiResponseJson) {
		if (TextUtils.isEmpty(cacheKey)) {
			return false;
		}

		if (TextUtils.isEmpty(apiResponseJson)) {
			return false;
		}

		ResponseCache cache = new ResponseCache();
		cache.setCacheKey(cacheKey);
		cache.setResponseJson(apiResponseJson);
		cache.setTimestamp(System.currentTimeMillis());

		dao.insertOrReplace(cache);
		return true;
	}

	public synchronized String get(String cacheKey) {
		return getWithinMaxAge(cacheKey, Long.MAX_VALUE);
	}

	public synchronized String getWithinMaxAge(String cacheKey, long maxAgeInMilliseconds) {
		if (TextUtils.isEmpty(cacheKey)) {
			return null;
		}

		// Rows must be newer than now minus the max age: at now 1,000,000 ms and max age 60,000
		// the cutoff is 940,000. get passes Long.MAX_VALUE, giving a negative cutoff that every
		// stored timestamp exceeds.
		long validTime = System.currentTimeMillis() - maxAgeInMilliseconds;
		List<ResponseCache> result = dao.queryBuilder().where(
				ResponseCacheDao.Properties.cacheKey.eq(cacheKey),
				ResponseCacheDao.Properties.timestamp.gt(validTime)).list();

		if (result == null || result.isEmpty()) {
			return null;
		}

		return result.get(0).getResponseJson();
	}
}
