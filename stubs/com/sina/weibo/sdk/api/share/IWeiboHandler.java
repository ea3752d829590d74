// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the called members only.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Gets the outcome of a share the Weibo client hands back. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
