/*
 * Binds album photos to a grid of square cells, loading each thumbnail through Glide at the cell
 * width behind a placeholder. A tap on a cell's mask view reaches the registered
 * OnItemChooseListener only after the file is found on disk and decodes. The width from
 * setItemWidth sizes the holders' views and sets the check's decode ratio, so it must be set
 * before holders are created. The list is kept by reference, so the owner can change it in place
 * and then notify.
 */
package com.cyvolio.shortvideolib.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.music.Size;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class XlpsAlbumAdapter extends RecyclerView.Adapter<XlpsAlbumAdapter.PhotoViewHolder> {

    /**
     * Same list object the owner passed in; the owner's in-place edits appear here after a notify
     * call.
     */
    private List<XlpsPhoto> mPhotos;
    private final Context mContext;
    /**
     * Cell edge in pixels; zero until setItemWidth is called.
     */
    private int mItemWidth;
    private OnItemChooseListener mChooseListener;
    private final ExecutorService mPool;

    public XlpsAlbumAdapter(Context context, List<XlpsPhoto> photos) {
        mPhotos = photos;
        mContext = context;
        mPool = ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 10);
    }

    /**
     * Decodes the file only to prove it is readable, returning null when the file is missing, its
     * bounds are unknown or not positive, or the decode yields nothing. The ratio is integer width
     * over cell width: a 1080px photo in a 270px cell gives 4, and a photo narrower than the cell
     * gives 0.
     */
    private Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        if (FileUtil.isFileExisted(path)) {
            Size size = BitmapUtils.getBitmapBoundWithPath(mContext, path);
            if (size != null && size.mWidth > 0 && size.mHeight > 0) {
                int sampleSize = size.mWidth / mItemWidth;
                bitmap = BitmapUtils.getBitmapWithPath(path, sampleSize);
            }
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return (mPhotos == null) ? 0 : mPhotos.size();
    }

    private void loadBitmapAsyn(final ImageView imageView, final String path, final int position) {
        // Glide loads into the view asynchronously at the cell edge on both sides, showing the
        // placeholder until then.
        Glide.with(mContext).load(path).override(mItemWidth, mItemWidth).placeholder(R.drawable.xlps_album_default).into(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        final XlpsPhoto photo = mPhotos.get(position);
        loadBitmapAsyn(holder.mPhotoView, photo.getPath(), position);
        // Each bind replaces the previous listener, so a recycled holder reports the photo it now
        // shows.
        holder.mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored without a listener; a missing file or failed decode shows a
                // centered toast instead of reporting the photo.
                if (mChooseListener != null) {
                    if (!FileUtil.isFileExisted(photo.getPath())) {
                        ToastManager.showCenterToast(mContext, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "照片已被删除");
                    } else {
                        // Make sure the image can actually be decoded before handing it on
                        Bitmap bitmap = getBitmap(photo.getPath());
                        if (bitmap == null) {
                            ToastManager.showCenterToast(mContext, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "图片异常，请选择其他图片");
                        } else {
                            mChooseListener.onChoose(mPhotos.get(position));
                        }
                    }
                }
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.xlps_album_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setChooseListener(OnItemChooseListener chooseListener) {
        mChooseListener = chooseListener;
    }

    public void setItemWidth(int width) {
        mItemWidth = width;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public final View mMaskView;
        public final ImageView mPhotoView;

        public PhotoViewHolder(View v) {
            super(v);
            mMaskView = v.findViewById(R.id.xlps_photo_mask_view);
            mPhotoView = (ImageView) v.findViewById(R.id.xlps_photo_view);
            // The casts require both views to sit in a FrameLayout. Sizes come from the adapter's
            // mItemWidth at construction, so holders made before setItemWidth get zero.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMaskView.getLayoutParams();
            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) mPhotoView.getLayoutParams();
            photoParams.width = mItemWidth;
            photoParams.height = mItemWidth;
            params.width = mItemWidth;
            params.height = mItemWidth;
        }
    }
}
