/*
 * Shows one image for cutting out and returns the outcome to the host activity. newInstance stores
 * the path in the arguments; onCreateView wires the views, reads the guide flag from shared
 * preferences and decodes the image, fitted to the screen, into XlpsCutoutView. Confirming
 * finishes with RESULT_OK, first writing the whole image as a PNG to the DIY image path when no
 * cutout was made. Back, from icon or key, dismisses the guide first and otherwise goes to the
 * host, which must be XlpsActionDiyActivity.
 */
package com.cyvolio.shortvideolib.view.cutout;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.XlpsActionDiyActivity;
import com.cyvolio.shortvideolib.music.Size;
import com.cyvolio.shortvideolib.utils.BitmapUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class XlpsCutoutFragment extends Fragment implements View.OnClickListener {

    private Bitmap mBitmap;
    private static final String PATH = "path";
    private String mPath;
    private View mRootView;
    private XlpsCutoutView mCutoutView;
    private ImageView mBackIcon;
    private ImageView mSureIcon;
    private TextView mWithDraw;
    private static final String CUTOUT_GUIDE = "xlps_cutout_guide";
    private TextView mGuideKnowTv;
    private FrameLayout mGuideLy;
    /**
     * True once the guide was acknowledged; read from and saved to the xlps_diy_guide preferences.
     */
    private boolean mHadShowGuide;
    private SharedPreferences mGuidePreferences;
    private XlpsCutoutView.CutoutListener mCutoutListener;

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void finishGuide() {
        mGuideLy.setVisibility(View.GONE);
    }

    private void init() {
        initData();
        mCutoutView = (XlpsCutoutView) findViewById(R.id.xlps_cutout_view);
        mBackIcon = (ImageView) findViewById(R.id.xlps_cutout_back);
        mSureIcon = (ImageView) findViewById(R.id.xlps_sure_cutout);
        mWithDraw = (TextView) findViewById(R.id.xlps_cutout_withdraw);
        mGuideKnowTv = (TextView) findViewById(R.id.xlps_know_cutout);
        mGuideLy = (FrameLayout) findViewById(R.id.xlps_cutout_guide_ly);

        mWithDraw.setVisibility(View.GONE);
        mCutoutView.setSavePath(SdkConfig.getDiyImagePath());
        mCutoutView.setCutoutListener(mCutoutListener);

        mBackIcon.setOnClickListener(this);
        mSureIcon.setOnClickListener(this);
        mWithDraw.setOnClickListener(this);
        // The guide layout gets a listener only so it becomes clickable and consumes taps; onClick
        // has no branch for it.
        mGuideLy.setOnClickListener(this);
        mGuideKnowTv.setOnClickListener(this);

        if(mHadShowGuide) {
            finishGuide();
        }
        setImage();
    }

    private void initData() {
        // Requires creation through newInstance, which supplies the arguments bundle holding the
        // path.
        mPath = getArguments().getString(PATH);
        mGuidePreferences = getActivity().getSharedPreferences("xlps_diy_guide", Context.MODE_PRIVATE);
        mHadShowGuide = mGuidePreferences.getBoolean(CUTOUT_GUIDE,  false);
        // The withdraw button shows only after a cutout succeeds and hides again on reset.
        mCutoutListener = new XlpsCutoutView.CutoutListener() {
            @Override
            public void onCutoutSuccess() {
                mWithDraw.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCutoutReset() {
                mWithDraw.setVisibility(View.GONE);
            }
        };
    }

    private void knowGuide() {
        mHadShowGuide = true;
        saveGuidePreference();
        finishGuide();
    }

    public static XlpsCutoutFragment newInstance(String path) {
        XlpsCutoutFragment fragment = new XlpsCutoutFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    // While the guide is showing, back only dismisses the guide
    private void onBackPressed() {
        if(!mHadShowGuide) {
            knowGuide();
        } else {
            ((XlpsActionDiyActivity) getActivity()).onBackPressedFromCutoutFragment();
        }
    }

    private void saveGuidePreference() {
        SharedPreferences.Editor editor = mGuidePreferences.edit();
        editor.putBoolean(CUTOUT_GUIDE, true);
        // commit writes synchronously, so the flag is stored before the guide hides.
        editor.commit();
    }

    private void setBackKeyListener() {
        // The root view must be focusable and focused for its key listener to get the back key;
        // onResume calls this so focus is retaken each time.
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event acts, so one press acts once; other keys return false and
                // pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    private void setImage() {
        // An empty path or unreadable bounds leave the view without an image.
        if(!TextUtils.isEmpty(mPath)) {
            Size size = BitmapUtils.getBitmapBoundWithPath(getContext(), mPath);
            if(size != null && size.mHeight > 0 && size.mWidth > 0) {
                Size suitableSize = BitmapUtils.getFitScreenSize(size.mWidth, size.mHeight);
                // Integer original width over fit width, e.g. 3000 over 1000 gives 3; scaleBitmap
                // is then asked for the exact fit size.
                int sampleSize = size.mWidth / suitableSize.mWidth;
                mBitmap = BitmapUtils.getBitmapWithPath(mPath, sampleSize);
                mBitmap = BitmapUtils.scaleBitmap(mBitmap, suitableSize.mWidth, suitableSize.mHeight);
                mCutoutView.setImage(mBitmap);
            }
        }
    }

    // Without a cutout, the whole image is saved scaled to the default size
    private void sureCutout() {
        // When a cutout exists nothing is written here; a failed write finishes with
        // RESULT_CANCELED instead.
        if(!mCutoutView.isHadCutout()) {
            try {
                FileOutputStream fos = new FileOutputStream(SdkConfig.getDiyImagePath());
                // Written as PNG, for which the quality value 100 is ignored.
                BitmapUtils.scaleBitmap(mBitmap, 311, 329)
                        .compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                return;
            }
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; withdraw asks the view to undo, confirm saves and
        // finishes.
        if(v.getId() == mBackIcon.getId()) {
            onBackPressed();
        }
        else if (v.getId() == mWithDraw.getId()) {
            mCutoutView.withdraw();
        }
        else if (v.getId() == mSureIcon.getId()) {
            sureCutout();
        }
        else if (v.getId() == mGuideKnowTv.getId()) {
            knowGuide();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_cutout_fragment, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBackKeyListener();
    }

    public void resetIfNotClosed() {
        // A finished cutout is left in place; only an uncut view is reset.
        if (!mCutoutView.isHadCutout()) {
            mCutoutView.reset();
        }
    }

    /**
     * Requires the view to exist; it is reset before the new image is decoded into it.
     */
    public void setImagePath(String path) {
        mPath = path;
        mCutoutView.reset();
        setImage();
    }
}
