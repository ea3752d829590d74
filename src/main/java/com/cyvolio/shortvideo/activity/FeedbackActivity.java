/*
 * Screen that only supplies its layout resource to BaseActivity and otherwise keeps the base
 * class's creation behaviour unchanged.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;

import com.cyvolio.shortvideo.R;

/**
 * {@link BaseActivity} subclass
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.base_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
