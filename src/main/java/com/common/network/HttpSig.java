/*
 * Builds an MD5 request signature: getSig turns the parameters into sorted key=value strings,
 * concatenates them with an app secret and an optional user key, and MD5Encode hashes the result
 * into a lowercase hex string through byteArrayToHexString.
 */
package com.common.network;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class HttpSig {
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public HttpSig(){

    }

    /**
     * Returns null instead of throwing if hashing fails, including for a null message; the bytes
     * come from the platform default charset.
     */
    public static String MD5Encode(String message) {
        String newSig = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            newSig = byteArrayToHexString(digest.digest(message.getBytes()));
        }catch (Exception e){
        }
        return newSig;
    }
    private static String byteArrayToHexString(byte[] b){
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0;i < b.length;i++){
            stringBuffer.append(byteToHexString(b[i]));
        }
        return stringBuffer.toString();
    }
    private static String byteToHexString(byte b){
        // Bytes are signed, so negatives are shifted into 0–255 before being split into two hex
        // digits; for example -1 becomes 255, giving 15 and 15, which is "ff".
        int n = b;
        if(n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String getSig(Map<String,String> params,String xlppcc, String xlppUserSecretKey){
        // An empty map yields an empty signature without appending either secret.
        if(params.size() == 0){
            return "";
        }
        TreeMap<String, String> ps = new TreeMap<String, String>();
        for (String key : params.keySet()) {
            ps.put(key, params.get(key));
        }
        Vector<String> vs = new  Vector<String>();
        for (String key : ps.keySet()) {
            vs.add(key + "=" +  ps.get(key));
        }
        String[] array = new String[vs.size()];
        vs.toArray(array);
        // Orders the whole "key=value" strings, not just the keys, and this can differ from the
        // TreeMap key order: key "a-b" sorts after "a", but "a-b=1" sorts before "a=2" because '-'
        // is below '='.
        for (int i = 0; i < array.length; i++) {
            for (int j = array.length - 1; j > i; j--) {
                if (array[j].compareTo(array[j - 1]) < 0) {
                    String t = array[j];
                    array[j] = array[j - 1];
                    array[j - 1] = t;
                }
            }
        }
        StringBuilder sbuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sbuilder.append(array[i]);
        }
        sbuilder.append(xlppcc);
        if (!TextUtils.isEmpty(xlppUserSecretKey)) {
            sbuilder.append(xlppUserSecretKey);
        }
        return MD5Encode(sbuilder.toString());
    }

}
