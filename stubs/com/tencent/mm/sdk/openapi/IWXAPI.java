// Stand-in for the WeChat open SDK (com.tencent.mm, not served): the called members only. No WeChat
// app can be reached here, so the API reports WeChat as not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
