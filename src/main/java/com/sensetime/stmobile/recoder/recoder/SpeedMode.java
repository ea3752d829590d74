package com.sensetime.stmobile.recoder.recoder;

/**
 * Only NORMAL lets the manager attach an audio encoder.
 */
public enum  SpeedMode {

    FAST, //快速,
    SLOW, //慢速,
    NORMAL; //正常, (指的是1x,2x那种)
}
