package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * A fresh request token of an app: its key and secret, to be authorized by the user.
 */
public class RequestTokenResult extends AbsKscData {
    public static final KscDataParser<RequestTokenResult> PARSER =
            new KscDataParser<RequestTokenResult>() {
                @Override
                public RequestTokenResult parse(Object data) {
                    return new RequestTokenResult(asMap(data));
                }
            };

    public final String key;
    public final String secret;

    RequestTokenResult(Map map) {
        key = asStringOrThrow(map, "oauth_token");
        secret = asStringOrThrow(map, "oauth_token_secret");
    }
}
