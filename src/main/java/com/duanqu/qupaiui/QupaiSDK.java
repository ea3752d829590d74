/*
 * Boots the Qupai video stack and hands out one shared VideoSessionClientImpl. init loads the
 * native libraries, initializes the JNI glue and system params, and stores the application
 * context. It then builds the session client with fixed project and export settings, configures
 * VideoLoader's disc cache and starts CopyResourcesServices. getVideoSessionClient and
 * getJSONSupport build the client lazily, through double-checked locking on sSyn, when none exists
 * yet. The volatile sVideoSessionClient and the static mContext are the state every path shares.
 */
package com.duanqu.qupaiui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoaderConfiguration;
import com.duanqu.qupai.cache.core.assist.QueueProcessingType;
import com.duanqu.qupai.cache.disc.impl.FileCountLimitedDiscCache;
import com.duanqu.qupai.cache.disc.impl.UnlimitedDiscCache;
import com.duanqu.qupai.cache.disc.naming.TempFileNameGenerator;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupaiui.service.CopyResourcesServices;
import com.duanqu.qupaiui.session.VideoSessionClientImpl;
import com.duanqu.qupaiui.utils.MySystemParams;
import com.cyvolio.shortvideolib.SdkConfig;

import java.io.File;
import java.lang.reflect.Method;

public class QupaiSDK {
    /**
     * Volatile so the double-checked reads in the getters see a client only after
     * initVideoClientInfo has fully configured it and assigned it in its last step.
     */
    private static volatile VideoSessionClientImpl sVideoSessionClient;
    /**
     * Application context, set by init or on the first lazy build. getJSONSupport passes it on, so
     * before init it is null and the build falls back to the reflective lookup in getAppContext.
     */
    private static Context mContext;
    private static Object sSyn = new Object();
    /**
     * Returns the application context of the given context. With null it asks
     * ActivityThread.currentApplication by reflection, and returns null if that lookup throws or
     * yields no application.
     */
    private static Context getAppContext(Context context){
        Context retContext = null;
        if(context != null){
            retContext = context.getApplicationContext();
        }else {
            try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                Application application = (Application) method.invoke(null, (Object[]) null);
                if (application != null) {
                    retContext = application.getApplicationContext();
                }
            }catch (Exception e){
                e.printStackTrace();
                retContext = null;
            }
        }
        return retContext;
    }

    public static JSONSupport getJSONSupport() {
        // Lazily builds the client from the stored context; the second null check under sSyn keeps
        // two racing threads from building two clients.
        if (sVideoSessionClient == null) {
            synchronized (sSyn) {
                if (sVideoSessionClient == null) {
                    initVideoClientInfo(mContext);
                }
            }
        }
        return sVideoSessionClient.getJSONSupport();
    }

    public static VideoSessionClientImpl getVideoSessionClient(Context context) {
        if(sVideoSessionClient == null) {
            synchronized (sSyn) {
                if(sVideoSessionClient == null) {
                    initVideoClientInfo(context);
                }
            }
        }
        return sVideoSessionClient;
    }

    public static void init(Context context) {
        // Loaded in this order before ApplicationGlue.initialize, since native methods cannot run
        // until their library is loaded.
        String[] libs = new String[]{"gnustl_shared", "qupai-media-thirdparty", "qupai-media-jni"};

        for (String lib : libs) {
            System.loadLibrary(lib);
        }
        ApplicationGlue.initialize(context);
        MySystemParams.getInstance().init(context);
        mContext = getAppContext(context);

        // Called directly rather than through the locked getter, so each init call builds a fresh
        // client and replaces any earlier one.
        initVideoClientInfo(mContext);
        initVideoCache(mContext);

        // CopyResourcesServices starts last, after the session client and the video cache exist.
        Intent cIntent = new Intent(mContext, CopyResourcesServices.class);
        mContext.startService(cIntent);
    }

    private static void initVideoCache(Context context) {
        // The counted disc cache and the temp cache below both use this same video folder under
        // the external cache dir.
        File cacheDir = new File(context.getExternalCacheDir(),"video");
        // The loader runs two worker threads at priority NORM_PRIORITY - 2 (3) and takes tasks in
        // FIFO order; 500 is passed to FileCountLimitedDiscCache.
        VideoLoaderConfiguration configuration = new VideoLoaderConfiguration
                .Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(2)
                .discCache(new FileCountLimitedDiscCache(cacheDir,500))
                .tempDiscCache(new UnlimitedDiscCache(cacheDir,new TempFileNameGenerator()))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        VideoLoader.getInstance().init(configuration);

    }

    private static void initVideoClientInfo(Context context) {
        // Fills mContext only when it is still unset, so a later context argument never replaces
        // the stored one.
        if(mContext == null) {
            mContext = getAppContext(context);
        }
        // Sets up the HTTP client before the session client is created.
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        VideoSessionClientImpl client = new VideoSessionClientImpl(mContext);

        // Projects use 25 fps, I-frame interval 1 and a 540x960 frame; the duration range is given
        // as 3f * 1000 * 1000 to 18f * 1000 * 1000.
        ProjectOptions projectOptions = new ProjectOptions.Builder()
                .setVideoFrameRate(25)
                .setIFrameInterval(1)
                .setDurationRange(3f * 1000 * 1000, 18f * 1000 * 1000)
                .setVideoSize(540, 960)
                .get();
        // The export bitrate comes from SdkConfig.BIT_RATE, and the muxer gets movflags
        // +faststart.
        MovieExportOptions movieExportOptions = new MovieExportOptions.Builder()
                .setVideoBitrate(SdkConfig.BIT_RATE) //压制视频码率
                .setVideoPreset("faster")
                .setVideoRateCRF(6)
                .setOutputVideoLevel(30)
                .setOutputVideoTune("zerolatency")
                .setOutputVideoKeyInt(150)
                .configureMuxer("movflags", "+faststart")
                .setOutputVideoKeyInt(150)
                .build();

        // The watermark image comes from SdkConfig.WATER_MARK_PATH and is drawn at 129x42, offset
        // 13 on each axis.
        VideoSessionCreateInfo createInfo = new VideoSessionCreateInfo.Builder()
                .setMovieExportOptions(movieExportOptions)
                .setWaterMarkPath(SdkConfig.WATER_MARK_PATH)
                .setWaterMarkPosition(2)
                .setWatermarkOffsetHeight(13)
                .setWatermarkOffsetWidth(13)
                .setWatermarkWidth(129)
                .setWatermarkHeight(42)
                .build();
        client.setProjectOptions(projectOptions);
        client.setCreateInfo(createInfo);
        // Assigned last, so the volatile field never points to a client without its options.
        sVideoSessionClient = client;
    }
}
