/*
 * Test screen holding a VideoPlayer and two buttons: play points the player at one fixed local MP4
 * path, and pause pauses it.
 */
package com.cyvolio.shortvideolib.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.video.player.VideoPlayer;

public class XunleiLocalVideoFragment extends Fragment {

    private View mRootView;

    /**
     * Looked up in onCreateView and used by both click handlers.
     */
    private VideoPlayer mVideoPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = inflater.inflate(R.layout.xlps_fragment_local_video, container, false);
        mVideoPlayer = (VideoPlayer) mRootView.findViewById(R.id.xunlei_video_player);
        mRootView.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed path is parsed as a Uri without a scheme, and each play click sets the
                // source again.
                Uri uri = Uri.parse("/storage/emulated/0/youliao/video/1487643552548.mp4");
                mVideoPlayer.setSource(uri);
            }
        });
        mRootView.findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoPlayer.pause();
            }
        });

        return mRootView;
    }
}
