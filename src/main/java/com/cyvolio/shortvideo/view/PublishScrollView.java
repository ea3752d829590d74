/*
 * A ScrollView that jumps to its bottom whenever its height shrinks, for example when the soft
 * keyboard takes space. Scrolling and layout are otherwise ScrollView's own.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PublishScrollView extends ScrollView {
    public PublishScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only calls through, so layout is the same as ScrollView's.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //             如果小于原始高度，说明可能是键盘弹起了
        if (h < oldh) {
            //   布局向下滚动，保证total View有足够的空间可以显示
            fullScroll(View.FOCUS_DOWN);
        }
    }
}
