package com.cyvolio.shortvideo.operation.banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    private static final String JSON = "{\"list\":["
            + "{\"id\":1,\"operationPosId\":\"yl-Android-2\",\"loopOrder\":2,\"validStartTime\":0,\"validEndTime\":0,\"jumpUrl\":\"u1\"},"
            + "{\"id\":2,\"operationPosId\":\"yl-Android-2\",\"loopOrder\":1,\"validStartTime\":0,\"validEndTime\":500,\"jumpUrl\":\"u2\"},"
            + "{\"id\":3,\"operationPosId\":\"yl-Android-2\",\"loopOrder\":0,\"validStartTime\":0,\"validEndTime\":50},"
            + "{\"id\":4,\"operationPosId\":\"yl-Android-3\",\"loopOrder\":0,\"validStartTime\":0,\"validEndTime\":0}]}";

    @Test
    public void keepsThePositionsValidBannersInLoopOrder() {
        List<BannerData> banners = BannerManager.parse(JSON, BannerPosition.BANNER_HOT, 100L);
        assertEquals(2, banners.size());
        assertEquals(2, banners.get(0).getId());
        assertEquals("u2", banners.get(0).getJumpUrl());
        assertEquals(1, banners.get(1).getId());
    }

    @Test
    public void brokenOrMissingListGivesNoBanners() {
        assertTrue(BannerManager.parse("not json", BannerPosition.BANNER_HOT, 0L).isEmpty());
        assertTrue(BannerManager.parse(null, BannerPosition.BANNER_NEW, 0L).isEmpty());
    }
}
