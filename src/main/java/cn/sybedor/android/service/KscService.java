/*
 * Android service that hosts a set of named sub-services, builds them by reflection from a fixed
 * name-to-class map in dependency order, and routes work to them. Start intents become actions,
 * each handed to the single listener registered for its action string. Internal events go either
 * to the sub-service named by the intent's component or to every listener subscribed to the
 * action, and are normally queued on mCommonHandler first. onCreate must create the handlers and
 * event tables before it registers its own listeners and builds sub-services, and onDestroy quits
 * both threads, clears the tables and destroys the sub-services. Each handled action or event is
 * timed by a delayed message on a static monitor handler, cancelled once handling returns, and the
 * service calls stopSelf only when no bound client or sub-service asks it to stay.
 */
package cn.sybedor.android.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sybedor.android.app.BaseService;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.service.impl.KscAuthorizeService;
import cn.sybedor.android.service.impl.KscFileOperService;
import cn.sybedor.android.service.impl.KscMicroShareService;
import cn.sybedor.android.service.impl.KscPushService;
import cn.sybedor.android.service.impl.KscScheduleService;
import cn.sybedor.android.service.impl.KscSystemAccountManagerService;
import cn.sybedor.android.service.impl.KscThumbService;
import cn.sybedor.android.service.impl.KscTransportService;
import cn.sybedor.android.service.impl.KscWebService;
import cn.sybedor.android.service.impl.LocalIndexService;
import cn.sybedor.android.service.impl.MiPushService;
import cn.sybedor.android.service.impl.ProductOperationService;
import cn.sybedor.android.service.impl.ReportService;
import cn.sybedor.android.service.impl.StablePushService;
import cn.sybedor.android.service.impl.UpgradeService;
import cn.sybedor.android.service.impl.backup.file.DocBackupService;
import cn.sybedor.android.service.impl.backup.file.FilesBackupService;
import cn.sybedor.android.service.impl.backup.file.ImageBackupService;
import cn.sybedor.android.service.impl.backup.file.MusicBackupService;
import cn.sybedor.android.service.impl.backup.file.VideoBackupService;
import cn.sybedor.android.service.impl.fileinfo.KscFileInfoService;
import cn.sybedor.android.service.impl.picture.PictureService;
import cn.sybedor.android.service.impl.telephony.ContactSyncService;
import cn.sybedor.android.service.impl.telephony.calllog.CallLogBackupService;
import cn.sybedor.android.service.impl.telephony.sms.SmsBackupService;
import cn.sybedor.android.service.impl.weixin.WeixinMessageBackupService;
import cn.sybedor.android.utils.AppInitializer;
import cn.sybedor.android.utils.DebugFlags;
import cn.sybedor.android.utils.NamedHandler;
import cn.sybedor.android.utils.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 目前异步事件和同步事件实际没有本质区别。
 */
public class KscService extends BaseService implements ServiceComponent {

    private static final String LOG_TAG = "KscService";
    /**
     * Gates every debug log in this class and defaults to off when the flag is not set.
     */
    private static final boolean LOGD = DebugFlags.getFlag(
            "ksc.mid.log.serv", false);

    /**
     * 表示是否有处理完成的结果。 处理完成后要通过ServiceComponent.onEventSent返回处理成功或处理失败事件。
     */
    public static final String EXTRA_HAS_RESULT = LOG_TAG + ".HAS_RESULT";

    /**
     * Read by dispatchAction with a default of true, so a start intent schedules a stop check
     * unless it carries this extra set to false. It has the same text as EVENT_TRY_STOP, but one
     * is an extra key and the other an action.
     */
    public static final String EXTRA_TRY_STOP = LOG_TAG + ".TRY_STOP";
    public static final String EVENT_TRY_STOP = LOG_TAG + ".TRY_STOP";
    /**
     * Sent once at the end of initSubService; onReceiveEvent then calls onStart on each
     * sub-service in load order.
     */
    private static final String EVENT_START = LOG_TAG + ".START";

