package com.cyvolio.shortvideolib.video;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvolio.shortvideolib.fragment.OnFragmentBackListener;

/**
 * Callbacks from video fragments to their host. onAction receives one of ACTION_BACK, ACTION_DONE
 * or ACTION_CLICK as its action.
 */
public interface OnVideoFragmentInteractionListener {

    int ACTION_BACK = 1;//按返回键或者点击返回按钮回调
    int ACTION_DONE = 2;//点击确认按钮回调
    int ACTION_CLICK = 3;//点击某一个item时回调

    /**
     * @param action 行为
     * @param resultCode {@link android.app.Activity#setResult(int)}
     * @param data result data {@link android.app.Activity#setResult(int, Intent)}
     * @param last last image bitmap
     */
    default void onAction(int action, int resultCode, Intent data, Bitmap last) {
        onAction(action, resultCode, data);
    }

    /**
     * The same without a bitmap (the older form, which hosts that don't use the bitmap implement).
     */
    default void onAction(int action, int resultCode, Intent data) {
        onAction(action, resultCode, data, null);
    }

    /**
     * 设置当前选中的Fragment
     * @param fragment the selected fragment.
     */
    void setSelectedFragment(OnFragmentBackListener fragment);
}
