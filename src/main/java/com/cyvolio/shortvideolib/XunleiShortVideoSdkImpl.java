/*
 * Holds the SDK's process-wide state behind the facade. One eagerly created instance carries the
 * init flag, beauty and exit flags, extra launch parameters and the listeners the host app
 * registers, alongside a static application context. init copies the InitParam values into
 * SdkConfig, converts stored drafts in the database, starts the media layer and sets up file
 * logging, and refuses to run twice. The application context is normally set by the facade's
 * initSdk; if it is requested before that, it is recovered by reflection from the current process.
 * Apart from sApplicationContext, fields are plain members with no synchronization.
 */
package com.cyvolio.shortvideolib;

import android.app.Application;
import android.content.Context;

import com.common.XunleiRecorderStateHelper;
import com.common.log.AppLogger;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaManager;
import com.cyvolio.shortvideolib.phone.XlpsPhoneCheckListener;
import com.cyvolio.shortvideolib.upload.VideoUploadManager;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;

import java.io.File;

public class XunleiShortVideoSdkImpl {

    static final String TAG = "XunleiShortVideoSdkImpl";

    private static final long MUSIC_CACHE_LIMIT = 100 * 1024 * 1024;
    private static XunleiShortVideoSdkImpl sInstance = new XunleiShortVideoSdkImpl();
    /**
     * volatile so that the double-checked write in setApplicationContext is seen by readers that
     * skip the lock.
     */
    static volatile Context sApplicationContext;

    private XlpsDeviceIdCallback mDeviceIdCallback;
    private XlpsExtrasParams mExtraParams;
    private XlpsPhoneCheckListener mPhoneCheckListener;
    private XunleiReportCallback mReportCallback;
    private XunleiUploadListener mUploadListener;
    private XunleiUploadProgressListener mUploadProgressListener;
    private boolean mIsNeedExited = false;

    private boolean mInited = false; // 是否完成初始化
    private boolean mOpenBeauty = true; // 是否开启美颜

    /**
     * Prefers the given context's application context. With null it calls
     * ActivityThread.currentApplication through reflection and returns null if that yields nothing
     * or throws.
     */
    private static Context getAppContext(Context sdkContext) {
        if (sdkContext != null) {
            return sdkContext.getApplicationContext();
        }
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
            if (application != null) {
                return application.getApplicationContext();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lazy and lock-free. If nothing is stored yet it falls back to reflection, and that result
     * then keeps setApplicationContext from storing a different one, because that method only
     * writes while the field is null.
     */
    public static Context getApplicationContext() {
        if (sApplicationContext == null) {
            sApplicationContext = getAppContext(null);
        }
        return sApplicationContext;
    }

    public static XunleiShortVideoSdkImpl getInstance() {
        return sInstance;
    }

    private void initExtraParams(XlpsExtrasParams extrasParams) {

    }

    public static Context setApplicationContext(Context sdkContext) {
        if (sApplicationContext == null) {
            // Locks on the facade class rather than this class. The second null check inside the
            // lock stops two threads from both assigning.
            synchronized (XunleiShortVideoSdk.class) {
                if (sApplicationContext == null) {
                    sApplicationContext = getAppContext(sdkContext);
                }
            }
        }
        return sApplicationContext;
    }

    /**
     * Same rule as the facade's cache check: once the music directory totals 104,857,600 bytes or
     * more, its contents are deleted. Exceptions are printed and swallowed.
     */
    void checkAndTidyMusicCacheBySize() {
        try {
            String musicPath = SdkConfig.getMusicPath();
            File file = new File(musicPath);
            if (file != null && file.exists()) {
                long dirSize = FileUtil.getDirSize(file);
                if (dirSize >= MUSIC_CACHE_LIMIT) {  // 超过限制大小， 直接 删除内容
                    FileUtil.deleteChildren(file);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public XlpsDeviceIdCallback getDeviceIdCallback() {
        return mDeviceIdCallback;
    }

    public XlpsExtrasParams getExtraParams() {
        return mExtraParams;
    }

    public XlpsPhoneCheckListener getPhoneCheckListener() {
        return mPhoneCheckListener;
    }

    public XunleiReportCallback getReportCallback() {
        return mReportCallback;
    }

    public XunleiUploadListener getUploadListener() {
        return mUploadListener;
    }

    public XunleiUploadProgressListener getUploadProgressListener() {
        return mUploadProgressListener;
    }

    /**
     * 初始化
     *
     * @param initParams
     */
    void init(Context context, XunleiShortVideoSdkParams.InitParam initParams) {
        // A second call only logs a warning, and the first InitParam's values stay in SdkConfig.
        if (isInited()) {
            DebugLog.w(TAG, "init - Sdk has been initialized");
            return;
        }

        DebugLog.d(TAG, "init");

        // Set before the steps below, so isInited already reports true while they run.
        mInited = true;

        // 设置参数
        SdkConfig.setAppIdAndSecretKey(initParams.getAppId(), initParams.getSecretKey());
        SdkConfig.setRecorderPath(initParams.getVideoSavePath());
        SdkConfig.setDeviceId(initParams.getDeviceId());

        // 对数据库操作
        DraftUtil.saveSerializableShortToDb();  // 进行转换数据库操作

        // Receives the context passed in by initSdk, which is already the application context.
        XlpsXlMediaManager.init(context);

        AppLogger.log(TAG, "SDKLog.initialize--------------------------------------------------");
        AppLogger.init(SdkConfig.getSDkLogDir());
    }

    public boolean isInited() {
        return mInited;
    }

    public boolean isNeedExited() {
        return mIsNeedExited;
    }

    public boolean isOpenBeauty() {
        return mOpenBeauty;
    }

    public void resetExtasParams() {
        mExtraParams = null;
    }

    void retryUpload(long draftId) {
        // Delegates to the upload manager obtained with the stored application context.
        VideoUploadManager.getInstance(getApplicationContext()).requestRetry(draftId); // 上传重试
    }

    public void setDeviceIdCallback(XlpsDeviceIdCallback deviceIdCallback) {
        mDeviceIdCallback = deviceIdCallback;
    }

    public void setExtraParams(XlpsExtrasParams extraParams) {
        mExtraParams = extraParams;
        initExtraParams(mExtraParams);
    }

    public void setNeedExited(boolean needExited) {
        mIsNeedExited = needExited;
    }

    public void setOpenBeauty(boolean isOpenBeauty) {
        this.mOpenBeauty = isOpenBeauty;
    }

    public void setPhoneCheckListener(XlpsPhoneCheckListener listener) {
        mPhoneCheckListener = listener;
    }

    /**
     * Package-private, like the two upload setters below, so code outside the package sets these
     * only through the facade's guarded register methods.
     */
    void setReportCallback(XunleiReportCallback callback) {
        mReportCallback = callback;
    }

    void setUploadListener(XunleiUploadListener listener) {
        mUploadListener = listener;
    }

    void setUploadProgressListener(XunleiUploadProgressListener mUploadProgressListener) {
        this.mUploadProgressListener = mUploadProgressListener;
    }

    /**
     * uninit
     */
    void uninit() {
        DebugLog.d(TAG, "uninit");
        // Only re-arms the recorder helper's performance-toast flag; listeners, extras and the
        // init flag are left as they are.
        XunleiRecorderStateHelper.getInstance().setsNeedShowPerformanceToast(true);
    }


}
