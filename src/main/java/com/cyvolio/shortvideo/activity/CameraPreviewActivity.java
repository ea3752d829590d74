/*
 * Records a short video as one or more camera segments, up to 30 counted seconds in all, and
 * passes the result on for publishing. The SurfaceHolder callbacks open the camera and start the
 * preview. The record button alternates between startRecording and stopRecording. Each start
 * prepares a new MP4 segment file in the cache folder, and a self-repeating handler message counts
 * the running seconds. finishRecording ends the take: a single segment is stored in the video
 * database and sent to the publish screen, while several segments go through VideoMergeTask first
 * and arrive at onVideoReady. The camera, recorder, segment list, segment index and seconds count
 * are state that these steps share.
 */
package com.cyvolio.shortvideo.activity;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.utils.RecordCallback;
import com.cyvolio.shortvideo.utils.VideoMergeTask;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CameraPreviewActivity extends BaseActivity
      implements RecordCallback, SurfaceHolder.Callback {
   /**
    * Folder on external storage where segments are written; ensureCacheDir creates it in onCreate,
    * and it is also handed to VideoMergeTask.
    */
   private static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()+
           "/.com.cyvolio.shortvideo/cache/";
   /**
    * Paths of the current take's segments in recording order; cleared when segment 1 starts, and
    * copied when a merge begins.
    */
   private ArrayList<String> segmentPaths;
   private Camera camera;
   private int cameraId;
   private int cameraCount;
   private Camera.CameraInfo cameraInfo;
   /**
    * Facing that findCameraId searches for; toggleCamera flips it.
    */
   private boolean frontFacing;
   /**
    * Cached result of choosePreviewSize; null makes the next call search the supported sizes
    * again.
    */
   private Camera.Size previewSize;
   /**
    * Flash mode applied by configureCamera when a back camera supports it; toggleTorch changes the
    * live parameters, not this field.
    */
   private String flashMode;
   /**
    * Passed as the force flag to choosePreviewSize in configureCamera.
    */
   private boolean sizeDirty;

   private MediaRecorder mediaRecorder;

   private SurfaceView surfaceView;
   private SurfaceHolder surfaceHolder;

   private ImageButton recordButton;
   private ImageButton finishButton;
   private ImageButton nextButton;

   private TextView timeText;
   private ImageView flashView;
   private ImageView switchCameraView;

   private ProgressBar recordProgress;
   private String recordName;
   /**
    * Seconds counted in the current take; it drives the time text, the progress bar, the next
    * button and the stored length.
    */
   int recordedSeconds;
   private boolean torchOn;
   /**
    * Number of the segment being recorded, starting at 1; 0 means the next start begins a new take
    * name.
    */
   private int segmentIndex;

   private ProgressBar loadingBar;

   /**
    * PLAY while the MediaRecorder is running, STOP otherwise; every call to stopRecording here is
    * made only in PLAY.
    */
   enum STATE {
      PLAY,
      STOP,
   }
   STATE state = STATE.STOP;

   {
      // Read once per instance; findCameraId scans ids 0 to cameraCount-1.
      cameraCount = Camera.getNumberOfCameras();
      cameraInfo = new Camera.CameraInfo();

      frontFacing = false;
      flashMode = Camera.Parameters.FLASH_MODE_AUTO;
      sizeDirty = false;
      recordedSeconds = 0;
      torchOn = false;
      segmentIndex = 0;
   }

   /**
    * startRecording sends the first message at once, so the count shows 1 as soon as recording
    * begins, and each later tick comes 1000 ms after the previous one.
    */
   Handler timerHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         CameraPreviewActivity.this.recordedSeconds++;
         updateTimeText();
         updateProgress();
         updateNextButton();

         // When the count reaches 30, the take ends instead of scheduling another tick;
         // stopRecording removes any pending tick, so a pause freezes the count.
         if(recordedSeconds < 30) {
            timerHandler.sendEmptyMessageDelayed(0, 1000);
         } else {
            finishRecording();
         }
      }
   };

   private String createSegmentPath() {
      // startRecording increments segmentIndex before this runs, so the first segment is 1.
      // Segment 1 names the take by the current millisecond time, as in 123.mp4, and segment 3 of
      // that take becomes 123_2.mp4. Segment 1 also starts the take's segment list and seconds.
      if(segmentIndex == 1) {
         recordName = ""+new Date().getTime();
         segmentPaths.clear();
         recordedSeconds = 0;
         return cacheDir+recordName+".mp4";
      } else {
         return cacheDir+recordName+"_"+(segmentIndex-1)+".mp4";
      }
   }

   /**
    * Clearing previewSize makes the newly opened camera pick from its own sizes; startRecording
    * makes the switch view unclickable, so the button cannot trigger this mid-segment.
    */
   final void toggleCamera() {
      frontFacing = !frontFacing;
      previewSize = null;
      restartPreview();
   }

   /**
    * Releases any open camera, then opens the first one with the wanted facing, configures it and
    * starts the preview on surfaceHolder. If no camera matches, camera stays null and
    * prepareRecorder later skips its camera work.
    */
   private void restartPreview() {
      if (camera != null) {
         camera.stopPreview();
         camera.release();
         camera = null;
      }

      cameraId = findCameraId();
      if (cameraId >= 0) {
         camera = Camera.open(cameraId);
      }
      if (camera == null) {
         return;
      }

      configureCamera(camera);
      // Preview errors are only logged; the camera stays open.
      try {
         camera.setPreviewDisplay(surfaceHolder);
         camera.startPreview();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Chooses the supported size whose short/long ratio is closest to the screen's, then the
    * closest short side among ratios within 0.001. Example: screen 1080x1920 gives ratio 0.5625;
    * with 1280x720 then 1920x1080 listed, both match the ratio exactly, s falls from 360 to 0, and
    * 1920x1080 wins. 640x480 (ratio 0.75) is skipped. Returns null when no camera is open.
    */
   private Camera.Size choosePreviewSize(boolean force) {
      if (camera == null) {
         return null;
      }
      if (previewSize == null || force) {
         int width = getResources().getDisplayMetrics().widthPixels;
         int height = getResources().getDisplayMetrics().heightPixels;
         final int minSide = Math.min(height, width);
         final double desiredRatio = (double) minSide / Math.max(width, height);
         double bestRatio = Double.MAX_VALUE;
         double bestSize = Double.MAX_VALUE;

         Camera.Size result = null;
         for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            final double ratio = Math.abs((double) Math.min(size.width, size.height) / Math.max(size.width, size.height) - desiredRatio);
            // A size with a worse ratio than the best so far is never considered.
            if (ratio > bestRatio) continue;
            final double s = Math.abs(Math.min(size.width, size.height) - minSide);
            // A ratio better by more than 0.001 wins whatever its size.
            if (Math.abs(ratio - bestRatio) > 0.001) {
               bestRatio = ratio;
               bestSize = s;
               result = size;
            } else if (s <= bestSize) {
               bestRatio = ratio;
               bestSize = s;
               result = size;
            } else {
               bestRatio = ratio;
            }
         }
         previewSize = result;
      }
      return previewSize;
   }

   /**
    * Sets focus, flash and preview size on the freshly opened camera before the preview starts,
    * and turns the display 90 degrees for portrait.
    */
   private void configureCamera(final Camera camera) {
      final Camera.Parameters parameters = camera.getParameters();
      if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
         parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      }
      // isFrontCamera reads cameraInfo as findCameraId last filled it, which is the opened
      // camera's info when a match was found.
      if (!isFrontCamera() && parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(flashMode)) {
         parameters.setFlashMode(flashMode);
      }
      final Camera.Size size = choosePreviewSize(sizeDirty);
      parameters.setPreviewSize(size.width, size.height);
      camera.setParameters(parameters);
      camera.setDisplayOrientation(90);
   }

   /**
    * Returns the lowest id with the wanted facing, or -1. cameraInfo is left holding the last
    * camera examined.
    */
   public int findCameraId() {
      final int targetFacing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
      for (int i = 0; i < cameraCount; i++) {
         Camera.getCameraInfo(i, cameraInfo);
         if (cameraInfo.facing == targetFacing) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Reflects the last findCameraId scan, not a fresh query.
    */
   public boolean isFrontCamera() {
      return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_recorder;
   }

   @Override
   public boolean isImmersive() {
      return true;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Views and the surface callback are wired here, but the camera itself is opened later, in
      // surfaceCreated.
      super.onCreate(savedInstanceState);
      if (titleBar != null) {
         titleBar.setup(2131558574);
      }
      initViews();
      ensureCacheDir();
   }

   /**
    * Builds a VideoItem from the current time (as a Long and as text), the package name twice, the
    * path twice, a second timestamp, 100 and recordedSeconds, then inserts it.
    */
   private void saveVideoItem(String saveUrl) {
      long time = new Date().getTime();
      String title = getPackageName();
      String postUid = getPackageName();
      String fileName = saveUrl;
      VideoItem videoItem = new VideoItem(Long.valueOf(time), ""+time, title, postUid, fileName, saveUrl,
            Long.valueOf(new Date().getTime()), Long.valueOf(100L), Long.valueOf(recordedSeconds));

      new VideoItemDataUtils(VideoItem.class).insert(videoItem);
   }

   /**
    * Stops the preview before the recorder. Resetting segmentIndex makes the next start begin a
    * new take name. A take with one segment is saved and published here; several segments are
    * joined first, and the joined file is saved and published in onVideoReady.
    */
   final void finishRecording() {
      stopPreview();
      if (state == STATE.PLAY) {
         stopRecording();
      }
      segmentIndex = 0;

      // If finish is pressed before any segment exists, nothing is saved or launched.
      if(segmentPaths != null && segmentPaths.size() != 0) {
         if(segmentPaths.size() <= 1) {
            ShortVideo shortVideo = new ShortVideo();
            shortVideo.videoUrl = segmentPaths.get(0);
            shortVideo.path = segmentPaths.get(0);
            shortVideo.length = recordedSeconds;

            saveVideoItem(segmentPaths.get(0));

            VideoPublishRecord2Activity.launch(this, shortVideo, "", 0);
         } else {
            // Passes a copy of the segment list, plus a one-element list holding 1 for the front
            // camera and 0 for the back.
            new VideoMergeTask(this, cacheDir, new ArrayList<String>(segmentPaths),
                  Collections.singletonList(frontFacing ? 1 : 0), new VideoMergeTask.MergeListener() {
               @Override
               public void onMergeStart() {
                  showLoading();
               }

               @Override
               public void onMergeEnd(String videoPath) {
                  // On a null path the loader is hidden, and nothing is saved or published.
                  loadingBar.setVisibility(View.GONE);
                  if (videoPath != null) {
                     onVideoReady(videoPath);
                  }
               }
            }).execute();
         }
      }
   }

   @Override
   public void onVideoReady(String savePath) {
      loadingBar.setVisibility(View.GONE);

      ShortVideo shortVideo = new ShortVideo();
      shortVideo.videoUrl = savePath;
      shortVideo.path = savePath;
      shortVideo.length = recordedSeconds;

      saveVideoItem(savePath);

      VideoPublishRecord2Activity.launch(this, shortVideo, "", 0);
   }

   @Override
   public void showLoading() {
      loadingBar.setVisibility(View.VISIBLE);
   }

   final void updateTimeText() {
      if(timeText != null) {
         // Example: 25 seconds gives seconds 25, minutes 0, hours 0, shown as "00:00:25".
         int seconds = recordedSeconds%60;
         int minutes = (recordedSeconds-seconds)/60%60;
         int hours = (recordedSeconds-seconds-minutes*60)%3600;
         String secondsStr = seconds<10 ? "0" + seconds : ""+seconds;
         String minutesStr = minutes<10 ? "0" + minutes : ""+minutes;
         String hoursStr = hours<10 ? "0" + hours : ""+hours;
         timeText.setText(hoursStr+":"+minutesStr+":"+secondsStr);
      }
   }

   final void updateProgress() {
      if(recordProgress != null) {
         recordProgress.setProgress(recordedSeconds);
      }
   }

   final void updateNextButton() {
      // Next is enabled from the fourth counted second on.
      if(recordedSeconds > 3) {
         if(nextButton != null) {
            nextButton.setEnabled(true);
         }
      } else {
         if(nextButton != null) {
            nextButton.setEnabled(false);
         }
      }
   }

   /**
    * Clears the counters and the display but keeps segmentPaths and the files; deleteSegments
    * removes the files.
    */
   final void resetRecording() {
      if(mediaRecorder != null && state == STATE.PLAY) {
         stopRecording();
      }
      segmentIndex = 0;
      recordedSeconds = 0;
      updateTimeText();
      updateProgress();
   }

   /**
    * Deletes each listed file that still exists; the list itself is kept.
    */
   final void deleteSegments() {
      if(segmentPaths != null) {
         for(String path:segmentPaths) {
            File f = new File(path);
            if(f.exists()) {
               f.delete();
            }
         }
      }
   }

   private void initViews() {
      surfaceView = (SurfaceView) findViewById(R.id.surface_view);
      surfaceHolder = surfaceView.getHolder();
      surfaceHolder.addCallback(this);

      // surfaceCreated creates the recorder again if surfaceDestroyed has released it.
      mediaRecorder = new MediaRecorder();
      segmentPaths = new ArrayList<String>();

      timeText = (TextView) findViewById(R.id.time_result);
      flashView = (ImageView) findViewById(R.id.switch_flash);
      flashView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View view) {
            CameraPreviewActivity.this.toggleTorch();
         }
      });

      switchCameraView = (ImageView)findViewById(R.id.switch_camera);
      switchCameraView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            CameraPreviewActivity.this.toggleCamera();
         }
      });

      recordProgress = (ProgressBar)findViewById(R.id.record_progress);
      // A maximum of 30 matches the timer's limit, one step per counted second.
      recordProgress.setMax(30);
      loadingBar = (ProgressBar)findViewById(R.id.loading_progress);

      finishButton = (ImageButton)findViewById(R.id.finish_button);
      finishButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finishRecording();
         }
      });

      // Next and finish both end the take through finishRecording.
      nextButton = (ImageButton)findViewById(R.id.next_button);
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finishRecording();
         }
      });

      recordButton = (ImageButton)findViewById(R.id.record_button);
      recordButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            toggleRecording();
         }
      });
   }

   final void toggleRecording() {
      if(mediaRecorder != null) {
         if(state != STATE.PLAY) {
            startRecording();
         } else {
            stopRecording();
         }
      }
   }

   /**
    * segmentIndex is raised before prepareRecorder, so createSegmentPath sees the new number. If
    * start throws, the recorder is reset and the camera locked again so the preview can keep using
    * it, and state stays STOP.
    */
   private void startRecording() {
      if(mediaRecorder != null) {
         segmentIndex++;
         prepareRecorder();
         try {
            mediaRecorder.start();
         } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaRecorder.reset();
            if (camera != null) {
               camera.lock();
            }
            return;
         }
         state = STATE.PLAY;

         recordButton.setImageResource(R.drawable.btn_pause_selector);
         finishButton.setVisibility(View.VISIBLE);
         nextButton.setVisibility(View.VISIBLE);
         // Next starts disabled; the timer enables it after 3 seconds.
         nextButton.setEnabled(false);
         switchCameraView.setClickable(false);
         timerHandler.sendEmptyMessage(0);
      }
   }

   private void stopRecording() {
      if(mediaRecorder != null) {
         mediaRecorder.stop();
         state = STATE.STOP;

         recordButton.setImageResource(R.drawable.btn_record_selector);
         switchCameraView.setClickable(true);
         timerHandler.removeMessages(0);
      }
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      // Brings the recorder back if surfaceDestroyed released it, then opens the camera on the new
      // surface.
      surfaceHolder = holder;
      if (mediaRecorder == null) {
         mediaRecorder = new MediaRecorder();
      }
      restartPreview();
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width,
                              int height) {
      // Only the holder is stored; a size change does not reconfigure the camera.
      surfaceHolder = holder;
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // Releases the camera and recorder and drops pending ticks, so a later surfaceCreated starts
      // with a fresh camera and recorder.
      if (camera != null) {
         camera.release();
         camera = null;
      }
      surfaceView = null;
      surfaceHolder = null;
      if (mediaRecorder != null) {
         if(state == STATE.PLAY) {
            stopRecording();
         }
         mediaRecorder.release();
         mediaRecorder = null;
      }
      timerHandler.removeMessages(0);
   }

   private void stopPreview() {
      if (camera != null) {
         camera.stopPreview();
      }
   }

   final void toggleTorch() {
      // Does nothing on the front camera or with no camera open.
      if (frontFacing || camera == null) {
         return;
      }

      torchOn = !torchOn;

      final Camera.Parameters parameters = camera.getParameters();
      if (torchOn) {
         // Switches the live parameters between torch and off and swaps the icon; if the mode is
         // unsupported, it returns before setParameters.
         if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            if(flashView != null) {
               flashView.setImageResource(android.R.drawable.star_off);
            }
         } else {
            return;
         }
      } else {
         if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if(flashView != null) {
               flashView.setImageResource(android.R.drawable.ic_menu_compass);
            }
         } else {
            return;
         }
      }
      camera.setParameters(parameters);
   }

   private void ensureCacheDir() {
      File file = new File(cacheDir);
      if(!file.exists()) {
         file.mkdirs();
      }
   }

   private void prepareRecorder() {
      if(camera != null) {
         // The camera must be unlocked before MediaRecorder can use it; the hint is 270 for front
         // and 90 for back, to match the portrait preview.
         camera.unlock();
         if(frontFacing) {
            mediaRecorder.setOrientationHint(270);
         } else {
            mediaRecorder.setOrientationHint(90);
         }
         mediaRecorder.setCamera(camera);
         // Sources are set before the output format and the encoders after it, as MediaRecorder
         // requires.
         mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
         mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
         mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
         mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
         mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
         mediaRecorder.setVideoSize(640, 480);
         mediaRecorder.setVideoFrameRate(20);
         mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

         String path = createSegmentPath();
         mediaRecorder.setOutputFile(path);
         segmentPaths.add(path);

         try {
            // A prepare failure is only logged; startRecording then calls start regardless.
            mediaRecorder.prepare();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
