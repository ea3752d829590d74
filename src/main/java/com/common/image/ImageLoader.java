/*
 * Loads a URL into an ImageView with Glide and stores the last successfully shown URL as a tag
 * keyed by the view's id. A repeat call for the URL already shown is skipped.
 */
package com.common.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.log.AppLogger;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    public static void loadImage(Context context, final String url, final ImageView imageView,int defaultId) {
        if(context == null || imageView == null) {
            return;
        }
        // The tag is written only once a load finishes, so while a load is still pending the same
        // URL starts another load.
        String tag = (String)imageView.getTag(imageView.getId());
        AppLogger.log(TAG,"display tag="+tag+",imageView.getId()="+imageView.getId()+",url="+url);
         if(!TextUtils.equals(url,tag)) {
             // Clearing the tag before loading means a failed or cancelled load leaves no stale
             // URL, and the next call retries.
             imageView.setTag(imageView.getId(), null);

             Glide
                     .
                             with(context)
                     .load(url)
                     .placeholder(defaultId)
                     .into(new GlideDrawableImageViewTarget(imageView) {
                         @Override
                         public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                             super.onResourceReady(resource,transition);
                             if(imageView != null) {
                                 // Recording the URL only after the resource arrives is what lets
                                 // later calls skip it.
                                 imageView.setTag(imageView.getId(), url);
                                 imageView.setImageDrawable(resource);
                             }
                         }
                     });
         }
     }
}
