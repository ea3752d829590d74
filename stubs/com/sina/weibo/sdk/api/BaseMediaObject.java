// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the called members only.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** What a shared object carries besides its own content. */
public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String schema;
    public String title;
    public String description;
    public byte[] thumbData;

    /** The thumbnail, as a JPEG. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** Whether the object has what a share needs: an id and a title. */
    public boolean checkArgs() {
        return identify != null && identify.length() > 0 && title != null;
    }
}
