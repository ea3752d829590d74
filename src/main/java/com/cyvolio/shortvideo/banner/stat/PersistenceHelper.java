/*
 * Moves statistic writes onto one background HandlerThread and offers synchronous read and delete
 * for the uploader. writeStat queues a message, and the worker inserts the record through
 * StatDBHelper. Once the table holds 10 or more rows, the worker asks AdStatHelper to upload.
 * Reads and deletes run on the caller's thread and rely on StatDBHelper's synchronized methods.
 */
package com.cyvolio.shortvideo.banner.stat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cyvolio.shortvideo.utils.LogUtil;

import java.util.List;

public class PersistenceHelper {

    private static final String TAG = "AdStat";
    private static final int MSG_WRITE_STAT = 1;

    private static volatile PersistenceHelper sInstance;
    private StatDBHelper mStatDBHelper;
    private Handler mWorkHandler;

    private PersistenceHelper(Context context) {
        mStatDBHelper = new StatDBHelper(context);
        HandlerThread workHandlerThread = new HandlerThread(TAG);
        workHandlerThread.start();
        mWorkHandler = new Handler(workHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WRITE_STAT:
                        writeStatImp((AdStat) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static PersistenceHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PersistenceHelper.class) {
                if (sInstance == null) {
                    sInstance = new PersistenceHelper(context);
                }
            }
        }
        return sInstance;
    }

    final void writeStatImp(AdStat adStat) {
        LogUtil.d(TAG, "insert adStat " + adStat );
        mStatDBHelper.insert(adStat);
        // getCount returns -1 on a database error, which never reaches the threshold, so no upload
        // is triggered then.
        if (mStatDBHelper.getCount() >= 10) {
            AdStatHelper.getInstance().upload();
        }
    }

    public void close() {
        if (mWorkHandler != null) {
            // Once the looper quits, messages queued by writeStat are no longer handled.
            mWorkHandler.getLooper().quit();
        }
    }


    // 根据id从数据库中删除
    public void deleteStats(int[] adStatIds) {
        mStatDBHelper.delete(adStatIds);
    }

    // 读取所有数据
    public List<AdStat> readStats() {
        return mStatDBHelper.queryAll();
    }

    // 记录深度统计数据
    public void writeStat(AdStat adStat) {
        Message message = new Message();
        message.what = MSG_WRITE_STAT;
        message.obj = adStat;
        mWorkHandler.sendMessage(message);
    }
}
