// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the called members only.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
