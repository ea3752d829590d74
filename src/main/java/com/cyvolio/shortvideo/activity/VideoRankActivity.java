/*
 * Hosts a single short-video flow fragment set to the share-rank category. Back presses go to that
 * fragment first, and the intent's "referer" extra, possibly null, is reported once on creation.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.report.ApiReporter;
import com.cyvolio.shortvideo.report.event.ReferrerEvent;
import com.cyvolio.shortvideo.fragment.ShortVideoFlowFragment;
import com.cyvolio.shortvideo.utils.BackPressHandler;
import com.cyvolio.shortvideo.video.VideoListCategory;

public class VideoRankActivity extends BaseActivity implements BackPressHandler {
    private ShortVideoFlowFragment flowFragment;

    private void initFragment() {
        Bundle bundle = new Bundle();
        // Passes the enum ordinal, so the value changes if the constants of VideoListCategory are
        // reordered.
        bundle.putInt("category", VideoListCategory.ShareRank.ordinal());
        flowFragment = new ShortVideoFlowFragment();
        flowFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, flowFragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when there is no fragment or the fragment does not
        // consume the press.
        if (flowFragment == null || !flowFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();

        String referer = getIntent().getStringExtra("referer");
        ApiReporter.report(getApplicationContext(), new ReferrerEvent(referer));
    }

}
