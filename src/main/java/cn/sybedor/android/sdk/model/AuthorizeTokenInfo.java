/*
 * Carries the result of an OAuth authorization step: the server message plus token and verifier,
 * stored exactly as the package-private constructor receives them.
 */
package cn.sybedor.android.sdk.model;

/**
 * Wrapper data from KSC server to a Authorize Object.
 * 
 * He is a implements of {@link cn.sybedor.android.sdk.model.KscResult}
 */
public class AuthorizeTokenInfo implements KscResult {

    public static final KscDataParser PARSER = new AuthorizeTokenInfoParser();

    private static final String KEY_MSG = "msg";
    public static final String KEY_OAUTH_TOKEN = "oauth_token";
    public static final String KEY_OAUTH_VERIFIER = "oauth_verifier";

    public static final String MSG_OK = "ok";
    public static final String MSG_SHARED = "shared";
    public static final String MSG_REJECT = "reject authorization";

    public final String msg;

    public final String mOauthToken;

    public final String mOauthVerifier;

    AuthorizeTokenInfo(String msg, String oauthToken, String oauthVerifier) {
        this.msg = msg;
        mOauthToken = oauthToken;
        mOauthVerifier = oauthVerifier;
    }

    public boolean isAuthorized() {
        // Only an exact match with the reject message counts as refusal, so null, "ok", "shared"
        // or any other text all report authorized.
        return !MSG_REJECT.equals(msg);
    }
};
