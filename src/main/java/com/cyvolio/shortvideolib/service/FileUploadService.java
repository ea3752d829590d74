/*
 * Keeps one upload monitor handler per upload id and turns the states it reports into status-bar
 * notifications and EventBus PublishStateEvent posts. Static senders such as addNotification,
 * cancel and the notify and update helpers each put an action and extras on an intent and call
 * startService. onStartCommand then dispatches on that action. A handler started by ACTION_ADD
 * reports each state back through those same senders, so a state change passes through
 * onStartCommand a second time before anything is shown. Builders are cached per NotificationType
 * in mNotifyArray, and mNotifyIdMap remembers which notification id each upload last used so
 * ACTION_REMOVE can cancel it.
 */
package com.cyvolio.shortvideolib.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.push.NotifyUtils;
import com.cyvolio.shortvideolib.upload.PublishStateEvent;
import com.cyvolio.shortvideolib.upload.monitor.IMonitorContent;
import com.cyvolio.shortvideolib.upload.monitor.UploadMonitorContent;
import com.cyvolio.shortvideolib.upload.monitor.UploadMonitorHandler;
import com.cyvolio.shortvideolib.user.UserInfoManager;
import com.cyvolio.shortvideolib.utils.AppUtils;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.NetworkUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Started-only service that tracks uploads by id and turns monitor states into posted
 * notifications and PublishStateEvent posts. All state changes arrive as intents, so the work
 * happens in onStartCommand.
 */
public class FileUploadService extends Service {
  
  private static final String TAG = FileUploadService.class.getSimpleName();
  /**
   * Each action string is set by one static sender and matched by one branch in onStartCommand, so
   * the strings must stay distinct or a single intent would run several branches.
   */
  private static final String ACTION_PROGRESS_UPDATE = "upload_progress_update";
  private static final String ACTION_COMPRESS_UPDATE = "compress_progress_update";
  private static final String ACTION_SUCCESS = "upload_success";
  private static final String ACTION_FAILURE = "upload_failure";
  private static final String ACTION_BLOCKED = "upload_blacklisted";
  private static final String ACTION_EXTERNAL_UPDATE = "external_upload_update";
  private static final String ACTION_EXTERNAL_SUCCESS = "external_upload_success";
  private static final String ACTION_EXTERNAL_FAILURE = "external_upload_failure";
  private static final String ACTION_ADD = "add_notification";
  private static final String ACTION_REMOVE = "remove";
  /**
   * Used as the progress extra on intents and also as the key read from the monitor content's
   * extra bundle.
   */
  private static final String PROGRESS = "progress";
  /**
   * Shared by the progress, compress, success and failure notifications, so each one replaces the
   * previous on screen instead of stacking.
   */
  private static final int NOTIFICATION_ID = 1;
  /**
   * The upload id travels as a string extra; the terminal and external branches parse it as a
   * long, so there it must be numeric.
   */
  private static final String ID = "_id";
  /**
   * External uploads post under their own id, so they replace each other but not the regular
   * upload notification.
   */
  private static final int NOTIFICATION_EXTERNAL_ID = 2;
  
  private NotificationManager mNm;
  /**
   * Keyed by NotificationType ordinal, holding at most one cached builder per type, which later
   * intents of the same type reuse.
   */
  private SparseArray<Builder> mNotifyArray;
  /**
   * Running monitor handlers keyed by upload id; removeHandler stops an entry and drops it.
   */
  private HashMap<String, UploadMonitorHandler> mMonitorMap;
  /**
   * Filled by the monitor handler before every dispatch, so it holds the id for the kind of state
   * most recently reported for each upload.
   */
  private HashMap<String, Integer> mNotifyIdMap;
  
