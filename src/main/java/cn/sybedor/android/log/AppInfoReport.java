/*
 * Builds an "appinfo" log report for app lifecycle and account events. The name given to the
 * constructor picks the send flag, an optional user id overrides the base uid, and the optional
 * old version and account type become the report's JSON value.
 */
package cn.sybedor.android.log;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoReport extends BaseReport {
    private static final String TYPE = "appinfo";
    private static final String KEY_OLDVER = "oldver";
    private static final String KEY_ACCOUNT_TYPE = "accounttype";

    public static final String NAME_VER_CHANGE = "update";
    public static final String NAME_START = "start";
    public static final String NAME_EXIT = "exit";
    public static final String NAME_LOGIN = "login";
    public static final String NAME_REGISTER = "register";
    public static final String NAME_INIT = "init";

    public static final String NAME_SHOW = "show";
    public static final String NAME_HIDE = "hide";

    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_WEIBO = "[sina]";
    public static final String TYPE_QQ = "[qq]";
    public static final String TYPE_XIAOMI = "[xiaomi]";

    /**
     * Names in this set are sent with flag 5; "show" gets 9, and every other name, including
     * "hide", gets 1.
     */
    private static final HashSet sDirectNames = new HashSet();
    static {
        sDirectNames.add(NAME_INIT);
        sDirectNames.add(NAME_VER_CHANGE);
        sDirectNames.add(NAME_START);
        sDirectNames.add(NAME_EXIT);
        sDirectNames.add(NAME_LOGIN);
        sDirectNames.add(NAME_REGISTER);
    }

    private String oldVer;
    private String accountType;
    private Long uid;

    /**
     * The context argument is not kept; name and value go to the base attributes.
     */
    public AppInfoReport(Context context, String name, String value) {
        super(TYPE);
        setBasicAttr(name, value);
    }

    @Override
    protected int getSendFlag() {
        String name = getName();
        if (sDirectNames.contains(name))
            return 5;
        if (TextUtils.equals(name, NAME_SHOW))
            return 9;
        return 1;
    }

    @Override
    public String getUid(Context context, String defaultValue) {
        // Only a positive id is used; null or 0 falls back to the base implementation's uid.
        if (uid != null && uid > 0) {
            return String.valueOf(uid);
        }
        return super.getUid(context, defaultValue);
    }

    public AppInfoReport setOldVersion(String oldVersion) {
        this.oldVer = oldVersion;
        return this;
    }

    public AppInfoReport setAccountType(Long uid, String accountType) {
        this.uid = uid;
        this.accountType = accountType;
        return this;
    }

    @Override
    protected JSONObject getValue() throws JSONException {
        // putOpt skips null values, so with neither setter called the value is an empty object.
        JSONObject result = new JSONObject();
        result.putOpt(KEY_OLDVER, oldVer);
        result.putOpt(KEY_ACCOUNT_TYPE, accountType);
        return result;
    }
}
