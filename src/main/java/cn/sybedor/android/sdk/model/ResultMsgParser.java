package cn.sybedor.android.sdk.model;

import cn.sybedor.android.sdk.model.KscDataParser;

/**
 * Reads the reply of the cloud API into {@link ResultMsg}.
 */
class ResultMsgParser extends KscDataParser<ResultMsg> {
    @Override
    public ResultMsg parse(Object data) {
        return new ResultMsg(AbsKscDataAccess.string(asMap(data), "msg"));
    }
}
