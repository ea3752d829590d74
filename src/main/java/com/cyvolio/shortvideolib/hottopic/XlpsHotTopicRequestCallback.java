/*
 * Receives the outcome of a hot topic request: the parsed topic list on success, or an error on
 * failure.
 */
package com.cyvolio.shortvideolib.hottopic;

import com.cyvolio.shortvideolib.hottopic.request.XlpsHotTopicError;
import com.cyvolio.shortvideolib.hottopic.view.XlpsHotTopic;

import java.util.List;

public interface XlpsHotTopicRequestCallback {
    void onSuccess(List<XlpsHotTopic> list);
    void onFail(XlpsHotTopicError error);
}