  /**
   * Only the ordinals are used, as int keys into mNotifyArray.
   */
  private enum NotificationType {
    invalid, compress, update, success, failure, external_update, external_success, external_failure
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients can only start this service, never bind to it.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    DebugLog.d(TAG, "onCreate");
    // All collections are created here, and onStartCommand assumes they exist.
    mNm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    mNotifyArray = new SparseArray<Builder>();
    mMonitorMap = new HashMap<String, UploadMonitorHandler>();
    mNotifyIdMap = new HashMap<>();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLog.d(TAG, "onDestroy");
    // Stops every monitor before clearing the map, so no handler is left running with no entry to
    // remove it.
    for (UploadMonitorHandler handler : mMonitorMap.values()) {
      handler.stop();
    }
    mMonitorMap.clear();
    stopForeground(true);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    Log.i("dev.log.fileService", "onStartCommand: " + this);
    // A sticky service restarted after its process was killed gets a null intent; in that case
    // nothing is done.
    if (intent != null) {
      String action = intent.getAction();
      if (action != null) {
        if (action.equals(ACTION_PROGRESS_UPDATE)) {
          // A missing extra falls back to 0%.
          int progress = intent.getIntExtra(PROGRESS, 0);
          // The first progress intent builds the notification, and later ones only rewrite text,
          // bar and timestamp on the cached builder; e.g. progress 42 formats 42 into the text and
          // draws a 42/100 bar.
          Builder builder = mNotifyArray.get(NotificationType.update.ordinal());
          if (builder == null) {
            builder = notifyUploading(progress);
            mNotifyArray.put(NotificationType.update.ordinal(), builder);
          } else {
            builder.setContentText(String.format(getResources().getString(R.string.xlps_upload_notification_progress), progress));
            builder.setProgress(100, progress, false);
            builder.setWhen(System.currentTimeMillis());
          }
          mNm.notify(NOTIFICATION_ID, builder.build());
          // The progress intent carries no upload id, so this event is posted with id 0.
          EventBus.getDefault().post(new PublishStateEvent(0, PublishStateEvent.State.PUBLISHING, progress));
        }
        // Same build-or-update pattern as upload progress, but no event is posted.
        if (action.equals(ACTION_COMPRESS_UPDATE)) {
          int progress = intent.getIntExtra(PROGRESS, 0);
          Builder builder = mNotifyArray.get(NotificationType.compress
                                                 .ordinal());
          if (builder == null) {
            builder = notifyCompressing(progress);
            mNotifyArray.put(NotificationType.compress.ordinal(), builder);
          } else {
            builder.setContentText(String.format(getResources().getString(R.string.xlps_upload_notification_compress_progress), progress));
            builder.setProgress(100, progress, false);
            builder.setWhen(System.currentTimeMillis());
          }
          mNm.notify(NOTIFICATION_ID, builder.build());
        }
        // The success builder is built once and reused, and only its timestamp is refreshed for
        // later successes.
        if (action.equals(ACTION_SUCCESS)) {
          Builder builder = mNotifyArray.get(NotificationType.success
                                                 .ordinal());
          String id = intent.getStringExtra(ID);
          if (builder == null) {
            builder = notifyUploadSuccess();
            mNotifyArray.put(NotificationType.success.ordinal(), builder);
          }
          builder.setWhen(System.currentTimeMillis());
          mNm.notify(NOTIFICATION_ID, builder.build());
          // Long.valueOf throws NumberFormatException if the id extra is missing or not numeric.
          EventBus.getDefault().post(new PublishStateEvent(Long.valueOf(id), PublishStateEvent.State.SUCCESS, 100));
          // A committed upload is terminal, so its monitor is stopped and dropped.
          removeHandler(id);
          
          Log.i("xl_upload_result", "上传成功");
          // Both regular and external successes raise the user's upload count.
          UserInfoManager.getInstance(this.getApplicationContext()).increaseUploadVideoCount();
        }
        if (action.equals(ACTION_FAILURE)) {
          Builder builder = mNotifyArray.get(NotificationType.failure
                                                 .ordinal());
          String id = intent.getStringExtra(ID);
          // A new builder is made on each failure because its tap intent carries this upload's id
          // for retry.
          builder = notifyUploadFailed(id);
          mNotifyArray.put(NotificationType.failure.ordinal(), builder);
          builder.setWhen(System.currentTimeMillis());
          mNm.notify(NOTIFICATION_ID, builder.build());
          EventBus.getDefault().post(new PublishStateEvent(Long.valueOf(id), PublishStateEvent.State.FAILURE,100));
          removeHandler(id);
          // The two failure paths differ only in the log line, chosen by current network
          // availability.
          if(!NetworkUtils.hasInternet(this)){
            Log.i("xl_upload_result", "上传失败---无网络");
          }else{
            Log.i("xl_upload_result", "上传失败");
          }
        }

        // A blacklisted upload shows no notification; it only posts the event and stops
        // monitoring.
        if(action.equals(ACTION_BLOCKED)) {
          String id = intent.getStringExtra(ID);
          EventBus.getDefault().post(new PublishStateEvent(Long.valueOf(id), PublishStateEvent.State.FAILURE_BLACKLIST,100));
          removeHandler(id);
        }
        
        // Mirrors ACTION_FAILURE but posts under the external notification id with the external
        // failure state.
        if (action.equals(ACTION_EXTERNAL_FAILURE)) {
          Builder builder = mNotifyArray.get(NotificationType.external_failure
                                                 .ordinal());
          String id = intent.getStringExtra(ID);
          builder = notifyExternalUploadFailed(id);
          mNotifyArray.put(NotificationType.external_failure.ordinal(), builder);
          builder.setWhen(System.currentTimeMillis());
          mNm.notify(NOTIFICATION_EXTERNAL_ID, builder.build());
          EventBus.getDefault().post(new PublishStateEvent(Long.valueOf(id), PublishStateEvent.State.EXTERNAL_FAILURE,100));
          removeHandler(id);
          Log.i("xl_upload_result", "上传失败");

        }
  
        if (action.equals(ACTION_EXTERNAL_SUCCESS)) {
          Builder builder = mNotifyArray.get(NotificationType.external_success
                                                 .ordinal());
          String id = intent.getStringExtra(ID);
          if (builder == null) {
            builder = notifyExternalUploadSuccess();
            mNotifyArray.put(NotificationType.external_success.ordinal(), builder);
          }
          builder.setWhen(System.currentTimeMillis());
          mNm.notify(NOTIFICATION_EXTERNAL_ID, builder.build());
          EventBus.getDefault().post(new PublishStateEvent(Long.valueOf(id), PublishStateEvent.State.EXTERNAL_SUCCESS,100));
          removeHandler(id);
          Log.i("xl_upload_result", "上传成功");
          UserInfoManager.getInstance(this.getApplicationContext()).increaseUploadVideoCount();
        }
  
        // External uploads have no percentage, so the event carries -1, and the handler is kept
        // because this state is not terminal.
        if (action.equals(ACTION_EXTERNAL_UPDATE)) {
          Builder builder = mNotifyArray.get(NotificationType.external_update
                                                 .ordinal());
          String id = intent.getStringExtra(ID);
          if (builder == null) {
            builder = notifyExternalUploading();
            mNotifyArray.put(NotificationType.external_update.ordinal(), builder);
          }
          builder.setWhen(System.currentTimeMillis());
          mNm.notify(NOTIFICATION_EXTERNAL_ID, builder.build());

          EventBus.getDefault().post(new PublishStateEvent(Long.valueOf(id), PublishStateEvent.State.PUBLISHING,-1));
        }
        
        if (action.equals(ACTION_ADD)) {
          String id = intent.getStringExtra(ID);
          // A null or empty id is ignored. Any handler already running for the same id is stopped
          // first, so a repeated add never leaves two monitors for one upload.
          if (!TextUtils.isEmpty(id)) {
            removeHandler(id);
            UploadMonitorHandler handler = createUploadMonitorHandler(id);
            handler.start();
            mMonitorMap.put(id, handler);
          }
        }
        
        // Stops monitoring and cancels whichever notification id was last recorded for this
        // upload. An id with no recorded entry cancels nothing.
        if (action.equals(ACTION_REMOVE)) {
          String id = intent.getStringExtra(ID);
          removeHandler(id);
          if (mNotifyIdMap.get(id) != null){
            int notifyID = mNotifyIdMap.get(id);
            mNm.cancel(notifyID);
          }
        }
      }
    }
    
    
    
