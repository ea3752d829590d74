// Stand-in for the Baidu location SDK's client (SDK not served): there is no location service
// (no address or city is looked up), so each start() answers the registered listeners, on the
// main thread, with the device's last GPS fix (its android LocationManager's) as a
// TypeGpsLocation fix, or, without one, a TypeServerError fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Location gps = null;
        try {
            gps = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        final BDLocation fix = gps == null
                ? new BDLocation(BDLocation.TypeServerError, "location service not available", time)
                : new BDLocation(BDLocation.TypeGpsLocation, "GPS location", time, gps.getLatitude(), gps.getLongitude());
        final List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<BDLocationListener>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
