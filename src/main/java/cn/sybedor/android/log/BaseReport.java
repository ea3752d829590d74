package cn.sybedor.android.log;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One usage report: its type, the user it is about, its name, extra meta values, its time (in
 * seconds) and the values each kind adds. {@link LogReporter} stores reports as JSON lines and
 * later sends them.
 */
public abstract class BaseReport {
    static final String KEY_TYPE = "type";
    static final String KEY_NAME = "name";
    static final String KEY_UID = "uid";
    static final String KEY_TIME = "time";
    static final String KEY_META = "meta";
    static final String KEY_FLAG = "flag";
    static final String KEY_VALUE = "value";

    private final String mType;
    private String mUid;
    private String mName;
    private String[] mMeta;
    /** When the report was made, in seconds. */
    protected long time;

    protected BaseReport(String type) {
        mType = type;
        time = System.currentTimeMillis() / 1000;
    }

    protected void setBasicAttr(String uid, String name, String... meta) {
        mUid = uid;
        mName = name;
        mMeta = meta;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public long getTime() {
        return time;
    }

    /** The user the report is about: the one it was made with, else the default given. */
    public String getUid(Context context, String defaultValue) {
        return TextUtils.isEmpty(mUid) ? defaultValue : mUid;
    }

    /**
     * How the report is sent: bit 1 with the next batch, bit 4 at once when possible, bit 8 only
     * over Wi-Fi.
     */
    protected abstract int getSendFlag();

    /** The values this kind of report adds. */
    protected abstract JSONObject getValue() throws JSONException;

    /** The whole report as JSON. */
    public JSONObject toJson(Context context, String defaultUid) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_TYPE, mType);
        obj.putOpt(KEY_NAME, mName);
        obj.putOpt(KEY_UID, getUid(context, defaultUid));
        obj.put(KEY_TIME, time);
        if (mMeta != null && mMeta.length > 0) {
            JSONArray meta = new JSONArray();
            for (String m : mMeta) {
                meta.put(m == null ? JSONObject.NULL : m);
            }
            obj.put(KEY_META, meta);
        }
        obj.put(KEY_FLAG, getSendFlag());
        JSONObject value = getValue();
        if (value != null) {
            obj.put(KEY_VALUE, value);
        }
        return obj;
    }
}
