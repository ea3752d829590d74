/*
 * Callbacks for one sticker item's download: progress, completion, or failure with its exception.
 */
package com.sensetime.stmobile.action;

public interface XlpsActionDownloadListener
{
    void onProgress(XlpsActionItem actionItem, long count, long current);

    void onComplete(XlpsActionItem actionItem);

    void onError(XlpsActionItem actionItem, Exception e);
}
