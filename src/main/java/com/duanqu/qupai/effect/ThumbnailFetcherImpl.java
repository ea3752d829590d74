/*
 * Renders small preview bitmaps of the edited video at requested times and hands them to callers
 * through a completion callback. Thumbnails are drawn by an offscreen Stage and Thumbnailer,
 * cached in a pool keyed by time, and tracked by request id in the requests map until the
 * bitmap-ready callback or a cancel removes them. onStart loads the project's scene into the stage
 * at thumbnail size, and onStop and onDestory take it down again.
 */
package com.duanqu.qupai.effect;

import android.graphics.Bitmap;
import android.os.Looper;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.effect.thumb.ShareableThumbnail;
import com.duanqu.qupai.effect.thumb.ThumbnailAllocator;
import com.duanqu.qupai.effect.thumb.ThumbnailPool;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.Stage;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.stage.android.Thumbnailer;

import java.util.HashMap;
import java.util.Map;

class ThumbnailFetcherImpl implements ThumbnailFetcher {

    private Stage stage;
    private Thumbnailer thumbnailer;
    private ProjectClient client;
    private ThumbnailPool<ShareableThumbnail, Float> pool;
    private int width;
    private int height;
    /**
     * Pending requests keyed by the id the Thumbnailer returned; an entry leaves on delivery or on
     * cancel.
     */
    private Map<Integer, ThumbnailRequest> requests = new HashMap<Integer, ThumbnailRequest>();

    ThumbnailFetcherImpl(StageHost host, ProjectClient client) {
        this(host, client, 120, 120);
    }

    private ThumbnailFetcherImpl(StageHost host, ProjectClient client, int width, int height) {
        stage = new Stage(host);
        // Height follows the video's aspect ratio, so the height argument is not used: a 1280x720
        // video gives a ratio of about 1.778 and (int)(120 / 1.778) = 67, so thumbnails are
        // 120x67.
        float ratio = (float)client.getVideoWidth() / client.getVideoHeight();
        int h = (int)(width / ratio);
        thumbnailer = new Thumbnailer(stage, width, h, Looper.myLooper());
        this.width = width;
        this.height = h;
        this.client = client;

        /**
         * 缓存缩略图的池子
         */
        pool = new ThumbnailPool<ShareableThumbnail, Float>(new ThumbnailAllocator(), 200);

    }

    public boolean cancelRequest(int reuestId) {

        boolean ret = thumbnailer.cancelRequest(reuestId);
        // Removing the entry stops a late bitmap from reaching the caller, and releasing the
        // thumbnail gives its pool slot back.
        ThumbnailRequest request = requests.remove(reuestId);
        if (request != null) {
            request.thumbnail.release();
        }
        return ret;
    }

    @Override
    public boolean cancelThumbnailRequest(int requestId) {
        return cancelRequest(requestId);
    }


    public void onDestory() {
        stage.dispose();
        pool.release();
    }

    public void onStart() {

        stage.realize();

        // The scene is built at the thumbnail size with no flags, so the stage renders frames at
        // exactly the size the Thumbnailer was set up with.
        SceneFactory.SceneOptions opts = client.newSceneOptions();
        opts.flags = 0;
        opts.width = width;
        opts.height = height;
        String data = client.getSceneJSON(opts);
        stage.setContent(data, client.getBaseURL());
    }

    public void onStop() {

        stage.unrealize();
    }

    public int requestImage(float time) {

        return thumbnailer.requestImage(time, callback);
    }

    @Override
    public int requestThumbnailImage(float time, OnThumbnailCompletion completion) {
        // The pool is asked for the entry at this time; a cached bitmap that has not been recycled
        // can be delivered at once.
        ShareableThumbnail thumbnail = pool.allocate(time);
        ThumbnailRequest thumbnailRequest = new ThumbnailRequest(thumbnail, time, completion);
        Bitmap bitmap = thumbnail.getBitmap();
        int id = -1;
        // 缓存里面有这张缩略图
        if (bitmap != null && !bitmap.isRecycled()){
            // A cache hit completes synchronously and returns -1, since no render request was made
            // and there is nothing to cancel.
            thumbnailRequest.onThumbnailCompletion();
        } else {// 缓存不存在
            id = requestImage(time);
            // A cache miss is recorded under the render id so that onBitmapReady can find the
            // thumbnail and the caller's callback.
            requests.put(id, thumbnailRequest);
        }
        return id;
    }


    /**
     * Ties a pooled thumbnail to its timestamp and the caller's completion, so a result that
     * arrives later can still be delivered.
     */
    private static class ThumbnailRequest {
        public ShareableThumbnail thumbnail;
        public float time;
        public OnThumbnailCompletion callback;
        public ThumbnailRequest(ShareableThumbnail thumbnail, float time, OnThumbnailCompletion completion) {
            this.callback = completion;
            this.time = time;
            this.thumbnail = thumbnail;
        }

        public void onThumbnailCompletion() {
            callback.onThumbnailReady(thumbnail, time);
        }
    }

    private final Thumbnailer.OnBitmapReadyCallback callback = new Thumbnailer.OnBitmapReadyCallback() {
        @Override
        public void onBitmapReady(Thumbnailer thumbnailer, Bitmap bmp, int reqid) {

            // An id with no entry was cancelled or is unknown, and its bitmap is dropped;
            // otherwise the bitmap goes into the pooled thumbnail before the caller is told.
            ThumbnailRequest thumbnailRequest = requests.remove(reqid);
            if (thumbnailRequest != null) {
                thumbnailRequest.thumbnail.setBitmap(bmp);
                thumbnailRequest.onThumbnailCompletion();
            }
        }

    };

}
