/*
 * A full-screen, focusable popup that shows a circular progress bar and a percentage label
 * centered over an activity. show records the activity, displays the popup and fades that
 * activity's window to 0.4 alpha. dismiss restores alpha 1.0 on the same recorded activity.
 * setProgress updates both the bar and the label, so it relies on the inflated layout containing
 * both views.
 */
package com.cyvolio.shortvideolib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

public class CenterProgressPPW extends PopupWindow {
    private static final String TAG = CenterProgressPPW.class.getSimpleName();
    private Context mContext;
    private TextView mPrecent;
    private ColorfulCircleProgressBar mProgressBar = null;
    private Activity mActivity;

    public CenterProgressPPW(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        FrameLayout contentView = (FrameLayout)LayoutInflater.from(mContext).inflate(R.layout.xlps_ppw_center_progress,null);
        initView(contentView);
        setFocusable(true);
        setOutsideTouchable(false);
        // A transparent background drawable is set, so only the inflated layout is visible in the
        // full-screen popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
    }

    private void initView(View view) {
        mProgressBar = (ColorfulCircleProgressBar) view.findViewById(R.id.progress_bar);
        mPrecent = (TextView)view.findViewById(R.id.tex_precent);
    }

    private void setBackgroundAlpha (float bgAlpha){
        if(mActivity != null){
            setBackgroundAlpha(mActivity,bgAlpha);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Alpha is restored only if show ran earlier; otherwise mActivity is null and the activity
        // window is untouched.
        setBackgroundAlpha(1.0f);
    }

    /**
     * Changes the alpha of the whole activity window, not the popup, and turns on FLAG_DIM_BEHIND;
     * the flag stays set when alpha goes back to 1.0.
     */
    public void setBackgroundAlpha (Activity activity,float bgAlpha){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label reads, for example, "42%"; the value is not clamped, so numbers outside 0–100
        // pass straight through.
        mPrecent.setText(progress+"%");
    }

    public void show(Activity activity,View rootView) {
        mActivity = activity;
        showAtLocation(rootView, Gravity.CENTER,0,0);
        // Fading runs after showAtLocation, so the popup is already up when the activity dims.
        setBackgroundAlpha(0.4f);
    }

}
