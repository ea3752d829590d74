package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link Topics}.
 */
class TopicsParser extends KscDataParser<Topics> {
    @Override
    public Topics parse(Object data) {
        return new Topics(asList(data, Topics.DATA));
    }
}
