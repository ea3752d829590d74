/*
 * Receives the whole draft list in one call when loading ends.
 */
package com.cyvolio.shortvideolib;

import com.sensetime.stmobile.model.ShotDraft;

import java.util.List;

// 读取草稿箱的回调
public interface XunleiLoadDraftCallback {
    void onLoadComplete(List<ShotDraft> draftsList);
}
