package com.cyvolio.shortvideolib.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding as JavaScript does it: encode() like encodeURIComponent (only letters, digits
 * and - _ . ! ~ * ' ( ) stay as they are), encodeURI() like encodeURI (the URI's own
 * delimiters stay too), decode() turns every %XX back, decodeURI() all but the delimiters.
 * Characters are turned into bytes with the given charset.
 */
public final class XlpsPercentEncoding {

    private static final String UNRESERVED = "-_.!~*'()";
    private static final String URI_RESERVED = ";,/?:@&=+$#";

    private XlpsPercentEncoding() {
    }

    public static String encode(String in, String enc) throws UnsupportedEncodingException {
        return escape(in, enc, UNRESERVED);
    }

    public static String encodeURI(String in) throws UnsupportedEncodingException {
        return escape(in, "UTF-8", UNRESERVED + URI_RESERVED);
    }

    public static String decode(String in, String enc) throws UnsupportedEncodingException {
        return unescape(in, enc, "");
    }

    public static String decodeURI(String in, String enc) throws UnsupportedEncodingException {
        return unescape(in, enc, URI_RESERVED);
    }

    private static boolean isAlnum(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static String escape(String in, String enc, String keep) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder(in.length() * 3 / 2);
        int i = 0;
        while (i < in.length()) {
            char c = in.charAt(i);
            if (isAlnum(c) || keep.indexOf(c) >= 0) {
                out.append(c);
                i++;
                continue;
            }
            int end = i + (Character.isHighSurrogate(c) && i + 1 < in.length() ? 2 : 1);
            for (byte b : in.substring(i, end).getBytes(enc)) {
                out.append('%');
                out.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
                out.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
            i = end;
        }
        return out.toString();
    }

    /**
     * Runs of %XX are gathered into bytes and decoded with enc; an escape of one of the
     * characters in keep is left as written. A '%' not followed by two hex digits stays.
     */
    private static String unescape(String in, String enc, String keep) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder(in.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length()) {
            char c = in.charAt(i);
            if (c == '%' && i + 2 < in.length()
                    && Character.digit(in.charAt(i + 1), 16) >= 0 && Character.digit(in.charAt(i + 2), 16) >= 0) {
                int b = (Character.digit(in.charAt(i + 1), 16) << 4) | Character.digit(in.charAt(i + 2), 16);
                if (b < 0x80 && keep.indexOf((char) b) >= 0) {
                    flush(bytes, out, enc);
                    out.append(in, i, i + 3);
                } else {
                    bytes.write(b);
                }
                i += 3;
            } else {
                flush(bytes, out, enc);
                out.append(c);
                i++;
            }
        }
        flush(bytes, out, enc);
        return out.toString();
    }

    private static void flush(ByteArrayOutputStream bytes, StringBuilder out, String enc) throws UnsupportedEncodingException {
        if (bytes.size() > 0) {
            out.append(new String(bytes.toByteArray(), enc));
            bytes.reset();
        }
    }
}
