package com.cyvolio.shortvideo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public interface ImageCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	public static void loadBitmap(Context context, String path,
			final ImageCallback cb) {
		// A null callback is only logged, and no request is made.
		if (cb == null) {
			LogUtils.debug("BitmapUtils", "IBitmapResult must not be null");
			return;
		}
		// A null or empty path reports null at once.
		if (TextUtils.isEmpty(path)) {
			cb.onBitmapLoaded(null);
			return;
		}
		Uri uri = Uri.parse(path);
		if (!UriUtil.isNetworkUri(uri)) {
			// Otherwise treat the string as a local file path
			uri = new Uri.Builder().scheme("file").path(path).build();
		}
		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(uri).build();
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
				.fetchDecodedImage(imageRequest, context);
		dataSource.subscribe((DataSubscriber) new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
			@Override
			public void onNewResultImpl(
					DataSource<CloseableReference<CloseableImage>> dataSource) {
				if (!dataSource.isFinished()) {
					cb.onBitmapLoaded(null);
					return;
				}
				CloseableReference<CloseableImage> imageReference = dataSource.getResult();
				if (imageReference != null) {
					final CloseableReference<CloseableImage> imageBitmap = imageReference.clone();
					try {
						Bitmap srcBitmap = imageBitmap.get() instanceof CloseableBitmap
								? ((CloseableBitmap) imageBitmap.get()).getUnderlyingBitmap() : null;
						Bitmap bitmap = null;
						// The bitmap is copied before both references are closed below, so the
						// caller gets an immutable copy that stays valid afterwards. A null or
						// recycled source reports null.
						if (srcBitmap != null && !srcBitmap.isRecycled()) {
							bitmap = srcBitmap.copy(srcBitmap.getConfig(),
									false);
						}
						cb.onBitmapLoaded(bitmap);
					} finally {
						imageReference.close();
						imageBitmap.close();
					}
				}
			}

			@Override
			public void onFailureImpl(
					DataSource<CloseableReference<CloseableImage>> dataSource) {
				cb.onBitmapLoaded(null);
				Throwable throwable = dataSource.getFailureCause();
				if (throwable != null) {
					LogUtils.debug("BitmapUtils", throwable.toString());
				}
			}
		}, CallerThreadExecutor.getInstance());
	}

	/**
	 * Null in gives null out. The JPEG is written at quality 100, and closing a
	 * ByteArrayOutputStream has no effect.
	 */
	public static byte[] toJpegBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] dst = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dst;
	}
}
