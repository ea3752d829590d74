package cn.sybedor.android.service.impl;

import cn.sybedor.android.service.KscService;

/**
 * A job the schedule service runs periodically (its interval is kept within 30 minutes and 30
 * days); execute returns whether the run succeeded, so the next run counts from it.
 */
public interface ScheduleTask {
    long getIntervalAtMillis();

    boolean execute(KscService service);
}
