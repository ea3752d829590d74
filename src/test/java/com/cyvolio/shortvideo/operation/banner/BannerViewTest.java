package com.cyvolio.shortvideo.operation.banner;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    private static List<BannerData> banners(int n) {
        List<BannerData> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            BannerData b = new BannerData();
            b.setId(i + 1);
            b.setImageUrl("http://127.0.0.1/b" + i + ".png");
            list.add(b);
        }
        return list;
    }

    @Test
    public void bannersGetDotsAndTurnEveryFiveSecondsOnlyWhileResumed() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BannerView view = new BannerView(activity);
        view.setData(BannerPosition.BANNER_HOT, banners(3));

        ViewPager pager = (ViewPager) view.findViewById(R.id.view_pager);
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.indicator_container)).getChildCount());
        assertEquals(300, pager.getAdapter().getCount());

        view.onResume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());

        view.onPause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aSingleBannerHasNoDotsAndDoesNotTurn() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BannerView view = new BannerView(activity);
        view.setData(BannerPosition.BANNER_NEW, banners(1));

        ViewPager pager = (ViewPager) view.findViewById(R.id.view_pager);
        assertEquals(0, ((LinearLayout) view.findViewById(R.id.indicator_container)).getChildCount());
        view.onResume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
    }
}
