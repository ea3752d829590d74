/*
 * A single callback signalling that a server query has finished.
 */
package com.sensetime.stmobile.action;

/**
 * 贴纸回调
 */
public interface XlpsActionListener
{
    void onQueryServerComplete();
}
