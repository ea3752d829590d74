/*
 * Wraps a Uri as a list item with view type 1, where ShortVideo reports 0.
 */
package com.cyvolio.shortvideo.video;

import android.net.Uri;

import com.cyvolio.shortvideo.share.ViewTyped;

public class VideoUriItem implements ViewTyped {

    private Uri uri;

    public VideoUriItem(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
