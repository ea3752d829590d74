/*
 * Keeps an ImageView square by passing the same measure spec for both axes, taken from the width
 * or, when the boolean attribute at index 0 is false, from the height.
 */
package cn.sybedor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.sybedor.android.ResourceStyleables;

public class SquareImageView extends ImageView{

    private boolean squareFromWidth = true;

    
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs,
                ResourceStyleables.SquareImageView);
        squareFromWidth = attr.getBoolean(0,
                true);
        attr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(squareFromWidth){
            // With an exact width of 200 px, both axes are measured as exactly 200.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }else{
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
        
    }
}
