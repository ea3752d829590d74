/*
 * Uploads a local file through the Qiniu UploadManager as an Uploader. The constructor builds one
 * manager whose chunk-resume records are persisted under RECORDER_DIR. Each upload() reads the
 * gcid, token and mission packed by buildBundle and uses the gcid as the storage key. It maps the
 * SDK's callbacks onto the Uploader listeners: progress as a clamped whole percent, completion as
 * 1 or 2, and cancellation from the caller's checker or, without one, from network state.
 */
package com.cyvolio.shortvideo.upload;

import android.content.Context;
import android.os.Bundle;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideolib.api.ApiConstant;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 七牛上传实现
 * 
 * 
 */
public class QiniuUploader implements Uploader {
	private static final String TAG = QiniuUploader.class.getSimpleName();
	/**
	 * Directory for persisted chunk-upload records, so an interrupted large upload can continue
	 * from its last finished chunk.
	 */
	private static final String RECORDER_DIR = AppConfig.appDir + "/qiniu_recorder";
	// 上传管理器
	private UploadManager uploadManager;
	/**
	 * The application context rather than the caller's, so this long-lived object does not hold on
	 * to an Activity.
	 */
	private Context appContext;

	public QiniuUploader(Context context) {
		appContext = context.getApplicationContext();
		uploadManager = createUploadManager();
	}

	/**
	 * 创建上传参数
	 * 
	 * @param gcid
	 *            上传文件的gcid号
	 * @param token
	 *            空间token信息
	 * @param mission
	 *            任务Id
	 */
	public static Bundle buildBundle(String gcid, String token, Long mission) {
		// Keys must match those read in upload(). mission is stored as a Serializable Long and
		// read back with getLong, so a null mission comes back as 0.
		Bundle bundle = new Bundle();
		bundle.putString("gcid", gcid);
		bundle.putString("token", token);
		bundle.putSerializable("mission", mission);
		return bundle;
	}

	/**
	 * 创建上传管理器
	 */
	private UploadManager createUploadManager() {
		File file = new File(RECORDER_DIR);
        // mkdir creates only the last path level, so appDir itself must already exist for this to
        // succeed.
        if (!file.exists()) {
            file.mkdir();
        }
        FileRecorder fileRecorder = null;
        try {
            // If the recorder can't be created it stays null, and uploads still run, just without
            // persisted resume records.
            fileRecorder = new FileRecorder(RECORDER_DIR);
        } catch (IOException e) {
        	LogUtils.verbose(TAG, "create upload recorder failed:" + e.getMessage());
        }
        
        KeyGenerator keyGen = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // The record key is the upload key plus the reversed absolute path. For example,
                // key "k1" and path "/a/v.mp4" give "k1_._4pm.v/a/", so the same key used for
                // different files keeps separate records.
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };
        // Files above 512 KiB are sent in 256 KiB chunks; the timeouts are in seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)        
                .putThreshhold(512 * 1024)   
                .connectTimeout(10)          
                .responseTimeout(60)         
                .recorder(fileRecorder)      // 指定分片上传断点的持久化对象
                .recorder(fileRecorder, keyGen) // 指定分片上传版本信息持久化的对象
                .zone(ApiConstant.getUploadZone())           // 设置区域，指定空间的区域
                .build();
        return new UploadManager(config);
	}

	@Override
	public void upload(final String filePath,
			final ProgressListener progressListener,
			final CompleteListener completeListener,
			final CancelChecker cancelChecker, Bundle extendObj) {
		// Without a Bundle there is no token or key, so nothing is started and no listener is ever
		// called.
		if (extendObj != null) {
			final String gcid = extendObj.getString("gcid");
			String token = extendObj.getString("token");
			final Long mission = extendObj.getLong("mission", 0);
			uploadManager.put(filePath, gcid, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
					// key gId
					if (respInfo != null && respInfo.isOK()) {
						if (completeListener != null) {
							completeListener.onComplete(key, filePath,
									mission, 1);
						}
					} else {
						if (completeListener != null) {
							completeListener.onComplete(key, filePath,
									mission, 2);
						}
					}
				}
			}, new UploadOptions(null, "", true, 
					new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					if (progressListener != null) {
						// The SDK reports percent as a 0..1 fraction, so 0.456 becomes 45 after
						// truncation; anything outside that range is clamped to 0..100.
						int per = (int) (percent * 100);
						per = per > 0 ? per : 0;
						per = per < 100 ? per : 100;
						progressListener.onProgress(key, filePath, mission, per);
					}
				}
			}, new UpCancellationSignal() {
				@Override
				public boolean isCancelled() {
					// 网络中断 或者 网络连接失败导致取消的
					if (cancelChecker != null) {
						return cancelChecker.isCancelled(gcid, filePath, mission);
					} else {
						return !AppUtils.isNetworkConnected(appContext);
					}
				}
			}));
		}

	}
}
