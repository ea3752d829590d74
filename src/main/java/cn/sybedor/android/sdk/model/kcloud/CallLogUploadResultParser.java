package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link CallLogUploadResult}.
 */
class CallLogUploadResultParser extends KscDataParser<CallLogUploadResult> {
    @Override
    public CallLogUploadResult parse(Object data) {
        return new CallLogUploadResult(asList(data, null));
    }
}
