/* Stand-in for the closed Qupai video SDK (MV templates), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.resource;

/** An MV template's description (its config.json): name, music and length. */
public class MVTemplate {
    public String name;
    public String musicName;
    public String music;
    public float duration;
}
