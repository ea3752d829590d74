package com.common.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomVerticalProgressbarTest {

    @Test
    public void progressStaysWithinZeroAndMax() {
        CustomVerticalProgressbar bar = new CustomVerticalProgressbar(RuntimeEnvironment.getApplication());
        bar.setCurrentProgress(50);
        assertEquals(50, bar.getCurrentProgress());
        bar.setCurrentProgress(bar.getMaxProgress() + 1);
        assertEquals(bar.getMaxProgress(), bar.getCurrentProgress());
        bar.setCurrentProgress(-1);
        assertEquals(0, bar.getCurrentProgress());
    }
}
