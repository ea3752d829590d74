package com.common.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.common.log.AppLogger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.b.c;
import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.d;
import com.google.android.exoplayer2.e;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.upstream.f;
import com.google.android.exoplayer2.upstream.g;
import com.google.android.exoplayer2.upstream.i;

/**
 * Both listener interfaces are implemented only to register this object, and every callback below
 * is left empty.
 */
public class VideoPlayer implements e.a_2,p.b{

    private final static String TAG = VideoPlayer.class.getSimpleName();

    private p mPlayer;

    private PlaybackListener mListener;

    private long mSeekPosition = 0;

    private Uri mUri;

    public VideoPlayer(Context context, Uri uri, Surface surface, long seekPosition, boolean autoStart) {
        mUri = uri;

        mSeekPosition = seekPosition;

        g bandwidthMeter = new g();
        com.google.android.exoplayer2.b.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.b.a_2.a_3(bandwidthMeter);
        c trackSelector = new c(videoTrackSelectionFactory);
        d renderersFactory = new d(context);

        f allocator = new f(true, 0x10000);
        mPlayer = com.google.android.exoplayer2.f.a(renderersFactory
                , trackSelector
                , new c_2(allocator,500,10000,500,5000));
        mPlayer.a((e.a_2) this);
        mPlayer.a((p.b) this);

        AppLogger.log(TAG,"XlpsCustomPlayer seekPos="+seekPosition);
        // A seek position of 0 or less skips the seek, so playback starts from the beginning.
        if(mSeekPosition > 0){
            mPlayer.a(mSeekPosition);
        }

        i dataSourceFactory = new i(context, getUserAgent(context, "YouLiao"), bandwidthMeter);
        com.google.android.exoplayer2.extractor.c_2 extractorsFactory = new com.google.android.exoplayer2.extractor.c_2();
        com.google.android.exoplayer2.source.b videoSource = new com.google.android.exoplayer2.source.b(mUri, dataSourceFactory, extractorsFactory, null, null);
        mPlayer.a(videoSource);
        mPlayer.a(autoStart);
        mPlayer.a(surface);
        mPlayer.a(0.0f);
    }

    /**
     * This overload always passes playWhenReady as false.
     */
    public void seekTo(long position){
        seekTo(position,false);
    }

    public void seekTo(long position,boolean playWhenReady){
        AppLogger.log(TAG,"seekTo seekPos="+position);
        // After release() this is a no-op.
        if(mPlayer != null){
            mPlayer.a(position);
            mPlayer.a(playWhenReady);
        }
    }

    /**
     * If the package info can't be found, the version name becomes "?" and the app name, Android
     * release and library name are still used.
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

    public void release(){
        if(mPlayer != null){
            // Position and duration must be read before mPlayer is nulled, because both getters
            // return 0 once it is null.
            long position = getCurrentPosition();
            long duration = getDuration();
            mPlayer.c();
            mPlayer = null;
            // The next player starts with no stored seek position.
            mSeekPosition = 0;

            a(false);

            // The listener is called only when a player was actually released, so a second call
            // reports nothing.
            if(mListener != null){
                mListener.onReleased(position,duration);
            }
        }
    }

    public long getCurrentPosition(){
        // Returns 0 once the player has been released.
        return mPlayer != null ? mPlayer.e() : 0;
    }

    public long getDuration(){
        return mPlayer != null ? mPlayer.d() : 0;
    }

    /**
     * The listener hears onPaused only if the player was in one of the states isPlaying() accepts.
     */
    public void pause(){
        if(isPlaying()) {
            mPlayer.a(false);

            if (mListener != null) {
                mListener.onPaused();
            }
        }
    }

    public void play(){
        if(isPlaying()){
            mPlayer.a(true);

            if(mListener != null){
                mListener.onResumed();
            }
        }
    }

    public boolean isPlaying(){
        // buffering or ready
        return mPlayer != null && (mPlayer.a() == 2 || mPlayer.a() == 3);
    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(q timeline, Object manifest) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void a(k playbackParameters) {

    }

    @Override
    public void a(ExoPlaybackException error) {

    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void a(com.google.android.exoplayer2.source.i trackGroups, com.google.android.exoplayer2.b.g trackSelections) {

    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * onReleased gets the position and duration read just before release, not the zeros reported
     * afterwards.
     */
    public interface PlaybackListener{
        void onResumed();
        void onPaused();
        void onReleased(long position,long duration);
    }
}
