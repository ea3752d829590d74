/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;

/** Makes the bitmaps a scene generates (text captions); the native text generator is absent, so none. */
public class BitmapGenerator implements StageHost.BitmapResolver {
    private final SceneFactoryClient client;
    private final int canvasWidth;

    public BitmapGenerator(SceneFactoryClient client, int canvasWidth) {
        this.client = client;
        this.canvasWidth = canvasWidth;
    }

    @Override
    public Bitmap resolve(String uri, int width, int height) {
        return null;
    }
}