    /**
     * 存储原始的Action.
     * 
     * @see #EVENT_NET_CHANGED
     */
    public static final String EXTRA_ORG_ACTION = LOG_TAG + ".ORG_ACTION";
    /**
     * 网络变化事件。此事件不直接对外分发。
     * 
     * @see #EXTRA_ORG_ACTION
     */
    public static final String EVENT_NET_CHANGED = LOG_TAG
            + ".CONNECTIVITY_CHANGE";
    /**
     * SD卡挂载状态变化, 此事件不对外部分发.
     * 
     * @see #EXTRA_ORG_ACTION
     */
    public static final String EVENT_MOUNTED_STATE_CHANGED = LOG_TAG
            + ".MOUNT_STATE";
    /**
     * 控制前台进程的开启和关闭
     */
    public static final String EXTRA_SET_FOREGROUND_ACTION = LOG_TAG
            + ".SET_FOREGROUND_ACTION";
    /**
     * 通知Event不用统计监控信息
     */
    public static final String EXTRA_NO_MNR = LOG_TAG + ".NO_MNR";

    /**
     * Bundle key under which sendEvent stores the event intent in the queued message.
     */
    private static final String EXTRA_INTENT = LOG_TAG + ".INTENT";

    /**
     * Collects the binders of the sub-services; its own binder is what "bindServiceManager"
     * clients receive.
     */
    private ServiceProvider mServiceManager;
    /**
     * Guards against running setup or teardown twice; dispatchEvent also drops events while it is
     * false.
     */
    private boolean mInitialized = false;

    /**
     * Number of open "bindServiceManager" bindings; while it is above zero, needKeepService
     * returns -1 and the service stays up.
     */
    private int mServiceBindCount = 0;
    private Config mConfig;

    /**
     * Posted on mCommonHandler by tryStop(long) after the given delay.
     */
    private final Runnable mTryStop = new TryStopTask(this);

    /**
     * Sub-service names in dependency order, from getRequireServices; start and destroy loops
     * follow this list because mSubServices, a HashMap, has no order.
     */
    private final ArrayList mLoadedServices = new ArrayList();
    /**
     * Name to sub-service instance.
     */
    private final HashMap mSubServices = new HashMap();
    /**
     * Action string to its one listener; registerActionListener keeps the first one registered.
     */
    private final HashMap mActionMap = new HashMap();
    /**
     * Event action to a LinkedHashSet of listeners, so they are called in the order they
     * registered.
     */
    private final HashMap mEventMap = new HashMap();

    /**
     * Read and written only under the lock on this, because runOnApiThread and getApiLooper may
     * run on other threads while onDestroy clears it.
     */
    private Handler mApiHandler;

    /**
     * Message code of events queued by sendEvent.
     */
    private static final int MSG_SEND_EVENT = 21000;

    /**
     * Message code of start intents queued by onStart.
     */
    private static final int MSG_RECEIVE_ACTION = 21001;

