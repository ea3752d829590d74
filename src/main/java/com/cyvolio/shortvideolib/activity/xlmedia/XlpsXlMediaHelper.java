/*
 * Turns play state into ComposedMedia timelines for the xlmediasdk player and exporter, plus a few
 * layout and bitmap helpers. getComposeMedia works out upright output dimensions and hands them to
 * getNewComposeMedia. That method builds either one video track with a copied dresser, a
 * performer, a layout and optional music, or, through getNewSplitScreenComposeMedia, two
 * half-screen tracks cropped from two sources. Frame effects and the time mapper are read from the
 * XlpsEffectManager singleton and applied only for EXPORT. When a mapper exists, the same instance
 * is set on every track and the track durations grow by 1200. Export sizes are capped at 540x960
 * and made even, while preview sizes follow the screen.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.xlmedia.filter.XlpsFilterManager;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.shortvideolib.utils.MediaUtils.VideoInfo;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.xlmediasdk.media.xmobject.ComposedMedia;
import com.cyvolio.xlmediasdk.media.xmobject.XMAudioObject;
import com.cyvolio.xlmediasdk.media.xmobject.XMVideoObject;
import com.cyvolio.xlmediasdk.media.xmobject.xmdresser.XMDresser;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.Color;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMTimeLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMEffect;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMPerformer;
import com.cyvolio.xlmediasdk.media.xmobject.xmtimemapper.XMTimeMapper;

import java.util.ArrayList;
import java.util.List;

public class XlpsXlMediaHelper {
	private static final String TAG = XlpsXlMediaHelper.class.getSimpleName();
	/**
	 * Package-private, so the public methods that take it can only be called from inside this
	 * package. PREVIEW sizes layouts from the screen; EXPORT uses fixed or caller-given sizes.
	 */
	enum ComposeMediaType {
		PREVIEW, EXPORT
	}

	/**
	 * 调整图片的旋转角度
	 *
	 * @param bitmap
	 *            原始的Bitmap图片
	 * @param rotation
	 *            图片的旋转角度
	 * @return 调整后的图片
	 */
	public static Bitmap adjustBitmapRotation(Bitmap bitmap, int rotation) {
		// A null bitmap is returned as is.
		if (null != bitmap) {
			try {
				Bitmap newBitmap;
				Matrix matrix = new Matrix();
				// The rotation pivots on the bitmap's center.
				matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
				// For 90 and 270, createBitmap applies the matrix and returns a bitmap with width
				// and height swapped. Other angles are drawn onto a canvas of the original size,
				// so 180 flips in place and angles that are not multiples of 90 lose the corners
				// that fall off the canvas.
				if (rotation == 90 || rotation == 270) {
					newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else {
					newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Paint paint = new Paint();
					Canvas canvas = new Canvas(newBitmap);
					canvas.drawBitmap(bitmap, matrix, paint);
				}
				bitmap = newBitmap;
			} catch (OutOfMemoryError ex) {
				// 内存不足时返回原图
			}
		}
		return bitmap;
	}

	/**
	 * Builds one half of a split-screen composition on a fixed canvas: 540x960 for EXPORT, the
	 * screen size for PREVIEW. The track fills half the canvas and shows the matching half of its
	 * source, from file time 0 for the given duration. For example, EXPORT with a vertical split
	 * gives a 270x960 layout centered at (135, 480) for the first video and (405, 480) for the
	 * second.
	 */
	public static XMVideoObject createHalfScreenVideo(String path, boolean isVerticalSplit, boolean bFirst, long duration,
													   ComposeMediaType type) {
		XMVideoObject videoTrack = new XMVideoObject(path);
		videoTrack.setVolume(1);
		// The path must resolve to video info, since its fields are read directly below.
		VideoInfo videoInfo = MediaUtils.getVideoInfo(path);
		XMLayout layout = new XMLayout();
 		// swidth and sheight carry the full source size, which is the space cropRect is measured
 		// in.
 		layout.sheight = videoInfo.mHeight;
		layout.swidth = videoInfo.mWidth;
		int h = 960;
		int w = 540;
		if (type == ComposeMediaType.PREVIEW) {
			h = ScreenUtils.getScreenHeight();
			w = ScreenUtils.getScreenWidth();
		}

		// A vertical split places the videos side by side and halves the width; otherwise they are
		// stacked and the height is halved.
		if (isVerticalSplit) {
			layout.width = w / 2;
			layout.height = h;
		} else {
			layout.width = w;
			layout.height = h / 2;
		}

		layout.cropRect = getSplitScreenRect(videoInfo, isVerticalSplit, bFirst);
		layout.centerPoint = getHalfScreenCenterPoint(isVerticalSplit, bFirst, w, h);
		layout.backgroundColor = new Color(0f, 0f, 0f, 0f);
		layout.alpha = 1f;
		videoTrack.setLayout(layout);
		// The long duration is narrowed to int, and both halves start at timeline 0 and read from
		// file position 0.
		XMTimeLayout time = new XMTimeLayout();
		time.duration = (int) duration;
		time.fileStartTime = 0;
		time.startTime = 0;
		videoTrack.setTimeLayout(time);
		AppLogger.debug("xlps_screen","centX="+layout.centerPoint.x+"  centY="+layout.centerPoint.y + " left="+layout.cropRect.left + " right="+layout.cropRect.right +
				" top="+layout.cropRect.top + " bottom="+layout.cropRect.bottom + " swidth="+layout.swidth + " sheight="+layout.sheight+" duration="+time.duration +
				" width="+layout.width+" height="+layout.height);
		return videoTrack;
	}

	/**
	 * Same half-screen layout as createHalfScreenVideo, but the canvas is the source video's own
	 * size, so crop and layout share one coordinate space. For a 720x1280 source split vertically,
	 * the first half gets a 360x1280 layout centered at (180, 640).
	 */
	private static XMVideoObject createHalfVideo(String path, boolean isVerticalSplit, boolean firstVideo, long duration) {
		XMVideoObject videoTrack = new XMVideoObject(path);
		videoTrack.setVolume(1);
		VideoInfo videoInfo = MediaUtils.getVideoInfo(path);
		XMLayout layout = new XMLayout();
		if (isVerticalSplit) {
			layout.width = videoInfo.mWidth / 2;
			layout.height = videoInfo.mHeight;
		} else {
			layout.width = videoInfo.mWidth;
			layout.height = videoInfo.mHeight / 2;
		}
		layout.cropRect =  getSplitScreenRect(videoInfo, isVerticalSplit, firstVideo);
		layout.sheight = videoInfo.mHeight;
		layout.swidth = videoInfo.mWidth;
		layout.centerPoint = getSplitScreenCenterPoint(videoInfo, firstVideo, isVerticalSplit);
		layout.backgroundColor = new Color(0f, 0f, 0f, 0f);
		layout.alpha = 1f;
		videoTrack.setLayout(layout);
		XMTimeLayout time = new XMTimeLayout();
		time.duration = (int) duration;
		time.fileStartTime = 0;
		time.startTime = 0;
		videoTrack.setTimeLayout(time);
		AppLogger.debug("xlps_aaa","centX="+layout.centerPoint.x+"  centY="+layout.centerPoint.y + " left="+layout.cropRect.left + " right="+layout.cropRect.right +
				" top="+layout.cropRect.top + " bottom="+layout.cropRect.bottom + " swidth="+layout.swidth + " sheight="+layout.sheight+" duration="+time.duration);
		return videoTrack;
	}

	/**
	 * Returns null when playInfo is null or the music file is missing. The one audio track reads
	 * from mClipStartTime in the file and runs for SdkConfig.VIDEO_MAX_DURATION from timeline 0.
	 */
	public static ComposedMedia getAudioComposeMedia(XlpsPlayInfo playInfo) {
		ComposedMedia composedMedia = null;
		if (playInfo != null && FileUtil.isFileExisted(playInfo.mMusicPath)) {
			composedMedia = new ComposedMedia();
			XMAudioObject audioTrack = new XMAudioObject(playInfo.mMusicPath);
			XMTimeLayout time = new XMTimeLayout();
			time.fileStartTime = playInfo.mClipStartTime;
			time.startTime = 0;
			time.duration = SdkConfig.VIDEO_MAX_DURATION;
			audioTrack.setTimeLayout(time);
			composedMedia.addSubMediaObject(audioTrack);
		}
		return composedMedia;
	}

	/**
	 * 获取合成媒体文件compose
	 *
	 * @param playInfo
	 *            播放信息
	 * @param videoInfo
	 *            视频原始信息
	 * @return ComposedMedia
	 */
	public static ComposedMedia getComposeMedia(XlpsPlayInfo playInfo, ComposeMediaType type,
												 VideoInfo videoInfo) {
		// With no video info the screen size is used. A rotation of 90 or 270 swaps width and
		// height, so 1280x720 tagged 90 becomes 720x1280.
		int videoWidth;
		int videoHeight;
		if (videoInfo == null) {
			videoWidth = ScreenUtils.getScreenWidth();
			videoHeight = ScreenUtils.getScreenHeight();
		} else {
			if (videoInfo.mAngle == 90 || videoInfo.mAngle == 270) {
				videoWidth = videoInfo.mHeight;
				videoHeight = videoInfo.mWidth;
			} else {
				videoWidth = videoInfo.mWidth;
				videoHeight = videoInfo.mHeight;
			}
		}


		return getNewComposeMedia(playInfo, type, videoWidth, videoHeight);
	}

	/**
	 * 获取导出视频的尺寸信息，限制在540x960以内
	 *
	 * @param playInfo
	 *            播放信息
	 * @return 导出视频信息，获取失败返回null
	 */
	public static VideoInfo getExportVideoInfo(XlpsPlayInfo playInfo) {
		// In split mode (mScreenMode not 0) the size comes from the shorter of the two sources,
		// and a tie picks the first video. The scaled size is written into the VideoInfo that
		// getVideoInfo returned, and that same object is returned.
		String videoPath = playInfo.mComposeVideoPath;
		if (playInfo.mScreenMode != 0) {
			VideoInfo firstInfo = MediaUtils.getVideoInfo(playInfo.mFirstVideoPath);
			VideoInfo secondInfo = MediaUtils.getVideoInfo(playInfo.mSecondVideoPath);
			videoPath = firstInfo.mDuration > secondInfo.mDuration ? playInfo.mSecondVideoPath
					: playInfo.mFirstVideoPath;
		}
		VideoInfo videoInfo = MediaUtils.getVideoInfo(videoPath);
		if (videoInfo == null) {
			AppLogger.error(TAG, "getExportVideoInfo --------------videoInfo == null");
			return null;
		}
		Log.d("zhangsan", " videoWidth=" + videoInfo.mWidth + ",videoWidth=" + videoInfo.mHeight
				+ ",videoRotation=" + videoInfo.mAngle);
		// The box is 540x960, turned to 960x540 for 90 and 270 so it matches the stored, unrotated
		// frame.
		int maxWidth = 540;
		int maxHeight = 960;
		if (videoInfo.mAngle == 90 || videoInfo.mAngle == 270) {
			maxWidth = 960;
			maxHeight = 540;
		}
		// Both sides are divided by the larger ratio, which keeps the aspect ratio and fits the
		// frame in the box. Odd results then lose one pixel so both dimensions come out even.
		double hRatio = videoInfo.mHeight * 1.0 / maxHeight;
		double wRatio = videoInfo.mWidth * 1.0 / maxWidth;
		if (hRatio > wRatio) {
			videoInfo.mHeight = maxHeight;
			videoInfo.mWidth = (int) (videoInfo.mWidth / hRatio);
		} else {
			videoInfo.mWidth = maxWidth;
			videoInfo.mHeight = (int) (videoInfo.mHeight / wRatio);
		}
		if (videoInfo.mWidth % 2 == 1) {
			videoInfo.mWidth--;
		}
		if (videoInfo.mHeight % 2 == 1) {
			videoInfo.mHeight--;
		}
		// For example, a 1280x720 frame tagged 90 has ratios 720/540 and 1280/960, both 1.333. The
		// tie takes the else branch and gives 960x540, and the swap here returns width 540 and
		// height 960.
		if (videoInfo.mAngle == 90 || videoInfo.mAngle == 270) {
			int height = videoInfo.mHeight;
			videoInfo.mHeight = videoInfo.mWidth;
			videoInfo.mWidth = height;
		}
		Log.d("zhangsan", "getExportVideoInfo width = " + videoInfo.mWidth + ",height = " + videoInfo.mHeight);
		return videoInfo;
	}


	/**
	 * 根据播放信息构建ComposedMedia
	 *
	 * @param playInfo
	 *            播放信息
	 * @param type
	 *            预览或导出
	 * @param videoWidth
	 *            视频宽度
	 * @param videoHeight
	 *            视频高度
	 * @return ComposedMedia
	 */
	public static ComposedMedia getNewComposeMedia(XlpsPlayInfo playInfo, ComposeMediaType type, int videoWidth,
														int videoHeight) {
		// Single mode needs a non-empty mComposeVideoPath and mScreenMode 0. Anything else goes to
		// the split path, which reads mFirstVideoPath and mSecondVideoPath instead.
		ComposedMedia composeMedia = new ComposedMedia();
		if (!TextUtils.isEmpty(playInfo.mComposeVideoPath) && playInfo.mScreenMode == 0) {
			String videoPath = playInfo.mComposeVideoPath;
			int dstDuration = (int) MediaUtils.getMediaDuration(videoPath);

			XMVideoObject videoTrack = new XMVideoObject(videoPath);

			XMDresser dresser = null;
			if (playInfo.mVideoObject != null) {
				// The dresser comes from XlpsFilterManager.copyDresser applied to the current
				// video object's dresser. A new empty one is used when there is no video object or
				// the copy is null.
				dresser = XlpsFilterManager.copyDresser(playInfo.mVideoObject.getDresser());
			}
			if (dresser == null) {
				dresser = new XMDresser();
			}
			// Frame effects are timed against dstDuration, so this call must stay ahead of the
			// 1200 lengthening below.
			XMPerformer performer = getPerformer(videoTrack, type, dstDuration);

			XMTimeMapper xmTimeMapper = getXMTimeMapper(type,dstDuration);
			if (xmTimeMapper != null) {
				videoTrack.setTimeMapper(xmTimeMapper);
			}
			videoTrack.setPerformer(performer);
			videoTrack.setDresser(dresser);
			XMTimeLayout time = new XMTimeLayout();
			time.startTime = 0;
			// With a time mapper the timeline grows by 1200, so a 10000 source gets an 11200
			// track. The music built below uses this lengthened value too.
			if (xmTimeMapper != null){
				dstDuration = dstDuration + 1200;
			}
			time.fileStartTime = 0;
			time.duration = dstDuration;
			Log.i("xlps_music","duration="+time.duration);
			videoTrack.setTimeLayout(time);

			// The layout size is written back to playInfo.mWidth and mHeight. On a null layout
			// those fields keep their previous values.
			XMLayout layoutInfo = getLocationLayout(videoPath, type, videoWidth, videoHeight);
			if (layoutInfo != null) {
				videoTrack.setLayout(layoutInfo);
				playInfo.mWidth = layoutInfo.width;
				playInfo.mHeight = layoutInfo.height;
			}

			// mVideoInfo is filled only when empty, so an earlier value is kept.
			if (playInfo.mVideoInfo == null) {
				playInfo.mVideoInfo = MediaUtils.getVideoInfo(videoPath);
			}

			composeMedia.addSubMediaObject(videoTrack);

			String musicPath = playInfo.mMusicPath;
			if (FileUtil.isFileExisted(musicPath)) {
				// A positive mClipStartTime switches to the clipped file from MusicConfigHelper
				// instead of the original music, and that file is read from its start.
				XMAudioObject audioTrack = getXMAudioObject(playInfo.mClipStartTime > 0 ? MusicConfigHelper
						.getClipMusicPath() : musicPath, dstDuration);
				if (audioTrack != null) {
					// Only export mutes the source sound when music is added; preview leaves the
					// video volume as it is.
					if (type == ComposeMediaType.EXPORT) {
						videoTrack.setVolume(0);
					}
					composeMedia.addSubMediaObject(audioTrack);
					// The audio gets the same mapper instance as the video, so both follow one
					// time remapping.
					if (xmTimeMapper != null){
						audioTrack.setTimeMapper(xmTimeMapper);
					}
				}
			}
		} else {
			getNewSplitScreenComposeMedia(composeMedia, playInfo, type);
		}
		return composeMedia;
	}

	/**
	 * mScreenMode 1 means a vertical, side-by-side split, and any other value that reaches here
	 * stacks the halves. Both halves run for the shorter source's duration, plus 1200 when there
	 * is a time mapper.
	 */
	private static void getNewSplitScreenComposeMedia(ComposedMedia composeMedia, XlpsPlayInfo playInfo,
														 ComposeMediaType type) {
		boolean isVerticalSplit;
		if (playInfo.mScreenMode == 1) {
			isVerticalSplit = true;
		} else {
			isVerticalSplit = false;
		}
		long minDuration;
		VideoInfo finishInfo1 = MediaUtils.getVideoInfo(playInfo.mFirstVideoPath);
		VideoInfo finishInfo2 = MediaUtils.getVideoInfo(playInfo.mSecondVideoPath);
		if (finishInfo1.mDuration >= finishInfo2.mDuration) {
			minDuration = finishInfo2.mDuration;
		} else {
			minDuration = finishInfo1.mDuration;
		}
		// The mapper is built from the unlengthened minimum duration, before the 1200 is added.
		XMTimeMapper xmTimeMapper = getXMTimeMapper(type,(int)minDuration);
		if (xmTimeMapper != null){
			minDuration = minDuration + 1200;
		}
		XMVideoObject video1 = createHalfScreenVideo(playInfo.mFirstVideoPath, isVerticalSplit, true, minDuration, type);
		XMVideoObject video2 = createHalfScreenVideo(playInfo.mSecondVideoPath, isVerticalSplit, false, minDuration, type);
		if (xmTimeMapper != null){
			video1.setTimeMapper(xmTimeMapper);
			video2.setTimeMapper(xmTimeMapper);
		}
		// When a music file exists on disk, both halves are muted and the music track is added to
		// the composition ahead of the two videos. Without one, both play at volume 1.
		if (FileUtil.isFileExisted(playInfo.mMusicPath)) {
			video1.setVolume(0);
			video2.setVolume(0);
			String musicPath = playInfo.mMusicPath;
			XMAudioObject audioVideo = getXMAudioObject(playInfo.mClipStartTime > 0
					? MusicConfigHelper.getClipMusicPath() : musicPath, (int) minDuration);
			if (audioVideo != null) {
				composeMedia.addSubMediaObject(audioVideo);
				if (xmTimeMapper != null){
					audioVideo.setTimeMapper(xmTimeMapper);
				}
			}
		} else {
			video1.setVolume(1);
			video2.setVolume(1);
		}
		composeMedia.addSubMediaObject(video1);
		composeMedia.addSubMediaObject(video2);
	}

	/**
	 * An existing performer on the track is returned unchanged; only when there is none is a new
	 * one built.
	 */
	private static XMPerformer getPerformer(XMVideoObject videoTrack, ComposeMediaType type, int dstDuration) {
		XMPerformer performer = videoTrack.getPerformer();
		if (performer == null) {
			performer = new XMPerformer();
			// Frame effects are added only for EXPORT. Each effect's start and end are multiplied
			// by dstDuration, and setRange takes a start and a length, so 0.25 to 0.5 over 10000
			// gives setRange(2500, 2500).
			if (type == ComposeMediaType.EXPORT
					&& XlpsEffectManager.getInstance().isExistEffect(XlpsEffectInterface.EffectType.FRAME)) {
				List<XlpsFrameEffect> frameEffects = XlpsEffectManager.getInstance().getFrameEffects();
				for (XlpsFrameEffect frameEffect : frameEffects) {
					XMEffect effect = XlpsEffect.getXMEffect(frameEffect.getId());
					int startTime = (int) (frameEffect.getStartTime() * dstDuration);
					int endTime = (int) (frameEffect.getEndTime() * dstDuration);
					effect.setRange(startTime, endTime - startTime);
					performer.addEffect(effect);
				}
			}
		}
		return performer;
	}

	/**
	 * 计算视频在画面中的布局
	 *
	 * @param filePath
	 *            视频路径
	 * @param previewWidth
	 *            导出时的宽度
	 * @param previewHeight
	 *            导出时的高度
	 * @return 布局，视频信息获取失败返回null
	 */
	public static XMLayout getLocationLayout(String filePath, ComposeMediaType type, int previewWidth,
											 int previewHeight) {
		// Returns null when video info is unavailable.
		VideoInfo videoInfo = MediaUtils.getVideoInfo(filePath);
		if (videoInfo == null) {
			return null;
		}
		Log.d("xlps_width_height", " videoWidth=" + videoInfo.mWidth + ",videoWidth=" + videoInfo.mHeight
				+ ",videoRotation=" + videoInfo.mAngle);
		XMLayout layout = new XMLayout();
		layout.backgroundColor = new Color(1f, 1f, 0f, 1f);
		layout.alpha = 1f;
		// PREVIEW starts from the source size and fits it below, while EXPORT takes the given size
		// as is.
		if (type == ComposeMediaType.PREVIEW) {
			layout.width = videoInfo.mWidth;
			layout.height = videoInfo.mHeight;
		} else {
			layout.width = previewWidth;
			layout.height = previewHeight;
		}
		// The stored angle in degrees is converted to radians.
		layout.rotation = (float) (videoInfo.mAngle * 3.1415926 / 180.0);

		// For EXPORT the center is the middle of the given size, with x and y swapped for 90 and
		// 270.
		if (type == ComposeMediaType.EXPORT) {
			if (videoInfo.mAngle == 90 || videoInfo.mAngle == 270) {
				layout.centerPoint = new Point(previewHeight / 2, previewWidth / 2);
			} else {
				layout.centerPoint = new Point(previewWidth / 2, previewHeight / 2);
			}
		} else {
			// Type here is always PREVIEW because the enum has only two values, so the screen size
			// replaces the 540x960 defaults.
			int standarW = 540;
			int standarH = 960;
			if (type == ComposeMediaType.PREVIEW) {
				standarW = ScreenUtils.getScreenWidth();
				standarH = ScreenUtils.getScreenHeight();
			}
			Log.i("xlps_width_height", "standar w=" + standarW + " standarH=" + standarH);
			Log.i("xlps_width_height", "videoinfo w=" + videoInfo.mWidth + " h=" + videoInfo.mHeight);
			layout.centerPoint = new Point(standarW / 2, standarH / 2);
			// For rotated videos the box is swapped so it is compared with the stored, unrotated
			// frame.
			if (videoInfo.mAngle == 90 || videoInfo.mAngle == 270) {
				int temp = standarW;
				standarW = standarH;
				standarH = temp;
			}
			// If box and video differ in height/width ratio by less than 0.15, the video is
			// stretched to fill the box; otherwise it is fitted by the larger ratio and made even.
			// For example, a 1080x2160 screen (2.0) and a 720x1280 video (1.778) differ by 0.222.
			// wRatio 0.667 beats hRatio 0.593, so the layout becomes 1080x1920.
			double scope = Math.abs(standarH * 1.0 / standarW - videoInfo.mHeight * 1.0 / videoInfo.mWidth);
			Log.i("xlps_width_height", "scope=" + scope);
			if (scope < 0.15) {
				layout.width = standarW;
				layout.height = standarH;
			} else {
				double hRatio = layout.height * 1.0 / standarH;
				double wRatio = layout.width * 1.0 / standarW;
				if (hRatio > wRatio) {
					layout.height = standarH;
					layout.width = (int) (layout.width / hRatio);
				} else {
					layout.width = standarW;
					layout.height = (int) (layout.height / wRatio);
				}
				if (layout.width % 2 == 1) {
					layout.width--;
				}
				if (layout.height % 2 == 1) {
					layout.height--;
				}
			}
			// The center is half the final size, swapped when the angle is not a multiple of 180,
			// as in the EXPORT branch.
			layout.centerPoint = new Point(layout.width / 2, layout.height / 2);
			if (videoInfo.mAngle % 180 != 0) {
				layout.centerPoint = new Point(layout.height / 2, layout.width / 2);
			}
			Log.i("xlps_width_height", "getLocationLayout w=" + layout.width + " h=" + layout.height);
		}
		return layout;
	}

	/**
	 * Centers for the halves of a w x h canvas are quarter points along the split axis and the
	 * middle on the other axis. Because w / 4 is taken before multiplying by 3, w 1080 gives a
	 * second center x of 810.
	 */
	private static Point getHalfScreenCenterPoint(boolean isVerticalSplit, boolean bFirst, int w, int h) {
		Point centerPoint = new Point();
		if (bFirst) {
			if (isVerticalSplit) {
				centerPoint.x = w / 4;
				centerPoint.y = h / 2;
			} else {
				centerPoint.x = w / 2;
				centerPoint.y = h / 4;
			}
		} else {
			if (isVerticalSplit) {
				centerPoint.x = w / 4 * 3;
				centerPoint.y = h / 2;
			} else {
				centerPoint.x = w / 2;
				centerPoint.y = h / 4 * 3;
			}
		}
		return centerPoint;
	}

	/**
	 * Returns createHalfVideo's track directly.
	 */
	private static XMVideoObject getHalfVideo(String path, boolean isVerticalSplit, boolean firstVideo,
			long duration) {

		XMVideoObject video = createHalfVideo(path, isVerticalSplit, firstVideo, duration);

		return video;
	}

	/**
	 * Uses the same stretch-or-fit rule as the PREVIEW branch of getLocationLayout, against a
	 * caller-given box swapped for 90 and 270. Returns null without video info. The center is half
	 * the final width and height, with no swap for rotation.
	 */
	public static XMLayout getScaledLayout(String filePath, int maxWidth, int maxHeight) {
		VideoInfo videoInfo = MediaUtils.getVideoInfo(filePath);
		if (videoInfo == null) {
			return null;
		}
		XMLayout layout = new XMLayout();
		layout.backgroundColor = new Color(1f, 1f, 0f, 1f);
		layout.alpha = 1f;
		layout.width = videoInfo.mWidth;
		layout.height = videoInfo.mHeight;
		layout.rotation = (float) (videoInfo.mAngle * 3.1415926 / 180.0);

		int standarW = maxWidth;
		int standarH = maxHeight;
		if (videoInfo.mAngle == 90 || videoInfo.mAngle == 270) {
			int temp = standarW;
			standarW = standarH;
			standarH = temp;
		}
		double scope = Math.abs(standarH * 1.0 / standarW - videoInfo.mHeight * 1.0 / videoInfo.mWidth);
		if (scope < 0.15) {
			layout.width = standarW;
			layout.height = standarH;
		} else {
			double hRatio = layout.height * 1.0 / standarH;
			double wRatio = layout.width * 1.0 / standarW;
			if (hRatio > wRatio) {
				layout.height = standarH;
				layout.width = (int) (layout.width / hRatio);
			} else {
				layout.width = standarW;
				layout.height = (int) (layout.height / wRatio);
			}
			if (layout.width % 2 == 1) {
				layout.width--;
			}
			if (layout.height % 2 == 1) {
				layout.height--;
			}
		}
		Log.i("xlps_width_height", "getLocationLayout w=" + layout.width + " h=" + layout.height);
		layout.centerPoint = new Point(layout.width / 2, layout.height / 2);

		return layout;
	}

	/**
	 * Centers each half in source pixels. For a 720x1280 source split horizontally, the centers
	 * are (360, 320) and (360, 960).
	 */
	private static Point getSplitScreenCenterPoint(VideoInfo videoInfo, boolean firstVideo, boolean isVerticalSplit) {
		Point centerPoint = new Point();
		if (firstVideo) {
			if (isVerticalSplit) {
				centerPoint.x = videoInfo.mWidth / 4;
				centerPoint.y = videoInfo.mHeight / 2;
			} else {
				centerPoint.x = videoInfo.mWidth / 2;
				centerPoint.y = videoInfo.mHeight / 4;
			}
		} else {
			if (isVerticalSplit) {
				centerPoint.y = videoInfo.mHeight / 2;
				centerPoint.x = videoInfo.mWidth * 3 / 4;
			} else {
				centerPoint.y = videoInfo.mHeight * 3 / 4;
				centerPoint.x = videoInfo.mWidth / 2;
			}
		}
		return centerPoint;
	}

	/**
	 * Builds a split composition of two files through createHalfVideo, with no effects, filters or
	 * music, and with both halves trimmed to the shorter duration. Video info for both files must
	 * be available.
	 */
	public static ComposedMedia getSplitScreenCompose(String firstVideoPath, String secondVideoPath,
			boolean isVerticalSplit) {
		ComposedMedia composedMedia = new ComposedMedia();

		VideoInfo videoInfo1 = MediaUtils.getVideoInfo(firstVideoPath);
		VideoInfo videoInfo2 = MediaUtils.getVideoInfo(secondVideoPath);
		AppLogger.debug("xlps_screen","videoinfo1="+videoInfo1+" path="+firstVideoPath+" videoinfo2="+videoInfo2+" path="+secondVideoPath);
		long dstDuration;

		if (videoInfo1.mDuration > videoInfo2.mDuration) {
			dstDuration = videoInfo2.mDuration;
		} else {
			dstDuration = videoInfo1.mDuration;
		}
		AppLogger.debug("xlps_screen","duration1="+videoInfo1.mDuration+" duration2="+videoInfo2.mDuration+" dstDuration="+dstDuration);

		// The two branches differ only in the split flag, and the first path always gets the left
		// or top half.
		if (isVerticalSplit) {
			XMVideoObject video1 = createHalfVideo(firstVideoPath, true, true, dstDuration);
			XMVideoObject video2 = createHalfVideo(secondVideoPath, true, false, dstDuration);
			composedMedia.addSubMediaObject(video1);
			composedMedia.addSubMediaObject(video2);
		} else {
			XMVideoObject video1 = createHalfVideo(firstVideoPath, false, true, dstDuration);
			XMVideoObject video2 = createHalfVideo(secondVideoPath, false, false, dstDuration);
			composedMedia.addSubMediaObject(video1);
			composedMedia.addSubMediaObject(video2);
		}
		composedMedia.setVolume(1);
		return composedMedia;
	}

	/**
	 * Crop rectangles in source pixels: the first video keeps the left or top half, the second the
	 * right or bottom half. For a 720x1280 source split vertically, the second rect is left 360,
	 * top 0, right 720, bottom 1280.
	 */
	private static Rect getSplitScreenRect(VideoInfo videoInfo, boolean isVerticalSplit, boolean firstVideo) {
		Rect rect = new Rect();
		if (isVerticalSplit) {
			rect.bottom = videoInfo.mHeight;
			rect.top = 0;
			rect.left = 0;
			rect.right = videoInfo.mWidth / 2;

			if (!firstVideo) {
				rect.left = videoInfo.mWidth / 2;
				rect.right = videoInfo.mWidth;
			}
		} else {
			rect.left = 0;
			rect.right = videoInfo.mWidth;
			rect.top = 0;
			rect.bottom = videoInfo.mHeight / 2;

			if (!firstVideo) {
				rect.top = videoInfo.mHeight / 2;
				rect.bottom = videoInfo.mHeight;
			}
		}
		return rect;
	}

	/**
	 * 获取水印在视频右下角的位置，尺寸按视频短边相对540缩放
	 * 
	 * @param videoInfo
	 *            视频信息，为null时使用屏幕尺寸
	 * @return 水印布局
	 */
	public static XMLayout getWaterMarkLocation(VideoInfo videoInfo) {
		// A null videoInfo falls back to the screen size, and the sizes are used as stored,
		// without a swap for rotation.
		int videoWidth;
		int videoHeight;
		if (videoInfo == null) {
			videoWidth = ScreenUtils.getScreenWidth();
			videoHeight = ScreenUtils.getScreenHeight();
		} else {
			videoWidth = videoInfo.mWidth;
			videoHeight = videoInfo.mHeight;
		}
		XMLayout layout = new XMLayout();
		// The scale uses the shorter side, so a 540-wide portrait frame and a 540-tall landscape
		// frame both get scale 1.
		float scale = Math.min(videoWidth, videoHeight) * 1.0f / 540;
		// The margins and the half size both scale. The 75 and 30 are half of the unscaled 150x60
		// size. For example, 1080x1920 gives scale 2, a 300x120 mark, and a center at (898, 1836).
		layout.centerPoint = new Point(videoWidth - (int) (16 * scale) - (int) (75 * scale), videoHeight
				- (int) (12 * scale) - (int) (30 * scale));
		layout.alpha = 1;
		layout.width = (int) (150 * scale);
		layout.height = (int) (60 * scale);
		layout.backgroundColor = new Color(1, 1, 1, 1);

		Log.d("zhangsan", "waterWidth =" + layout.width + ",waterHeight=" + layout.height);
		return layout;
	}

	/**
	 * Returns null for an empty or missing path or a media duration of 0. Otherwise one track
	 * covers dstDuration from timeline 0, reading from file time 0, with contentLoop enabled.
	 */
	public static XMAudioObject getXMAudioObject(String filePath, int dstDuration) {
		if (TextUtils.isEmpty(filePath) || !FileUtil.isFileExisted(filePath)) {
			return null;
		}
		long duration = MediaUtils.getMediaDuration(filePath);
		if (duration == 0) {
			return null;
		}
		XMAudioObject audioTrack = new XMAudioObject(filePath);
		XMTimeLayout time = new XMTimeLayout();
		time.fileStartTime = 0;
		time.startTime = 0;
		time.duration = dstDuration;
		time.contentLoop = true;
		audioTrack.setTimeLayout(time);
		Log.i("xlps_audio", "startTime:" + time.startTime + " fileStartTime:" + time.fileStartTime
				+ "  duration:" + time.duration);
		return audioTrack;
	}

	/**
	 * Lays the file out as back-to-back tracks that each read from file time 0. Returns null for
	 * an empty or missing path or a zero duration.
	 */
	public static List<XMAudioObject> getXMAudioObjects(String filePath, int startTime, int dstDuration) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		if (!FileUtil.isFileExisted(filePath)) {
			return null;
		}
		long duration = MediaUtils.getMediaDuration(filePath);
		if (duration == 0) {
			return null;
		}
		// value is how many copies of the music fit in dstDuration. When value is not whole, count
		// drops by one, so the loop makes only the full copies and the tail block adds the partial
		// one. For dstDuration 25000 and music 10000, value 2.5 and count 1.5 give full tracks at
		// 0 and 10000 and a last track at 20000 lasting 5000.
		double value = dstDuration * 1.0 / duration;
		Log.d("zhangsan getXMAudioObject", " clipStart=" + startTime + ",videoDuration=" + dstDuration
				+ ",musicDuration=" + duration + ",num=" + value);
		List<XMAudioObject> audioTracks = new ArrayList<XMAudioObject>();

		Log.i("xlps_audio", "num = " + value + " duration=" + dstDuration + "  " + duration);
		int num = 0;
		double count = value;
		// A whole value such as 2.0 gives exactly two full tracks and no tail. A value below 1
		// skips the loop, and the tail alone covers dstDuration from 0. A dstDuration of 0 yields
		// an empty list.
		if (value != (int) value) {
			count = value - 1;
		}
		for (; num < count; num++) {
			XMAudioObject audioTrack = new XMAudioObject(filePath);
			XMTimeLayout time = new XMTimeLayout();
			time.fileStartTime = 0;
			time.startTime = (int) (num * duration);
			time.duration = (int) (duration);
			audioTrack.setTimeLayout(time);
			audioTracks.add(audioTrack);
			Log.i("xlps_audio", "startTime:" + time.startTime + " fileStartTime:" + time.fileStartTime
					+ "  duration:" + time.duration);
		}
		if (value != (int) value) {
			XMAudioObject audioTrack = new XMAudioObject(filePath);
			XMTimeLayout time = new XMTimeLayout();
			time.fileStartTime = 0;
			// num is the count of full tracks already added, so the tail starts right after them
			// and covers what is left of dstDuration.
			time.startTime = (int) (num * duration);
			time.duration = (int) (dstDuration - duration * num);
			Log.d("zhangsan getXMAudioObject", " layout.fileStartTime=" + time.fileStartTime
					+ ", layout.startTime=" + time.startTime + ",layout.duration=" + time.duration);
			audioTrack.setTimeLayout(time);
			audioTracks.add(audioTrack);
			Log.i("xlps_audio", "last startTime:" + time.startTime + " fileStartTime:" + time.fileStartTime
					+ "  duration:" + time.duration);
		}
		return audioTracks;
	}


	/**
	 * Returns a mapper only for EXPORT when the last time effect from XlpsEffectManager has id
	 * 202. Every other case gives null, and callers then skip both the mapper and the 1200
	 * lengthening. The mapper holds one sub-mapper at the effect's location with the fixed
	 * arguments 300, 5.0f and 1, and duration is only logged.
	 */
	private static XMTimeMapper getXMTimeMapper(ComposeMediaType type,int duration) {
		XMTimeMapper timeMapper = null;
		XlpsTimeEffect timeEffect = XlpsEffectManager.getInstance().getLastTimeEffect();
		if (type == ComposeMediaType.EXPORT) {
			if (timeEffect != null) {
				if (timeEffect.getId() == 202) {
					timeMapper = new XMTimeMapper();
					int location = timeEffect.getLocation();
					AppLogger.debug(TAG,"getXMTimeMapper" + " location=" + location + ",duration=" + duration + ",xlpsTimeEffect.getTimePoint()=" + timeEffect.getTimePoint());
					timeMapper.addSubMapper(location, 300, 5.0f, 1);
				}
			}
		}
		return timeMapper;
	}

}
