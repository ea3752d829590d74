package cn.sybedor.android.sdk.oauth;

/**
 * An OAuth token: its key and secret.
 */
public class OAuthToken {
    private final String mKey;
    private final String mSecret;

    public OAuthToken(String key, String secret) {
        mKey = key;
        mSecret = secret;
    }

    public String getKey() {
        return mKey;
    }

    public String getSecret() {
        return mSecret;
    }

    @Override
    public String toString() {
        return "OAuthToken{" + mKey + "}";
    }
}
