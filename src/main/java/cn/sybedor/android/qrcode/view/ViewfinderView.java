/*
 * Paints the scan overlay each frame from the framing rectangle that CameraManager supplies, and
 * sends this view's layout bounds back to CameraManager whenever they change. While no result
 * bitmap is set, onDraw draws the border and laser and then schedules its own redraw of the frame
 * area, so the animation keeps running. setResultBitmap freezes the overlay on a captured image,
 * and clearResultBitmap resumes the animation. Points passed to addPossibleResultPoint are
 * buffered until the next draw, shown at full size on that frame, and shown smaller on the frame
 * after.
 */
package cn.sybedor.android.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.sybedor.android.R;
import cn.sybedor.android.qrcode.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View {
	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int pointColor;
	private final int frameColor;
	private final int laserColor;
	/**
	 * 扫描区域边框
	 */
	private Bitmap frameBitmap;

	/**
	 * 激光条
	 */
	private Bitmap laserBitmap;
	// 激光条 y 坐标
	private int laserY;
	private Rect frameRect;
	/**
	 * 绘图所用激光条区域
	 */
	private Rect laserRect;
	// 绘图所有的点
	private Collection possibleResultPoints;
	// 上次绘图所有的点
	private Collection lastPossibleResultPoints;
	
	/**
	 * Reused for every layout change, so the same Rect object is handed to CameraManager each
	 * time.
	 */
	private Rect bounds = new Rect(0, 0, 0, 0);

	private static final int[] scannerAlphas = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private int resultCount;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		pointColor = resources.getColor(R.color.possible_result_points);
		laserBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.laser);
		frameBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.frame_rect_border);
		laserRect = new Rect();
		frameRect = new Rect();
		resultCount = 0;

		possibleResultPoints = new HashSet(5);
	}

	/**
	 * The invalidate leads to a draw that schedules the next redraw itself, which restarts the
	 * laser animation.
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * After the next draw no further redraw is scheduled, so the overlay stays frozen on this
	 * bitmap.
	 */
	public void setResultBitmap(Bitmap barcode) {
		this.resultBitmap = barcode;
		invalidate();
	}

	/**
	 * Does not invalidate; the point waits in the current set until the next scheduled draw.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager cManager = CameraManager.get(getContext());
		Rect frame = cManager.getFramingRect();
		// Returning here also schedules no redraw, so the animation pauses until something else
		// invalidates the view.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four strips surround the frame; with top 100 and bottom 300, the side strips cover y 100
		// to 301 and the bottom strip starts at 301.
		canvas
				.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left,
				frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width,
				frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height,
				paint);

		if (resultBitmap != null) {
			// Makes the result bitmap draw opaque, whatever alpha the mask colour left on the
			// paint.
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// 绘制扫描区域边框
			paint.setColor(frameColor);
			// The border bitmap is stretched over a box slightly larger than the frame; frame
			// (50,100,350,400) gives (47,96,354,403).
			frameRect.left = frame.left - 3;
			frameRect.top = frame.top - 4;
			frameRect.right = frame.right + 4;
			frameRect.bottom = frame.bottom + 3;
			canvas.drawBitmap(frameBitmap, null, frameRect, paint);

			// 绘制激光扫描线
			// 计算下一次的位置
			paint.setColor(laserColor);
			// The laser moves 2 px per frame and wraps to just under the top; with top 100 and
			// bottom 400 it goes 101, 103 … 399, then 401 wraps to 101.
			laserY = laserY+2;
			if (laserY <= frame.top || laserY >= frame.bottom) {
				laserY = frame.top + 1;
			}

			int middle = laserY;

			int left = frame.left ;
			int right = frame.right ;
			laserRect.left = left;
			laserRect.top = middle - 1;
			laserRect.right = right;
			// The laser bitmap is stretched to the frame's width and a height of 26 px, starting
			// one pixel above laserY.
			laserRect.bottom = middle + 25;

			canvas.drawBitmap(laserBitmap, null, laserRect, paint);

			// 绘制所有点
			Collection currentPossible = possibleResultPoints;
			Collection currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				// Swapping in a fresh set means points added after this draw go to the next frame,
				// while the set drawn here is kept for one extra frame.
				possibleResultPoints = new HashSet(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(pointColor);
				for (Iterator i = currentPossible.iterator(); i.hasNext();) {
					ResultPoint point = (ResultPoint) i.next();
					// Point coordinates are treated as relative to the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(), frame.top +point.getY(), 6.0f, paint);
				}
			}
			// 绘制上次点
			if (currentLast != null) {
				paint.setAlpha(127);

				paint.setColor(pointColor);
				// Points from the previous frame get a smaller radius of 3.
				for (Iterator i = currentLast.iterator(); i.hasNext();) {
					ResultPoint point = (ResultPoint) i.next();
					canvas.drawCircle(frame.left + point.getX(), frame.top +point.getY(), 3.0f,
							paint);
				}
			}

			// Request another update after 10 ms, repainting only the
			// frame area, not the entire viewfinder mask.
			postInvalidateDelayed(10L, frame.left, frame.top, frame.right,
					frame.bottom);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Only a real change of position or size is passed on to CameraManager.
			bounds.set(left, top, right, bottom);
			CameraManager.get(getContext()).setViewBounds(bounds);
		}
	}
}
