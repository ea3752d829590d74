/* Stand-in for the closed Qupai video SDK (assets), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.asset;

/** Downloads assets the repository does not hold yet. */
public abstract class DownloadManager {
    public abstract boolean isStopped();

    public abstract boolean isCategoryDownloading(int categoryId);

    public abstract boolean isResourceDownloading(int itemId);
}
