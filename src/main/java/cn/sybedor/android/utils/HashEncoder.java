package cn.sybedor.android.utils;

/**
 * Writes bytes as lower-case hex text.
 */
public class HashEncoder {

    public String encode(byte[] data) {
        return Sha1Utils.toHex(data);
    }
}
