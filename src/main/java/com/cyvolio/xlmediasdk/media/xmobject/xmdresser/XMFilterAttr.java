/*
 * Passes a named filter attribute to native code as one float or a float array.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmdresser;

public class XMFilterAttr {
    public String name;
    public float fv;
    public float[] fa;
}
