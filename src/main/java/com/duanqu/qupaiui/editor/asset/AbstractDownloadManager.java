/*
 * Defines a base download manager in which every operation is a default that does nothing. The
 * register and unregister methods ignore their key and listener, and the download methods start no
 * work. The queries describe a manager that is stopped and has nothing in progress. Subclasses
 * override the parts they support and report back through the nested listener interfaces, which
 * item and progress listeners register under int keys and resource listeners under long keys.
 */
package com.duanqu.qupaiui.editor.asset;

import android.content.Context;
import android.view.View;

import com.duanqu.qupai.asset.DownloadManager;
import com.duanqu.qupaiui.dao.bean.ResourceItem;
import com.duanqu.qupaiui.provider.DIYOverlayCategory;

import java.util.List;
import java.util.Set;

public abstract class AbstractDownloadManager extends DownloadManager {

    /**
     * These download states are plain int codes that nothing in this class reads or returns, so
     * subclasses and callers must agree on what each value means.
     */
    public static final int DOWNLOAD_NOT       = 0;
    public static final int DOWNLOAD_COMPLETED = 1;
    public static final int DOWNLOAD_RUNNING   = 2;
    public static final int DOWNLOAD_UNCOMPLETED = 3;
    public static final int DOWNLOAD_UNLOCKED = 4;

    /**
     * Returns true by default, so a manager that overrides nothing always reports itself as
     * stopped.
     */
    public boolean isStopped() {
        return true;
    }

    public void setResourcesListener(ResourceDownloadListener listener){}

    public void setListener(DownloadCategoryListener listener){}

    public void registItemCompletedListener(int key ,OnItemDownloadCompleted l){};

    public void unRegistItemCompletedListener(int key){};

    public void registProgressListener(int key ,ProgressListener l){};

    public void unRegistProgressListener(int key){};

    public void registResourceDownloadProgressListener(long key ,ProgressListener l){};

    public void unRegistResourceDownloadProgressListener(long key){};

    public void registResourceDecompressListener(long key ,ResourceDecompressListener l){};

    public void unRegistResourceDecompressListener(long key){};

    /**
     * Both queries return false for any id by default, which matches the download methods below
     * that start nothing.
     */
    public boolean isCategoryDownloading(int type){return false;}

    public boolean isResourceDownloading(long type){return false;}

    /**
     * Returns null rather than an empty set by default, so callers must check for null before
     * iterating.
     */
    public Set<Integer> getDownloadCategoryIds(){return null;}

    public void downloadPasterCategory(List<ResourceItem> list,
                                       DIYOverlayCategory category, Context context, String token){}

    /**
     * The default ignores every argument, so none of the three listeners passed in is called
     * unless a subclass overrides this method.
     */
    public void downloadResourcesItem(Context context, ResourceItem resourceItem,
                               View view, String token,ResourceDownloadListener downloadListener,
                               ProgressListener progressListener,ResourceDecompressListener decompressListener){}

    public interface ResourceDownloadListener {
        void onDownloadStart(final ResourceItem resourceItem);
        void onDownloadCompleted(final ResourceItem resourceItem);
        void onDownloadFailed(final ResourceItem resourceItem);
    }

    public interface ResourceDecompressListener{
        void onResourceDecompressStart(final long id);
        void onResourceDecompressCompleted(final long id);
        void onResourceDecompressFailed(final long id);
    }

    public interface DownloadListener {
        void onDownloadCompleted(DIYOverlayCategory category,boolean deleteCache);
        void onDownloadFailed( DIYOverlayCategory category);
    }

    public interface DownloadCategoryListener {
        void onDownloadStart( DIYOverlayCategory category);
        void onDownloadCompleted(DIYOverlayCategory category,boolean deleteCache);
        void onDownloadFailed( DIYOverlayCategory category);
    }

    public interface OnItemDownloadCompleted{
        void onItemDownloadCompleted(ResourceItem result, int position, boolean isNeedDelete);
    }

    /**
     * One callback type serves both the int-keyed progress registration and the long-keyed
     * resource progress registration above.
     */
    public interface ProgressListener{
        void onProgressUpdate(int progress, int position);
    }
}
