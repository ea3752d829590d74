// Stand-in for android.graphics.drawable.MaskDrawable, a drawable the cloud-drive widgets expect
// on the device but no served library holds: it draws one drawable through the alpha of another.
package android.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws the source drawable, then composites the mask drawable over it with the given Porter-Duff
 * mode: DST_IN (the default) keeps the source where the mask is opaque, DST_OUT where it is clear.
 */
public class MaskDrawable extends Drawable {

    private final Drawable source;
    private final Drawable mask;
    private final Paint maskPaint = new Paint();

    public MaskDrawable(Drawable source, Drawable mask) {
        this(source, mask, PorterDuff.Mode.DST_IN);
    }

    public MaskDrawable(Drawable source, Drawable mask, PorterDuff.Mode mode) {
        this.source = source;
        this.mask = mask;
        maskPaint.setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (source != null) {
            source.setBounds(bounds);
        }
        if (mask != null) {
            mask.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (source == null || b.isEmpty()) {
            return;
        }
        RectF rect = new RectF(b);
        int outer = canvas.saveLayer(rect, null);
        source.draw(canvas);
        if (mask != null) {
            int inner = canvas.saveLayer(rect, maskPaint);
            mask.draw(canvas);
            canvas.restoreToCount(inner);
        }
        canvas.restoreToCount(outer);
    }

    @Override
    public int getIntrinsicWidth() {
        return source == null ? -1 : source.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return source == null ? -1 : source.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (source != null) {
            source.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (source != null) {
            source.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
