package com.cyvolio.shortvideolib;

import android.support.v7.app.AppCompatActivity;

import com.cyvolio.shortvideolib.hubble.Hubble;

/**
 * Base of the library's screens: tells the host's report callback (through Hubble) when a
 * screen comes to the front and when it leaves it.
 */
public class XlpsBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Hubble.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Hubble.onPause(this);
    }
}
