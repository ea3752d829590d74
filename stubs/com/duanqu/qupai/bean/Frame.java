/* Stand-in for the closed Qupai video SDK (animation data), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.bean;

/** One picture of an overlay animation: its file name and the second it starts at. */
public class Frame {
    public float time;
    public String pic;
}
