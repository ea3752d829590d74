// Stand-in for the WeChat sharing helper (com.tencent.mm, not served): the called members only. It
// hands on to the WeChat API (also a stand-in here), which reports WeChat as not installed, so
// nothing is shared.
package com.tencent.mm.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinHelper {
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    private final IWXAPI api;

    public WeiXinHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    public boolean isWeiXinAppInstalled() {
        return api.isWXAppInstalled();
    }

    /** Moments (the timeline) need an installed WeChat. */
    public boolean isSuppprtTimeLine() {
        return api.isWXAppInstalled();
    }

    /** Sends the link (or text) to a chat, or to moments when toFriends is set. */
    public boolean shareToWeiXin(boolean toFriends, boolean isImage, String url, String content) {
        if (!api.isWXAppInstalled()) {
            return false;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = page;
        msg.title = content;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = toFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
