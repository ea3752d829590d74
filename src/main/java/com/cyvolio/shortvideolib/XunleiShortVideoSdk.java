/*
 * Static entry point for the short-video SDK. Each public method first checks that the device runs
 * an Android API above 17, and most also check that initSdk has succeeded. It then forwards to the
 * shared XunleiShortVideoSdkImpl singleton, DraftUtil, LoginSDKManager or an activity launcher.
 * initSdk must run first: until the singleton's init flag is set, every guarded call returns
 * without effect, so a listener registered earlier is dropped. Page launchers also require a
 * logged-in user and otherwise show a bottom toast. A few setters (network type, GPS callback,
 * cover and dialog switches) skip both checks and may be called at any time.
 */
package com.cyvolio.shortvideolib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.common.XunleiRecorderStateHelper;
import com.common.dialogs.CommonConfirmDialog;
import com.common.log.AppLogger;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.display.XlpsCameraFilterManager;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.sensetime.stmobile.utils.DraftUtil;
import com.sensetime.stmobile.utils.FileUtils;
import com.cyvolio.shortvideolib.activity.XlpsDraftActivity;
import com.cyvolio.shortvideolib.activity.xlmedia.filter.XlpsFilterManager;
import com.cyvolio.shortvideolib.activity.music.XunLeiBaseMusicFragment;
import com.cyvolio.shortvideolib.activity.music.XunleiCategoryNewActivity;
import com.cyvolio.shortvideolib.activity.music.XunleiMusicNewActivity;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.location.XlpsLocationManager;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsCallback;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.phone.XlpsPhoneCheckListener;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.xlmediasdk.media.xmobject.XMNative;

import java.io.File;
import java.util.List;

/**
 * 使用本sdk需要先调用initSdk()方法
 *
 */
