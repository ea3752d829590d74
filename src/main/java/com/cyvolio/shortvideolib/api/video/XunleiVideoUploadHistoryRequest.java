/*
 * Request for a user's upload history. It carries paging and filter fields and fills both
 * package-name fields from the SDK's application context.
 */
package com.cyvolio.shortvideolib.api.video;

import com.common.network.XunleiShortVideoRequest;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

public class XunleiVideoUploadHistoryRequest extends XunleiShortVideoRequest {
    public String userId;
    public int pageSize;
    public String orderBy;
    public String category;
    /**
     * Captured once when the object is built, as epoch milliseconds in text form, not when the
     * request is sent.
     */
    public String timeTick = String.valueOf(System.currentTimeMillis());
    public String recType = "shortVideo";
    public String startKey;
    public int pid = 21;
    public String mainName;
    public String packageName;
    /**
     * Needs XunleiShortVideoSdkImpl's application context to be available before construction;
     * mainName and packageName both receive the same package name.
     */
    public XunleiVideoUploadHistoryRequest(String relativeUrl) {
        super(relativeUrl, 1);
        String packageName = XunleiShortVideoSdkImpl.getApplicationContext().getPackageName();
        this.mainName = packageName;
        this.packageName = packageName;

    }

}
