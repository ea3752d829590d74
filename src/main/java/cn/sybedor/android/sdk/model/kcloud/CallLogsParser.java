package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link CallLogs}.
 */
class CallLogsParser extends KscDataParser<CallLogs> {
    @Override
    public CallLogs parse(Object data) {
        return new CallLogs(asList(data, null));
    }
}
