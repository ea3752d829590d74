/*
 * Error for the two kinds of location network request, told apart by type: 0 for a coordinate
 * report and 1 for university info. The code defaults to -1 and the message to an empty string.
 */
package com.cyvolio.shortvideolib.location.network;

public class XlpsLocationError {

    public static final int DEFALUT_ERROR_CODE = -1;
    
    public static final int TYPE_UNIVERSITY_INFO = 1;
    public static final int TYPE_COORDINATE_REPORT = 0;
    
    private int mCode = DEFALUT_ERROR_CODE;
    private String mMsg = "";
    private int mType = TYPE_COORDINATE_REPORT;
    
    /**
     * Only types 0 and 1 are accepted. Any other value keeps the coordinate-report default, so new
     * XlpsLocationError(5).getType() returns 0.
     */
    public XlpsLocationError(int type) {
        if (type == TYPE_UNIVERSITY_INFO || type == TYPE_COORDINATE_REPORT) {
            mType = type;
        }
    }
    
    /**
     * Unlike the one-argument constructor, this one stores the type without checking it.
     */
    public XlpsLocationError(int code, String msg, int type) {
        super();
        this.mCode = code;
        this.mMsg = msg;
        this.mType = type;
    }
    public int getErrorCode() {
        return mCode;
    }
    
    public String getErrorMsg() {
        return mMsg;
    }
    
    public int getType() {
        return mType;
    }
    
    public void setCode(int code) {
        this.mCode = code;
    }
    
    public void setMsg(String msg) {
        this.mMsg = msg;
    }
}
