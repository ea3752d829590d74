/*
 * Carries a verification code and how many seconds it stays valid.
 */
package com.cyvolio.shortvideo.user.event;

public class SmsCode {
    public String code; // 验证码
    public int expireSeconds; // 验证码有效时间
}
