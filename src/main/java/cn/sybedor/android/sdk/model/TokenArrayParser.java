package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link TokenArray}.
 */
class TokenArrayParser extends KscDataParser<TokenArray> {
    @Override
    public TokenArray parse(Object data) {
        return new TokenArray(asList(data, "tokens"));
    }
}
