package cn.sybedor.android.sdk.model;

import java.util.Map;

/**
 * Reads the answer to an authorization request into {@link AuthorizeTokenInfo}.
 */
class AuthorizeTokenInfoParser extends KscDataParser<AuthorizeTokenInfo> {
    @Override
    public AuthorizeTokenInfo parse(Object data) {
        Map map = asMap(data);
        return new AuthorizeTokenInfo(AbsKscDataAccess.string(map, "msg"),
                AbsKscDataAccess.string(map, AuthorizeTokenInfo.KEY_OAUTH_TOKEN),
                AbsKscDataAccess.string(map, AuthorizeTokenInfo.KEY_OAUTH_VERIFIER));
    }
}
