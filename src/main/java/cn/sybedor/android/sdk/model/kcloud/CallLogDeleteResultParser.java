package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link CallLogDeleteResult}.
 */
class CallLogDeleteResultParser extends KscDataParser<CallLogDeleteResult> {
    @Override
    public CallLogDeleteResult parse(Object data) {
        return new CallLogDeleteResult(asList(data, null));
    }
}
