package cn.sybedor.android.sdk.api;

import android.content.Context;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.model.ActivitiesInfo;
import cn.sybedor.android.sdk.model.KscDataParser;
import cn.sybedor.android.sdk.oauth.AccessType;
import cn.sybedor.android.sdk.oauth.SybedorOAuthSession;

/**
 * Fetches the product activity a push announced, by its cursor; signed in with the account's
 * API when there is one, else anonymously.
 */
public class ActivitiesManager {
    private static final String LOG_TAG = "ActivitiesManager";
    private static ActivitiesManager sInstance;

    private final RemoteApi mAnonymous;

    private ActivitiesManager(Context context) {
        mAnonymous = new RemoteApi(context, new SybedorOAuthSession(context, "", "", AccessType.SYBEDOR));
    }

    public static synchronized ActivitiesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ActivitiesManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The activity, or null when it can't be fetched. */
    @SuppressWarnings("unchecked")
    public ActivitiesInfo getActivities(RemoteApi api, String cursor) {
        RemoteApi remote = api != null ? api : mAnonymous;
        try {
            return remote.request("GET", "1/activities/info", RemoteApi.params("cursor", cursor),
                    (KscDataParser<ActivitiesInfo>) ActivitiesInfo.PARSER);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Logger.w(LOG_TAG, "Failed get activities " + cursor, e);
            return null;
        }
    }
}
