package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * An AdapterView that lays its items out in one row, left to right, and scrolls sideways by drag
 * and fling. Only the items in sight are attached; items that scroll out are kept for reuse as
 * convertView. Subclasses decide each child's size in measureChild.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    protected int heightMeasureSpec;

    private ListAdapter adapter;
    private final LinkedList<View> recycled = new LinkedList<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /** Pixels scrolled from the start of the row. */
    private int scrollX;
    /** Position and left edge of the first attached child. */
    private int firstPosition;
    private int firstLeft;
    /** Width of the whole row, known once the last item has been laid out; -1 while unknown. */
    private int contentWidth = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(scrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // The row has no selection; it only scrolls.
    }

    private void reset() {
        removeAllViewsInLayout();
        recycled.clear();
        scrollX = 0;
        firstPosition = 0;
        firstLeft = 0;
        contentWidth = -1;
        requestLayout();
    }

    protected ViewGroup.LayoutParams getChildLayoutParams(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return params;
    }

    protected void measureChild(View child) {
        ViewGroup.LayoutParams params = getChildLayoutParams(child);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
        int childWidthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.heightMeasureSpec = heightMeasureSpec;
    }

    private void scrollTo(int x) {
        int max = contentWidth < 0 ? Integer.MAX_VALUE : Math.max(0, contentWidth - getWidth());
        scrollX = Math.max(0, Math.min(x, max));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            if (contentWidth >= 0 && scrollX >= contentWidth - getWidth()) {
                scroller.forceFinished(true);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Children are rebuilt from the first position on each layout, reusing the detached ones.
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        int count = adapter.getCount();
        int width = right - left;
        int position = 0;
        int x = 0;
        // Skip the items that lie wholly left of the scrolled offset.
        if (scrollX >= firstLeft && firstPosition < count) {
            position = firstPosition;
            x = firstLeft;
        }
        boolean first = true;
        while (position < count && x - scrollX < width) {
            View child = adapter.getView(position, recycled.poll(), this);
            addViewInLayout(child, -1, getChildLayoutParams(child), true);
            measureChild(child);
            int childWidth = child.getMeasuredWidth();
            if (x + childWidth <= scrollX && position < count - 1) {
                removeViewInLayout(child);
                recycled.add(child);
            } else {
                if (first) {
                    firstPosition = position;
                    firstLeft = x;
                    first = false;
                }
                int childLeft = getPaddingLeft() + x - scrollX;
                int childTop = getPaddingTop();
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
            }
            x += childWidth;
            position++;
        }
        if (position >= count) {
            contentWidth = x;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
