package cn.sybedor.android.sdk.api;

import android.content.Context;

import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.model.KscDataParser;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;
import cn.sybedor.android.utils.AppInfoKey;
import cn.sybedor.android.utils.AppInfoUtils;

/**
 * Asks the server whether a newer version of the app is out (no sign-in needed).
 */
public class UpgradeApi extends RemoteApi {
    private static UpgradeApi sInstance;

    private UpgradeApi(Context context) {
        super(context, new SybedorOAuthSession(context, "", "", AccessType.SYBEDOR));
    }

    public static synchronized UpgradeApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeApi(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The latest version for the app's channel (and the account, which may get test versions). */
    @SuppressWarnings("unchecked")
    public VersionInfo getVersionInfo(String channel, String account)
            throws KscException, InterruptedException {
        return request("GET", "1/upgrade/check", params("package", mContext.getPackageName(),
                "version", AppInfoUtils.getInfo(mContext, AppInfoKey.APP_VERSION_CODE),
                "channel", channel, "account", account),
                (KscDataParser<VersionInfo>) VersionInfo.PARSER);
    }
}
