/*
 * Process-wide entry point for ad statistics. init stores the application context and tries a
 * first upload. addStat passes records to PersistenceHelper for background storage. upload starts
 * a StatUploadHelper batch only when the device is connected and no batch is running. Until init
 * is called, addStat and upload do nothing.
 */
package com.cyvolio.shortvideo.banner.stat;

import android.content.Context;

import com.cyvolio.shortvideo.utils.NetworkUtil;

/**
 * 深度统计
 */
public class AdStatHelper {
    /**
     * Holds the application context taken in init, so the singleton does not keep an Activity
     * alive.
     */
    private Context mContext;

    private static volatile AdStatHelper sInstance;


    private AdStatHelper() {}

    private boolean checkNetwork() {
        return mContext != null && NetworkUtil.isConnected(mContext);
    }

    public static AdStatHelper getInstance() {
        if (sInstance == null) {
            synchronized (AdStatHelper.class) {
                if (sInstance == null) {
                    sInstance = new AdStatHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 持久化
     */
    public void addStat(AdStat adStat) {
        if (mContext == null || adStat == null) return;
        PersistenceHelper.getInstance(mContext).writeStat(adStat);
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        // Sends any rows already waiting in the database.
        upload();
    }

    /**
     * 上报深度统计数据
     */
    public void upload() {
        if (mContext != null && checkNetwork() && !StatUploadHelper.getInstance().isUploading()) {
            StatUploadHelper.getInstance().upload(mContext);
        }
    }

}
