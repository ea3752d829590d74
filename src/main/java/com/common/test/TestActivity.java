/*
 * Demo screen that plays a fixed audio file when a text view is tapped and logs how long playback
 * ran. The listener stores the wall-clock time in onStart and, in onStop, logs the difference from
 * the current time in milliseconds; pause and resume do nothing, so nothing subtracts paused time
 * from the logged value.
 */
package com.common.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.audioplayer.AudioPlayer;
import com.cyvolio.shortvideolib.R;

public class TestActivity extends AppCompatActivity {

    private AudioPlayer audioPlayer;
    private TextView audioPlayerView;

    private long playStartTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        audioPlayerView = (TextView) findViewById(R.id.xlps_audio_player);


        audioPlayer = new AudioPlayer("/sdcard/audio.mp3");
        audioPlayer.setPlayListener(new AudioPlayer.PlayListener() {


            @Override
            public void onStart() {
                playStartTime = System.currentTimeMillis();
            }

            @Override
            public void onStop() {
                // If onStop arrives before any onStart, playStartTime is still 0 and the log shows
                // the full epoch time instead of a duration.
                Log.i("dev.log.playDuraton", "  duration: " + (System.currentTimeMillis() - playStartTime));
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        });

        audioPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.play(0L);
            }
        });
    }
}
