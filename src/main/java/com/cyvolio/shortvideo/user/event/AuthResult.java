/*
 * Carries an access token, its expiresIn count and an untyped extra payload.
 */
package com.cyvolio.shortvideo.user.event;

public class AuthResult {
    public String accessToken;
    public int expiresIn;
    public Object extra;
}
