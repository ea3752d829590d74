/*
 * Mutable pixel width and height pair, both zero when built without arguments.
 */
package com.cyvolio.shortvideolib.music;

public class Size {
    public int mWidth = 0;
    public int mHeight = 0;
    public Size() {

    }

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
