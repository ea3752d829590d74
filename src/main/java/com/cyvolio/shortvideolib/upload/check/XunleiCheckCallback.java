package com.cyvolio.shortvideolib.upload.check;

import java.util.List;

/**
 * Answer of XunleiUploadCheckManager.check: a XunleiUploadCheckManager.CODE_* value and, on
 * success, which files the server already has. Called on a worker thread.
 */
public interface XunleiCheckCallback {
    void onCheckComplete(int code, List<FileExistsRespItem> items);
}
