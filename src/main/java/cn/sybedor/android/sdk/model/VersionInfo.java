/*
 * Describes an available app upgrade parsed from a server data map: whether one exists, its kind,
 * version code and name, download URL, description text, and an ETag value kept as the MD5. The
 * map constructor fills the fields, the Parcel path carries them between components, and
 * getTestObject builds a sample instance. When no upgrade is signalled, only mHasUpgrade is set.
 */
package cn.sybedor.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class VersionInfo extends AbsKscData implements Parcelable {
    private static final String KEY_HAS_UPGRADE = "upgradeSign";

    /**
     * These are the values expected in upgradeType; the map constructor takes TYPE_UPGRADE_NORMAL
     * as its fallback.
     */
    public static final int TYPE_UPGRADE_FORCE = 1;
    public static final int TYPE_UPGRADE_NORMAL = 2;
    public static final int TYPE_UPGRADE_MICRO = 3;

    private static final String KEY_IS_OFFICIAL = "versionType";
    private static final String KEY_UPGRADE_TYPE = "upgradeType";
    private static final String KEY_VERSION_CODE = "newBuildVersion";
    private static final String KEY_VERSION_NAME = "newVersionName";
    private static final String KEY_URL = "url";
    private static final String KEY_DESCRIPTION = "versionInfo";
    private static final String KEY_MD5 = "ETag";

    public static final Parcelable.Creator CREATOR = new VersionInfoCreator();
    public static final KscDataParser PARSER = new VersionInfoParser();

    private int mUpgradeType;
    private boolean mHasUpgrade;
    private boolean mOfficial;
    private int mVersionCode;
    private String mVersionName;
    private String mUrl;
    private String mDescription;
    private String mMD5;

    VersionInfo(Parcel in) {
        super();
        readFromParcel(in);
    }

    VersionInfo(Map dataMap) {
        super();

        if (dataMap == null) {
            throw new IllegalArgumentException(
                    "DataMap can't be null when parse");
        }

        mHasUpgrade = asBoolean(dataMap.get(KEY_HAS_UPGRADE), false);
        // The early return leaves the other fields at Java defaults: type 0, version code 0,
        // strings null, official false.
        if (!mHasUpgrade) {
            return;
        }

        mUpgradeType = asNumber(dataMap.get(KEY_UPGRADE_TYPE), TYPE_UPGRADE_NORMAL)
                .intValue();
        // A missing build version yields -1, unlike the 0 left by the no-upgrade path.
        mVersionCode = asNumber(dataMap.get(KEY_VERSION_CODE), -1).intValue();
        mVersionName = asString(dataMap, KEY_VERSION_NAME);
        // The URL is the only field read through asStringOrThrow; the other strings use asString.
        mUrl = asStringOrThrow(dataMap, KEY_URL);
        mDescription = asString(dataMap, KEY_DESCRIPTION);
        // The flag is inverted: a true versionType marks the build as not official, and a false or
        // defaulted one marks it as official.
        mOfficial = !asBoolean(dataMap.get(KEY_IS_OFFICIAL), false);

        mMD5 = asString(dataMap, KEY_MD5);
    }

    /**
     * Sample data with an upgrade of type 2 (normal) and build 140101; no versionType entry is
     * put.
     */
    public static final VersionInfo getTestObject() {
        Map<String, Object> testData = new HashMap<String, Object>();
        testData.put(KEY_HAS_UPGRADE, true);
        testData.put(KEY_UPGRADE_TYPE, 2);
        testData.put(KEY_VERSION_CODE, 140101);
        testData.put(KEY_VERSION_NAME, "V5.0.1");
        testData.put(KEY_URL, "http://127.0.0.1/");
        testData.put(KEY_DESCRIPTION, "The text is just for sample.\n"
                + "<br> test <a herf=\"http://baidu.com\">link</a>");
        testData.put(KEY_MD5, "");

        return new VersionInfo(testData);
    }

    /**
     * Must read in the same order and encodings that writeToParcel writes: byte flag, int type,
     * int code, three strings, byte flag, string. Booleans travel as a byte, where nonzero means
     * true.
     */
    private void readFromParcel(Parcel in) {
        mHasUpgrade = (in.readByte() != 0);
        mUpgradeType = in.readInt();

        mVersionCode = in.readInt();
        mVersionName = in.readString();
        mUrl = in.readString();
        mDescription = in.readString();

        mOfficial = in.readByte() != 0;
        mMD5 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMD5() {
        return mMD5;
    }

    public int getUpgradeType() {
        return mUpgradeType;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean isOfficial() {
        return mOfficial;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (mHasUpgrade ? 1 : 0));
        out.writeInt(mUpgradeType);

        out.writeInt(mVersionCode);
        out.writeString(mVersionName);
        out.writeString(mUrl);
        out.writeString(mDescription);

        out.writeByte((byte) (mOfficial ? 1 : 0));
        out.writeString(mMD5);
    }
}
