package com.cyvolio.shortvideo.chat;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over Base64 text, with a 16-character key.
 */
class AesUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Returns the plain text, or null when the text or key don't fit. */
    static String decrypt(String base64Cipher, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(base64Cipher, Base64.DEFAULT));
            return new String(plain, UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
