/*
 * Runs periodic background tasks for the host service and decides when they next run. The task
 * list is loaded from an asset file in onStart, and it grows or shrinks when register or
 * unregister events carry a class name. Each task's last successful run is kept in shared
 * preferences under a key made from its class name. setNextAlarm arms one elapsed-realtime alarm
 * for the earliest due task. When that alarm fires, or the network comes back, doSchedule starts a
 * ScheduleThread, and the package-visible executeTask runs whichever tasks are due. onCreate must
 * come before onStart, because setNextAlarm needs the alarm manager that onCreate fetches.
 */
package cn.sybedor.android.service.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class KscScheduleService implements ServiceComponent {
    private static final String LOG_TAG = "KscScheduleService";

    /**
     * Ten minutes: the least time between two runs that both had a success in executeTask, and the
     * earliest an alarm may fire after a registration.
     */
    private static final int MIN_RUNNING_DURATION = 10 * 60 * 1000;
    /**
     * One minute: the earliest an alarm may fire after onStart, and the value needKeepService
     * reports while a schedule thread is held.
     */
    private static final int DELAY_MS = 1 * 60 * 1000;
    public static final String EVENT_REGISTER_SCHEDULE = "IScheduleService.REGISTER";
    public static final String EVENT_UNREGISTER_SCHEDULE = "IScheduleService.UNREGISTER";
    public static final String EXTRA_SCHEDULE_NAME = "SCHEDULE_NAME";
    public static final String EXTRA_START_IMMEDIATELY = "START_IMMEDIATELY";

    private static final String PREF_NAME = "IScheduleService";
    /**
     * Joined with a task's fully qualified class name to form that task's last-success key, so two
     * instances of one class share a single timestamp.
     */
    private static final String LATEST_TIME_PREFX = "LATEST_TIME.";
    /**
     * Wall-clock time of the last executeTask run in which at least one task succeeded; every run
     * is measured against it.
     */
    private static final String PREF_KEY_LATEST_TIME = "IScheduleService.LATEST_TIME";
    private static final String ACTION_SCHEDULE_EXECUTE = "IScheduleService.EXECUTE";

    private final KscService mService;
    /**
     * Changed only inside methods synchronized on this; readers copy it under the same lock before
     * looping, so registrations can land while tasks execute.
     */
    private final ArrayList mTasks = new ArrayList();
    private final SharedPreferences mPreference;
    private final PendingIntent mPendIntent;
    /**
     * Set once by doSchedule; while it is non-null, further triggers start no new thread.
     */
    ScheduleThread mScheduleThread = null;
    private AlarmManager mAlarmManager;

    public KscScheduleService(KscService service) {
        mService = service;
        mPreference = PreferenceUtils.getPreferences(mService, PREF_NAME);
        Intent intent = new Intent(mService, KscService.class);
        intent.setAction(ACTION_SCHEDULE_EXECUTE);
        // The same pending intent is passed to both cancel and set, so at most one schedule alarm
        // is pending at any time.
        mPendIntent = PendingIntent.getService(mService, this.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate() {
        mAlarmManager = (AlarmManager) mService
                .getSystemService(Context.ALARM_SERVICE);

        mService.registerActionListener(ACTION_SCHEDULE_EXECUTE, this);
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.registerEventListener(EVENT_REGISTER_SCHEDULE, this);
        mService.registerEventListener(EVENT_UNREGISTER_SCHEDULE, this);

    }

    @Override
    public void onStart() {
        init();
        // True gives a one-minute floor instead of ten, so tasks already due run soon after start.
        setNextAlarm(true);
    }

    @Override
    public void onReceiveAction(Intent intent) {
        if (TextUtils.equals(ACTION_SCHEDULE_EXECUTE, intent.getAction())) {
            doSchedule();
        }
    }

    @Override
    public void onReceiveEvent(ServiceComponent component, Intent in) {
        String action = in.getAction();
        // When connectivity is lost the pending alarm is cancelled; when it returns, tasks run at
        // once instead of waiting for an alarm.
        if ("KscService.CONNECTIVITY_CHANGE".equals(action)) {
            if (NetworkUtils.isNetworkAvailable(mService)) {
                doSchedule();
            } else {
                mAlarmManager.cancel(mPendIntent);
            }
        } else if (TextUtils.equals(EVENT_REGISTER_SCHEDULE, action)
                || TextUtils.equals(EVENT_UNREGISTER_SCHEDULE, action)) {
            String scname = in.getStringExtra(EXTRA_SCHEDULE_NAME);
            Logger.debug(LOG_TAG, "receive add " + scname + " schedule");
            if (scname != null) {
                Class scClazz;
                try {
                    // The name must be a loadable class; an unknown name is logged and the whole
                    // event is dropped.
                    scClazz = Class.forName(scname);
                } catch (ClassNotFoundException e) {
                    Logger.error(LOG_TAG, scname + " not found. ", e);
                    return;
                }
                if (TextUtils.equals(EVENT_REGISTER_SCHEDULE, action)) {
                    final boolean immediate = in.getBooleanExtra(
                            EXTRA_START_IMMEDIATELY, false);
                    doRegisterSchedule(scClazz, immediate);
                } else {
                    doUnregisterSchedule(scClazz);
                }
            }
        }
    }

    @Override
    public void onEventSent(Intent in) {
    }

    @Override
    public void onDestroy() {
        mTasks.clear();
        mService.unregisterActionListener(ACTION_SCHEDULE_EXECUTE);
        mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.unregisterEventListener(EVENT_REGISTER_SCHEDULE, this);
        mService.unregisterEventListener(EVENT_UNREGISTER_SCHEDULE, this);
    }

    @Override
    public IBinder getBinder() {
        return null;
    }

    @Override
    public synchronized long needKeepService() {
        // Reports DELAY_MS while a schedule thread reference is held, and 0 otherwise.
        return mScheduleThread == null ? 0 : DELAY_MS;
    }

    public static String[] getDepends() {
        return new String[] {};
    }

    private void init() {
        AssetManager am = mService.getAssets();
        BufferedReader reader = null;
        try {
            // Each line of the asset names one ScheduleTask class; it is trimmed and built with
            // its no-argument constructor.
            reader = new BufferedReader(new InputStreamReader(am
                    .open("schedule/tasks.ini")));
            String line;
            while ((line = reader.readLine()) != null) {
                // Failures are caught per line (unknown class, wrong type, blank line), so one bad
                // entry only skips itself.
                try {
                    ScheduleTask task = (ScheduleTask) (Class.forName(
                            line.trim()).newInstance());
                    if (task != null) {
                        mTasks.add(task);
                    }
                } catch (Throwable e) {
                    Logger.error(LOG_TAG, "Failed to load a ScheduleTask " + line,
                            e);
                }
            }
        } catch (Exception e) {
            Logger.warn(LOG_TAG,
                    "Failed load \"assets/schedule/tasks.ini\" in asset for ScheduleService.",
                    e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void doSchedule() {
        // The lock keeps an alarm and a connectivity event that arrive together from starting two
        // threads.
        synchronized (this) {
            if (mScheduleThread == null) {
                mScheduleThread = new ScheduleThread(this);
                mScheduleThread.start();
            }
        }
    }

    /**
     * Tasks match by class name, so registering the same class twice is logged and ignored. A new
     * task re-arms the alarm with a ten-minute floor, so it runs no sooner than ten minutes after
     * registration.
     */
    private synchronized void doRegisterSchedule(Class scheduleClass, boolean immediate) {
        int exist = -1;
        for (int i = 0; i < mTasks.size(); i++) {
            final ScheduleTask task = (ScheduleTask) mTasks.get(i);
            if (task == null)
                continue;
            if (TextUtils.equals(task.getClass().getName(),
                    scheduleClass.getName())) {
                Logger.info(LOG_TAG, "schedule already exists:"
                        + scheduleClass.getName());
                exist = i;
                break;
            }
        }
        if (exist < 0) {
            try {
                final ScheduleTask task = (ScheduleTask) (scheduleClass
                        .newInstance());
                if (task != null) {
                    mTasks.add(task);
                    setNextAlarm(false);
                    Logger.info(LOG_TAG,
                            "register schedule:" + scheduleClass.getName());
                }
            } catch (Throwable e) {
                Logger.error(LOG_TAG,
                        "Failed to load a ScheduleTask " + scheduleClass.getName(), e);
            }
        }
    }

    /**
     * Removes the first task whose class name matches; an unknown class changes nothing. The
     * pending alarm is left as it was.
     */
    private synchronized void doUnregisterSchedule(Class scheduleClass) {
        int index = -1;
        for (int i = 0; i < mTasks.size(); i++) {
            final ScheduleTask task = (ScheduleTask) mTasks.get(i);
            if (task == null)
                continue;
            if (TextUtils.equals(task.getClass().getName(),
                    scheduleClass.getName())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mTasks.remove(index);
        }
    }

    /**
     * Runs only with a network and at least ten minutes after the last run that had a success.
     * With no stored time the default is current minus ten minutes, so the gap is exactly ten and
     * the check passes. With the last success at 12:00 and now 12:05, nothing runs and false is
     * returned.
     */
    final boolean executeTask() {
        boolean success = false;
        if (NetworkUtils.isNetworkAvailable(mService)) {
            long current = TimeUtils.currentTimeMillis();
            long scheduleValidTime = mPreference.getLong(PREF_KEY_LATEST_TIME,
                    current - MIN_RUNNING_DURATION);
            if (current - scheduleValidTime >= MIN_RUNNING_DURATION) {
                ArrayList readdyTasks = new ArrayList();
                ArrayList tasks;
                synchronized (this) {
                    tasks = new ArrayList(mTasks);
                }
                for (Object obj : tasks) {
                    ScheduleTask task = (ScheduleTask) obj;
                    if (task == null) {
                        continue;
                    }
                    long validInterval = getValidInterval(task);
                    // A task that never succeeded defaults to current minus its interval, which
                    // makes it due at once.
                    long lastTime = mPreference.getLong(getPrefKey(task),
                            current - validInterval);
                    if (lastTime + validInterval <= current) {
                        readdyTasks.add(task);
                    }
                }
                // All timestamps go into one editor and are committed only if some task succeeded.
                SharedPreferences.Editor edit = mPreference.edit();
                for (Object obj : readdyTasks) {
                    ScheduleTask task = (ScheduleTask) obj;
                    try {
                        // A task that returns false or throws keeps its old timestamp, so it stays
                        // due on the next run.
                        if (task.execute(mService)) {
                            // Stores the time the task finished, not the time the run began.
                            edit.putLong(getPrefKey(task), TimeUtils.currentTimeMillis());
                            success |= true;
                        }
                    } catch (Throwable e) {
                        Logger.warn(LOG_TAG, "failed to execute " + task, e);
                    }
                }
                if (success) {
                    // update schedule valid time.
                    edit.putLong(PREF_KEY_LATEST_TIME, TimeUtils.currentTimeMillis());
                    edit.commit();
                }
            }
        }
        return success;
    }

    private String getPrefKey(ScheduleTask task) {
        return LATEST_TIME_PREFX + task.getClass().getName();
    }

    private long getValidInterval(ScheduleTask task) {
        final long minDuration = 30 * 60 * 1000;
        // 30L forces long arithmetic, because thirty days is 2,592,000,000 ms, which is more than
        // an int can hold.
        final long maxDuration = 30L * 24 * 60 * 60 * 1000;
        long interval = task.getIntervalAtMillis();
        if ((interval > maxDuration) || (interval < minDuration)) {
            Logger.warn(LOG_TAG, "interval " + interval
                    + " is out of range,it must be < " + maxDuration
                    + " and > " + minDuration + "," + task);
            // Clamps the interval to between thirty minutes and thirty days; for example, a task
            // asking for 5 minutes or 0 gets 30 minutes.
            interval = Math.min(maxDuration, Math.max(minDuration, interval));
        }
        return interval;
    }

    /**
     * Finds the earliest wall-clock due time across the tasks, applies the one- or ten-minute
     * floor, and converts the result to elapsed realtime.
     */
    final void setNextAlarm(boolean afterMinDuration) {
        long current = TimeUtils.currentTimeMillis();
        long alarmTime = Long.MAX_VALUE;
        ArrayList tasks;
        synchronized (this) {
            tasks = new ArrayList(mTasks);
        }
        for (Object obj : tasks) {
            ScheduleTask task = (ScheduleTask) obj;
            if (task == null) {
                continue;
            }
            long validInterval = getValidInterval(task);
            long lastTime = mPreference.getLong(getPrefKey(task), current
                    - validInterval);
            Logger.verbose(LOG_TAG, "Alarm latest:" + TimeUtils.formatTime(lastTime)
                    + ", dur=" + validInterval);
            alarmTime = Math.min(alarmTime, lastTime + validInterval);
        }
        if (!afterMinDuration) {
            // For example, a task due two minutes from now is pushed to ten minutes from now.
            alarmTime = Math.max(alarmTime, MIN_RUNNING_DURATION + current);
        } else {
            alarmTime = Math.max(alarmTime, DELAY_MS + current);
        }
        // Only an empty task list leaves alarmTime at Long.MAX_VALUE, because Math.max keeps it
        // there; in that case no alarm is set and any earlier one remains.
        if (alarmTime != Long.MAX_VALUE) {
            Logger.verbose(LOG_TAG, "Alarm next:" + (alarmTime - current));
            long base = SystemClock.elapsedRealtime();
            // Shifts the wall-clock offset onto the elapsed clock. For example, a task due in 5
            // minutes with elapsedRealtime at 1,000,000 gives 1,300,000. ELAPSED_REALTIME alarms
            // do not wake a sleeping device.
            alarmTime = base + alarmTime - current;
            mAlarmManager.cancel(mPendIntent);
            Logger.verbose(LOG_TAG, "Alarm current:" + TimeUtils.formatTime(current)
                    + afterMinDuration);
            Logger.verbose(LOG_TAG, "Alarm set "
                    + TimeUtils.formatTime(current + alarmTime - base));
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, alarmTime,
                    mPendIntent);
        }
    }
}
