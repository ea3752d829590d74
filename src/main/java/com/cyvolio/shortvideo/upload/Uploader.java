package com.cyvolio.shortvideo.upload;

import android.os.Bundle;

/**
 * 上传接口，用于启动上传及上传过程中的状态监听和取消控制。
 *
 */
public interface Uploader {
    /**
     * 上传的进度监听
     */
    interface ProgressListener {
        /**
         * 上传过程中回调
         *
         * @param gcid 上传文件的gcid号
         * @param filePath 上传文件的路径
         * @param id 任务Id
         * @param percent 上传的进度[0,100]
         */
        void onProgress(String gcid, String filePath, Long id, int percent);
    }

    /**
     * 上传完成监听
     */
    interface CompleteListener {
        /**
         * 上传完成时回调
         *
         * @param gcid 上传文件的gcid号
         * @param filePath 上传文件的路径
         * @param id 任务Id
         * @param result 上传结果,1表示成功,2表示失败
         */
        void onComplete(String gcid, String filePath, Long id, int result);
    }

    /**
     * 上传取消控制
     */
    interface CancelChecker {
        /**
         *
         * @param gcid 上传文件的key值
         * @param filePath 上传文件的路径
         * @param id 任务Id
         * @return true表示中断上传，false继续上传直至完成。
         */
        boolean isCancelled(String gcid, String filePath, Long id);
    }

    /**
     * 启动上传
     *
     * @param filePath 上传文件的路径
     * @param progressListener 上传进程监听
     * @param completeListener 上传完成监听
     * @param cancelChecker 取消控制
     * @param extendObj 拓展信息(空间token信息等)
     */
    void upload(String filePath, ProgressListener progressListener,
            CompleteListener completeListener, CancelChecker cancelChecker, Bundle extendObj);
}
