/*
 * Wraps a SimpleExoPlayer for muted playback of one URI onto a given Surface. The constructor
 * builds the player with adaptive track selection and a custom load control, registers this object
 * as event and video listener, seeks if the start position is positive, then prepares the source
 * and applies autoStart. release sets mPlayer to null, and every later method checks for that,
 * doing nothing or returning 0. A PlaybackListener, if set, is told of pause, resume and release.
 */
package com.common.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.common.log.AppLogger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class VideoPlayer implements ExoPlayer.EventListener,SimpleExoPlayer.VideoListener{

    private final static String TAG = VideoPlayer.class.getSimpleName();

    private SimpleExoPlayer mPlayer;

    private PlaybackListener mListener;

    private long mSeekPosition = 0;

    private Uri mUri;

    public VideoPlayer(Context context, Uri uri, Surface surface, long seekPosition, boolean autoStart) {
        mUri = uri;

        mSeekPosition = seekPosition;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

        // Buffers come from 64 KiB (0x10000-byte) segments that are trimmed on reset.
        DefaultAllocator allocator = new DefaultAllocator(true, 0x10000);
        // The load control keeps 0.5 to 10 seconds buffered, starts after 0.5 seconds and, after a
        // rebuffer, resumes at 5 seconds.
        mPlayer = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(renderersFactory
                , trackSelector
                , new DefaultLoadControl(allocator,500,10000,500,5000));
        mPlayer.addListener((ExoPlayer.EventListener) this);
        mPlayer.setVideoListener((SimpleExoPlayer.VideoListener) this);

        AppLogger.log(TAG,"XlpsCustomPlayer seekPos="+seekPosition);
        // A position of 0 or less starts from the beginning; the seek is issued before prepare and
        // sets where playback begins.
        if(mSeekPosition > 0){
            mPlayer.seekTo(mSeekPosition);
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, getUserAgent(context, "YouLiao"), bandwidthMeter);
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        // With null for the event handler and listener, source load events reach no callback here.
        com.google.android.exoplayer2.source.ExtractorMediaSource videoSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(mUri, dataSourceFactory, extractorsFactory, null, null);
        mPlayer.prepare(videoSource);
        mPlayer.setPlayWhenReady(autoStart);
        mPlayer.setVideoSurface(surface);
        // Volume 0 mutes audio for every instance.
        mPlayer.setVolume(0.0f);
    }

    public void seekTo(long position){
        seekTo(position,false);
    }

    /**
     * playWhenReady is always applied, so the one-argument overload leaves the player paused after
     * the seek.
     */
    public void seekTo(long position,boolean playWhenReady){
        AppLogger.log(TAG,"seekTo seekPos="+position);
        if(mPlayer != null){
            mPlayer.seekTo(position);
            mPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Produces applicationName/versionName (Linux;Android release) ExoPlayerLib/2.4.1, with "?" as
     * the version if the package is not found.
     */
    private String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") " + "ExoPlayerLib/2.4.1";
    }

    /**
     * Position and duration are read before releasing because both return 0 once mPlayer is null.
     * A second call finds mPlayer null and does nothing.
     */
    public void release(){
        if(mPlayer != null){
            long position = getCurrentPosition();
            long duration = getDuration();
            mPlayer.release();
            mPlayer = null;
            mSeekPosition = 0;

            onLoadingChanged(false);

            if(mListener != null){
                mListener.onReleased(position,duration);
            }
        }
    }

    public long getCurrentPosition(){
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration(){
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * Acts and notifies only while isPlaying is true.
     */
    public void pause(){
        if(isPlaying()) {
            mPlayer.setPlayWhenReady(false);

            if (mListener != null) {
                mListener.onPaused();
            }
        }
    }

    /**
     * Uses the same isPlaying check as pause, so it acts only while the player is buffering or
     * ready.
     */
    public void play(){
        if(isPlaying()){
            mPlayer.setPlayWhenReady(true);

            if(mListener != null){
                mListener.onResumed();
            }
        }
    }

    /**
     * States 2 and 3 are ExoPlayer's buffering and ready states; this is true in them even when
     * playWhenReady is false.
     */
    public boolean isPlaying(){
        // buffering or ready
        return mPlayer != null && (mPlayer.getPlaybackState() == 2 || mPlayer.getPlaybackState() == 3);
    }

    public void setPlaybackListener(PlaybackListener listener){
        mListener = listener;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * onReleased receives the position and duration in milliseconds, read just before release.
     */
    public interface PlaybackListener{
        void onResumed();
        void onPaused();
        void onReleased(long position,long duration);
    }
}