public class XunleiShortVideoSdk {
    static final String TAG = "XunleiShortVideoSdk";
    /**
     * Fetched once at class load; the singleton is created eagerly in its own class, so this
     * reference never changes.
     */
    private static XunleiShortVideoSdkImpl sImpl = XunleiShortVideoSdkImpl.getInstance();

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB); the product is computed in int, fits well
     * below Integer.MAX_VALUE, and is then widened to long.
     */
    private static final long MUSIC_CACHE_LIMIT = 100 * 1024 * 1024;

    /**
     * Runs on the worker thread started by initSdk. It measures the whole music directory and,
     * once the total reaches the limit, empties it in one step instead of trimming it back under
     * the limit. For example, 104,857,600 bytes or more clears everything, while 104,857,599
     * leaves it untouched. Any exception is printed and swallowed, so the model-file copy that
     * follows in that task still runs.
     */
    private static void checkCacheMusicSize() {
        if (!isValidAndroidApi()) {
            return;
        }
        try {
            String musicPath = SdkConfig.getMusicPath();
            File file = new File(musicPath);
            // A missing directory is simply skipped; nothing is created here.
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

    /**
     * 异步检查未完成的草稿视频
     *
     * @param context
     * @param callback
     */
    public static void checkUnfinishedVideo(final Context context,
                                            final XunleiCheckVideoCallback callback) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // The draft query and legality check run inside this Runnable, so the callback fires on
        // whichever thread CustomThreadPool.asyncWork uses, and UI work inside it must be posted
        // to the main thread. On a low API level or before init, the callback is never called at
        // all.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                final ShotDraft shotDraft = DraftUtil.queryAutoSavedVideo();
                if (null != shotDraft) {
                    DebugLog.i("wang.log.back", "  auto save id:    " + shotDraft.mId);
                }

                // The boolean handed to the callback comes solely from isLegalVideoDraft; the id
                // logged above is only diagnostic.
                boolean needRestoreDraft = DraftUtil.isLegalVideoDraft(context, shotDraft);
                if (null != callback) {
                    callback.onCheckComplete(needRestoreDraft);
                }
            }
        });
    }

    /**
     * 清理所有草稿
     */
    public static void clearAllDraft() {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        DraftUtil.clearAllDrafts();
    }

    /**
     * 清除登录信息。
     */
    public static void clearLoginInfo() {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).logout();
    }

    /**
     * 删除草稿
     *
     * @param draft
     */
    public static void deleteDraft(ShotDraft draft) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        AppLogger.print("log.backDraft", " deleteDraft---------------------------------");
        DraftUtil.deleteDraft(draft, null);
    }

    /**
     * Single source for the minimum-API rule; every guard in this class goes through
     * isValidAndroidApi, which compares against this value.
     */
    public static int getLimitAndroidApi() {
        return 17;
    }

    /**
     * 初始化相关数据
     *
     * @param context    context
     * @param initParams 初始化所需参数。
     * @return true-初始化成功, false-初始化失败
     */
    public static boolean initSdk(Context context, XunleiShortVideoSdkParams.InitParam initParams) {
        // 检查参数
        if (context == null || initParams == null) {
            return false;
        }

        if (!isValidAndroidApi()) {
            return false;
        }

        // Both values must be non-empty. InitParam defaults them to empty strings, so a param
        // whose setters were never called is rejected here with a warning.
        if (TextUtils.isEmpty(initParams.getAppId()) || TextUtils.isEmpty(initParams.getSecretKey())) {
            DebugLog.w(TAG, "initSdk - You must set AppId and SecretKey for initParam");
            return false;
        }
        // Only the application context is kept, so the SDK holds no reference to the caller's
        // Activity. setApplicationContext keeps the first value it receives, so a later initSdk
        // with another context does not replace it.
        Context appContext = context.getApplicationContext();

        XunleiShortVideoSdkImpl.setApplicationContext(appContext);
        // Must follow setApplicationContext, because the background task below reads the context
        // back through getApplicationContext. init ignores repeat calls, but the rest of this
        // method still runs again and returns true.
        sImpl.init(appContext, initParams);

        // The return value is discarded; the call is made only for its effect during init.
        XunleiRecorderStateHelper.getInstance();

        // 初始化美颜、滤镜
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                // Filter setup, music-cache tidy and model copy run in this order on the worker
                // thread. initSdk returns before they finish, so a true result does not mean
                // filters or model files are ready yet.
                XlpsCameraFilterManager.getInstance().initFilter();
                XlpsFilterManager.copyFiltersToCache();
                checkCacheMusicSize();
                FileUtils.copyModelFiles(XunleiShortVideoSdkImpl.getApplicationContext()); // 拷贝模型文件
            }
        });

        // Runs on the calling thread while the background task above may still be working.
        XlpsActionManager.getInstance().initAction();
        return true;
    }

    /**
     * Independent of initSdk: no API or init check, and SdkConfig's log path goes straight to the
     * native module.
     */
    public static void initXlmediaLog(){
        XMNative.module_init(SdkConfig.getXLmediaSdkLogPath());
    }

    /**
     * 是否已经初始化
     *
     * @return true-表示已初始化，false-表示未初始化
     */
    public static boolean isInited() {
        // On a device at API 17 or lower this returns false without consulting the singleton, so
        // such devices are treated as never initialized.
        if (!isValidAndroidApi()) {
            return false;
        }
        boolean isInited = sImpl.isInited();
        if (!isInited) {
            // Logged on every guarded call made before initSdk, which makes the skipped calls
            // visible in the log.
            DebugLog.w(TAG, "XunleiShortVideo Sdk must been initialized first!!!");
        }
        return isInited;
    }

    public static boolean isValidAndroidApi() {
        // Strict comparison: SDK_INT 17 gives false, 18 gives true.
        return Build.VERSION.SDK_INT > getLimitAndroidApi();
    }

    /**
     * 异步读取sql 草稿
     *
     * @param callback 查询成功以后的回掉
     */
    public static void loadSavedDraft(final XunleiLoadDraftCallback callback) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // Adapts DraftUtil's callback type to the public one. The list is passed through as
        // received, and with a null callback it is discarded.
        DraftUtil.loadSavedDraft(new DraftUtil.LoadDraftCallback() {
            @Override
            public void onLoadComplete(List<ShotDraft> shotDrafts) {
                if (null != callback) {
                    callback.onLoadComplete(shotDrafts);
                }
            }
        });
    }

    /**
     * 打开草稿箱
     */
    public static void openDraftActivity(Activity activity) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        XlpsDraftActivity.startSelf(activity);
    }

    /**
     * 打开草稿箱
     *
     * @param activity
     * @param viewDraftId 需要自动打开的草稿箱的id
     */
    public static void openDraftActivityWithDraftId(Activity activity, long viewDraftId) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        XlpsDraftActivity.startSelfWithDraftId(activity, viewDraftId);
    }

    /**
     * 注册获取设备id 的监听器
     */
    public static void registerDeviceIdCallback(XlpsDeviceIdCallback callback) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // Stored on the singleton only after init; a callback registered before initSdk is dropped
        // and must be registered again.
        sImpl.setDeviceIdCallback(callback);
    }

    /**
     * 注册检查用户是否绑定手机号的监听回调
     *
     * @param listener
     */
    public static void registerPhoneCheckListener(XlpsPhoneCheckListener listener) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        sImpl.setPhoneCheckListener(listener);
    }

    /**
     * 注册 上报监听器
     */
    public static void registerReportCallback(XunleiReportCallback callback) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }

        // Replaces any previously registered report callback; passing null clears it.
        sImpl.setReportCallback(callback);
    }

    /**
     * 注册 视频上传结果监听
     */
    public static void registerUploadListener(XunleiUploadListener callback) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // Overwrites the single stored listener; only the most recently registered one is kept.
        sImpl.setUploadListener(callback);
    }

    public static void registerUploadProgressListener(XunleiUploadProgressListener progressListener) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        sImpl.setUploadProgressListener(progressListener);
    }

    /**
     * 重新上传
     *
     * @param draftId
     */
    public static void retryUpload(long draftId) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // The draft id is handed to the upload manager without checking here whether such a draft
        // exists.
        sImpl.retryUpload(draftId);
    }

    public static void setCoverModuleEnable(boolean isEnabled) {
        // Like the other ApiConstant switches, this has no API or init guard and may be called
        // before initSdk.
        ApiConstant.setVideoCoverState(isEnabled);
    }

    /**
     * 设置GpsCallback
     *
     * @param callback
     */
    public static void setGpsCallback(XlpsGpsCallback callback) {
        // Unguarded: the location manager singleton accepts the callback even before initSdk or on
        // old API levels.
        XlpsLocationManager.getInstance().setGpsCallback(callback);
    }

    /**
     * 设置登录信息
     */
    public static void setLoginInfo(XlpsLoginInfo loginInfo) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).setLoginInfo(loginInfo);
    }

    /**
     * 设置登录信息
     */
    public static void setLoginInfo(String userId, String userName, String nikeName, String token) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // Argument order: userName is passed first and userId second, unlike this method's own
        // parameter list.
        LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).setLoginInfo(userName, userId, nikeName, token);
    }

    public static void setStarPlanDialogState(boolean isEnabled) {
        ApiConstant.setStarPlanDialogState(isEnabled);
    }

    /**
     * 继续编辑未完成视频草稿
     */
    public static void startDraft(final Context context) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // context must be an Activity, because the dialog callbacks below cast it to start pages
        // and post to the UI thread.
        final ShotDraft shotDraft = DraftUtil.getLastAutoSaveVideoDraft(context);
        DebugLog.i("wang.log.backDraft", " id: " + shotDraft.mId);
        boolean needRestoreDraft = DraftUtil.isLegalVideoDraft(context, shotDraft);
        // When the draft is not restorable, nothing is shown or reported and the method simply
        // returns.
        if (needRestoreDraft) {
            final CommonConfirmDialog xunleiAlertDialog = new CommonConfirmDialog(context);
            xunleiAlertDialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
            xunleiAlertDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining reports "n" and continues to the normal creation flow, which
                    // checks login again before opening the music category page.
                    EditPageReport.reportUncompleteVideoClick("n");
                    startXunleiUploadActivity((Activity) context);
                }
            });
            // Accepting reports "y", shows a loading view and keeps the dialog open until
            // DraftUtil reports back through the listener.
            xunleiAlertDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    EditPageReport.reportUncompleteVideoClick("y");
                    xunleiAlertDialog.showLoadingView();
                    // Failure and success tear the dialog down identically. Both go through
                    // runOnUiThread, so DraftUtil may invoke them from any thread while dialog
                    // calls still happen on the UI thread.
                    DraftUtil.DraftListener draftListener = new DraftUtil.DraftListener() {
                        @Override
                        public void onFail() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    xunleiAlertDialog.hideLoadingView();
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    xunleiAlertDialog.hideLoadingView();
                                    dialog.dismiss();
                                }
                            });
                        }
                    };
                    DraftUtil.editDraft(shotDraft, (Activity) context, draftListener);
                    // Logged right after editDraft is called, using the draft object as queried,
                    // whatever the edit's outcome.
                    Log.i("xlps.clip", "queryed draft: " + shotDraft.mMusicClipInfo);
                }
            });
            xunleiAlertDialog.setTitle(R.string.xlps_tip);
            xunleiAlertDialog.setMessage(R.string.xlps_video_draft_record);
            xunleiAlertDialog.setConfirmButtonText("确定");

            xunleiAlertDialog.show();
        }
    }

    /**
     * Checks only the API level; the init and login checks live in the category launcher it calls,
     * while the sticker branch goes straight to XunleiStickerActivity. Extras are stored on the
     * singleton before branching, and a null argument leaves any previously stored extras in
     * place.
     */
    public static void startWithExtras(Activity activity, XlpsExtrasParams extrasParams) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (null == extrasParams) {
            startXunleiMusicCategoryActivity(activity, XunLeiBaseMusicFragment.From.SETTING);
        } else {
            sImpl.setExtraParams(extrasParams);
            // -1 means no music was chosen. For example, musicId -1 opens the category page, while
            // musicId 42 opens the shooting page preloaded with track 42.
            if (extrasParams.getMusicId() == -1L) { // 没有指定音乐id
                startXunleiMusicCategoryActivity(activity, XunLeiBaseMusicFragment.From.SETTING);
            } else { // 从目前配置的拍摄界面进去
                XunleiStickerActivity.startSelf(activity, extrasParams.getMusicId());
            }

        }
    }

    /**
     * 启动音乐列表页面
     *
     * @param context      context
     * @param categoryId   category id for request
     * @param categoryName name for show
     */
    public static void startXunleiMusicActivity(Context context, long categoryId, String categoryName) {
        if (!isValidAndroidApi()) {
            return;
        }
        // Defaults the origin to SETTING; all guards run again in the four-argument overload.
        startXunleiMusicActivity(context, categoryId, categoryName, XunLeiBaseMusicFragment.From.SETTING);
    }

    public static void startXunleiMusicActivity(Context context, long categoryId, String categoryName, XunLeiBaseMusicFragment.From from) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // The pages opened below need a logged-in user; otherwise a bottom toast appears and
        // nothing starts.
        if (!LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).isLogined()) {
            ToastManager.showBottomToast(context, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请先登录！");
            return;
        }
        Intent intent = new Intent(context, XunleiMusicNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("category_Id", categoryId);
        bundle.putString("category_name", categoryName);
        // putSerializable requires From to be Serializable.
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startXunleiMusicActivityForResult(Activity fromActivity, long categoryId, String categoryName, XunLeiBaseMusicFragment.From from, int requestCode) {
        if (!isValidAndroidApi()) {
            return;
        }
        // Defaults isFromGlobal to true, which is stored under category_should_load_data.
        startXunleiMusicActivityForResult(fromActivity, categoryId, categoryName, from

                , true, requestCode);
    }

    public static void startXunleiMusicActivityForResult(Activity fromActivity, long categoryId, String categoryName, XunLeiBaseMusicFragment.From from

            , boolean isFromGlobal, int requestCode) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }

        if (!LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).isLogined()) {
            ToastManager.showBottomToast(fromActivity, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请先登录！");
            return;
        }
        Intent intent = new Intent(fromActivity, XunleiMusicNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("category_Id", categoryId);
        bundle.putString("category_name", categoryName);
        // Only the for-result variant passes this flag; startXunleiMusicActivity leaves it unset.
        bundle.putBoolean("category_should_load_data", isFromGlobal);
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        // The result arrives in fromActivity.onActivityResult with the given requestCode.
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动音乐配置首页
     *
     * @param activity
     */
    public static void startXunleiMusicCategoryActivity(Activity activity) {
        if (!isValidAndroidApi()) {
            return;
        }
        // Passes a null From, which the Context overload forwards to
        // XunleiCategoryNewActivity.startSelf unchanged.
        startXunleiMusicCategoryActivity(activity, null);
    }

    /**
     * 启动音乐配置首页
     *
     * @param context
     */
    public static void startXunleiMusicCategoryActivity(Context context, XunLeiBaseMusicFragment.From from) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }

        if (!LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).isLogined()) {
            ToastManager.showBottomToast(context, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请先登录！");
            return;
        }
        XunleiCategoryNewActivity.startSelf(context, from);
    }

    /**
     * 启动音乐配置首页，并等待结果返回
     *
     * @param activity
     */
    public static void startXunleiMusicCategoryActivityForResult(Activity activity, XunLeiBaseMusicFragment.From from, int requestCode) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        if (!LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).isLogined()) {
            ToastManager.showBottomToast(activity, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请先登录！");
            return;
        }
        Intent intent = new Intent(activity, XunleiCategoryNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        // The result is delivered to activity.onActivityResult with requestCode.
        activity.startActivityForResult(intent, requestCode);

    }

    public static void startXunleiMusicCategoryActivityForResult(Fragment fragment, XunLeiBaseMusicFragment.From from, int requestCode) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        if (!LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).isLogined()) {
            // fragment.getContext() supplies both the toast and the Intent context, so the
            // fragment must be attached when this is called.
            ToastManager.showBottomToast(fragment.getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请先登录！");
            return;
        }
        Intent intent = new Intent(fragment.getContext(), XunleiCategoryNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        // Starting through the fragment routes the result to the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * 启动音乐配置首页
     *
     * @param context context
     */
    public static void startXunleiUploadActivity(final Activity context) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        if (!LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).isLogined()) {
            ToastManager.showBottomToast(context, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请先登录！");
            return;
        }
        // Opens the music category page with origin SETTING; that overload repeats the API, init
        // and login checks.
        startXunleiMusicCategoryActivity(context, XunLeiBaseMusicFragment.From.SETTING);
    }

    /**
     * 开关美颜
     *
     * @param open
     */
    public static void switchBeauty(boolean open) {
        if (!isValidAndroidApi()) {
            return;
        }
        if (!isInited()) {
            return;
        }
        // Only flips the flag on the singleton; code reading isOpenBeauty sees the new value the
        // next time it checks.
        sImpl.setOpenBeauty(open);
    }

    /**
     * 切换网络时调用
     *
     * @param type
     */
    public static void switchNetWorkType(ApiConstant.SdkNetWork type) {
        // Unguarded, so the network type can be switched before initSdk.
        ApiConstant.switchNetWorkType(type);
    }

    /**
     * 反初始化Sdk
     */
    public static void uninitSdk() {
        if (!isValidAndroidApi()) {
            return;
        }
        // When not initialized, the call only logs the isInited warning.
        if (isInited()) {
            sImpl.uninit();
        }
    }
}
