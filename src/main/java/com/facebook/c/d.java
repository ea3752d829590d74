package com.facebook.c;

import com.facebook.common.internal.g;
import com.facebook.common.internal.k;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Detects an image format from the start of an InputStream through one lazily built shared
 * instance. It reads up to b bytes, b being the largest header size asked for by any checker, and
 * rewinds the stream afterwards when mark is supported. The built-in checker a_2 runs first; only
 * when it gives null or c.a are the custom checkers tried, in list order. The list is set through
 * a(List), which also works out b again, so b matches the checkers in use.
 */
public class d {
    private static d a;
    private final c.a_2 d = new a_2();
    @Nullable
    private List<c.a_2> c_3;
    /**
     * Header buffer size: the largest a() value over the built-in checker and every custom
     * checker.
     */
    private int b;

    private d() {
        this.b();
    }

    private static int a(int headerSize, InputStream inputStream, byte[] imageHeaderBytes) throws IOException {
        g.a(inputStream);
        g.a(imageHeaderBytes);
        g.a(imageHeaderBytes.length >= headerSize);
        // Marking and resetting in finally puts the stream back at the start even if the read
        // throws, so later readers see the image from byte 0; without mark support the bytes read
        // are used up.
        if (inputStream.markSupported()) {
            try {
                inputStream.mark(headerSize);
                // The returned count replaces headerSize and becomes the valid length the checkers
                // get.
                headerSize = com.facebook.common.internal.a_2.a(inputStream, imageHeaderBytes, 0, headerSize);
            } finally {
                inputStream.reset();
            }
        } else {
            headerSize = com.facebook.common.internal.a_2.a(inputStream, imageHeaderBytes, 0, headerSize);
        }
        return headerSize;
    }

    /**
     * Synchronized, so threads calling at the same moment share a single instance.
     */
    public static synchronized d a() {
        if (a == null) {
            a = new d();
        }
        return a;
    }

    public static c b(InputStream is) throws IOException {
        return a().a(is);
    }

    private void b() {
        this.b = this.d.a();
        if (this.c_3 != null) {
            Iterator<c.a_2> iterator = this.c_3.iterator();
            while (iterator.hasNext()) {
                c.a_2 checker = iterator.next();
                this.b = Math.max(this.b, checker.a());
            }
        }
    }

    /**
     * Lets callers skip the checked IOException by throwing what k.b returns for it.
     */
    public static c c(InputStream is) {
        try {
            return b(is);
        } catch (IOException ioe) {
            throw k.b(ioe);
        }
    }

    public c a(InputStream is) throws IOException {
        g.a(is);
        byte[] imageHeaderBytes = new byte[this.b];
        int headerSize = a(this.b, is, imageHeaderBytes);
        c imageFormat = this.d.a(imageHeaderBytes, headerSize);
        // The built-in result is used unless it is null or c.a; a custom checker never overrides a
        // real match from it.
        if (imageFormat != null && imageFormat != c.a) {
            return imageFormat;
        } else {
            if (this.c_3 != null) {
                Iterator<c.a_2> iterator = this.c_3.iterator();

                while (iterator.hasNext()) {
                    c.a_2 checker = iterator.next();
                    imageFormat = checker.a(imageHeaderBytes, headerSize);
                    if (imageFormat != null && imageFormat != c.a) {
                        return imageFormat;
                    }
                }
            }

            // c.a is also the result when no custom checkers are set.
            return c.a;
        }
    }

    /**
     * Passing null removes the custom checkers; b is then worked out from the built-in checker
     * alone.
     */
    public void a(@Nullable List<c.a_2> checkers) {
        this.c_3 = checkers;
        this.b();
    }
}
