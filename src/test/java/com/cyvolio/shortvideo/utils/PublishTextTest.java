package com.cyvolio.shortvideo.utils;

import com.cyvolio.shortvideo.model.DimenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The text rules of the publish screens: titles cleaned and measured, file names and lengths
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTextTest {

    @Test
    public void titlesAreCleanedAndWideCharactersCountDouble() {
        assertEquals("a b c", TextCleaner.clean("  a\n\nb   c\t"));
        assertEquals("", TextCleaner.clean(null));
        assertEquals(6, DimenUtil.charCount("ab\u8bdd\u9898"));
        assertEquals("clip.final", DimenUtil.getBaseName("clip.final.mp4"));
        assertEquals("my clip", DimenUtil.titleFromFileName("my_clip.mp4"));
    }

    @Test
    public void lengthsAndDaysAreShownAsTheScreensExpect() {
        assertEquals("0:05", DurationFormatter.format(5));
        assertEquals("1:01:01", DurationFormatter.format(3661));
        assertEquals("0:00", DurationFormatter.format(-3));
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, 1, 23, 30);
        long late = c.getTimeInMillis();
        c.set(2020, Calendar.MARCH, 2, 0, 10);
        assertEquals(1L, DateUtils.daysBetween(late, c.getTimeInMillis()));
        assertEquals(0L, DateUtils.daysBetween(late, late));
    }
}
