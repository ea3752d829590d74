/*
 * Shows one of four overlay states over other content: a frame animation while loading, an icon
 * with a message for empty data or a network error, or nothing once content is ready.
 * switchViewType maps a ViewType to one of the setters. Each setter sets the visibility of the
 * frame and of every inflated child, so the last call made decides what is shown.
 */
package com.cyvolio.shortvideolib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

public class XLEmptyView extends FrameLayout {
    private Context mContext;
    private ImageView mEmptyImg;
    private TextView mEmptyTex;
    private LinearLayout mLineEmpty;
    private XLLoadIngView mLoadingView;

    public XLEmptyView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public XLEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public XLEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children straight to this frame, so
        // the returned view is the frame itself and the lookups below search inside it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.xlps_empty_layout, this);
        mEmptyImg = view.findViewById(R.id.empty_img);
        mEmptyTex = view.findViewById(R.id.empty_tex);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLineEmpty = view.findViewById(R.id.lin_empty);
    }

    /**
     * 设置加载页面
     */
    private void setLoadingView() {
        // Only reachable through switchViewType(LOADING), since the method is private; the icon
        // and text are hidden so only the animation shows.
        stopLoading();
        setVisibility(View.VISIBLE);
        mLineEmpty.setVisibility(View.GONE);
        mEmptyImg.setVisibility(View.GONE);
        mEmptyTex.setVisibility(View.GONE);
        mLoadingView.startLoading();
    }

    private void stopLoading() {
        mLoadingView.stopLoading();
    }

    /**
     * 设置空数据页面
     */

    public void setEmptyView() {
        // stopLoading hides the animation view and stops its animation before the empty state
        // replaces it.
        stopLoading();
        setEmptyView(R.string.xlps_empty, R.drawable.xlps_empty_ic);
    }

    public void setEmptyView(int emptyTextId) {
        stopLoading();
        setEmptyView(emptyTextId, R.drawable.xlps_empty_ic);
    }


    public void setEmptyView(int emptyTextId, int emptyIconId) {
        setVisibility(View.VISIBLE);
        mLineEmpty.setVisibility(View.VISIBLE);
        mEmptyImg.setVisibility(View.VISIBLE);
        mEmptyTex.setVisibility(View.VISIBLE);

        mEmptyTex.setText(emptyTextId);
        // The empty icon is drawn as a background, so any foreground image left by setErrorView is
        // cleared first; otherwise it would be drawn on top.
        mEmptyImg.setImageDrawable(null);
        mEmptyImg.setBackgroundResource(emptyIconId);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 设置没有网络页面
     */

    public void setErrorView() {
        stopLoading();
        setErrorView(R.string.xlps_user_no_net_video_tip, R.drawable.xlps_error_ic);
    }

    public void setErrorView(int textId, int iconId) {
        // As a color int, -1 is 0xFFFFFFFF (opaque white), so this overload shows the message in
        // white.
        setErrorView(textId, -1, iconId);

    }

    public void setErrorView(int textId, int textColor, int iconId) {
        setVisibility(View.VISIBLE);
        mLineEmpty.setVisibility(View.VISIBLE);
        mEmptyImg.setVisibility(View.VISIBLE);
        mEmptyTex.setVisibility(View.VISIBLE);

        mEmptyTex.setText(textId);
        mEmptyTex.setTextColor(textColor);
        // Mirror of setEmptyView: the background icon an empty state may have set is removed, so
        // only the error image shows.
        mEmptyImg.setBackgroundResource(0);
        mEmptyImg.setImageResource(iconId);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * 隐藏所有提示页面
     */

    public void setSuccessView() {
        stopLoading();
        // Hiding the frame already hides every child. The children are also set GONE so nothing is
        // shown if the frame is made visible again from outside.
        setVisibility(View.GONE);
        mLineEmpty.setVisibility(View.GONE);
        mEmptyImg.setVisibility(View.GONE);
        mEmptyTex.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    public void switchViewType(ViewType type) {
        // Each of the four constants has a branch; a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case LOADING:
                setLoadingView();
                break;
            case EMPTY:
                setEmptyView();
                break;
            case ERROR:
                setErrorView();
                break;
            case SUCCESS:
                setSuccessView();
                break;
        }
    }

    public enum ViewType {
        LOADING, ERROR, EMPTY, SUCCESS
    }
}
