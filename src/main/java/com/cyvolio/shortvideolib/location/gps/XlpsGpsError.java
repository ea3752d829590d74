/*
 * Mutable error for GPS requests. It holds an int code, which is DEFAULT_CODE (-1) until it is
 * set, and a message that is null unless it is given.
 */
package com.cyvolio.shortvideolib.location.gps;

public class XlpsGpsError {

    /**
     * This field is static and not final, so assigning it changes the starting code of later
     * instances.
     */
    public static int DEFAULT_CODE = -1;
    private int mErrorCode = DEFAULT_CODE;
    private String mErrorMsg;

    public XlpsGpsError() {
        super();
    }
    
    public XlpsGpsError(int code, String errorMsg) {
        super();
        this.mErrorCode = code;
        this.mErrorMsg = errorMsg;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }
    
    public String getErrorMsg() {
        return mErrorMsg;
    }
    
    public void setErrorCode(int code) {
        this.mErrorCode = code;
    }
    
    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }
}
