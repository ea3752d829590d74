/*
 * Static helpers that show a toast from a string resource or a plain string; every overload ends
 * in the six-argument method. The defaults are bottom, centered horizontally, with a short
 * duration.
 */
package com.duanqu.qupai.effect.asset;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil  {

    public static void showToast(Context context,int tipId){
        showToast(context, tipId, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM,Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context,int tipId,int gravity,int duration){
        showToast(context, context.getString(tipId), gravity, 0,0,duration);
    }

    public static void  showToast(Context context,String tip){
        showToast(context, tip, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM,Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context,String tip,int gravity,int duration){
        showToast(context, tip, gravity, 0,0, duration);
    }

    public static void showToast(Context context,String tip,int gravity,int xOffsetDp,int yOffsetDp,int duration){
        // The vertical offset is fixed at 118 dp whatever yOffsetDp says, converted to pixels for
        // the screen density: at density 2.0 it becomes 236 px. xOffsetDp is passed to setGravity
        // unconverted.
        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148 - 30, context.getResources().getDisplayMetrics());
        Toast toast = Toast.makeText(context, tip, duration);
        toast.setGravity(gravity, xOffsetDp, yOffset);
        toast.show();
    }
}
