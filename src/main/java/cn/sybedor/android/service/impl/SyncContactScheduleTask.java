/*
 * Schedules a task once a day, per getIntervalAtMillis; execute does no work itself and always
 * reports true.
 */
package cn.sybedor.android.service.impl;

import android.app.AlarmManager;

import cn.sybedor.android.service.KscService;

public class SyncContactScheduleTask implements ScheduleTask {

	private static final String LOG_TAG = "SyncContactScheduleTask";

	@Override
	public long getIntervalAtMillis() {
		return AlarmManager.INTERVAL_DAY;
	}

	@Override
	public boolean execute(KscService service) {
		return true;
	}

}
