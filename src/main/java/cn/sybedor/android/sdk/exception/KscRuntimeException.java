/*
 * Unchecked exception carrying a numeric error code together with an optional detail text. The
 * constructors chain into the three-argument one, which builds the message as "ErrCode: " plus the
 * code and the text, and passes the cause through KscException.resolveCause. getReason looks up a
 * resource text for the code, and getSimpleMessage gives a short one-line summary.
 */
package cn.sybedor.android.sdk.exception;

import android.content.res.Resources;

public class KscRuntimeException extends RuntimeException implements
        ApiException {
    private static final long serialVersionUID = 4693852528580738850L;

    private final int errCode;
    private final String detailMessage;
    
    public KscRuntimeException(int errCode) {
        this(errCode, null, null);
    }
    
    public KscRuntimeException(int errCode, String message) {
        this(errCode, message, null);
    }
    
    public KscRuntimeException(int errCode, String message, Throwable e) {
    	// With 500123 and "timeout" the message becomes "ErrCode: 500123\ntimeout"; with a null
    	// message it is just "ErrCode: 500123".
    	super("ErrCode: " + errCode 
        		+ (message == null ? "" : "\n" + message), 
        		KscException.resolveCause(e));
    	this.errCode = errCode;
    	this.detailMessage = message;
    }

    public KscRuntimeException(int errCode, Throwable e) {
        // The cause's toString becomes the detail text; a null cause leaves the detail null.
        this(errCode, e == null ? null : e.toString(), e);
    }

    @Override
    public int getErrorCode() {
        return errCode;
    }

    public String getOrigMessage() {
        return detailMessage;
    }

    @Override
    public String getReason(Resources res) {
    	int code = getErrorCode();
    	// Codes outside 500000–500999 fall back to 500000, so 404 looks up 500000 while 500500 is
    	// kept.
    	if(code > 500999 || code < 500000)
    		code = 500000;
        return ErrorMessages.getMessage(res, code);
    }
    
    @Override
    public String getSimpleMessage(){
    	String ret = this.getClass().getName() + "(ErrCode: " + errCode + ")";
    	// Detail of 100 characters or more is left out, so the summary shows only the runtime
    	// class name and code.
    	if (detailMessage != null && detailMessage.length() < 100)
    		ret += ": " + detailMessage;
    	
    	return ret;
    }
}
