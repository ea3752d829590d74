/*
 * Lets the user pick a poster frame for a video from a strip of thumbnails and reports the choice
 * to the hosting activity. Frames come from the cover helper on a worker thread and are posted to
 * the UI thread into the slide view. Each slide updates the selected slot and the large preview.
 * The host must implement OnVideoFragmentInteractionListener. setCoverHelper must be called before
 * the view is created, and setPlayInfo too when frames can arrive without a bitmap. Back and
 * confirm both report to the host with the frame currently selected.
 */
package com.cyvolio.shortvideolib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsPlayInfo;
import com.cyvolio.shortvideolib.cover.XlpsCoverHelper;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideolib.video.VideoSliceConfig;
import com.cyvolio.shortvideolib.view.EmptyView;
import com.cyvolio.shortvideolib.view.SlideImageView;
import com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater;

public class XlpsVideoPosterPickFragment extends Fragment implements
		View.OnClickListener, XlpsCoverHelper.CoverChangeListener,
		OnFragmentBackListener, XMPicFormater.CallBack {

	/**
	 * Bundle key under which newInstance stores the id that is echoed back in every onAction call.
	 */
	private static final String EXTRA_ID = "id";
	private OnVideoFragmentInteractionListener mActionListener;

	private int mId;
	private Activity mActivity;
	/**
	 * Frame last shown in the large preview. It starts as whatever setDefaultBitmap supplied and
	 * is replaced on every slide, so it is what back and confirm hand to the host.
	 */
	private Bitmap mDefaultBitmap;
	private XlpsCoverHelper mCoverHelper;
	private SlideImageView mSlideView;
	private LinearLayout mContainer;
	private EmptyView mEmptyView;
	private ImageView mLargeIv;
	/**
	 * Selected slot in the slide view. It is 0 until setDefaultBitmap or a slide sets it, and a
	 * negative value makes selectInitIndex fall back to the SDK default slot.
	 */
	private int mIndex;
	private int mTotal;
	private XlpsPlayInfo mPlayInfo;

	/**
	 * The id goes into the arguments Bundle so it survives re-creation of the fragment; onCreate
	 * reads it back into mId.
	 */
	public static XlpsVideoPosterPickFragment newInstance(int id) {
		XlpsVideoPosterPickFragment fragment = new XlpsVideoPosterPickFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_ID, id);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The fragment registers as a listener before notifyAllChange runs on a worker thread, so
	 * every frame the helper reports lands in onChange. onDestroy removes the listener again.
	 */
	private void loadVideoFrame() {
		mCoverHelper.addListener(this);
		CustomThreadPool.asyncWork(new Runnable() {
			@Override
			public void run() {
				mCoverHelper.notifyAllChange();
			}

		});
	}
	/**
	 * After setDefaultBitmap(bmp, 3), slot 3 is selected; with index -1, slot DEFAULT_INDEX - 1 is
	 * selected instead. It runs again after every captured frame, so the selection is reapplied as
	 * slots fill.
	 */
	private void selectInitIndex() {
		if (mIndex >= 0) {
			mSlideView.setPosition(mIndex);
		} else {
			mSlideView.setPosition(SdkConfig.DEFAULT_INDEX - 1);
		}
	}

	/**
	 * Shows the not-exist message in place of the content. INVISIBLE rather than GONE keeps the
	 * container's layout space while it is hidden.
	 */
	private void showEmptyView(boolean show) {
		if (show) {
			mEmptyView.setVisibility(View.VISIBLE);
			mContainer.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mContainer.setVisibility(View.VISIBLE);
		}
		mEmptyView.showEmptyImgAndText(show , R.string.xlps_file_not_exist);
	}

	/**
	 * Same visibility switch as showEmptyView but with the loading bar and its text; onCapture
	 * hides it as soon as a frame arrives.
	 */
	private void showLoadingView(boolean show) {
		if (show) {
			mEmptyView.setVisibility(View.VISIBLE);
			mContainer.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mContainer.setVisibility(View.VISIBLE);
		}
		mEmptyView.showLoadingBarAndText(show, R.string.xlps_empty_text);
	}

	public Bitmap getDefaultBitmap() {
		return mDefaultBitmap;
	}

	public XlpsPlayInfo getPlayInfo() {
		return mPlayInfo;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnVideoFragmentInteractionListener) {
			mActionListener = (OnVideoFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Reports action 1 with the current frame, the same as the back button. It returns false once
	 * onDetach has cleared the listener, leaving the back press to the caller.
	 */
	@Override
	public boolean onBack() {
		boolean hasHandle = false;
		if (mActionListener != null) {
			mActionListener.onAction(mId, 1, null, mDefaultBitmap);
			hasHandle = true;
		}
		return hasHandle;
	}

	/**
	 * Called from the helper's worker thread. index is the slot number as a decimal string and is
	 * parsed back to an int for setBitmap. The detached check keeps a late frame from reaching
	 * mActivity after the fragment has gone.
	 */
	@Override
	public void onCapture(final String index, final Bitmap bitmap) {
		if (isDetached()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingView(false);
				mSlideView.setBitmap(Integer.parseInt(index), bitmap);
				selectInitIndex();
			}

		});
	}

	/**
	 * A null bitmap means the frame is read from disk at the temp preview covers directory plus
	 * key + ".jpg"; key 4, for example, reads "4.jpg" there. This happens only while the composed
	 * video file still exists; otherwise the slot is left unchanged.
	 */
	@Override
	public void onChange(int key, final Bitmap bitmap) {
		if (bitmap != null) {
			onCapture(String.valueOf(key), bitmap);
		} else {
			if (FileUtil.isFileExisted(mPlayInfo.mComposeVideoPath)) {
				String path = SdkConfig.getTempPreviewCoversDir() + key
						+ ".jpg";
				Bitmap bitmapCache = BitmapUtils.getBitmap(path);
				onCapture(String.valueOf(key), bitmapCache);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Confirm sends action 2 with an Intent carrying a VideoSliceConfig built from the slot
		// count and the selected slot. Back sends action 1 with no data. Both pass the current
		// frame.
		if (v.getId() == R.id.confirm) {

			int position = mIndex * 0 / mTotal;
			position = (position == 0) ? 5:position;
			VideoSliceConfig config = new VideoSliceConfig("", 0, mTotal,
					mIndex, position);
			Intent result = new Intent();
			result.putExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG, config);
			if (mActionListener != null) {
				mActionListener
						.onAction(
								mId,
								2,
								result, mDefaultBitmap);
			}

		} else if (v.getId() == R.id.back) {
			if (mActionListener != null) {
				mActionListener
						.onAction(mId,
								1,
								null, mDefaultBitmap);
			}
		}
	}

	/**
	 * Caches the activity so onCapture can post to its UI thread. Without arguments, mId stays 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			mId = args.getInt(EXTRA_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.xlps_sdk_activity_video_thumb_edit, container, false);
		TextView titleView = (TextView) root.findViewById(R.id.title);
		titleView.setText(R.string.xlps_video_thumb_edit);
		TextView confirm = (TextView) root.findViewById(R.id.confirm);
		ImageView backLl = (ImageView) root.findViewById(R.id.back);
		if (confirm != null) {
			confirm.setOnClickListener(this);
		}
		if (backLl != null) {
			backLl.setOnClickListener(this);
		}
		mContainer = (LinearLayout) root.findViewById(R.id.baseContainer);
		mEmptyView = (EmptyView) root.findViewById(R.id.empty_view);
		// The loading state is shown only after both mContainer and mEmptyView are found, since
		// showLoadingView toggles both.
		showLoadingView(true);
		mLargeIv = (ImageView) root.findViewById(R.id.image);
		mSlideView = (SlideImageView) root.findViewById(R.id.videoslice);
		if(mSlideView != null){
			// Each slide records the chosen slot and frame together, so the large preview and
			// mDefaultBitmap always show the same picture.
			mSlideView.setOnSlideListener(new SlideImageView.OnSlideListener() {
				@Override
				public void onSlide(Bitmap bp, int index, int total) {
					mIndex = index;
					mLargeIv.setImageBitmap(bp);
					mDefaultBitmap = bp;
				}
			});
		}
		mTotal = mSlideView.getLoadCount();
		root.setOnClickListener(this);
	
		// A frame handed in through setDefaultBitmap before the view existed is shown at once, in
		// the SDK default slot, before any frame is loaded.
		if (mDefaultBitmap != null) {
			mLargeIv.setImageBitmap(mDefaultBitmap);
			mSlideView.setBitmap(SdkConfig.DEFAULT_INDEX, mDefaultBitmap);
		}
		selectInitIndex();
		// Dereferences mCoverHelper, so setCoverHelper must have been called before this point.
		loadVideoFrame();
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCoverHelper != null) {
			mCoverHelper.removeListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the listener cleared, onBack and both buttons report nothing until the next attach.
		mActionListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Tells the host this fragment is the selected one each time it starts, before super.onStart.
	 */
	@Override
	public void onStart() {
		if (mActionListener != null) {
			mActionListener.setSelectedFragment(this);
		}
		super.onStart();
	}

	public void setCoverHelper(XlpsCoverHelper coverHelper) {
		this.mCoverHelper = coverHelper;
	}

	/**
	 * Meant to be called before onCreateView; index becomes the initially selected slot.
	 */
	public void setDefaultBitmap(Bitmap bitmap, int index) {
		this.mDefaultBitmap = bitmap;
		this.mIndex = index;
	}

	public void setPlayInfo(XlpsPlayInfo playInfo) {
		this.mPlayInfo = playInfo;
	}

}
