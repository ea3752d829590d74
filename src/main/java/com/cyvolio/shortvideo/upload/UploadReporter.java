package com.cyvolio.shortvideo.upload;

import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppContext;
import com.cyvolio.shortvideo.provider.dao.UploadItem;

import java.util.HashMap;

/**
 * Reports how an upload ended ("ok" or "failed").
 */
class UploadReporter {

    static void reportResult(UploadMission mission, String result) {
        UploadItem item = mission.getUploadItem();
        HashMap<String, String> params = new HashMap<>();
        params.put("gcid", item.getGcid() == null ? "" : item.getGcid());
        params.put("result", result);
        params.put("title", item.getTitle() == null ? "" : item.getTitle());
        params.put("topic", item.getTopic() == null ? "" : item.getTopic());
        params.put("extra", mission.getExtraInfo());
        EventReporter.report(AppContext.getContext(), "upload_result", params);
    }
}
