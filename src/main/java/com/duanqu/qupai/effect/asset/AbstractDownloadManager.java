package com.duanqu.qupai.effect.asset;

import android.content.Context;
import android.view.View;

import com.duanqu.qupai.asset.DownloadManager;

/**
 * Every method here is a default that does nothing. Registrations are ignored, nothing is reported
 * as downloading, isStopped is true and the category ids are null until a subclass overrides them.
 */
public abstract class AbstractDownloadManager extends DownloadManager {
    /**
     * These status codes are not numbered in the order of progress (completed is 1, running is 2),
     * so compare against the constants rather than by size.
     */
    public static final int DOWNLOAD_NOT = 0;//The resource item needs to be downloaded.
    public static final int DOWNLOAD_RUNNING = 2;// The resource item is downloading.
    public static final int DOWNLOAD_COMPLETED = 1;//The resource item is download completely.
    public static final int DOWNLOAD_UNLOCKED = 4;// The resource item has been unlocked.

    public static final int DOWNLOAD_UNCOMPLETED = 3;//The resource item is download uncompletely.

    public interface OnItemDownloadCompleted {
        /**
         * 资源item下载完成回调接口
         *
         * @param item 资源item
         * @param status 下载状态
         * @param isFirst 是否是第一次点击资源item下载
         */
        public void onItemDownloadCompleted(ResourceItem item, int status, boolean isFirst);
    }

    public interface NotifyTaskFinish {
        /**
         * 资源item下载完成回调接口
         *
         * @param status 下载状态
         */
        public void onDownloadTaskFinish(int status);
    }

    public interface ProgressListener {
        public void onProgressUpdate(int completedSize, int totalSize);
    }

    public interface ResourceDownloadListener {

        /**
         * 下载开始回调
         *
         *            下载的item
         */
        public void onDownloadStart(ResourceItem item);

        /**
         * 下载完成回调
         *
         *            下载的item
         */
        public void onDownloadCompleted(ResourceItem item);
        /**
         * 下载失败
         *
         *            下载的item
         */
        public void onDownloadFailed(ResourceItem item);
    }

    public interface ResourceDecompressListener {
        public void onResourceDecompressStart(long categoryId);
        public void onResourceDecompressCompleted(long categoryId);
        public void onResourceDecompressFailed(long categoryId);
    }




    public void addResourcesListener(int categoryId, ResourceDownloadListener listener) {

    }

    public void removeResourcesListener(int categoryId, ResourceDownloadListener listener) {

    }

    public void registResourceDecompressListener(int categoryId, ResourceDecompressListener listener) {

    }

    public void unRegistResourceDecompressListener(int categoryId, ResourceDecompressListener listener) {

    }

    public void registProgressListener(int itemId, ProgressListener progressListener) {

    }

    public void unRegistProgressListener(int progressId, ProgressListener progressListener) {

    }

    public void registResourceDownloadProgressListener(int itemId, ProgressListener progressListener) {

    }


    public void unRegistResourceDownloadProgressListener(int progressId, ProgressListener progressListener) {

    }
    /**
     *
     * 设置下载的item
     * @param item 下载的item
     * @param actionView 动画效果施加的view
     * @param listener 资源下载监听
     */
    public void downloadResourcesItem(Context context, ResourceItem item, View actionView, ResourceDownloadListener listener) {

    }

    /**
     *
     * 设置下载的item
     * @param item 下载的item
     * @param actionView 动画效果施加的view
     * @param listener 资源下载监听
     */
    public void downloadResourcesItem(Context context, ResourceItem item, View actionView, ResourceDownloadListener listener, ProgressListener progressListener, ResourceDecompressListener decompressListener) {

    }


    /**
     *
     * 下载指定分类资源
     * @param categoryItem 下载的item
     * @param context 上下文
     * @param listener 资源下载监听
     */
    public void downloadPasterCategory(ResourceItem categoryItem, Context context,
                                       ResourceDownloadListener listener) {

    }

    /**
     * Reports stopped unless a subclass tracks real downloads.
     */
    public boolean isStopped() {
        return true;
    }

    public boolean isCategoryDownloading(int categoryId) {
        return false;
    }

    public boolean isResourceDownloading(int itemId) {
        return false;
    }

    public void registItemCompletedListener(int itemId, OnItemDownloadCompleted completedListener) {

    }

    public void unRegistItemCompletedListener(int itemId, OnItemDownloadCompleted completedListener) {

    }

    /**
     * Returns null rather than an empty array, so callers must check for null.
     */
    public int[] getDownloadCategoryIds() {
        return null;
    }

}
