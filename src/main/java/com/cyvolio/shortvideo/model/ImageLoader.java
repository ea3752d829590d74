package com.cyvolio.shortvideo.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideolib.model.thumbnail.VideoThumbDecoderQupai;
import com.duanqu.qupai.stage.android.Thumbnailer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads pictures into views: web and local images through Picasso, and frames of local videos
 * (a cover at index i of n is the frame at i/n of the video's length). Listeners registered for a
 * video path hear when each of its frames is shown.
 */
public class ImageLoader {

    /** Told when frame index of total has been loaded for a video, or could not be. */
    public interface ThumbLoadListener {
        void onThumbLoaded(int index, int total);

        /** Listeners that make no difference hear a failed frame as done (the placeholder stays). */
        default void onThumbLoadFailed(int index, int total) {
            onThumbLoaded(index, total);
        }
    }

    /** Which of a video's evenly spaced frames to take. */
    public static class ThumbSize {
        public final int index;
        public final int total;

        public ThumbSize(int index, int total) {
            this.index = index;
            this.total = total;
        }
    }

    /** A frame choice with the bitmap pool and format to decode it with. */
    public static class ThumbOptions {
        public final ThumbSize size;
        public final BitmapPool pool;
        public final DecodeFormat format;

        public ThumbOptions(ThumbSize size, BitmapPool pool, DecodeFormat format) {
            this.size = size;
            this.pool = pool;
            this.format = format;
        }
    }

    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<ThumbLoadListener>> thumbListeners = new HashMap<>();
    /** Frame decoders of edited projects, by project file path. */
    private final Map<String, VideoThumbDecoderQupai> projectDecoders = new HashMap<>();

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    private RequestCreator request(String path, int placeholder) {
        RequestCreator creator;
        if (TextUtils.isEmpty(path)) {
            creator = Picasso.with(context).load((String) null);
        } else if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("content://")
                || path.startsWith("file://")) {
            creator = Picasso.with(context).load(path);
        } else {
            creator = Picasso.with(context).load(new File(path));
        }
        if (placeholder != 0) {
            creator.placeholder(placeholder).error(placeholder);
        }
        return creator;
    }

    public void load(String path, ImageView view, int placeholder) {
        request(path, placeholder).into(view);
    }

    /** type "mp4" (or any video type) shows the video's first frame. */
    public void load(String path, ImageView view, String type, int placeholder) {
        if (type != null && !TextUtils.isEmpty(path) && !path.startsWith("http")) {
            loadThumb(path, view, 0, 1, placeholder);
        } else {
            load(path, view, placeholder);
        }
    }

    /** A cover picture, fitted into size x size dp; type 1 means the url is a local video. */
    public void load(String url, ImageView view, int type, int size, int placeholder) {
        if (type == 1) {
            loadThumb(url, view, 0, 1, placeholder);
            return;
        }
        int px = com.cyvolio.shortvideo.utils.DensityUtil.dpToPx(context, size);
        request(url, placeholder).resize(px, px).centerCrop().into(view);
    }

    public void load(String url, int placeholder, boolean noFade, Target target) {
        RequestCreator creator = request(url, placeholder);
        if (noFade) {
            creator.noFade();
        }
        creator.into(target);
    }

    /** A picture of width x height (0 keeps the original size); circle crops it round. */
    public void load(String url, int width, int height, int placeholder, ImageView view, boolean circle) {
        RequestCreator creator = request(url, placeholder);
        if (width > 0 && height > 0) {
            creator.resize(width, height).centerCrop();
        }
        if (circle) {
            creator.transform(new CircleTransform());
        }
        creator.into(view);
    }

    public void loadThumb(final String videoPath, final ImageView view, final int index, final int total,
                          int placeholder) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        view.setTag(videoPath + "#" + index);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = videoFrame(videoPath, index, total);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frame != null && (videoPath + "#" + index).equals(view.getTag())) {
                            view.setImageBitmap(frame);
                        }
                        notifyThumb(videoPath, index, total, frame != null);
                    }
                });
            }
        });
    }

    /** Opens an edited project so that displayProjectThumb can render its frames. */
    public void loadProject(Uri projectUri) {
        String path = projectUri.getPath();
        if (projectDecoders.containsKey(path)) {
            return;
        }
        try {
            projectDecoders.put(path, new VideoThumbDecoderQupai(context, projectUri, null));
        } catch (RuntimeException e) {
            Logger.e("ImageLoader", "cannot open project " + path + ": " + e);
        }
    }

    /**
     * Shows frame index of total of a project opened with loadProject (a plain video file's frame
     * otherwise); listeners of the project path hear the result.
     */
    public void displayProjectThumb(Uri projectUri, final ImageView view, final int index, final int total,
                                    int placeholder) {
        final String path = projectUri.getPath();
        VideoThumbDecoderQupai decoder = projectDecoders.get(path);
        if (decoder == null) {
            loadThumb(path, view, index, total, placeholder);
            return;
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        view.setTag(path + "#" + index);
        final VideoThumbDecoderQupai projectDecoder = decoder;
        decoder.load(index, total, new Thumbnailer.OnBitmapReadyCallback() {
            @Override
            public void onBitmapReady(Thumbnailer thumbnailer, final Bitmap bitmap, int requestId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            projectDecoder.save(index, bitmap);
                            if ((path + "#" + index).equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                        notifyThumb(path, index, total, bitmap != null);
                    }
                });
            }
        });
    }

    public void loadVideoFrame(Uri videoUri, ImageView view, int index, int total, int placeholder) {
        loadThumb(videoUri == null ? null : videoUri.getPath(), view, index, total, placeholder);
    }

    /** Shows an image that stands for frame index of total (the same picture for each). */
    public void loadImageFrame(String imagePath, ImageView view, int index, int total, int placeholder) {
        load(imagePath, view, placeholder);
        notifyThumb(imagePath, index, total, true);
    }

    public synchronized void addThumbLoadListener(ThumbLoadListener listener, String path) {
        List<ThumbLoadListener> list = thumbListeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            thumbListeners.put(path, list);
        }
        list.add(listener);
    }

    public synchronized void removeThumbLoadListener(ThumbLoadListener listener, String path) {
        List<ThumbLoadListener> list = thumbListeners.get(path);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                thumbListeners.remove(path);
            }
        }
    }

    private void notifyThumb(String path, int index, int total, boolean loaded) {
        List<ThumbLoadListener> list;
        synchronized (this) {
            List<ThumbLoadListener> current = thumbListeners.get(path);
            list = current == null ? null : new ArrayList<>(current);
        }
        if (list != null) {
            for (ThumbLoadListener l : list) {
                if (loaded) {
                    l.onThumbLoaded(index, total);
                } else {
                    l.onThumbLoadFailed(index, total);
                }
            }
        }
    }

    /** The frame at index/total of the video's length, null when it can't be read. */
    static Bitmap videoFrame(String path, int index, int total) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = d == null ? 0L : Long.parseLong(d) * 1000L;
            long timeUs = total > 0 ? durationUs * index / total : 0L;
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return frame != null ? frame : BitmapFactory.decodeFile(path);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.e("MediaMetadataRetriever", "release failed: " + e.getMessage());
            }
        }
    }

    /** Crops a picture to a circle. */
    private static class CircleTransform implements com.squareup.picasso.Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(out);
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new android.graphics.BitmapShader(source, android.graphics.Shader.TileMode.CLAMP,
                    android.graphics.Shader.TileMode.CLAMP));
            float r = size / 2f;
            canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, r, paint);
            if (out != source) {
                source.recycle();
            }
            return out;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
