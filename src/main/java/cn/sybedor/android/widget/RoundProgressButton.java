/*
 * Round button with a progress ring: an inflated layout stacks a background image, a foreground
 * image and a Button. The foreground shows either the progress drawable masked by an arc sized
 * from progress and max, or a looping level animation driven by Handler messages every 10 ms;
 * setProgress stops the animation before showing progress. Clickability goes to the inner button,
 * and setOnClickListener only stores the listener in clickListener.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.MaskDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sybedor.android.R;

public class RoundProgressButton extends FrameLayout implements Handler.Callback{

	private int progress;
	private int max;
	private ShapeDrawable arcDrawable = new ShapeDrawable();
	
	private Drawable foregroundDrawable;
	private Drawable animationDrawable;
	private MaskDrawable maskDrawable;
	
	private ImageView progressBackgroundView;
	private ImageView progressForegroundView;
	private Button button;
	
	private long startTime = 0;
	private Handler animationHandler = new Handler(this);
	
	View.OnClickListener clickListener;
	
	public RoundProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public RoundProgressButton(Context context) {
		super(context);
		initViews(context);
	}
	
	public RoundProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void updateArc(int progress) {
		// A negative sweep runs counter-clockwise from the top at 270 degrees; e.g. max 100,
		// progress 25 gives scale 0.75 and a sweep of -270 degrees, sized to the view's current
		// width and height.
		ArcShape arcShape = new ArcShape(270f, - getScale() * 360f);
		arcShape.resize(getWidth(), getHeight());
		arcDrawable.setShape(arcShape);
		
		progressForegroundView.setImageDrawable(maskDrawable);
	}
	
	private void initViews(Context context) {
		max = 100;
		progress = 0;
		
		View v = LayoutInflater.from(context).inflate(R.layout.layout_roundprogress_button, this, false);
		addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		progressBackgroundView = (ImageView) v.findViewById(R.id.progress_bg);
		progressForegroundView = (ImageView) v.findViewById(R.id.progress_fg);
		button = (Button) v.findViewById(android.R.id.button1);
		
		progressBackgroundView.setBackgroundResource(R.drawable.progress_bg);
		button.setBackgroundResource(R.drawable.btn_round);
		button.setOnClickListener(new ProgressButtonClickListener(this));
		
		foregroundDrawable = context.getResources().getDrawable(R.drawable.progress_fg);
		animationDrawable = context.getResources().getDrawable(R.drawable.progress_medium_green);
		// DST_OUT combines the arc with the foreground drawable; arcDrawable is kept, so updateArc
		// only replaces its shape.
		maskDrawable = new MaskDrawable(foregroundDrawable, arcDrawable, PorterDuff.Mode.DST_OUT);
	}
	
	private void scheduleNextFrame() {
		long now = SystemClock.elapsedRealtime();
		if (0 == startTime) {
			startTime = now;
		}
		
		// the level runs through 0..9999 once every 2000ms
		int level = (int) (((now - startTime) * 5L) % 10000L);
		animationDrawable.setLevel(level);
		
		// Message 0 comes back to handleMessage, which calls this method again, so the loop runs
		// until message 0 is removed.
		animationHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	private float getScale() {
		// Fraction still remaining, (max - progress) / max, e.g. 0.75 for 25 of 100; max 0 yields
		// 0 instead of dividing by zero.
		return max > 0 ? ((float)max - progress) / max : 0f;
	}
	
	public void startAnimation() {
		// A pending message means the loop is already running, so a second call starts no parallel
		// loop; resetting startTime restarts the level at 0.
		if (!animationHandler.hasMessages(0)) {
			progressForegroundView.setImageDrawable(animationDrawable);
			
			startTime = 0;
			scheduleNextFrame();
		}
	}
	
	public void stopAnimation() {
		progressForegroundView.setImageDrawable(null);
		if (animationHandler.hasMessages(0)) {
			animationHandler.removeMessages(0);
		}
	}
	
	public boolean isAnimating() {
		return animationHandler.hasMessages(0);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			scheduleNextFrame();
			break;
		}
		
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending frame so the animation loop ends when the view leaves the window.
		animationHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	@Override
	public void setClickable(boolean clickable) {
		button.setClickable(clickable);
	}

	public synchronized void setMax(int max) {
		// A negative max becomes 0; progress is clamped down to the new max before the arc is
		// rebuilt.
		if (max < 0) {
			max = 0;
		}
		
		if (max != this.max) {
			this.max = max;
			postInvalidate();
			
			if (progress > max) {
				progress = max;
			}
			
			updateArc(progress);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setProgress(int progress) {
		stopAnimation();
		
		if (progress < 0) {
			progress = 0;
		}
		
		if (progress > max) {
			progress = max;
		}
		
		if (progress != this.progress) {
			this.progress = progress;
			updateArc(this.progress);
		}
	}

	public void setText(int strResId) {
		button.setText(strResId);
	}
	
	public void setText(CharSequence text) {
		button.setText(text);
	}
}
