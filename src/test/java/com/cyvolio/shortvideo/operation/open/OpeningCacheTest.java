package com.cyvolio.shortvideo.operation.open;

import com.cyvolio.shortvideo.api.config.OperateTopicListResponse;
import com.cyvolio.shortvideo.operation.topic.OperateTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpeningCacheTest {

    private static Opening opening(String id, long start, boolean isDefault) {
        Opening o = new Opening();
        o.id = id;
        o.validStartTime = start;
        o.isDefault = isDefault;
        return o;
    }

    @Test
    public void savesReplacesQueriesAndDeletesByIdAndFilter() {
        OpeningCache cache = new OpeningCache(RuntimeEnvironment.getApplication());
        cache.save(opening("a", 30L, false));
        cache.save(opening("b", 10L, false));
        cache.save(opening("-1", 20L, true));
        cache.save(opening("a", 5L, false));

        assertTrue(cache.contains(Opening.class, "a"));
        List<Opening> sorted = cache.query(Opening.class, new Comparator<Opening>() {
            @Override
            public int compare(Opening l, Opening r) {
                return Long.compare(l.validStartTime, r.validStartTime);
            }
        });
        assertEquals(3, sorted.size());
        assertEquals("a", sorted.get(0).id);

        OpeningCache.Filter<Opening> nonDefault = new OpeningCache.Filter<Opening>() {
            @Override
            public boolean accept(Opening element) {
                return !element.isDefault;
            }
        };
        assertEquals(2, cache.query(Opening.class, nonDefault).size());
        cache.delete(Opening.class, nonDefault);
        assertFalse(cache.contains(Opening.class, "b"));
        assertTrue(cache.contains(Opening.class, "-1"));
        cache.delete(opening("-1", 0L, true));
        assertTrue(cache.query(Opening.class, (OpeningCache.Filter<Opening>) null).isEmpty());
    }

    /** A topic built from a server response is kept under its id and read back whole. */
    @Test
    public void savesAndReadsBackATopicFromTheServer() {
        OpeningCache cache = new OpeningCache(RuntimeEnvironment.getApplication());
        OperateTopicListResponse.OperateTopicResp resp = new OperateTopicListResponse.OperateTopicResp();
        resp.id = 12;
        resp.topicTitle = "cats";
        resp.jumpUrl = "http://example.com/cats";
        resp.validEndTime = 2000L;
        cache.save(OperateTopic.buildFromResp(resp));

        assertTrue(cache.contains(OperateTopic.class, "12"));
        OperateTopic back = cache.query(OperateTopic.class, (OpeningCache.Filter<OperateTopic>) null).get(0);
        assertEquals("cats", back.topicTitle);
        assertEquals("http://example.com/cats", back.jumpUrl);
        assertEquals(2000L, back.validEndTime);
    }
}
