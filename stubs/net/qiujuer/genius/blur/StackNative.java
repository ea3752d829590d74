// Stand-in for net.qiujuer.genius.blur.StackNative (Genius-Android, not served): the native stack
// blur is done here in Java on the bitmap's pixels, in place.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackNative {

    private StackNative() {
    }

    /**
     * Blurs a mutable bitmap in place with a box blur of the given radius, run twice (once along
     * the rows, once along the columns). A radius below 1 leaves it as it is.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurPass(pixels, temp, w, h, radius, true);
        blurPass(temp, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int length = rows ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // Running sums over the window [i - radius, i + radius], clamped to the line.
            for (int i = -radius; i < length + radius; i++) {
                int add = i + radius;
                if (add >= 0 && add < length) {
                    int c = in[index(line, add, w, rows)];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
                int remove = i - radius - 1;
                if (remove >= 0 && remove < length) {
                    int c = in[index(line, remove, w, rows)];
                    a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                    count--;
                }
                if (i >= 0 && i < length && count > 0) {
                    out[index(line, i, w, rows)] = (int) ((a / count) << 24 | (r / count) << 16
                            | (g / count) << 8 | (b / count));
                }
            }
        }
    }

    private static int index(int line, int pos, int w, boolean rows) {
        return rows ? line * w + pos : pos * w + line;
    }
}
