package cn.sybedor.android.remote.model;

import android.media.ExifInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The picture details (EXIF) of a local picture uploaded to a cloud path: when and with what it
 * was taken, its size and where.
 */
public class ActivitiesInfoParser {
    private static final String[] TAGS = {
        ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
        ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
        ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_WHITE_BALANCE,
    };

    private final String mCloudPath;
    private final JSONObject mExif = new JSONObject();
    private boolean mHasExif;

    public ActivitiesInfoParser(String localPath, String cloudPath) {
        mCloudPath = cloudPath;
        try {
            ExifInterface exif = new ExifInterface(localPath);
            for (String tag : TAGS) {
                String v = exif.getAttribute(tag);
                if (v != null) {
                    mExif.put(tag, v);
                    mHasExif = true;
                }
            }
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                mExif.put("latitude", latLong[0]);
                mExif.put("longitude", latLong[1]);
                mHasExif = true;
            }
        } catch (IOException e) {
            mHasExif = false;
        } catch (JSONException e) {
            mHasExif = false;
        }
    }

    public boolean hasExif() {
        return mHasExif;
    }

    public String getCloudPath() {
        return mCloudPath;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("path", mCloudPath);
            obj.put("exif", mExif);
        } catch (JSONException e) {
            // keys are never null
        }
        return obj;
    }
}
