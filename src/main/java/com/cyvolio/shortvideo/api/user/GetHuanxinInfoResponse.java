/*
 * Response carrying an app key plus the username and password of a chat account.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class GetHuanxinInfoResponse extends YLBaseResponse implements Serializable {
    public String appKey;
    public String username; // 用于登录环信聊天
    public String password; // 用于登录环信聊天
}
