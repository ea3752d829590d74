/*
 * Fetches music categories, per-category music lists, single music details and keyword search
 * results from the API host, and caches per-category music lists on disk. Each fetch method fills
 * a request object, runs it inside a Runnable handed to CustomThreadPool.asyncWork, and answers
 * through ResultCallback. onResponse gets the raw JSON string for categories and lists, and a
 * parsed MusicInfo or MusicSearchVo for the other two; onError covers a bad response or an
 * exception. serializeHistoryData and deserializeHistoryData pair up through one cache file per
 * category id, and downloads go to OkHttpClientManager.
 */
package com.cyvolio.shortvideolib.activity.music.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.shortvideolib.activity.music.XunLeiSearchMusicRequest;
import com.cyvolio.shortvideolib.activity.music.XunleiMusicInfoResponse;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MusicNetManager {

	private static final String TAG = MusicNetManager.class.getSimpleName();
	private static MusicNetManager musicNetManager;
	/**
	 * Resolved once when the class loads; every endpoint URL is this prefix plus a relative path
	 * such as "api/audio/list".
	 */
	private static final String HOST = ApiConstant.getBaseMcpApiUrl();
	/**
	 * Prefix of the cache file names; category id 7 gives the file "music_file_name_7" in the app
	 * cache directory, and MUSIC_CATEGORY_ID gives "music_file_name_-1".
	 */
	private static final String MUSIC_FILE_NAME = "music_file_name";
	public static final int MUSIC_CATEGORY_ID = -1;

	/**
	 * Lazily creates the single instance; the second null check inside the class lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static MusicNetManager getInstance() {
		if (musicNetManager == null) {
			synchronized (MusicNetManager.class) {
				if (musicNetManager == null) {
					musicNetManager = new MusicNetManager();
				}
			}
		}

		return musicNetManager;
	}

	private MusicNetManager() {

	}

	public void getMusicCategory(final ResultCallback resultCallback,
			final long startOrderId, final int pageSize) {
		// Callbacks are invoked from inside this Runnable, so callers cannot assume they run on
		// the thread that called this method.
		CustomThreadPool.asyncWork(new Runnable() {
					@Override
					public void run() {
						String url = HOST + "api/audio/category/list";
						XunLeiMusicCategoryRequest request = new XunLeiMusicCategoryRequest(
								url);
						request.startOrderId = startOrderId;
						request.pageSize = pageSize;
						XunleiMusicCategoryResponse response = (XunleiMusicCategoryResponse) request
								.performConnect();

						try {
							Log.d(TAG,
									"getMusicByCategoryId stateCode="
											+ response.getResponseCode());
							// A null or non-OK response goes to onError; onResponse receives the
							// unparsed JSON string.
							if (response != null && response.isResponseOk()) {
								String result = response.getResult();
								Log.d(TAG, "getMusicCategory result=" + result);
								if (resultCallback != null) {
									resultCallback.onResponse(result);
								}
							} else {
								if (resultCallback != null) {
									resultCallback.onError();
								}
							}
						} catch (Exception e) {
							// Exceptions thrown while handling the response, including any thrown
							// by onResponse itself, are also reported through onError.
							e.printStackTrace();
							if (resultCallback != null) {
								resultCallback.onError();
							}
						}
					}
				});
	}

	public void getMusicByCategoryId(final ResultCallback resultCallback,
			final long categoryId, final long startOrderId, final int pageSize) {
		CustomThreadPool.asyncWork(new Runnable() {
					@Override
					public void run() {
						String url = HOST + "api/audio/list";
						Log.v(TAG, "getMusicByCategoryId url=" + url);
						XunLeiMusicRequest request = new XunLeiMusicRequest(url);
						request.categoryId = categoryId;
						request.startOrderId = startOrderId;
						request.pageSize = pageSize;
						XunleiMusicResponse response = (XunleiMusicResponse) request
								.performConnect();

						try {
							if (response != null && response.isResponseOk()) {
								String result = response.getResult();
								Log.v(TAG, "getMusicByCategoryId result="
										+ result);
								if (resultCallback != null) {
									resultCallback.onResponse(result);
								}
							} else {
								if (resultCallback != null) {
									resultCallback.onError();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (resultCallback != null) {
								resultCallback.onError();
							}
						}
					}
				});

	}

	public void getMusicInfoById(final long audioId, final ResultCallback resultCallback) {
		CustomThreadPool.asyncWork(new Runnable() {
					@Override
					public void run() {
						String url = HOST + "api/audio/query";
						XunLeiMusicInfoRequest request = new XunLeiMusicInfoRequest(
								url);
						request.audioId = audioId;
						XunleiMusicInfoResponse response = (XunleiMusicInfoResponse) request
								.performConnect();

						try {
							Log.d(TAG,
									"getMusicInfoById stateCode="
											+ response.getResponseCode());
							if (response != null && response.isResponseOk()) {
								String result = response.getResult();
								Log.d(TAG, "getMusicInfoById result=" + result);
								// Parsed before the callback, so onResponse receives a MusicInfo
								// here rather than the JSON string.
								MusicInfo sticker = MusicInfo.findMusicInfo(result);
								if (resultCallback != null) {
									resultCallback.onResponse(sticker);
								}
							} else {
								if (resultCallback != null) {
									resultCallback.onError();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (resultCallback != null) {
								resultCallback.onError();
							}
						}
					}
				});
	}

	public void searchMusicByKeyword(final ResultCallback resultCallback,
			final String keyword, final int count, final String startKey) {
		CustomThreadPool.asyncWork(new Runnable() {
					@Override
					public void run() {
						String url = HOST + "api/audio/search";
						XunLeiSearchMusicRequest request = new XunLeiSearchMusicRequest(
								url);
						request.keyword = keyword;
						request.count = count;
						// A null or empty startKey is sent as "", so both cases produce the same
						// request.
						request.startKey = TextUtils.isEmpty(startKey) ? ""
								: startKey;
						XunleiSearchMusicResponse response = (XunleiSearchMusicResponse) request
								.performConnect();

						try {
							Log.d(TAG, "searchMusicByKeyword stateCode="
									+ response.getResponseCode());
							if (response != null && response.isResponseOk()) {
								String result = response.getResult();
								Log.d(TAG, "searchMusicByKeyword result=" + result);
								// viewType 2 is stamped on every parsed item; the list inside the
								// result stays null when the response has no data entries.
								MusicSearchVo musicSearchVo = MusicSearchVo
										.stringToMusicSearchVo(result, 2);
								if (resultCallback != null) {
									resultCallback.onResponse(musicSearchVo);
								}
							} else {
								if (resultCallback != null) {
									resultCallback.onError();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (resultCallback != null) {
								resultCallback.onError();
							}
						}
					}
				});
	}

	/**
	 * Passes straight through to OkHttpClientManager.downloadAsyn with no threading or checks of
	 * its own.
	 */
	public void downLoadMusic(String url, String destFileDir, String destFileName, OkHttpClientManager.ResultCallback callback) {
		OkHttpClientManager.downloadAsyn(url, destFileDir, destFileName, callback);
	}

	/**
	 * Writes vo as a Java-serialized object to the cache file for musicCategoryId; a null context
	 * or vo makes it do nothing.
	 */
	public void serializeHistoryData(Context context, MusicVo vo, long musicCategoryId) {
		if (context == null || vo == null) {
			return;
		}

		File file = new File(context.getCacheDir(), MUSIC_FILE_NAME + "_" + musicCategoryId);
		// The old file is removed first, so after a failed write deserializeHistoryData returns
		// null for this category instead of older data.
		if (file.exists()) {
			file.delete();
		}
		ObjectOutputStream oos = null;
		try {
			file.createNewFile();
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(vo);
			oos.flush();
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			// Every error is swallowed, so callers get no signal that caching failed.
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns null when context is null, the file is missing, or reading or casting the object
	 * fails; otherwise returns the MusicVo last saved for the same category id.
	 */
	public MusicVo deserializeHistoryData(Context context, long musicCategoryId) {
		if (context == null) {
			return null;
		}

		MusicVo vo = null;
		File file = new File(context.getCacheDir(), MUSIC_FILE_NAME + "_" + musicCategoryId);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			Log.d(TAG, "deserializeHistoryData");
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			Object object = ois.readObject();
			vo =  (MusicVo) object;
		} catch (IOException e) {
			vo = null;
		} catch (Exception e) {
			vo = null;
		} finally {
			try {
				// Closing the ObjectInputStream also closes the wrapped FileInputStream; fis is
				// closed directly only when the ObjectInputStream constructor failed.
				if (ois != null) {
					ois.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
			}
		}

		return vo;
	}
}
