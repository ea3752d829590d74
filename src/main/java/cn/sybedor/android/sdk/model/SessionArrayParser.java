package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link SessionArray}.
 */
class SessionArrayParser extends KscDataParser<SessionArray> {
    @Override
    public SessionArray parse(Object data) {
        return new SessionArray(asMap(data));
    }
}
