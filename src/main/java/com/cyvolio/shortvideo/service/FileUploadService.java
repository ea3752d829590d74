/*
 * Turns upload progress and upload results into status-bar notifications, EventBus
 * PublishStateEvents and toasts. Callers use the static helpers, each of which packs an action
 * string plus an "_id" or "progress" extra into an Intent and calls startService, so every state
 * change is handled in onStartCommand on the main thread. "add_notification" registers one
 * UploadObserver per upload id, and that observer's callbacks send further intents back into this
 * same service, marking each upload as regular or external. Notification builders are cached per
 * kind and reused, regular uploads are posted under id 1 and external ones under id 2, and
 * "remove" drops the observer and cancels the id recorded for that upload.
 */
package com.cyvolio.shortvideo.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.UserShortVideoActivity;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.push.NotificationHelper;
import com.cyvolio.shortvideolib.upload.PublishStateEvent;
import com.cyvolio.shortvideo.upload.task.UploadObserver;
import com.cyvolio.shortvideo.upload.task.UploadEvent;
import com.cyvolio.shortvideo.upload.task.UploadState;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.user.UserInfoManager;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.VideoListCategory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FileUploadService extends Service {

    private static final String TAG = FileUploadService.class.getSimpleName();

    private NotificationManager notificationManager;

    /**
     * Keyed by NotificationType ordinal, so each kind gets one builder, created lazily on first
     * use and then mutated and reposted on later intents instead of being rebuilt.
     */
    private SparseArray<NotificationCompat.Builder> notificationBuilders;

    /**
     * Keyed by upload id; there is at most one observer per id, because add_notification
     * unregisters any existing observer before it registers a new one.
     */
    private HashMap<String, UploadObserver> uploadListeners;

    /**
     * Only the ordinals are used, as keys into notificationBuilders, so the constants are never
     * stored or shown.
     */
    private enum NotificationType {
        invalid, compress, update, success, failure, external_update, external_success, external_failure
    }

    // 1 = regular upload, 2 = external upload; also the id their notification is posted under
    private HashMap<String, Integer> uploadStates;

    /**
     * Opens the current user's own-video list. NEW_TASK is required because the intent is started
     * from a notification outside any activity task, and CLEAR_TOP brings an existing instance
     * forward instead of stacking a new one.
     */
    private static Intent createOwnVideosIntent(Context context) {
        Intent intent = UserShortVideoActivity.createIntent(context, UserManager.getInstance(context).getUserId(), 0L,
                VideoListCategory.Own);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Takes the base intent from DensityUtil and puts the upload id, already parsed to a long by
     * the caller, under the "mission" extra.
     */
    private static Intent createMissionIntent(Context context, long request_id) {
        Intent intent = DensityUtil.getUploadIntent(context);
        intent.putExtra("mission", request_id);

        return intent;
    }

    /**
     * Tapping the success notification opens the own-video list; autoCancel is set, so the
     * notification disappears once it is tapped.
     */
    private NotificationCompat.Builder buildSuccessNotification() {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_notification_success);
        final String text = res.getString(R.string.upload_notification_success_content);

        final Intent intent = createOwnVideosIntent(this);
        return buildPushNotification(this, title, text, intent, true, true);
    }

    /**
     * The notification has no content intent, so tapping does nothing. The bar is determinate out
     * of 100, and the format string receives progress as its only argument; for example, 40 fills
     * the bar to 40%.
     */
    private NotificationCompat.Builder buildCompressProgressNotification(int progress) {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_notification_compress_title);
        final String text = String.format(getResources().getString(R.string.upload_notification_compress_progress),
                progress);

        final Intent intent = null;
        NotificationCompat.Builder notification = buildNotification(this, title, text, intent);
        notification.setProgress(100, progress, false);
        return notification;
    }

    private NotificationCompat.Builder buildNotification(Context context, String title, String text, Intent intent) {

        return buildPushNotification(context, title, text, intent, false, false);
    }

    /**
     * Every notification in this class is built here. Each builder gets a fresh id from
     * NotificationHelper, but onStartCommand posts them under the fixed ids 1 or 2, so that fresh
     * id does not decide which notification is replaced.
     */
    private NotificationCompat.Builder buildPushNotification(Context context, String title, String text, Intent intent,
            boolean autoCancel, boolean includeBrief) {

        // A unique action taken from the clock makes each Intent differ under Intent.filterEquals.
        // Because every PendingIntent uses request code 0, this keeps FLAG_UPDATE_CURRENT from
        // overwriting the extras of a PendingIntent still held by an earlier notification.
        if (intent != null)
            intent.setAction(String.valueOf(System.currentTimeMillis()));

        // The two branches differ only in the content PendingIntent; with a null intent the
        // notification has no tap action.
        return intent != null ? NotificationHelper.buildNotification(context, NotificationHelper.nextNotificationId(),
                R.mipmap.ic_launcher, title, text, title,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                null, null, null, null, autoCancel, includeBrief) : NotificationHelper.buildNotification(context,
                NotificationHelper.nextNotificationId(), R.mipmap.ic_launcher, title, text, title, null, null, null,
                null, null, autoCancel, includeBrief);
    }

    /**
     * Public entry point for other components; the upload observer also calls it when an external
     * upload is committed.
     */
    public static void notifyExternalUploadSuccess(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("external_upload_success");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    /**
     * Unregisters the observer before forgetting it, so it stops sending intents. An unknown or
     * null id is a no-op, because both the lookup and remove tolerate an absent key.
     */
    private void removeUploadListener(String id) {
        UploadObserver listener = uploadListeners.get(id);
        if (listener != null)
            listener.unregister();

        uploadListeners.remove(id);
    }

    /**
     * A cached failure builder is reused, but its tap target is repointed to the upload that
     * failed most recently. The id must parse as a long, or a NumberFormatException escapes
     * onStartCommand.
     */
    private void updateMissionIntent(NotificationCompat.Builder notification, String id) {
        Intent intent = createMissionIntent(this, Long.parseLong(id));
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        notification.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Shows a title and empty text with no progress bar, because external update intents carry no
     * progress value.
     */
    private NotificationCompat.Builder buildExternalUploadNotification() {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_external_notification_title);
        return buildNotification(this, title, "", null);
    }

    private NotificationCompat.Builder buildUploadProgressNotification(int progress) {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_notification_title);
        final String text = String.format(getResources().getString(R.string.upload_notification_progress), progress);

        final Intent intent = null;
        NotificationCompat.Builder notification = buildNotification(this, title, text, intent);
        notification.setProgress(100, progress, false);
        return notification;
    }

    /**
     * Tapping opens the upload screen for this id, and the notification auto-cancels. As in
     * updateMissionIntent, a non-numeric id throws.
     */
    private NotificationCompat.Builder buildUploadFailedNotification(String id) {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_notification_failed);
        final String text = res.getString(R.string.upload_notification_failed_content);

        Intent intent = createMissionIntent(this, Long.parseLong(id));

        return buildPushNotification(this, title, text, intent, true, true);
    }

    /**
     * Private because only the upload observer reports regular progress. The progress is sent
     * without an upload id, so the handler cannot tell concurrent uploads apart.
     */
    private static void sendUploadProgress(Context context, int progress) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("upload_progress_update");
        intent.putExtra("progress", progress);
        context.startService(intent);
    }

    public static void notifyExternalUploadFailure(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("external_upload_failure");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    private NotificationCompat.Builder buildExternalSuccessNotification() {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_external_notification_success);
        final String text = res.getString(R.string.upload_notification_success_content);
        final Intent intent = createOwnVideosIntent(this);

        return buildPushNotification(this, title, text, intent, true, true);
    }

    private NotificationCompat.Builder buildExternalFailedNotification(String id) {
        Resources res = getResources();
        final String title = res.getString(R.string.upload_external_notification_failed);
        final String text = res.getString(R.string.upload_notification_failed_content);

        Intent intent = createMissionIntent(this, Long.parseLong(id));

        return buildPushNotification(this, title, text, intent, true, true);
    }

    public static void addNotification(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("add_notification");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    public static void removeNotification(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("remove");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    private static void sendExternalUploadUpdate(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("external_upload_update");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    private static void sendUploadSuccess(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("upload_success");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    private static void sendUploadFailure(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("upload_failure");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    private static void sendUploadBlacklisted(Context context, String id) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.setAction("upload_blacklisted");
        intent.putExtra("_id", id);
        context.startService(intent);
    }

    /**
     * Binding is not supported; the service works only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "onCreate");

        // These maps live only as long as this service instance, so after the system recreates the
        // service every observer must be added again through add_notification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilders = new SparseArray<NotificationCompat.Builder>();
        uploadListeners = new HashMap<String, UploadObserver>();
        uploadStates = new HashMap<String, Integer>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug(TAG, "onDestroy");

        // Observers are unregistered on teardown so they stop receiving state changes and stop
        // restarting the service through startService.
        for (UploadObserver listener : uploadListeners.values())
            listener.unregister();
        uploadListeners.clear();

        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A START_STICKY restart delivers a null intent, and an intent with no action is ignored
        // too; both fall straight through to the return.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            // The actions are checked with separate ifs rather than else-if. Because the action
            // strings are distinct, at most one branch runs.
            if (action.equals("upload_progress_update")) {
                int progress = intent.getIntExtra("progress", 0);
                // Worked example: a first update at 5 builds and caches the builder and posts it.
                // A later update at 40 only rewrites the text, the bar and the timestamp, then
                // reposts under id 1, which replaces the same notification in place.
                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.update.ordinal());
                if (notification == null) {
                    notification = buildUploadProgressNotification(progress);
                    notificationBuilders.put(NotificationType.update.ordinal(), notification);
                } else {

                    notification.setContentText(String.format(getResources().getString(R.string.upload_notification_progress),
                            progress));
                    notification.setProgress(100, progress, false);
                    notification.setWhen(System.currentTimeMillis());
                }
                notificationManager.notify(1, notification.build());
                // The event carries 0 as the upload id, because progress intents do not include
                // one.
                EventBus.getDefault().post( new PublishStateEvent(0, PublishStateEvent.State.PUBLISHING, progress));
            }

            // Posts under id 1 just as upload progress does, so the compression and upload
            // displays replace each other in the same notification slot.
            if (action.equals("compress_progress_update")) {
                int progress = intent.getIntExtra("progress", 0);

                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.compress.ordinal());
                if (notification == null) {
                    notification = buildCompressProgressNotification(progress);
                    notificationBuilders.put(NotificationType.compress.ordinal(), notification);
                } else {
                    notification.setContentText(String.format(getResources().getString(R.string.upload_notification_compress_progress),
                            progress));
                    notification.setProgress(100, progress, false);
                    notification.setWhen(System.currentTimeMillis());
                }
                notificationManager.notify(1, notification.build());
            }

            // The cached success builder is reposted as it is; only its timestamp is refreshed, so
            // that it sorts as new.
            if (action.equals("upload_success")) {
                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.success.ordinal());
                String id = intent.getStringExtra("_id");
                if (notification == null) {
                    notification = buildSuccessNotification();
                    notificationBuilders.put(NotificationType.success.ordinal(), notification);

                }
                notification.setWhen(System.currentTimeMillis());
                notificationManager.notify(1, notification.build());

                // The event is posted before the observer is removed. The id must be numeric here
                // and in markPublished, or parsing throws before the toast and refresh run.
                EventBus.getDefault().post( new PublishStateEvent(Long.parseLong(id), PublishStateEvent.State.SUCCESS, 100));
                removeUploadListener(id);
                ToastUtils.show(this, R.string.upload_video_success);
                UserInfoManager.getInstance(getApplicationContext()).refresh();

                // Records the upload id as published through DimenUtil; this happens only for
                // regular uploads, not in the external success branch.
                DimenUtil.markPublished(this, Long.parseLong(id));
            }

            // Unlike the success branch, this branch retargets the cached builder with
            // updateMissionIntent, so its tap opens the most recent failed upload.
            if (action.equals("upload_failure")) {
                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.failure.ordinal());
                String id = intent.getStringExtra("_id");

                if (notification == null) {
                    notification = buildUploadFailedNotification(id);
                    notificationBuilders.put(NotificationType.failure.ordinal(), notification);
                } else {
                    updateMissionIntent(notification, id);
                }
                notification.setWhen(System.currentTimeMillis());
                notificationManager.notify(1, notification.build());
                EventBus.getDefault().post( new PublishStateEvent(Long.parseLong(id), PublishStateEvent.State.FAILURE, 100));
                removeUploadListener(id);
                ToastUtils.show(this, R.string.upload_video_failed);
            }

            // Only an event is posted and the observer removed. There is no notification or toast,
            // so whatever is already posted under id 1 is left untouched.
            if (action.equals("upload_blacklisted")) {
                String id = intent.getStringExtra("_id");
                EventBus.getDefault().post( new PublishStateEvent(Long.parseLong(id), PublishStateEvent.State.FAILURE_BLACKLIST, 100));
                removeUploadListener(id);
            }

            // Mirrors upload_failure but posts under id 2 and sends EXTERNAL_FAILURE, so it never
            // replaces a regular upload's notification.
            if (action.equals("external_upload_failure")) {
                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.external_failure
                        .ordinal());
                String id = intent.getStringExtra("_id");

                if (notification == null) {
                    notification = buildExternalFailedNotification(id);
                    notificationBuilders.put(NotificationType.external_failure.ordinal(), notification);
                } else {
                    updateMissionIntent(notification, id);
                }

                notification.setWhen(System.currentTimeMillis());
                notificationManager.notify(2, notification.build());
                EventBus.getDefault().post( new PublishStateEvent(Long.parseLong(id), PublishStateEvent.State.EXTERNAL_FAILURE, 100));
                removeUploadListener(id);
                ToastUtils.show(this, R.string.upload_video_failed);
            }

            // Mirrors upload_success under id 2, but the upload is not marked published.
            if (action.equals("external_upload_success")) {
                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.external_success
                        .ordinal());
                String id = intent.getStringExtra("_id");

                if (notification == null) {
                    notification = buildExternalSuccessNotification();
                    notificationBuilders.put(NotificationType.external_success.ordinal(), notification);
                }

                notification.setWhen(System.currentTimeMillis());
                notificationManager.notify(2, notification.build());
                EventBus.getDefault().post( new PublishStateEvent(Long.parseLong(id), PublishStateEvent.State.EXTERNAL_SUCCESS, 100));
                removeUploadListener(id);
                ToastUtils.show(this, R.string.upload_video_success);
                UserInfoManager.getInstance(getApplicationContext()).refresh();
            }

            // The notification is created once and then only re-timestamped. The event sends -1 as
            // the progress value, because external updates carry none.
            if (action.equals("external_upload_update")) {
                NotificationCompat.Builder notification = notificationBuilders.get(NotificationType.external_update
                        .ordinal());
                String id = intent.getStringExtra("_id");

                if (notification == null) {
                    notification = buildExternalUploadNotification();
                    notificationBuilders.put(NotificationType.external_update.ordinal(), notification);
                }

                notification.setWhen(System.currentTimeMillis());
                notificationManager.notify(2, notification.build());
                EventBus.getDefault().post( new PublishStateEvent(Long.parseLong(id), PublishStateEvent.State.PUBLISHING, -1));
            }

            // A null or empty id is ignored. A repeated add for the same id replaces the old
            // observer, so callbacks are never delivered twice.
            if (action.equals("add_notification")) {
                final String id = intent.getStringExtra("_id");
                if (!TextUtils.isEmpty(id)) {
                    removeUploadListener(id);
                    UploadObserver listener = new UploadObserver(id) {
                        @Override
                        public void onStateChanged(Context context, UploadState state) {
                            // Assumes every state delivered here is an UploadEvent; any other
                            // UploadState subclass would throw a ClassCastException.
                            UploadEvent info = (UploadEvent) state;

                            // Only the exact extra "external" selects the external path; a missing
                            // or different type is treated as a regular upload.
                            String type = info.getExtras().getString("type");
                            if (!TextUtils.isEmpty(type) && type.equals("external")) {
                                // The kind is recorded before the status switch, so "remove" can
                                // cancel the matching notification id even after a callback that
                                // sends nothing.
                                uploadStates.put(id, 2);
                            } else
                                uploadStates.put(id, 1);

                            switch (info.getStatus()) {
                            case created:
                            case ready:
                            case uploading:
                                // Every branch goes through startService rather than calling a
                                // handler directly, so the work runs later in onStartCommand with
                                // that method's caching and ordering.
                                if (!TextUtils.isEmpty(type) && type.equals("external"))
                                    sendExternalUploadUpdate(context, id);
                                else
                                    sendUploadProgress(context, info.getExtras().getInt("progress"));

                                break;
                            case committed:
                                if (!TextUtils.isEmpty(type) && type.equals("external")) {
                                    notifyExternalUploadSuccess(context, id);
                                } else
                                    sendUploadSuccess(context, id);
                                break;
                            case failed:
                                if (!TextUtils.isEmpty(type) && type.equals("external"))
                                    notifyExternalUploadFailure(context, id);
                                else
                                    sendUploadFailure(context, id);
                                break;
                            case failedBlackList:
                                // Blacklisting is not split by upload type; external uploads also
                                // end in the regular upload_blacklisted handler.
                                sendUploadBlacklisted(context, id);
                                break;
                            }

                        }
                    };

                    // The observer is registered before it is stored, so removeUploadListener can
                    // find and unregister it by id.
                    listener.register();
                    uploadListeners.put(id, listener);
                }
            }

            // Cancels id 1 or id 2 according to the kind the observer recorded. If no state
            // callback has arrived yet, nothing is recorded and nothing is cancelled. Id 1 is
            // shared by all regular uploads, so cancelling it clears whichever regular
            // notification is currently shown.
            if (action.equals("remove")) {
                String id = intent.getStringExtra("_id");
                removeUploadListener(id);

                if (uploadStates.get(id) != null) {
                    Integer state = uploadStates.get(id);
                    notificationManager.cancel(state);
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // arrives with a null intent, which the guard at the top ignores.
        return START_STICKY;
    }
}
