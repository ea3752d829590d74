/*
 * Mutable error holder for a hot-topic request; until set, the code is -1 and the message is a
 * fixed placeholder string.
 */
package com.cyvolio.shortvideolib.hottopic.request;

public class XlpsHotTopicError {
    private String mErrorMsg = "unknow error";
    private int mErrorCode = -1;

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
