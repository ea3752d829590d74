/*
 * Inflates a placeholder layout into itself and switches it among three looks: an image with a
 * message and an optional button, the empty icon with a button and no message, or a loading
 * indicator with a message. Each public show method either makes the inflated layout visible and
 * picks which children appear, or hides it. The button's text and click handler are set separately
 * through setEmptyBtn, and they only matter when a look shows the button. All looks share the
 * child views found once in init.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.AppUtils;

public class EmptyView extends FrameLayout {
	private Context mContext;
	protected View mEmptyView;
	protected Button mEmptyBtn;
	protected TextView mEmptyMsgTv;
	private ImageView mEmptyImg;
	private XLLoadIngView mEmptyProgressBar;

	public EmptyView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	/**
	 * Runs from every constructor; the layout starts hidden, so nothing shows until a show method
	 * is called.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.xlps_sdk_empty_layout, this);
		mEmptyView = findViewById(R.id.empty_layout);
		mEmptyView.setVisibility(View.GONE);
		mEmptyBtn = (Button) findViewById(R.id.empty_btn);
		mEmptyImg = (ImageView) findViewById(R.id.empty_iv);
		mEmptyMsgTv = (TextView) findViewById(R.id.empty_msg);
		mEmptyProgressBar = (XLLoadIngView) findViewById(R.id.empty_loading_progress);
	}

	/**
	 * With isShowEmptyIcon the built-in empty icon replaces drawableId and the message sits 16dp
	 * below it. Otherwise drawableId is used, falling back to the network image when it is 0 or
	 * negative, with a 23dp margin. msgRid is passed to setText(int), so it must be a string
	 * resource id.
	 */
	private void showEmptyImgAndText(boolean isShow, int msgRid, int drawableId, boolean isShowEmptyIcon,
			boolean isShowBtn) {
		if (isShow) {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyImg.setVisibility(View.VISIBLE);
			mEmptyProgressBar.setVisibility(View.GONE);
			// Also stops the loader's animation, so a loader left running by showLoadingBarAndText
			// ends here.
			mEmptyProgressBar.stopLoading();
			mEmptyBtn.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);

			// New params on each call replace whatever margin the previous look set on the
			// message.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (isShowEmptyIcon) {
				layoutParams.setMargins(0, AppUtils.dpToPx(mContext, 16), 0, 0);
				mEmptyImg.setImageResource(R.drawable.xlps_icon_empty);
			} else {
				layoutParams.setMargins(0, AppUtils.dpToPx(mContext, 23), 0, 0);
				mEmptyImg.setImageResource(drawableId > 0 ? drawableId : R.drawable.xlps_network_img);
			}

			mEmptyMsgTv.setLayoutParams(layoutParams);
			mEmptyMsgTv.setVisibility(View.VISIBLE);
			mEmptyMsgTv.setText(msgRid);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike showLoadingBarAndText(false, ...), this leaves the loader's animation state as it is.
	 */
	public void hideEmptyView() {
		mEmptyView.setVisibility(View.GONE);
	}

	public void setEmptyBtn(int btnStringRid, View.OnClickListener onClickListener) {
		mEmptyBtn.setText(btnStringRid);
		mEmptyBtn.setOnClickListener(onClickListener);

	}

	/**
	 * Always shows the button; a drawableId of 0 falls back to the network image.
	 */
	public void showEmptyAll(boolean isShow, int msgRid, int drawableId) {
		showEmptyImgAndText(isShow, msgRid, drawableId, false, true);
	}

	/**
	 * The message is hidden rather than set, so its text and margin stay as the last look left
	 * them.
	 */
	public void showEmptyImgAndBtn(boolean isShow) {
		if (isShow) {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyImg.setVisibility(View.VISIBLE);
			mEmptyImg.setImageResource(R.drawable.xlps_icon_empty);
			mEmptyProgressBar.setVisibility(View.GONE);
			mEmptyProgressBar.stopLoading();
			mEmptyBtn.setVisibility(View.VISIBLE);
			mEmptyMsgTv.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Network image, message, no button.
	 */
	public void showEmptyImgAndText(boolean isShow, int msgRid) {
		showEmptyImgAndText(isShow, msgRid, R.drawable.xlps_network_img, false, false);
	}

	public void showEmptyImgAndText(boolean isShow, int msgRid, int drawableId, boolean isShowEmptyIcon) {
		showEmptyImgAndText(isShow, msgRid, drawableId, isShowEmptyIcon, false);
	}

	/**
	 * msg is a string resource id resolved through the context.
	 */
	public void showLoadingBarAndText(boolean isShow, int msg) {
		showLoadingBarAndText(isShow, mContext.getString(msg));
	}

	public void showLoadingBarAndText(boolean isShow, String msg) {
		if (isShow) {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyImg.setVisibility(View.GONE);
			mEmptyProgressBar.setVisibility(View.VISIBLE);
			mEmptyProgressBar.startLoading();
			mEmptyBtn.setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, AppUtils.dpToPx(mContext, 16), 0, 0);

			mEmptyMsgTv.setLayoutParams(layoutParams);
			mEmptyMsgTv.setVisibility(View.VISIBLE);
			mEmptyMsgTv.setText(msg);
		} else {
			mEmptyView.setVisibility(View.GONE);
			// Hiding also stops the loader so it does not keep animating while hidden.
			mEmptyProgressBar.stopLoading();
		}
	}
}