    // START_STICKY asks the system to recreate the service after it is killed, which is why a null
    // intent is handled above.
    return START_STICKY;
  }
  
  /**
   * Each report is cast to UploadMonitorContent, which throws ClassCastException for any other
   * IMonitorContent. The "type" extra equal to "external" picks the external path. created, ready
   * and uploading all count as in progress, committed as success and failed as failure.
   * failedBlackList is handled the same for both kinds, and any other state does nothing. The
   * notification id is recorded before dispatch so a later cancel targets the right one.
   */
  private UploadMonitorHandler createUploadMonitorHandler(final String id) {
    return new UploadMonitorHandler(id) {
      @Override
      public void handle(Context context, IMonitorContent content) {
        UploadMonitorContent clone = (UploadMonitorContent) content;
        String extra = clone.getExtra().getString("type");
        if(!TextUtils.isEmpty(extra) && extra.equals("external")) {
          mNotifyIdMap.put(id, NOTIFICATION_EXTERNAL_ID);
        }else {
          mNotifyIdMap.put(id, NOTIFICATION_ID);
        }
        switch(clone.getState()) {
          case created:
          case ready:
          case uploading:
            if(!TextUtils.isEmpty(extra) && extra.equals("external")) {
              notifyExternalUploading(context,id);
            }else {
              // updateProgress sends only the percentage, not the id, which is why regular
              // progress events carry id 0.
              updateProgress(context, clone.getExtra().getInt(PROGRESS));
            }
            break;
          case committed:
            if(!TextUtils.isEmpty(extra) && extra.equals("external")) {
              notifyExternalSuccess(context,id);
            }else {
              notifySuccess(context, id);
            }
            break;
          case failed:
            if(!TextUtils.isEmpty(extra) && extra.equals("external")) {
              notifyExternalFailure(context,id);
            }else {
              notifyFailure(context, id);
            }
            break;
          case failedBlackList:
            notifyBlocked(context,id);
        }
      }
    };
  }
  
