package com.cyvolio.shortvideo.manager;

import android.content.Context;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.GetGoldRecordsRequest;
import com.cyvolio.shortvideo.api.user.GetGoldRecordsResponse;
import com.cyvolio.shortvideo.manager.event.GoldRecordsEvent;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.michael.corelib.internet.core.NetWorkException;

import de.greenrobot.event.EventBus;

/**
 * Loads the user's gold records page by page; each page arrives as a {@link GoldRecordsEvent}.
 */
public class GoldManager {

    private static volatile GoldManager instance;

    private final Context context;

    private GoldManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoldManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GoldManager.class) {
                if (instance == null) {
                    instance = new GoldManager(context);
                }
            }
        }
        return instance;
    }

    /** Loads pageSize records after the record rowKey (null for the first page). */
    public void loadGoldRecords(final String rowKey, final int pageSize) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                GoldRecordsEvent event = new GoldRecordsEvent();
                event.rowKey = rowKey;
                try {
                    GetGoldRecordsResponse response = InternetUtil.request(context,
                            new GetGoldRecordsRequest(pageSize, rowKey));
                    if (response == null) {
                        event.resultCode = -1;
                    } else {
                        event.records = response.goldRecords;
                        event.hasMore = response.goldRecords != null && response.goldRecords.size() >= pageSize;
                    }
                } catch (NetWorkException e) {
                    event.resultCode = -1;
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
