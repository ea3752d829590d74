/*
 * Pairs each deletion result with its draft, so callers can match outcomes to items.
 */
package com.cyvolio.shortvideolib;

import com.sensetime.stmobile.model.ShotDraft;

// 删除草稿箱一个文件，一个会回调一次
public interface XunleiDeleteDraftCallback {
    void onDeleteComplete(boolean isOk, ShotDraft deleteItem);
}
