package cn.sybedor.android.sdk.model.kcloud;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link TimeMachine}.
 */
class TimeMachineParser extends KscDataParser<TimeMachine> {
    @Override
    public TimeMachine parse(Object data) {
        return new TimeMachine(asMap(data));
    }
}
