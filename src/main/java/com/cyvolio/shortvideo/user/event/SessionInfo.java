package com.cyvolio.shortvideo.user.event;

/**
 * Plain holder for a session id with its nonce and signature.
 */
public class SessionInfo {
    public int code; // 错误码
    public String nonce; // 随机数
    public String signature; // 签名
    public String sessionId; // 会话ID
}
