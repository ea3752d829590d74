/* Stand-in for the closed Qupai video SDK (animation data), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.bean;

/** One block of an overlay animation, in seconds: where it is and how far it may shrink or grow. */
public class FrameTime {
    public float beginTime;
    public float endTime;
    public float minTime;
    public float maxTime;
    public int shrink;
}
