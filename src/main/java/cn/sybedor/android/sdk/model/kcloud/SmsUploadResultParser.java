package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link SmsUploadResult}.
 */
class SmsUploadResultParser extends KscDataParser<SmsUploadResult> {
    @Override
    public SmsUploadResult parse(Object data) {
        return new SmsUploadResult(asMap(data));
    }
}
