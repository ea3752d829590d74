package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.fragment.ShortVideoFlowFragment;
import com.cyvolio.shortvideo.video.AlbumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumVideoActivityTest {

    @Test
    public void albumFlowFillsTheHeaderFromTheFirstAlbumInfoOnly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumVideoActivity.class).putExtra("albumId", 7L);
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShortVideoFlowFragment);

        RxBus.getInstance().post(new AlbumInfo("Trips", "ann", null, 5));
        ShadowLooper.idleMainLooper();
        RxBus.getInstance().post(new AlbumInfo("Other", "bob", null, 1));
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.album_name, "Trips"),
                ((TextView) activity.findViewById(R.id.album_name)).getText().toString());
        assertEquals(activity.getString(R.string.album_creator, "ann"),
                ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_album_user_header).getVisibility());
    }

    @Test
    public void missingAlbumIdFinishes() {
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
