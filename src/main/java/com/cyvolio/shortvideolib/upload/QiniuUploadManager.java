/*
 * Uploads a local file to Qiniu storage through one SDK UploadManager, built per instance with
 * chunked, resumable uploads whose progress records are kept in a directory on external storage.
 * Callers pack the object key, upload token and mission id into a Bundle with buildExtra and hand
 * it to put. put unpacks the Bundle and turns the SDK's completion, progress and cancellation
 * callbacks into calls on the listener interfaces before starting the upload. When the extra
 * Bundle is null, put starts nothing and calls no listener.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.upload.monitor.IUploadManager;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class QiniuUploadManager implements IUploadManager {
    private static final String TAG = QiniuUploadManager.class.getSimpleName();

    private static final String VIDEO_KEY = "gcid";
    private static final String VIDEO_TOKEN = "token";
    private static final String VIDEO_MISSION = "mission";

    /**
     * The recorder directory is a dot-prefixed folder directly under the external storage root,
     * shared by every instance.
     */
    private static final String RECORDER_PATH = Environment.getExternalStorageDirectory() + "/.fileexplorer/";

    private UploadManager mUploadManager;

    private Context mContext;

    public QiniuUploadManager(Context context) {
        mContext = context.getApplicationContext();

        mUploadManager = createManager();
    }

    /**
     * Stores the values under the same keys that put reads back. The mission is stored as a
     * Serializable Long, and put reads it with getLong and a default of 0, so a null mission
     * arrives in the listeners as 0.
     */
    public static Bundle buildExtra(String gcid, String token, Long mission) {
        Bundle extra = new Bundle();
        extra.putString(VIDEO_KEY, gcid);
        extra.putString(VIDEO_TOKEN, token);
        extra.putSerializable(VIDEO_MISSION, mission);

        return extra;
    }

    private UploadManager createManager() {
        // The directory is created if it is absent, so that FileRecorder has somewhere to write
        // its resume records.
        File file = new File(RECORDER_PATH);
        if(!file.exists()) {
            file.mkdir();
        }

        // If FileRecorder throws, the failure is only logged, and the null recorder is passed on
        // to the configuration.
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(RECORDER_PATH);
        } catch (IOException e) {
            DebugLog.d(TAG, "create upload recorder failed:" + e.getMessage());
        }

        // Each record is named by the object key, then "_._", then the reversed absolute file
        // path. For example, key "abc" with file "/sd/v.mp4" gives "abc_._4pm.v/ds/". The same
        // file under the same key therefore finds its earlier record, while different files under
        // one key do not collide.
        KeyGenerator keyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                return path;
            }
        };

        // Uploads use 256 KiB chunks, with chunked upload above 512 KiB, a 10 s connect timeout
        // and a 60 s response timeout. The second recorder call is the one that supplies the key
        // generator above.
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024)
                .putThreshhold(512 * 1024).connectTimeout(10)
                .responseTimeout(60).recorder(fileRecorder)
                .recorder(fileRecorder, keyGenerator).zone(ApiConstant.getUploadZone())
                .build();
        UploadManager uploadManager = new UploadManager(config);
        return uploadManager;
    }

    @Override
    public void put(final String path,
                    final OnProgressListener progressListener,
                    final OnCompletionListener completionListener,
                    final OnCancelListener cancelListener,
                    Bundle extra)
    {
        if(extra != null) {
            final String gcid = extra.getString(VIDEO_KEY);
            final String token = extra.getString(VIDEO_TOKEN);
            // The mission id is not used by the upload itself. It is only echoed back in every
            // listener call, so callers can match callbacks to missions.
            final Long missionId = extra.getLong(VIDEO_MISSION, 0);

            UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // 1: success, 2: failure
                    if(info != null && info.isOK()) {
                        if(completionListener != null) {
                            completionListener.onComplete(key, path, missionId, 1);
                        }
                    }else {
                        if(completionListener != null) {
                            completionListener.onComplete(key, path, missionId, 2);
                        }
                    }
                }
            };

            // No extra parameters are sent, CRC checking is enabled, and the last two arguments
            // are the progress and cancellation hooks.
            UploadOptions uploadOptions = new UploadOptions(null, "", true,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                                if (progressListener != null) {
                                    // The SDK fraction is scaled to a whole percentage and clamped
                                    // to 0..100. For example, 0.4567 gives 45, a negative value
                                    // gives 0, and 1.2 gives 100.
                                    int progress = (int) (percent * 100);
                                    if (progress <= 0)
                                        progress = 0;
                                    progress = progress < 100 ? progress : 100;
                                    progressListener.onProgress(key, path, missionId, progress);
                                }
                            }
                    },
                    new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            // The SDK polls this during the upload. A supplied cancel listener
                            // alone decides the result; only when there is none does loss of
                            // internet access cancel the upload.
                            boolean canceled = false;
                            if(cancelListener != null) {
                                canceled = cancelListener.onCancel(gcid, path, missionId);
                            } else if(!NetworkUtils.hasInternet(mContext)) {
                                canceled = true;
                            }
                            return canceled;
                        }
                    });
            // The gcid serves as the object key under which the file is stored.
            mUploadManager.put(path, gcid, token, upCompletionHandler, uploadOptions);
        }
    }
}
