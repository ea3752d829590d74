/*
 * Runs a two-step image flow: an album fragment picks a photo, then a cutout fragment works on
 * that photo, and both share one container by being hidden and shown. On first use, a looping
 * guide video plays over the screen on a SurfaceView, and a preferences flag records that it was
 * seen so later launches skip it. Guide setup runs in onCreate, but playback starts only at the
 * first window-focus change. While mIsShowingGuide is true, the lifecycle methods pause, restart
 * or release the player. Back dismisses the guide first and otherwise cancels the activity.
 */
package com.cyvolio.shortvideolib.activity;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.view.cutout.OnItemChooseListener;
import com.cyvolio.shortvideolib.view.cutout.XlpsAlbumFragment;
import com.cyvolio.shortvideolib.view.cutout.XlpsCutoutFragment;
import com.cyvolio.shortvideolib.view.cutout.XlpsPhoto;

public class XlpsActionDiyActivity extends AppCompatActivity {

  class AlbumChooseListener implements OnItemChooseListener {
    AlbumChooseListener() {
    }

    @Override
    public void onChoose(XlpsPhoto photo) {
      // The photo must be stored before switching, because gotoCutoutFragment reads its path from
      // mPhoto.
      XlpsActionDiyActivity.this.mPhoto = photo;
      XlpsActionDiyActivity.this.gotoCutoutFragment();
    }
  }

