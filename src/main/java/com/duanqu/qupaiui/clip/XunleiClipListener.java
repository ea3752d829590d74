package com.duanqu.qupaiui.clip;

import android.net.Uri;

import com.cyvolio.shortvideo.video.ShortVideo;
import com.duanqu.qupai.importsdk.QupaiImportTask;

/** Reports the import of one video: progress (percent), the project it ended in, or the error. */
public interface XunleiClipListener {
    void onProgress(ShortVideo video, int progress);

    void onCompletion(ShortVideo video, Uri projectUri);

    void onError(ShortVideo video, QupaiImportTask.ReturnCode returnCode);
}
