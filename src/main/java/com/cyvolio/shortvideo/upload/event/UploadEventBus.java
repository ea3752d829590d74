package com.cyvolio.shortvideo.upload.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.shortvideo.common.utils.AppContext;
import com.cyvolio.shortvideo.upload.task.UploadObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each upload's state events, on the main thread, to the observers registered for that
 * upload's id.
 */
public class UploadEventBus {

    private static final UploadEventBus INSTANCE = new UploadEventBus();

    private final List<UploadObserver> observers = new ArrayList<UploadObserver>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UploadEventBus getInstance() {
        return INSTANCE;
    }

    public void register(UploadObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregister(UploadObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void post(final UploadEvent event) {
        final List<UploadObserver> targets = new ArrayList<UploadObserver>();
        synchronized (observers) {
            for (UploadObserver observer : observers) {
                if (observer.getId().equals(event.getId())) {
                    targets.add(observer);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        final Context context = AppContext.getContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadObserver observer : targets) {
                    observer.onStateChanged(context, event);
                }
            }
        });
    }
}
