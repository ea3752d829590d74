package com.cyvolio.shortvideo.view;

import android.content.Context;

/**
 * Glide transformation for head pictures: round, like {@link CircleTransformation}.
 */
public class AvatarTransformation extends CircleTransformation {

    public AvatarTransformation(Context context) {
        super(context);
    }
}
