/*
 * Holds one reply, either as text or as raw bytes depending on the constructor used, plus the HTTP
 * status set after parsing.
 */
package com.common.network;

import java.io.ByteArrayOutputStream;

public class XunleiHttpResponseImp implements XunleiHttpResponse {

    /**
     * Stays 0 until setResponseCode is called.
     */
    private int mResponseCode;
    protected String mResult;
    protected ByteArrayOutputStream mInputStream;

    public XunleiHttpResponseImp(String result) {
        mResult = result;
    }

    public XunleiHttpResponseImp(ByteArrayOutputStream inputStream) {
        mInputStream = inputStream;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * Only exactly 200 counts; 201, 204 or a redirect return false.
     */
    public boolean isResponseOk(){
        if(mResponseCode == 200){
            return true;
        }
        return false;
    }
}
