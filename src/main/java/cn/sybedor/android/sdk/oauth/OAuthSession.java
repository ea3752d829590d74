package cn.sybedor.android.sdk.oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OAuth 1.0a session of an app with the cloud: the app's consumer key and secret, what it
 * may reach, and the token it holds - a request token still to be exchanged
 * ({@link #setAuthToken}) or an access token ({@link #setToken}). Signs requests with
 * HMAC-SHA1.
 */
public abstract class OAuthSession {

    private final OAuthToken mConsumer;
    private final AccessType mAccessType;
    private OAuthToken mToken;
    private boolean mAuthorizedToken;
    private static final SecureRandom RANDOM = new SecureRandom();

    protected OAuthSession(String consumerKey, String consumerSecret, AccessType type) {
        mConsumer = new OAuthToken(consumerKey, consumerSecret);
        mAccessType = type == null ? AccessType.SYBEDOR : type;
    }

    public OAuthToken getConsumer() {
        return mConsumer;
    }

    public AccessType getAccessType() {
        return mAccessType;
    }

    /** Sets the access token the session signs with. */
    public synchronized void setToken(String key, String secret) {
        mToken = new AccessToken(key, secret);
        mAuthorizedToken = false;
    }

    public void setAccessToken(String key, String secret) {
        setToken(key, secret);
    }

    /** Sets an authorized request token, still to be exchanged for an access token. */
    public synchronized void setAuthToken(String key, String secret) {
        mToken = new OAuthToken(key, secret);
        mAuthorizedToken = true;
    }

    /** The token the session holds, or null. */
    public synchronized OAuthToken getToken() {
        return mToken;
    }

    /** Whether the session holds a request token rather than an access token. */
    public synchronized boolean hasAuthToken() {
        return mToken != null && mAuthorizedToken;
    }

    /** Whether the session holds an access token. */
    public synchronized boolean isLinked() {
        return mToken != null && !mAuthorizedToken;
    }

    /** Whether the session holds a token it can sign requests with. */
    public synchronized boolean isValid() {
        return mToken != null && mToken.getKey() != null && mToken.getSecret() != null;
    }

    public synchronized void unlink() {
        mToken = null;
        mAuthorizedToken = false;
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The OAuth "Authorization" header of a request: the oauth_* parameters signed over the
     * method, the URL without query and all parameters (the request's and the oauth_* ones).
     */
    public String buildAuthorizationHeader(String method, String url, Map<String, String> params) {
        OAuthToken token = getToken();
        List<String[]> oauth = new ArrayList<String[]>();
        oauth.add(new String[] {"oauth_consumer_key", mConsumer.getKey()});
        oauth.add(new String[] {"oauth_nonce", Long.toHexString(RANDOM.nextLong())});
        oauth.add(new String[] {"oauth_signature_method", "HMAC-SHA1"});
        oauth.add(new String[] {"oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)});
        if (token != null) {
            oauth.add(new String[] {"oauth_token", token.getKey()});
        }
        oauth.add(new String[] {"oauth_version", "1.0"});

        List<String> pairs = new ArrayList<String>();
        for (String[] p : oauth) {
            pairs.add(encode(p[0]) + "=" + encode(p[1]));
        }
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
            }
        }
        Collections.sort(pairs);
        StringBuilder normalized = new StringBuilder();
        for (String p : pairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(p);
        }
        String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(mConsumer.getSecret()) + "&" + encode(token == null ? "" : token.getSecret());
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder header = new StringBuilder("OAuth ");
        for (String[] p : oauth) {
            header.append(encode(p[0])).append("=\"").append(encode(p[1])).append("\", ");
        }
        header.append("oauth_signature=\"").append(encode(signature)).append('"');
        return header.toString();
    }
}
