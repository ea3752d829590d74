/*
 * Encrypts a string with AES and returns the ciphertext as Base64 text from XlpsBase64Util. The
 * key string is hashed with MD5 to give the raw key. Both the text and the key are turned into
 * bytes with the platform default charset. Any failure, including a null input, is printed and
 * returns null instead of throwing.
 */
package com.cyvolio.shortvideolib.utils;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String ALGORITHM = "AES";

    /**
     * 加密
     * @param strkey 密钥
     * @param inStr  要加密的字符串
     * @return
     */
    public static String aesEncode(String inStr, String strkey){
        try {
            // An MD5 digest is always 16 bytes, so the key is AES-128 whatever the length of
            // strkey.
            byte[] key = MessageDigest.getInstance("MD5").digest(strkey.getBytes()) ;
            byte[] result = encrypt(inStr.getBytes(), key) ;
            return XlpsBase64Util.encode(result) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * 转换密钥<br>
     *
     * @param key
     * @return
     * @throws Exception
    */
    private static Key toKey(byte[] key) throws Exception {
        return new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * 加密
     *
     * @param data byte[]
     * @param key byte[]
     * @return byte[]
     * @throws Exception
    */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // 还原密钥
        Key k = toKey(key);
        byte[] rawkey = k.getEncoded();
        SecretKeySpec spec = new SecretKeySpec(rawkey, AESUtils.ALGORITHM);

        // The bare "AES" name leaves the cipher mode and padding to the security provider's
        // default.
        Cipher cipher = Cipher.getInstance(AESUtils.ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        return cipher.doFinal(data);
    }
}