  /**
   * Public entry point that starts monitoring an upload; the work happens in the ACTION_ADD
   * branch.
   */
  public static void addNotification(final Context context, String s) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_ADD);
    intent.putExtra(ID,s);
    context.startService(intent);
  }
  
  /**
   * Public entry point that stops monitoring and removes the upload's notification through
   * ACTION_REMOVE.
   */
  public static void cancel(final Context context, String s) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_REMOVE);
    intent.putExtra(ID,s);
    context.startService(intent);
  }
  
  /**
   * Shorthand for a notification that is neither ongoing nor auto-cancelled.
   */
  private NotificationCompat.Builder notifyBuild(Context context, String title, String text, Intent contentIntent) {
    return notifyBuild(context, title, text, contentIntent, false, false);
  }

  private NotificationCompat.Builder notifyBuild(Context context, String title, String text, Intent contentIntent,
                                                    boolean ongoing, boolean autoCancel) {
    if (null != contentIntent) {
      // Giving each content intent a distinct time-based action makes its PendingIntent distinct.
      // Otherwise every notification would share one PendingIntent under request code 0, and
      // FLAG_UPDATE_CURRENT would overwrite earlier extras such as the retry id. The caller's
      // intent is changed in place.
      contentIntent.setAction(String.valueOf(System.currentTimeMillis()));
    }
    
    // With no content intent the notification has no tap action; otherwise the intent is wrapped
    // so tapping starts an activity.
    return (contentIntent == null ?
        NotifyUtils.buildNotification(context, NotifyUtils.getSmallIcon(),
                                         R.drawable.ic_launcher,
                                         title,
                                         text,
                                         title,
                                         null, null, null, null, null, ongoing, autoCancel)
        : NotifyUtils.buildNotification(context, NotifyUtils.getSmallIcon(),
                                           R.drawable.ic_launcher,
                                           title,
                                           text,
                                           title,
                                           PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                                           null, null, null, null, ongoing, autoCancel));
  
  }
  
  private NotificationCompat.Builder notifyCompressing(int progress){
    Builder builder = notifyBuild(this, getResources().getString(R.string.xlps_upload_notification_compress_title),
                                  String.format(getResources().getString(R.string.xlps_upload_notification_compress_progress),
                                                progress), null);
    // The bar's maximum is fixed at 100, so progress is treated as a percentage.
    builder.setProgress(100, progress, false);
    return builder;
  }
  
  private NotificationCompat.Builder notifyUploading(int progress) {
    Builder builder = notifyBuild(this,
                                     getResources().getString(R.string.xlps_upload_notification_title),
                                     String.format(getResources().getString(R.string.xlps_upload_notification_progress),
                                                        progress), null);
    builder.setProgress(100, progress, false);
    return builder;
  }
  
  /**
   * Title only, with empty text and no progress bar, since external uploads report no percentage.
   */
  private NotificationCompat.Builder notifyExternalUploading() {
    Builder builder = notifyBuild(this,
        getResources().getString(R.string.xlps_upload_external_notification_title),
        "" , null);
    return builder;
  }
  
  /**
   * Built as ongoing and auto-cancelling; tapping opens the main launch intent with mission 0.
   */
  private NotificationCompat.Builder notifyUploadSuccess() {
    return notifyBuild(this, getResources().getString(R.string.xlps_upload_notification_success),
                          getResources().getString(R.string.xlps_upload_notification_success_content),
                          buildUserCenterIntent(this), true, true);
  }
  
  private NotificationCompat.Builder notifyExternalUploadSuccess() {
    return notifyBuild(this, getResources().getString(R.string.xlps_upload_external_notification_success),
        getResources().getString(R.string.xlps_upload_notification_success_content),
        buildUserCenterIntent(this), true, true);
  }
  
  /**
   * Long.parseLong throws if the id is not numeric. Tapping opens the main launch intent with this
   * id as "mission".
   */
  private NotificationCompat.Builder notifyUploadFailed(String id) {
    return notifyBuild(this,getResources().getString(R.string.xlps_upload_notification_failed),
                       getResources().getString(R.string.xlps_upload_notification_failed_content),
                       buildRetryUploadIntent(this,Long.parseLong(id)), true, true);
  }
  
  private NotificationCompat.Builder notifyExternalUploadFailed(String id) {
    return notifyBuild(this,getResources().getString(R.string.xlps_upload_external_notification_failed),
        getResources().getString(R.string.xlps_upload_notification_failed_content),
        buildRetryUploadIntent(this,Long.parseLong(id)), true, true);
  }
  
  /**
   * Wraps the app's main launch intent and adds the id as the long extra "mission".
   */
  private static Intent buildRetryUploadIntent(Context context,long id) {
    Intent intent = AppUtils.getMainLaunchIntent(context);
    intent.putExtra("mission",id);
    return intent;
  }
  
  /**
   * Uses the same launch intent with mission 0 rather than a real upload id.
   */
  private static Intent buildUserCenterIntent(Context context) {
    return buildRetryUploadIntent(context,0);
  }
  
  /**
   * This and the senders below do no work themselves; each only delivers an action to
   * onStartCommand through startService.
   */
  private static void updateProgress(final Context context, int progress) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_PROGRESS_UPDATE);
    intent.putExtra(PROGRESS, progress);
    context.startService(intent);
  }

  private static void updateCompress(final Context context, int progress) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_COMPRESS_UPDATE);
    intent.putExtra(PROGRESS, progress);
    context.startService(intent);
  }
  
  private static void notifySuccess(final Context context,String id) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_SUCCESS);
    intent.putExtra(ID,id);
    context.startService(intent);
  }
  
  private static void notifyFailure(final Context context, String id) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_FAILURE);
    intent.putExtra(ID,id);
    context.startService(intent);
  }

  private static void notifyBlocked(final Context context, String id) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_BLOCKED);
    intent.putExtra(ID,id);
    context.startService(intent);
  }
  
  /**
   * Public, so external results can be reported directly without a monitor handler.
   */
  public static void notifyExternalSuccess(final Context context,String id) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_EXTERNAL_SUCCESS);
    intent.putExtra(ID,id);
    context.startService(intent);
  }
  
  private static void notifyExternalUploading(final Context context,String id) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_EXTERNAL_UPDATE);
    intent.putExtra(ID,id);
    context.startService(intent);
  }
  
  public static void notifyExternalFailure(final Context context, String id) {
    Intent intent = new Intent(context, FileUploadService.class);
    intent.setAction(ACTION_EXTERNAL_FAILURE);
    intent.putExtra(ID,id);
    context.startService(intent);
  }
  
  /**
   * stop is called before the entry is dropped; for an id with no handler only the map removal
   * runs.
   */
  private void removeHandler(String id) {
    UploadMonitorHandler handler = mMonitorMap.get(id);
    if(handler != null) {
      handler.stop();
    }
    mMonitorMap.remove(id);
  }
}