    @Override
    public IBinder getBinder() {
        // Requires onCreate to have run, since mServiceManager is only set there and is cleared in
        // onDestroy.
        return mServiceManager.getService().asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConfig = ConfigFactory.getConfig(this);
        AppInitializer.init(getApplication());
        // mInitialized makes a second onCreate on the same instance do nothing.
        if (!mInitialized) {
            mInitialized = true;

            synchronized (this) {
                Looper apiLooper = LooperProvider.getInstance().getLooper(
                        this, "Api common Thread");
                mApiHandler = new NamedHandler("Api common Thread", apiLooper, null);
            }
            // Set before any sub-service exists, so that startMNRMoniter returns real ids from the
            // first action or event on.
            sMNRHandler = new MnrHandler();
            mServiceManager = new ServiceProvider(this);
            // Must come first: it clears mEventMap, which would erase registrations made earlier,
            // and it creates mCommonHandler, without which sendEvent drops the START event sent by
            // initSubService.
            initEventSystem();
            // Runs before initSubService, so this service already holds its actions and a
            // sub-service that registers the same action later is refused.
            registerSelfAction();
            initSubService();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only bindings whose action is "bindServiceManager" are counted and get a binder; any
        // other bind receives null.
        if (TextUtils.equals(intent.getAction(), "bindServiceManager")
                && mServiceManager != null) {
            mServiceBindCount += 1;
            return getBinder();
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (TextUtils.equals(intent.getAction(), "bindServiceManager")
                && mServiceManager != null) {
            mServiceBindCount -= 1;
            // When the last such client leaves, leave the foreground and schedule a stop check.
            if (mServiceBindCount <= 0) {
                // 解触发
                setForegroundCompat(false, null);
                tryStop();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitialized) {
            // Cleared first so that dispatchEvent discards any event still arriving during
            // teardown.
            mInitialized = false;
            synchronized (this) {
                if (mApiHandler != null) {
                    Looper apiLooper = mApiHandler.getLooper();
                    if (apiLooper != null) {
                        apiLooper.quit();
                    }
                    mApiHandler = null;
                }
            }
            // Matches the registration in registerSelfAction.
            unregisterReceiver(mNetReceiver);
            // Because the event handler is gone before destroySubService runs, a sendEvent made
            // from a sub-service's onDestroy is only logged and dropped.
            destroyEventSystem();
            destroySubService();
            mServiceManager = null;
            mServiceBindCount = 0;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // With no intent there is nothing to dispatch, so only a stop check is scheduled.
        if (intent == null) {
            tryStop();
        } else {
            boolean hasSend = false;
            // Prefers queuing the intent on the event thread; if there is no handler or
            // sendMessage returns false, the action is dispatched on the calling thread instead.
            if (mCommonHandler != null) {
                Message msg = mCommonHandler.obtainMessage(MSG_RECEIVE_ACTION,
                        intent);
                hasSend = mCommonHandler.sendMessage(msg);
            }
            if (!hasSend) {
                Logger.warn(LOG_TAG, "Failed send Action by handler.");
                dispatchAction(intent);
            }
        }

        super.onStart(intent, startId);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        tryStop();
    }

    /**
     * Looks up the listener registered for the action and falls back to this service when there is
     * none or the action is empty. The call is timed by the monitor, any Throwable is logged so it
     * cannot escape, and a stop check follows unless EXTRA_TRY_STOP is false. For example, a
     * CONNECTIVITY_ACTION intent reaches this class's onReceiveAction, because registerSelfAction
     * holds that action.
     */
    final void dispatchAction(Intent intent) {
        String action = intent.getAction();
        boolean tryStop = intent.getBooleanExtra(EXTRA_TRY_STOP, true);
        ServiceComponent listener = null;
        if (!TextUtils.isEmpty(action)) {
            listener = (ServiceComponent) mActionMap.get(action);
        }
        if (listener == null) {
            listener = this;
        }
        int mnrId = startMNRMoniter(TYPE_ACTION, null, intent,
                listener.getClass());
        try {
            listener.onReceiveAction(intent);
        } catch (Throwable e) {
            Logger.error(
                    LOG_TAG,
                    "Exception in onReceiveAction() on service:"
                            + listener.getClass(), e);
        }
        stopMNRMoniter(mnrId);
        if (tryStop) {
            tryStop();
        }
    }

    /**
     * Rewrites the intent in place into an internal event and keeps the system action in
     * EXTRA_ORG_ACTION. The component is cleared so that dispatchEvent routes by action to the
     * subscribers in mEventMap, instead of looking for a sub-service named by the component.
     */
    @Override
    public void onReceiveAction(Intent intent) {
        // 对原始Action进行包装
        String action = intent.getAction();
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            intent.setAction(KscService.EVENT_NET_CHANGED);
            intent.putExtra(KscService.EXTRA_ORG_ACTION, action);
            intent.setComponent(null);
            sendEvent(this, intent);
        }
        if (TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)
                || TextUtils.equals(action, Intent.ACTION_MEDIA_EJECT)) {
            intent.setAction(EVENT_MOUNTED_STATE_CHANGED);
            intent.putExtra(KscService.EXTRA_ORG_ACTION, action);
            intent.setComponent(null);
            sendEvent(this, intent);
        }

        // 控制前台进程等级
        if (intent.hasExtra(EXTRA_SET_FOREGROUND_ACTION)) {
            if (intent.getBooleanExtra(EXTRA_SET_FOREGROUND_ACTION, false)) {
                // 触发
                setForegroundCompat(true, mConfig.createNotification(this));
            } else {
                // 解触发
                setForegroundCompat(false, null);
            }
        }
    }

    @Override
    public void onEventSent(Intent intent) {
    }

    @Override
    public void onReceiveEvent(ServiceComponent sender, Intent intent) {
        // Any sender may ask for a stop check with EVENT_TRY_STOP.
        if (TextUtils.equals(intent.getAction(), EVENT_TRY_STOP)) {
            tryStop();
        }
        // Only a START event sent by this service itself triggers the onStart calls.
        if (sender == this) {
            String action = intent.getAction();
            if (TextUtils.equals(action, EVENT_START)) {
                // Iterating mLoadedServices makes each dependency's onStart run before that of the
                // sub-services that need it.
                for (String name : (ArrayList<String>) mLoadedServices) {
                    ServiceComponent sub = (ServiceComponent) mSubServices
                            .get(name);
                    if (sub != null) {
                        sub.onStart();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * Returns -1 to stay up indefinitely, 0 to stop now, or otherwise the longest delay any
     * sub-service asks for. -2 marks "no sub-service answered" and is turned into 0. For example,
     * answers 0 and 3000 give 3000, and any single -1 ends the loop with -1.
     */
    @Override
    public long needKeepService() {
        if (mServiceBindCount > 0) {
            return -1;
        } else {
            long maxDely = -2;
            for (Object obj : mSubServices.values()) {
                ServiceComponent cpnt = (ServiceComponent) obj;
                long dely = cpnt.needKeepService();
                if (dely == -1) {
                    maxDely = -1;
                    break;
                } else {
                    maxDely = Math.max(maxDely, dely);
                }
            }
            if (maxDely == -2)
                maxDely = 0;
            return maxDely;
        }
    }

    /**
     * Valid only between onCreate and onDestroy, while mApiHandler is set.
     */
    public final Looper getApiLooper() {
        synchronized (this) {
            return mApiHandler.getLooper();
        }
    }

    /**
     * Runs the task directly when already on the API thread, otherwise posts it there. The lock is
     * not held while the task runs inline, and after teardown the task is logged and dropped.
     */
    public final void runOnApiThread(Runnable runnable) {
        Thread apiThread;
        synchronized (this) {
            apiThread = mApiHandler != null ? mApiHandler.getLooper().getThread() : null;
        }
        if (Thread.currentThread() == apiThread) {
            runnable.run();
        } else {
            synchronized (this) {
                if (mApiHandler != null) {
                    mApiHandler.post(runnable);
                } else {
                    Logger.warn(LOG_TAG, "Service has been destroyed.");
                }
            }
        }
    }

    /**
     * Shared event thread; getLooper starts a new one when it is missing or has died.
     */
    private static HandlerThread sCommonThread;

    /**
     * Package-visible queue for start intents, events and the stop-check task.
     */
    EventHandler mCommonHandler;

    /**
     * The handler is created only once, and existing event subscriptions are always cleared.
     */
    private void initEventSystem() {
        if (mCommonHandler == null) {
            mCommonHandler = new EventHandler(this);
        }
        mEventMap.clear();
    }

    /**
     * Quits the event thread and clears the static reference, so the next getLooper starts a fresh
     * thread.
     */
    private void destroyEventSystem() {
        if (mCommonHandler != null) {
            Looper looper = mCommonHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
            mCommonHandler = null;
            sCommonThread = null;
        }
        mEventMap.clear();
    }

    /**
     * Synchronized on the class so that two callers cannot start two threads;
     * HandlerThread.getLooper waits until the new thread has prepared its looper.
     */
    static synchronized Looper getLooper() {
        // Make sure the thread started up properly.
        if (sCommonThread == null || !sCommonThread.isAlive()) {
            sCommonThread = new HandlerThread("KscService Event thread");
            sCommonThread.setPriority(Thread.NORM_PRIORITY);
            sCommonThread.start();
        }
        return sCommonThread.getLooper();
    }

    /**
     * Routes one event on the calling thread. With a component in this package, it goes only to
     * the first sub-service whose class name matches, and a sender waiting for a result is told
     * even when nothing matched. With no component, it goes to every subscriber of the action, and
     * the sender is told only if that action has a listener set.
     */
    final void dispatchEvent(ServiceComponent sender, Intent intent) {
        if (!this.mInitialized) {
            Logger.warn(LOG_TAG, "Service has been stoped. Discard event: "
                    + intent);
            return;
        }
        ComponentName component = intent.getComponent();
        // Monitoring is on by default; EXTRA_NO_MNR set to true turns it off for this event.
        boolean useMnr = !intent.getBooleanExtra(EXTRA_NO_MNR, false);
        // A result can only be reported when there is a sender to report it to.
        boolean waitResult = sender != null
                && intent.getBooleanExtra(EXTRA_HAS_RESULT, false);
        if (LOGD) {
            String fmt = "Receive event: " + intent;
            if (sender != null) {
                fmt += ", from " + sender.getClass().getSimpleName();
            }
            Logger.debug(LOG_TAG, fmt);
        }

        // A component naming another package matches neither branch, so the event is not
        // delivered.
        if (component != null) {
            if (TextUtils.equals(component.getPackageName(), this
                    .getPackageName())) {
                String target = component.getClassName();
                for (Object obj : mSubServices.values()) {
                    ServiceComponent listener = (ServiceComponent) obj;
                    if (TextUtils.equals(listener.getClass().getName(), target)) {
                        int mnrId = INVALID_MNR_ID;
                        if (useMnr) {
                            mnrId = startMNRMoniter(TYPE_EVENT, null, intent,
                                    target);
                        }
                        try {
                            listener.onReceiveEvent(sender, intent);
                        } catch (Throwable e) {
                            Logger.error(
                                    LOG_TAG,
                                    "Exception in onReceiveEvent() on service:"
                                            + target, e);
                        }
                        if (useMnr) {
                            stopMNRMoniter(mnrId);
                        }
                        break;
                    }
                }
                if (waitResult) {
                    sender.onEventSent(intent);
                }
                return;
            }
        } else {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Logger.warn(LOG_TAG,
                        "Event not special define action or component. event: "
                                + intent + ", Sender: "
                                + sender.getClass().getName());
            } else {
                // Iterates a copy, so a listener may subscribe or unsubscribe during dispatch
                // without breaking the loop.
                Set listeners = (Set) mEventMap.get(action);
                if (listeners != null) {
                    // Use a copy that can't be changed out from under us.
                    for (Object obj : new LinkedHashSet(listeners)) {
                        ServiceComponent listener = (ServiceComponent) obj;
                        int mnrId = INVALID_MNR_ID;
                        if (useMnr) {
                            mnrId = startMNRMoniter(TYPE_EVENT, null, intent,
                                    listener.getClass());
                        }
                        try {
                            listener.onReceiveEvent(sender, intent);
                        } catch (Throwable e) {
                            Logger.error(LOG_TAG,
                                    "Exception in onReceiveEvent() on service:"
                                            + listener.getClass(), e);
                        }
                        if (useMnr) {
                            stopMNRMoniter(mnrId);
                        }
                    }
                    if (waitResult) {
                        sender.onEventSent(intent);
                    }
                }
            }
        }
    }

    /**
     * Works in two passes: it first constructs every sub-service, so each one can be found through
     * getSubService, and then calls onCreate in dependency order. A sub-service's binder comes
     * from getBinder, or from the sub-service itself if it is an IBinder. The START event is sent
     * without monitoring only after the load order is recorded.
     */
    private void initSubService() {
        ArrayList servs = getRequireServices(this);
        for (String name : (ArrayList<String>) servs) {
            ServiceComponent sub = createSubService(name);
            if (sub != null) {
                if (LOGD) {
                    Logger.debug(LOG_TAG, "Add SubService: " + name);
                }
                mSubServices.put(name, sub);
            }
        }

        // Same order as servs, so each dependency's onCreate runs before the sub-services that
        // depend on it.
        for (String name : (ArrayList<String>) servs) {
            ServiceComponent sub = (ServiceComponent) mSubServices.get(name);
            if (sub != null) {
                sub.onCreate();
                IBinder binder = sub.getBinder();
                if (binder != null) {
                    mServiceManager.addBinder(binder);
                } else {
                    if (sub instanceof IBinder) {
                        mServiceManager.addBinder((IBinder) sub);
                    }
                }
            }
        }

        mLoadedServices.clear();
        mLoadedServices.addAll(servs);

        // 发送程序启动事件
        Intent intent = new Intent(EVENT_START);
        intent.putExtra(EXTRA_NO_MNR, true);
        sendEvent(this, intent);
    }

    /**
     * Destroys sub-services in load order; a Throwable from one is logged so the rest are still
     * destroyed, and then the binder collection is released.
     */
    private void destroySubService() {
        for (String name : (ArrayList<String>) mLoadedServices) {
            ServiceComponent listener = (ServiceComponent) mSubServices
                    .get(name);
            if (listener != null) {
                try {
                    listener.onDestroy();
                } catch (Throwable e) {
                    Logger.warn(LOG_TAG,
                            "Meet exception when destroy subservice - " + name,
                            e);
                }
            }
        }
        mLoadedServices.clear();
        mSubServices.clear();
        mServiceManager.release();
    }

    /** Hands the system's connectivity broadcast to this service as an action (see onReceiveAction). */
    private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing through onStart with startId 0 puts the broadcast on the same queue and
            // dispatchAction path as start intents.
            onStart(intent, 0);
        }
    };

    /**
     * Connectivity gets both an action mapping and a runtime receiver; the media actions are only
     * mapped, so they reach this service only through start intents carrying them.
     */
    private void registerSelfAction() {
        registerActionListener(ConnectivityManager.CONNECTIVITY_ACTION, this);
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Register to handle SD card mount state changed
        registerActionListener(Intent.ACTION_MEDIA_MOUNTED, this);
        registerActionListener(Intent.ACTION_MEDIA_EJECT, this);
        // Register to handle self start event
        registerEventListener(EVENT_START, this);
        registerEventListener(EVENT_TRY_STOP, this);
    }

    /**
     * Closed list of known sub-services; asking for any other name in getRequireServices,
     * createSubService or getSubProvider throws IllegalStateException.
     */
    private static final HashMap SERVICE_MAP;

    static {
        SERVICE_MAP = new HashMap();
        SERVICE_MAP.put("account", KscAccountService.class);
        SERVICE_MAP.put("authorize", KscAuthorizeService.class);
        SERVICE_MAP.put("file_oper", KscFileOperService.class);
        SERVICE_MAP.put("file_info", KscFileInfoService.class);
        SERVICE_MAP.put("local_file", LocalIndexService.class);
        SERVICE_MAP.put("thumb", KscThumbService.class);
        SERVICE_MAP.put("transport", KscTransportService.class);
        SERVICE_MAP.put("file_push", KscPushService.class);
        SERVICE_MAP.put("xiaomi_push", MiPushService.class);
        SERVICE_MAP.put("stable_push", StablePushService.class);
        SERVICE_MAP.put("report", ReportService.class);
        SERVICE_MAP.put("schedule", KscScheduleService.class);

        SERVICE_MAP.put("backup_image", ImageBackupService.class);
        SERVICE_MAP.put("backup_video", VideoBackupService.class);
        SERVICE_MAP.put("backup_music", MusicBackupService.class);
        SERVICE_MAP.put("backup_doc", DocBackupService.class);
        SERVICE_MAP.put("backup_all", FilesBackupService.class);

        SERVICE_MAP.put("contact_sync", ContactSyncService.class);
        SERVICE_MAP.put("sms_backup", SmsBackupService.class);
        SERVICE_MAP.put("calllog_backup", CallLogBackupService.class);
        SERVICE_MAP.put("system_account_manager", KscSystemAccountManagerService.class);
        SERVICE_MAP.put("micro_share", KscMicroShareService.class);
        SERVICE_MAP.put("weixin_message_backup", WeixinMessageBackupService.class);
        SERVICE_MAP.put("web_server", KscWebService.class);
        SERVICE_MAP.put("upgrade", UpgradeService.class);
        SERVICE_MAP.put("product_operation", ProductOperationService.class);

        SERVICE_MAP.put("picture", PictureService.class);

    }

    private static Class getServiceClass(String name) {
        return (Class) SERVICE_MAP.get(name);
    }

    /**
     * Calls a public static createProvider(BaseDataProvider, String) on the named class; invoking
     * with a null target works only for static methods. It returns null for an empty name, a
     * missing method or any failure in the call, and throws for an unknown name.
     */
    public static Collection getSubProvider(String name,
            BaseDataProvider provider, String scheme) {
        if (TextUtils.isEmpty(name))
            return null;
        Class subClass = getServiceClass(name);
        if (subClass == null) {
            throw new IllegalStateException(
                    "Miss required subservices in map:" + name);
        }
        try {
            Method method = subClass.getMethod("createProvider",
                    BaseDataProvider.class, String.class);
            return (Collection) method.invoke(null, provider, scheme);
        } catch (NoSuchMethodException e) {
            Logger.debug(LOG_TAG,
                    "Not found createProvider(KssProvicer, String) in service: "
                            + name);
        } catch (Exception e) {
            Logger.warn(LOG_TAG,
                    "Failed call createProvider(KssProvicer, String) in service: "
                            + name, e);
        }
        return null;
    }

    /**
     * Depth-first: dependencies are appended before the name itself, so the list ends up in
     * dependency order, and names already present are skipped. depChain holds the current path.
     * For example, if a depends on b and b on a, then adding a gives chain [a], then b gives [a,
     * b], then a is not yet in the list but is in the chain, so [a, b, a] is thrown.
     */
    private static void addSubService(List list, String className,
            List depChain) {
        if (!TextUtils.isEmpty(className) && list != null
                && !list.contains(className)) {
            if (depChain != null && depChain.contains(className)) {
                depChain.add(className);
                throw new IllegalStateException(
                        "Circular dependency subservices:"
                                + Arrays.toString(depChain.toArray()));
            }

            Class subClass = getServiceClass(className);
            if (subClass == null) {
                throw new IllegalStateException(
                        "Miss required subservices in map:" + className);
            }
            String[] deps = null;
            try {
                // If getDepends cannot be called, the failure is logged and the class is treated
                // as having no dependencies.
                deps = (String[]) ReflectUtils.invokeMethod(subClass, "getDepends", new Object[0]);
            } catch (Exception e) {
                Logger.warn(LOG_TAG,
                        "Not found getDepends() in service: " + className, e);
            }
            if (deps != null && deps.length > 0) {
                if (depChain == null) {
                    depChain = new ArrayList();
                }
                depChain.add(className);
                int len = deps.length;
                for (int i = 0; i < len; i++) {
                    addSubService(list, deps[i], depChain);
                }
                // Takes the name off the path once its subtree is done, so a later branch can
                // depend on it without a false cycle report.
                depChain.remove(className);
            }
            list.add(className);
        }
    }

    /**
     * account and its dependencies always come first; then the names from the config follow in
     * order, with duplicates skipped.
     */
    public static ArrayList getRequireServices(Context context) {
        ArrayList servs = new ArrayList();
        addSubService(servs, "account", null);
        String[] configServs = ConfigFactory.getConfig(context).getRequireServices();
        if (configServs != null) {
            int len = configServs.length;
            for (int i = 0; i < len; i++) {
                addSubService(servs, configServs[i], null);
            }
        }
        return servs;
    }

    /**
     * Needs a public constructor taking KscService. An unknown name or any construction failure
     * throws IllegalStateException, carrying the cause where there is one, which aborts onCreate.
     */
    private ServiceComponent createSubService(String name) {
        Class subClass = getServiceClass(name);
        if (subClass == null) {
            throw new IllegalStateException(
                    "Can't find subservice class in Map:" + name);
        }

        ServiceComponent cpnt = null;
        Exception error = null;
        try {
            Constructor con = subClass.getConstructor(KscService.class);
            cpnt = (ServiceComponent) con
                    .newInstance(this);
        } catch (Exception e) {
            error = e;
        }
        if (cpnt == null) {
            throw new IllegalStateException(String.format(
                    "Failed create subservice by: public %s(KscService service)", subClass.getSimpleName()),
                    error);
        }
        return cpnt;
    }

    /**
     * Returns null for names that are not loaded.
     */
    public ServiceComponent getSubService(String name) {
        return (ServiceComponent) mSubServices.get(name);
    }

    /**
     * The first listener keeps the action; later ones are only logged, and an empty action is
     * ignored. Unregistering removes the mapping whoever holds it.
     */
    public void registerActionListener(String action,
            ServiceComponent listener) {
        if (!TextUtils.isEmpty(action)) {
            ServiceComponent pre = (ServiceComponent) mActionMap.get(action);
            if (pre != null) {
                Logger.warn(LOG_TAG, "Service action is hold by service" + pre.getClass());
            } else {
                mActionMap.put(action, listener);
            }
        }
    }

    public void unregisterActionListener(String action) {
        mActionMap.remove(action);
    }

    /**
     * A set, so registering the same listener twice has no effect, and insertion order decides the
     * dispatch order.
     */
    public void registerEventListener(String event, ServiceComponent listener) {
        Set listeners = (Set) mEventMap.get(event);
        if (listeners == null) {
            listeners = new LinkedHashSet();
            mEventMap.put(event, listeners);
        }

        listeners.add(listener);
    }

    public void unregisterEventListener(String event, ServiceComponent listener) {
        Set listeners = (Set) mEventMap.get(event);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Queues the event on the event thread, with the sender as the message object and the intent
     * in the Bundle. Null arguments are ignored, events after teardown are dropped with a warning,
     * and an event with neither action nor component is logged with a stack trace and dropped.
     */
    public void sendEvent(ServiceComponent sender, Intent event) {
        if (sender != null && event != null) {
            if (mCommonHandler == null) {
                Logger.warn(LOG_TAG, "KscService has been stoped.");
                return;
            }
            if (event.getComponent() == null
                    && TextUtils.isEmpty(event.getAction())) {
                Logger.error(
                        LOG_TAG,
                        "An event without action & component has been sent by "
                                + sender.getClass().getName(), new Exception());
            } else {
                Message msg = mCommonHandler.obtainMessage(MSG_SEND_EVENT,
                        sender);
                Bundle data = new Bundle();
                data.putParcelable(EXTRA_INTENT, event);
                msg.setData(data);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Dispatches at once on the caller's thread, which lets a null sender through, and throws when
     * called from the main thread.
     */
    public void syncSendEvent(ServiceComponent sender, Intent event) {
        if (event != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Sync dispatch is not allowed on the main thread
                dispatchEvent(sender, event);
            } else {
                throw new IllegalStateException(
                        "Not enable send an event in sync mode.");
            }
        }
    }

    public void sendEmptyEvent(ServiceComponent sender, String action) {
        if (!TextUtils.isEmpty(action)) {
            sendEvent(sender, new Intent(action));
        }
    }

    /**
     * A negative delay keeps the service up and zero stops it; a positive delay schedules another
     * check with a 2000 ms margin, so a delay of 3000 rechecks after 5000 ms.
     */
    final void doTryStop() {
        long delay = needKeepService();
        Logger.info(LOG_TAG, "doTryStop(): " + delay);

        if (delay < 0) {
            // 服务仍需保持运行，不需要尝试停止
            return;
        } else if (delay == 0) {
            stopSelf();
        } else {
            tryStop(delay + 2000L);
        }
    }

    private void tryStop() {
        tryStop(2000L);
    }

    /**
     * With no handler the call counts as posted and nothing happens; if postDelayed returns false,
     * the check runs immediately on the calling thread.
     */
    private void tryStop(long delayMillis) {
        boolean postSuccess = mCommonHandler != null ?
                mCommonHandler.postDelayed(mTryStop, delayMillis) : true;

        if (postSuccess == false) {
            doTryStop();
        }
    }

    private static MnrHandler sMNRHandler;
    /**
     * Last id handed out; it starts at -1, so the first id is 0.
     */
    private static int sMNRid = -1;
    private static final int INVALID_MNR_ID = -1;
    /**
     * Timeout in milliseconds, 5000; a monitor message is delivered only if handling has not
     * finished by then.
     */
    private static final long MNR_DUR = 5 * 1000;

    private static final int TYPE_EVENT = 1;
    private static final int TYPE_ACTION = 2;
    private static final int TYPE_CUSTOM = 3;

    /**
     * Returns INVALID_MNR_ID when no monitor handler exists. Otherwise it takes the next id under
     * the class lock and posts a message whose what is that id, to be delivered after MNR_DUR.
     * Past Integer.MAX_VALUE the counter wraps to negative values, and only -1 is skipped,
     * becoming 0.
     */
    static int startMNRMoniter(int type, MnrSource source, Intent intent, Object owner) {
        int mnrId = INVALID_MNR_ID;
        if (LOGD) {
            Logger.debug(LOG_TAG, "startMNRMoniter action:" + intent + ", type="
                    + type);
        }
        MnrHandler h = sMNRHandler;
        if (h != null) {
            // 避免u盘等未知原因发送阻塞事件拖死系统
            if (type != TYPE_EVENT && type != TYPE_ACTION) {
                type = TYPE_CUSTOM;
            }
            synchronized (KscService.class) {
                sMNRid ++;
                if (sMNRid == INVALID_MNR_ID) {
                    sMNRid = 0;
                }
                mnrId = sMNRid;
            }
            Message msg = h.obtainMessage(mnrId, new MnrInfo(type, source, intent, owner));
            h.sendMessageDelayed(msg, MNR_DUR);
        }
        return mnrId;
    }

    /**
     * Removing every pending message with this id cancels the timeout; an invalid id does nothing.
     */
    static void stopMNRMoniter(int mnrId) {
        if (mnrId != INVALID_MNR_ID) {
            if (LOGD) {
                Logger.debug(LOG_TAG, "stopMNRMoniter");
            }
            MnrHandler h = sMNRHandler;
            if (h != null) {
                h.removeMessages(mnrId);
            }
        }
    }
}
