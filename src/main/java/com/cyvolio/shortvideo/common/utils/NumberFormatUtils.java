/*
 * Number and string helpers: parsing that falls back to defaults, compact display of counts with
 * Chinese ten-thousand and hundred-million units, MD5 hex hashing, and a check for 11-digit
 * numbers that start with 1. formatCount delegates to formatCountChinese. That method picks its
 * unit from chineseSuffixes and maps the unit key to a character through simplifiedNumerals.
 */
package com.cyvolio.shortvideo.common.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * 描述：数字的格式转化
 */
public class NumberFormatUtils {

    /**
     * Any exception, whether from null, non-numeric text or overflow, yields defaultValue.
     */
    public static int parseIntOrDefault(String i, int defaultValue) {
        try {
            return Integer.parseInt(i);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String i, long defaultValue) {
        try {
            return Long.parseLong(i);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static String formatCount(long count) {
        return formatCountChinese(count);
    }

    public static String nullToEmpty(String a) {
        return (a == null) ? "" : a;
    }

    /**
     * Keys are divisor thresholds. floorEntry picks the largest key that is not above the count.
     */
    private static final NavigableMap<Long, String> shortSuffixes = new TreeMap<Long, String>();
    private static final NavigableMap<Long, String> chineseSuffixes = new TreeMap<Long, String>();

    private static HashMap<String, String> simplifiedNumerals;
    private static HashMap<String, String> traditionalNumerals;

    static {
        shortSuffixes.put(1000L, "k");
        shortSuffixes.put(1000L * 1000 * 1000, "b");
        chineseSuffixes.put(10000L, "wan");
        chineseSuffixes.put(100000000L, "yi");
        simplifiedNumerals = new HashMap<>();
        traditionalNumerals = new HashMap<>();
        simplifiedNumerals.put("wan", "万");
        simplifiedNumerals.put("yi", "亿");
        traditionalNumerals.put("wan", "萬");
        traditionalNumerals.put("yi", "億");
    }

    private static String simplifiedOf(String s) {
        return simplifiedNumerals.get(s);
    }

    public static String formatCountChinese(long count) {
        String result = null;
        if (count == Long.MIN_VALUE) {
            // Long.MIN_VALUE is redirected to MIN_VALUE + 1, which is still negative and so comes
            // back as "0".
            result = formatCount(Long.MIN_VALUE + 1);
        }
        else if (count < 0) {
            result = "0";
        }
        else if (count < 10000) {
            result = Long.toString(count);
        }
        else {
            // Every count reaching this point is at least 10000, the smallest key, so floorEntry
            // always finds an entry. Counts of 100000000 and above use the yi key.
            Map.Entry<Long, String> e = chineseSuffixes.floorEntry(count);
            Long divideBy = e.getKey();
            String suffix = e.getValue();
            String suffixTra = simplifiedOf(suffix);

            // Dividing by a tenth of the unit keeps one decimal digit and drops the rest. For
            // example, 12345 / 1000 = 12 becomes 1.2万, while 20000 / 1000 = 20 has no fraction and
            // becomes 2万.
            long truncated = count / (divideBy / 10); //the number part of the output times 10
            boolean hasDecimal = truncated / 10 * 10 != truncated;
            result = hasDecimal ? (truncated / 10d) + suffixTra : (truncated / 10) + suffixTra;
        }
        return result;
    }

    /**
     * MD5编码
     */
    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hex encoding pads single-digit bytes with a leading 0. If hashing fails, the input
            // string itself is returned.
            digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; ++i) {
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 匹配手机号码：以1开头的11位数字
     */
    public static boolean isPhoneNumber(String phoneNum) {
        // Rejects empty input and any non-digit character, so a leading + or embedded spaces fail.
        if (TextUtils.isEmpty(phoneNum) || !phoneNum.matches("\\d+")) {
            return false;
        }
        // Then requires exactly 11 digits with a leading 1. A 10-digit string, or one starting
        // with 2, returns false.
        if (TextUtils.isEmpty(phoneNum) || !phoneNum.startsWith("1") || phoneNum.length() != 11) {
            return false;
        }
        return true;
    }

}
