/*
 * Builds a full album image record on top of the brief fields: location names, size and time
 * numbers, status and favourite flags, and copies of the tag and exif maps. From exif it derives
 * orientation, a capture time and decimal GPS coordinates through convertGPS. convertGPS splits a
 * degree/minute/second string with one regex matcher and turns each fraction part into a double
 * with another. Both matchers are static and reused across calls, so each use holds that matcher's
 * lock.
 */
package cn.sybedor.android.sdk.model.album;

import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.KscDataParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageInfo extends ImageBriefInfo {
    private static final String LOG_TAG = "ImageInfo";
    
    private static final String S = "S"; //String "S"
    private static final String W = "W"; //String "W"
    /**
     * Group 1 is degrees, and groups 4 and 7 are minutes and seconds. Each of those may follow one
     * whitespace character or a comma with spaces around it, so "30/1, 15/1, 36/1" and "30 15 36"
     * both split into three parts.
     */
    private static final Matcher MATCHER_GPS = Pattern.compile(
            "^([\\d/\\.]+)((\\s?|\\s*,\\s*)([\\d/\\.]*))?" +
                    "((\\s?|\\s*,\\s*)([\\d/\\.]*))?").matcher("");
    /**
     * Splits a part into a numerator (group 1) and an optional denominator after a slash (group
     * 3), so "36/1" gives 36 and 1, and "12.5" gives 12.5 with no denominator.
     */
    private static final Matcher MATCHER_FRACTION = Pattern.compile(
            "^(\\d*\\.?\\d*)(/(\\d*\\.?\\d*))?").matcher("");

    public static final KscDataParser PARSER= new ImageInfoParser();
    
    public final boolean isFav;
    public final boolean isDeleted;
    public final String geoHash;
    
    public final String city; //location
    public final String province; //location
    public final String business; //location
    public final String district; //location
    public final String street; //location
    public final String streetNumber; //location
    
    public final int width;
    public final int height;
    public final long mtime;
    public final long stime;
    public final long fsize;
    
    /**
     * Null when exif is absent or the GPS string could not be converted; it is read through
     * getLongitude and getLatitude.
     */
    private final Double longitude; //Double
    private final Double latitude; //Double
    public final int orientation;
    
    public final Map tag;
    public final Map exif;

    protected ImageInfo(Map data) {
        super(data);
        city = asString(data, "cityName");
        province = asString(data, "province");
        business = asString(data, "business");
        district = asString(data, "district");
        street = asString(data, "street");
        streetNumber = asString(data, "streetNumber");
        
        fsize = asNumber(data.get("fsize"), 0).longValue();
        mtime = asNumber(data.get("mtime"), 0).longValue();
        width = asNumber(data.get("width"), 0).intValue();
        height = asNumber(data.get("height"), 0).intValue();
        
        geoHash = asString(data, "geoHash");
        
        Object tagMap = data.get("tag");
        Object exifMap = data.get("exif");
        // tag and exif are copied into new HashMaps, so later changes to the source map do not
        // reach these fields.
        tag = tagMap == null ? null : new HashMap((Map) tagMap);
        exif = exifMap == null ? null : new HashMap((Map) exifMap); 
        
        // Status defaults to 1 when missing, so only an explicit 0 marks the image deleted.
        int statu = asNumber(data.get("status"), 1).intValue();
        isDeleted = statu == 0;
        
        if (exif != null) {
            longitude = convertGPS(asString(exif, "gpsLongitude"), 
                    asString(exif, "gpsLongitudeRef"));
            latitude = convertGPS(asString(exif, "gpsLatitude"),
                    asString(exif, "gpsLatitudeRef"));
            orientation = asNumber(exif.get("orientation"), 0).intValue();
            // stime is -1 both when exif is absent and when exif has no datetime.
            stime = asNumber(exif.get("datetime"), -1).longValue();
        } else {
            longitude = latitude = null;
            orientation = 0;
            stime = -1;
        }

        if (tag != null) {
            isFav = asBoolean(tag.get("fav"), false);
        } else {
            isFav = false;
        }
    }
    
    /**
     * 将GPS坐标由60进制字符串转换成10进制Double
     */
    public static Double convertGPS(String source, String type){
        // Returns null for an empty source, for a string with no degrees part, and for any parse
        // failure; failures are logged at debug level instead of thrown. Example: "30/1, 15/1,
        // 36/1" with ref "S" gives 30 + 15/60 + 36/3600 = 30.26, which becomes -30.26.
        Double gps = null;
        
        if (!TextUtils.isEmpty(source)) {
            try {
                String degrees = null;
                String minute = null;
                String second = null;
                
                // The lock is needed because reset and group read the shared matcher's state; the
                // groups are copied into locals before the lock is released.
                synchronized (MATCHER_GPS) {
                    MATCHER_GPS.reset(source);
                    if (MATCHER_GPS.matches()) {
                        degrees = MATCHER_GPS.group(1);
                        minute = MATCHER_GPS.group(4);
                        second = MATCHER_GPS.group(7);
                    }
                }
                
                if (TextUtils.isEmpty(degrees)) {
                    Logger.d(LOG_TAG, "Failed cover GPS string: " + source);
                } else {
                    double degreeFp = covertDegree(degrees);
                    double minuteFp = covertDegree(minute);
                    double secondFp = covertDegree(second);
                    gps = degreeFp + (minuteFp / 60d) + (secondFp / 3600d);
                    // Only "W" or "S", in any letter case, flip the sign; a null or any other ref
                    // leaves the value positive.
                    if(W.equalsIgnoreCase(type) || S.equalsIgnoreCase(type)){
                        gps = -gps;
                    }
                }
                
            } catch (Exception e) {
                Logger.d(LOG_TAG, "Failed cover GPS string: " + source, e);
            }
        }

        return gps;

    }
    
    /**
     * Returns the numerator divided by the denominator. An empty or unmatched numerator counts as
     * 0 and a missing denominator as 1, so an empty minutes part adds nothing. A bare "." passes
     * the regex but makes parseDouble throw, which convertGPS catches.
     */
    private static double covertDegree(String str) {
        String num = null;
        String divisor = null;
        synchronized (MATCHER_FRACTION) {
            MATCHER_FRACTION.reset(str);
            if(MATCHER_FRACTION.matches()){
                num = MATCHER_FRACTION.group(1);
                divisor = MATCHER_FRACTION.group(3);
            }
        }
        double n = TextUtils.isEmpty(num) ? 0D : Double.parseDouble(num);
        double d = TextUtils.isEmpty(divisor) ? 1D : Double.parseDouble(divisor);
        return n / d;
    }

    public Double getLatitude(){
        return latitude;
    }
    
    public Double getLongitude(){
        return longitude;
    }
}