  class GuideSurfaceCallback implements SurfaceHolder.Callback {
    GuideSurfaceCallback() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // The player is reattached to each newly created surface, since a destroyed surface drops
      // its display.
      if (XlpsActionDiyActivity.this.mMediaPlayer != null) {
        XlpsActionDiyActivity.this.mMediaPlayer.setDisplay(XlpsActionDiyActivity.this.mGuideSurfaceView.getHolder());
      }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      if (XlpsActionDiyActivity.this.mMediaPlayer != null && XlpsActionDiyActivity.this.mMediaPlayer.isPlaying()) {
        XlpsActionDiyActivity.this.mMediaPlayer.pause();
      }
    }
  }

  /**
   * Fragment tags used by switchFragment and findFragmentByTag to find an existing album fragment.
   */
  private static final String ALBUM = "album";
  private static final String CUTOUT = "cutout";
  /**
   * DIY_GUIDE names the preferences file, and DIY_VIDEO_GUIDE is the boolean key inside it that
   * marks the guide as seen.
   */
  public static final String DIY_GUIDE = "xlps_diy_guide";
  private static final String DIY_VIDEO_GUIDE = "xlps_diy_video_guide";
  private XlpsAlbumFragment mAlbumFragment;
  private FrameLayout mContainer;
  private XlpsCutoutFragment mCutoutFragment;
  private FragmentManager mFragmentManager;
  private RelativeLayout mGuideLy;
  private SharedPreferences mGuidePreferences;
  private SurfaceView mGuideSurfaceView;
  private TextView mGuideTryTv;
  private SurfaceHolder.Callback mGuideViewCallback;
  /**
   * mHadInitGuide stops the player from being created twice, because onWindowFocusChanged fires on
   * every focus gain or loss.
   */
  private boolean mHadInitGuide;
  /**
   * mHadShowGuide is read once in initGuide and is not updated by the guide's dismissal in this
   * class.
   */
  private boolean mHadShowGuide;
  private boolean mIsShowingGuide;
  private MediaPlayer mMediaPlayer;
  private XlpsPhoto mPhoto;

  public XlpsActionDiyActivity() {
    this.mIsShowingGuide = false;
    this.mHadInitGuide = false;
  }

  /**
   * Releasing and then nulling the player lets the surface callbacks skip it afterwards.
   */
  private void finishGuide() {
    if (this.mMediaPlayer != null) {
      this.mMediaPlayer.stop();
      this.mMediaPlayer.release();
    }
    this.mMediaPlayer = null;
    this.mGuideLy.setVisibility(View.GONE);
    this.mIsShowingGuide = false;
  }

  private void gotoCutoutFragment() {
    // The cutout fragment is created once and then reused, with only its image path replaced on
    // later choices.
    if (this.mCutoutFragment == null) {
      this.mCutoutFragment = XlpsCutoutFragment.newInstance(this.mPhoto.getPath());
    } else {
      this.mCutoutFragment.setImagePath(this.mPhoto.getPath());
    }
    switchFragment(this.mCutoutFragment, this.mAlbumFragment, CUTOUT);
  }

  private void initAndPlayGuide() {
    if (!this.mHadInitGuide) {
      // MediaPlayer.create returns an already prepared player, so start() is called directly, and
      // the prepared listener starts it again if a prepare completes later.
      this.mMediaPlayer = MediaPlayer.create(this, R.raw.xlps_diy_guide);
      this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.mMediaPlayer.setDisplay(this.mGuideSurfaceView.getHolder());
      this.mMediaPlayer.setLooping(true);
      this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          XlpsActionDiyActivity.this.mMediaPlayer.start();
        }
      });
      this.mMediaPlayer.start();
      this.mHadInitGuide = true;
      this.mIsShowingGuide = true;
      // FLAG_KEEP_SCREEN_ON keeps the screen on while the guide plays; it is cleared when the
      // guide is dismissed.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  private void initFragment() {
    this.mFragmentManager = getSupportFragmentManager();
    this.mContainer = (FrameLayout) findViewById(R.id.xlps_cutout_container);
    // Reusing a fragment the manager restored under the ALBUM tag avoids adding a second copy
    // after recreation. The listener is set again either way.
    this.mAlbumFragment = (XlpsAlbumFragment) this.mFragmentManager.findFragmentByTag(ALBUM);
    if (this.mAlbumFragment == null) {
      this.mAlbumFragment = new XlpsAlbumFragment();
    }
    this.mAlbumFragment.setOnChooseListenr(new AlbumChooseListener());
    FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
    if (!this.mAlbumFragment.isAdded()) {
      transaction.add(R.id.xlps_cutout_container, this.mAlbumFragment, ALBUM);
    }
    transaction.show(this.mAlbumFragment);
    transaction.commitAllowingStateLoss();
  }

  private void initGuide() {
    this.mGuidePreferences = getSharedPreferences(DIY_GUIDE, MODE_PRIVATE);
    this.mHadShowGuide = this.mGuidePreferences.getBoolean(DIY_VIDEO_GUIDE, false);
    // When the guide was already seen, the overlay is hidden and no surface callback is
    // registered, so mGuideViewCallback stays null.
    if (this.mHadShowGuide) {
      this.mGuideLy.setVisibility(View.GONE);
      return;
    }
    this.mGuideViewCallback = new GuideSurfaceCallback();
    this.mGuideSurfaceView.getHolder().addCallback(this.mGuideViewCallback);
    // Giving the overlay a click listener makes it consume taps so they don't reach the fragments
    // beneath it.
    this.mGuideLy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.i("xlps_diy", "click no effect");
      }
    });
    this.mGuideTryTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        XlpsActionDiyActivity.this.saveGuideSharePreferences();
        XlpsActionDiyActivity.this.finishGuide();
        // setFlags with a value of 0 and the KEEP_SCREEN_ON mask clears just that flag.
        XlpsActionDiyActivity.this.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });
  }

  private void initUI() {
    this.mGuideSurfaceView = (SurfaceView) findViewById(R.id.xlps_diy_guid_surfaceview);
    this.mGuideLy = (RelativeLayout) findViewById(R.id.xlps_diy_guide_ly);
    this.mGuideTryTv = (TextView) findViewById(R.id.xlps_try_diy);
    // The views must be found first, because initGuide uses mGuideLy, mGuideSurfaceView and
    // mGuideTryTv.
    initFragment();
    initGuide();
  }

  private void saveGuideSharePreferences() {
    SharedPreferences.Editor editor = this.mGuidePreferences.edit();
    editor.putBoolean(DIY_VIDEO_GUIDE, true);
    // commit() writes synchronously, so the flag is stored before the guide is torn down.
    editor.commit();
  }

  private void switchFragment(Fragment to, Fragment from, String tag) {
    FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
    // The outgoing fragment is only hidden if it is attached. The incoming one is added under its
    // tag on first use so later lookups find it.
    if (from.isAdded()) {
      transaction.hide(from);
    }
    if (to.isAdded()) {
      transaction.show(to);
    } else {
      transaction.add(R.id.xlps_cutout_container, to, tag);
      transaction.show(to);
    }
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onBackPressed() {
    // While the guide shows, Back only dismisses it and marks it seen, leaving the activity open.
    if (this.mIsShowingGuide) {
      saveGuideSharePreferences();
      finishGuide();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      return;
    }
    setResult(RESULT_CANCELED);
    finish();
  }

  public void onBackPressedFromCutoutFragment() {
    // Returns to the album by hiding the cutout fragment and showing the album one.
    gotoAlbumFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must be requested before setContentView; FLAG_FULLSCREEN makes the window
    // fullscreen.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.xlps_cutout_image_activity);
    initUI();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the player if the activity ends while the guide is still playing.
    if (this.mIsShowingGuide) {
      finishGuide();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // mIsShowingGuide is only true after initAndPlayGuide created the player. Playback and the
    // callback removed in onStop are restored here.
    if (this.mIsShowingGuide) {
      this.mMediaPlayer.start();
      this.mGuideSurfaceView.getHolder().addCallback(this.mGuideViewCallback);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (this.mIsShowingGuide) {
      this.mMediaPlayer.pause();
      this.mGuideSurfaceView.getHolder().removeCallback(this.mGuideViewCallback);
    }
    // A visible cutout fragment is asked to reset when the activity stops.
    if (this.mCutoutFragment != null && this.mCutoutFragment.isVisible()) {
      this.mCutoutFragment.resetIfNotClosed();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Playback waits for the first focus change, when the window is on screen, rather than
    // starting in onCreate.
    if (!this.mHadShowGuide) {
      initAndPlayGuide();
    }
  }

  private void gotoAlbumFragment() {
    // mCutoutFragment is the outgoing fragment here, so it must exist from an earlier
    // gotoCutoutFragment call.
    switchFragment(this.mAlbumFragment, this.mCutoutFragment, ALBUM);
  }
}
