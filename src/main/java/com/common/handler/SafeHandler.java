/*
 * A Handler that runs the base handleMessage inside a try block and logs any Exception under the
 * tag SafeHandler instead of rethrowing it.
 */
package com.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SafeHandler extends Handler {

    public SafeHandler(){
        super();
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        try{
            super.handleMessage(msg);
        }catch (Exception e){
            Log.e("SafeHandler",String.valueOf(e.getMessage()));
        }
    }
}
