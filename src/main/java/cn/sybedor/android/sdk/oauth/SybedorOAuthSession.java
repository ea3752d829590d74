package cn.sybedor.android.sdk.oauth;

import android.content.Context;

/**
 * The OAuth session of an app with the cloud drive.
 */
public class SybedorOAuthSession extends OAuthSession {
    private final Context mContext;

    public SybedorOAuthSession(Context context, String consumerKey, String consumerSecret,
            AccessType type) {
        super(consumerKey, consumerSecret, type);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
