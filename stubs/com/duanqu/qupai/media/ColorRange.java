/* Stand-in for the closed Qupai video SDK (media), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.media;

/** The camera's YUV value range, passed to the writer as its value. */
public enum ColorRange {
    MPEG(0),
    JPEG(1);

    public final int value;

    ColorRange(int value) {
        this.value = value;
    }
}
