/*
 * Shows a styled dialog. The constructor inflates the layout, binds the views, fills the top text
 * with HTML-coloured content and gives the top frame a background bitmap. That bitmap has rounded
 * corners and a bottom strip cut off, so only its upper corners appear round. Tapping the bottom
 * text dismisses the dialog. cropRoundedBitmap is static and works on any bitmap.
 */
package com.common.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;

public class XlpsStarPlanDialog extends BaseDialog {

    private TextView mContentTop;
    private TextView mContentBottom;
    private FrameLayout mStarTop;

    private final View mContentView;

    /**
     * Names the edge whose rounded corners are kept: the opposite edge is trimmed by the radius,
     * and ALL keeps the whole bitmap with four round corners.
     */
    public enum HalfType{
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        ALL
    }

    public XlpsStarPlanDialog(Context context) {
        super(context, R.style.xlps_star_plan_dialog);

        mContentView = LayoutInflater.from(context).inflate(R.layout.xlps_star_plan_alert_dlg,null);
        setContentView(mContentView);

        // initViews must run first, because setupContent writes to mContentTop and mStarTop, which
        // are null until then.
        initViews(context);
        setupContent(context);
    }

    private void setupContent(Context context) {

        mContentTop.setText(Html.fromHtml("新用户首次拍摄有料音乐视频将获得<font color='#FF3160'>1000</font>有料值，视频被选为精选可额外获得<font color='#FF3160'>10000</font>有料值！"));

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.xlps_star_plan_top_gb);

        // The corner radius comes from a dimension resource in pixels, and TOP trims that many
        // rows from the bottom.
        Bitmap roundBit = cropRoundedBitmap(bitmap, context.getResources().getDimensionPixelSize(R.dimen.xlps_powered_margin), HalfType.TOP);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),roundBit);

        mStarTop.setBackground(drawable);
    }

    protected void initViews(Context context) {
        mContentTop = (TextView) mContentView.findViewById(R.id.xlps_text_content_top);
        mContentBottom = (TextView) mContentView.findViewById(R.id.xlps_text_content_bottom);
        mStarTop = (FrameLayout) mContentView.findViewById(R.id.fra_star_top);

        mContentBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Draws an opaque round rectangle the size of the source, then draws the source over it so
     * that only pixels inside the shape survive, then crops roundPx from one side. Example: a
     * 400x300 source with roundPx 20 and TOP gives a 400x280 bitmap taken from the top, with its
     * lower rounded corners cut away.
     */
    public static Bitmap cropRoundedBitmap(Bitmap sourceBmp, int roundPx, HalfType halfType) {
        int sourceW = sourceBmp.getWidth();
        int sourceH = sourceBmp.getHeight();
        Bitmap roundedBitmp = Bitmap.createBitmap(sourceW, sourceH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, sourceW, sourceH);
        RectF reacf = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(reacf, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the round rectangle drew, masking the corners to
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBmp, null, rect, paint);
        switch (halfType){
            case LEFT:
                return Bitmap.createBitmap(roundedBitmp, 0, 0, sourceW - roundPx, sourceH);
            case RIGHT:
                return Bitmap.createBitmap(roundedBitmp, roundPx, 0, sourceW - roundPx, sourceH);
            case TOP:
                return Bitmap.createBitmap(roundedBitmp, 0, 0, sourceW, sourceH - roundPx);
            case BOTTOM:
                return Bitmap.createBitmap(roundedBitmp, 0, roundPx, sourceW, sourceH - roundPx);
            default:
                return roundedBitmp;
        }
    }
}
