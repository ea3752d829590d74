package com.cyvolio.shortvideo.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTagTest {

    @Test
    public void findsEveryPlaceATopicIsWritten() {
        String title = "#cats# my cat and #dogs# and #cats# again";
        List<VideoTag> tags = VideoTag.locate(title, new String[]{"cats", "dogs", "birds"});
        assertEquals(3, tags.size());
        assertEquals("cats", tags.get(0).getTagName());
        assertEquals(0, tags.get(0).getStart());
        assertEquals(6, tags.get(0).getEnd());
        assertEquals("#cats#", title.substring(tags.get(1).getStart(), tags.get(1).getEnd()));
        assertEquals("#dogs#", title.substring(tags.get(2).getStart(), tags.get(2).getEnd()));
    }

    @Test
    public void noTitleOrNamesGivesNothing() {
        assertTrue(VideoTag.locate(null, new String[]{"a"}).isEmpty());
        assertTrue(VideoTag.locate("#a#", null).isEmpty());
    }
}
