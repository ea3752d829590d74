package com.cyvolio.shortvideo;

import com.cyvolio.shortvideo.share.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoApplicationTest {

    @Test
    public void manifestApplicationStartsAndBacksThePreferences() {
        assertSame(RuntimeEnvironment.getApplication(), ShortVideoApplication.getInstance());
        assertTrue(PrefsHelper.isShowFollowTip());
        PrefsHelper.setShowFollowTip(false);
        assertFalse(PrefsHelper.isShowFollowTip());
        PrefsHelper.incrementOpenHotListNum();
        PrefsHelper.incrementOpenHotListNum();
        assertEquals(2, PrefsHelper.getOpenHotListNum());
    }
}
