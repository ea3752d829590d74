/*
 * Checks the first bytes of an image stream against fixed byte patterns and returns the matching
 * format constant, or c.a when nothing matches. a(byte[], int) first tries the check in
 * com.facebook.common.g.c and, if it passes, hands over to b for the finer choice; otherwise it
 * tries the checks c, d, e and f in that order, so the first match wins. a() reports how many
 * header bytes this checker wants, and d uses that number to size its read buffer.
 */
package com.facebook.c;

import com.facebook.common.internal.g;

import javax.annotation.Nullable;

public class a_2 implements c.a_2 {
    // JPEG start-of-image marker
    private static final byte[] b_3 = {-1, -40, -1};
    private static final int c_3 = a_2.b_3.length;
    // PNG signature
    private static final byte[] d = {-119, 80, 78, 71, 13, 10, 26, 10};
    private static final int e_3 = a_2.d.length;
    private static final byte[] f = e.a("GIF87a");
    private static final byte[] g_3 = e.a("GIF89a");
    private static final byte[] h = e.a("BM");
    private static final int i = a_2.h.length;
    /**
     * Fixed when the object is built and returned by a(); d takes the largest value over all
     * checkers as its header buffer size.
     */
    final int a = com.facebook.common.internal.e.a(21, 20, a_2.c_3, a_2.e_3, 6, a_2.i);

    private static c b(byte[] imageHeaderBytes, int headerSize) {
        // Only reached after the same check has passed in a(byte[], int), so this call repeats a
        // precondition.
        g.a(com.facebook.common.g.c.b(imageHeaderBytes, 0, headerSize));
        if (com.facebook.common.g.c.b(imageHeaderBytes, 0)) {
            return b.e;
        } else if (com.facebook.common.g.c.c(imageHeaderBytes, 0)) {
            return b.f;
        } else if (com.facebook.common.g.c.a(imageHeaderBytes, 0, headerSize)) {
            // Inside this branch, two further checks on the header pick one of three constants.
            return com.facebook.common.g.c.a(imageHeaderBytes, 0) ? b.i
                    : (com.facebook.common.g.c.d(imageHeaderBytes, 0) ? b.h : b.g);
        } else {
            return c.a;
        }
    }

    private static boolean c(byte[] imageHeaderBytes, int headerSize) {
        // headerSize is tested first, so a header shorter than the pattern fails before e.a is
        // called.
        return headerSize >= b_3.length && e.a(imageHeaderBytes, b_3);
    }

    private static boolean d(byte[] imageHeaderBytes, int headerSize) {
        return headerSize >= d.length && e.a(imageHeaderBytes, d);
    }

    private static boolean e(byte[] imageHeaderBytes, int headerSize) {
        // The length guard is the literal 6, not the length of f or g_3; either pattern is enough
        // to match.
        return headerSize >= 6 && (e.a(imageHeaderBytes, f) || e.a(imageHeaderBytes, g_3));
    }

    private static boolean f(byte[] imageHeaderBytes, int headerSize) {
        return headerSize < h.length ? false : e.a(imageHeaderBytes, h);
    }

    @Override
    public int a() {
        return this.a;
    }

    @Override
    @Nullable
    public final c a(byte[] imageHeaderBytes, int headerSize) {
        g.a(imageHeaderBytes);
        if (com.facebook.common.g.c.b(imageHeaderBytes, 0, headerSize)) {
            return b(imageHeaderBytes, headerSize);
        } else if (c(imageHeaderBytes, headerSize)) {
            return b.a;
        } else if (d(imageHeaderBytes, headerSize)) {
            return b.b;
        } else if (e(imageHeaderBytes, headerSize)) {
            return b.c;
        } else {
            return f(imageHeaderBytes, headerSize) ? b.d : c.a;
        }
    }
}
