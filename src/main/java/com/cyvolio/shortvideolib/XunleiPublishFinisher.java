/*
 * Broadcasts end-of-flow events to registered listeners so that the screens of a recording and
 * publishing flow can close together. One shared instance holds the listener list. Activities
 * register a listener, often built by getPublishedListener(), and later unregister it.
 * notifyFinishAll() fires onPublished only when called from the preview activity, while
 * notifyonDraft() fires onSaveDraft from any caller.
 */
package com.cyvolio.shortvideolib;

import android.app.Activity;
import android.content.Context;

import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;

import java.util.ArrayList;

public class XunleiPublishFinisher {
    private static final XunleiPublishFinisher mFinisher = new XunleiPublishFinisher();
    /**
     * Not synchronized. A listener must not register or unregister inside a callback, since the
     * for-each loops would then throw ConcurrentModificationException.
     */
    private ArrayList<PublishedListener> mPublishedListeners = new ArrayList<>();

    public interface PublishedListener {
        void onPublished();

        void onSaveDraft(boolean saveDraft);
    }

    public static XunleiPublishFinisher getInstance() {
        return mFinisher;
    }

    /**
     * The returned listener finishes the given activity on either event, skipping it if it is
     * already finishing; the saveDraft flag is ignored.
     */
    public static PublishedListener getPublishedListener(final Activity activity) {
        return new PublishedListener() {
            @Override
            public void onPublished() {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onSaveDraft(boolean saveDraft) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
    }

    public void notifyFinishAll(Context context) {
        // Any other context makes this call a no-op.
        if (context instanceof XlpsVideoPreviewActivity) {
            for (PublishedListener publishedListener : mPublishedListeners) {
                if (publishedListener != null) {
                    publishedListener.onPublished();
                }
            }
        }
    }

    public void notifyonDraft(boolean saveDraft){
        for(PublishedListener publishedListener:mPublishedListeners ){
            if(publishedListener!=null){
                publishedListener.onSaveDraft(saveDraft);
            }
        }
    }


    /**
     * Duplicates are allowed, so a listener registered twice is called twice; each unregister call
     * removes one occurrence.
     */
    public void registerPublishedListener(PublishedListener l) {
        if (l != null) mPublishedListeners.add(l);
    }

    public void unRegisterPublishedListener(PublishedListener l) {
        if (l != null) mPublishedListeners.remove(l);
    }
}
