/*
 * Holds timing fields, with a default time scale of 1.0 and looping off.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmlayout;

public class XMTimeLayout {
    public int fileStartTime = 0;
    public int startTime;
    public int duration;
    public float timeScale = 1.0f;
    public boolean contentLoop = false;
}
