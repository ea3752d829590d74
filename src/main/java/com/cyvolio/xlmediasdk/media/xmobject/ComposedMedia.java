/*
 * Combines several MediaObjects into one, keeping a Java list and mirroring each add or removal to
 * the native object through mThisNativWrapperHandler. Duplicate adds and removals of absent
 * objects are ignored. resetDresser and release act on this object first and then on every child
 * in the list.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMDresser;

import java.util.ArrayList;
import java.util.List;

/*
 *
 * 注释：混合媒体类，可包含多段子媒体对象。
 *
 * */

public class ComposedMedia extends MediaObject {
    /**
     * Class.toString() gives "class " plus the fully qualified name, and that text becomes the log
     * tag.
     */
    private static final String TAG = ComposedMedia.class.toString();
    private List<MediaObject> mMediaObjects = new ArrayList<>();

    public ComposedMedia() {
        super();
        native_createInstance();
    }

    private static native void native_updateMediaObject(long handler, boolean addOrDelete, MediaObject
            mediaObject);

    public MediaObject getMediaObject(int pos) {
        return this.mMediaObjects.get(pos);
    }

    public int getMediaObjectNum() {
        return this.mMediaObjects.size();
    }

    /*
     * 注释：添加子媒体，并同步到native层
     * */
    public void addSubMediaObject(MediaObject mediaObject) {
        Log.d("MediaObject", "addSubMediaObject");
        // Membership uses equals, so an object already present is neither re-added nor sent to
        // native again.
        if (!mMediaObjects.contains(mediaObject)) {
            mMediaObjects.add(mediaObject);
            native_updateMediaObject(this.mThisNativWrapperHandler, true, mediaObject);
        }
    }

    public void removeSubMediaObject(MediaObject mediaObject) {
        if (mMediaObjects.contains(mediaObject)) {
            // Native is told before the Java list drops the object.
            native_updateMediaObject(this.mThisNativWrapperHandler, false, mediaObject);
            mMediaObjects.remove(mediaObject);
        }
    }
    @Override
    public void resetDresser() {
        super.resetDresser();
        int count=getMediaObjectNum();
        for(int i=0;i<count;i++){
            MediaObject mediaObject=getMediaObject(i);
            XMDresser dresser=mediaObject.getDresser();
            // Children without a dresser are skipped.
            if(dresser!=null){
                dresser.resetAllFilter();
            }
        }
    }
    @Override
    public void release() {
        super.release();
        // Children stay in the list after they are released.
        for (MediaObject mediaObject : mMediaObjects
                ) {
            mediaObject.release();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "ComposedMedia finalize  [mThisNativWrapperHandler]=" + mThisNativWrapperHandler);
        super.finalize();
    }
}
