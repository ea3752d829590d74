package com.duanqu.qupai.effect.thumb;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailPoolTest {

    @Test
    public void sameTimeSharesAThumbnailAndOnlyReleasedOnesAreEvicted() {
        ThumbnailPool<ShareableThumbnail, Float> pool = new ThumbnailPool<>(new ThumbnailAllocator(), 2);
        ShareableThumbnail a = pool.allocate(1f);
        a.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertSame(a, pool.allocate(1f));

        ShareableThumbnail b = pool.allocate(2f);
        b.release();
        // a is still held (twice): a third entry evicts the released b, not a
        pool.allocate(3f);
        assertEquals(2, pool.size());
        assertSame(a, pool.allocate(1f));
        assertNotSame(b, pool.allocate(2f));

        Bitmap bitmap = a.getBitmap();
        pool.release();
        assertTrue(bitmap.isRecycled());
        assertEquals(0, pool.size());
    }
}
