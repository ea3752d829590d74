/*
 * Single-method callback that signals a recorder has stopped.
 */
package com.sensetime.stmobile.recoder.recoder;

public interface  XlpsRecorderStopListener{
    void onRecorderStop();

}
