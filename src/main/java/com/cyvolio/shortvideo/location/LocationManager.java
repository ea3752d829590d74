/*
 * Gets one device location fix per start and, when enabled, reports it to the backend and looks up
 * the surrounding campus (city and school). The single instance from getInstance registers itself
 * as the location client's listener and restores the last campus from the response cache.
 * setEnabled(true) arms the active flag and starts the client. onReceiveLocation logs the fix,
 * hands it to reportLocation while active, notifies a snapshot of the listeners and stops the
 * client. reportLocation runs on a worker thread and, after a successful report, calls
 * fetchCampus, which either posts a CampusResult or stores the campus at once through saveCampus.
 */
package com.cyvolio.shortvideo.location;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvolio.shortvideo.analytics.event.LbsReportEvent;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.ResponseCacheManager;
import com.cyvolio.shortvideo.api.device.DeviceApi;
import com.cyvolio.shortvideo.api.device.GetCampusResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.fragment.HomepageFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationManager implements BDLocationListener {
    private static final String TAG = "LocationManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile LocationManager instance;

    private Context context;
    private DeviceApi deviceApi;
    private LocationClient locationClient;
    /**
     * Guarded by synchronizing on the list itself; notification reads only copies made by
     * copyListeners.
     */
    private final ArrayList<LocationListener> listeners;
    /**
     * True means the next fix should be reported; reportLocation clears it after one attempt, and
     * it is also the lock that lets only one report run at a time.
     */
    private final AtomicBoolean active;
    /**
     * Last stored campus, from the cache at construction or from saveCampus; may be null, and
     * fetchCampus compares new results against it.
     */
    private City currentCity;
    private School currentSchool;
    private LocationInfo callback;

    private LocationManager(Context context) {
        listeners = new ArrayList<>();
        active = new AtomicBoolean(false);
        // The application context keeps the singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
        this.locationClient = new LocationClient(this.context);
        // Options are applied before the listener is registered and long before any start call.
        setupLocationOption();
        locationClient.registerLocationListener(this);

        deviceApi = HttpClientManager.getInstance(this.context).getDefaultRetrofit()
                .create(DeviceApi.class);
        // Same cache key that saveCampus writes, so the campus survives restarts.
        String campusJson = ResponseCacheManager.getInstance(this.context).get("device.campus.get");
        if (!TextUtils.isEmpty(campusJson)) {
            try {
                // A cached body that fails to parse throws IOException, which is swallowed and
                // leaves the current campus null.
                GetCampusResponse response = new Gson().getAdapter(TypeToken.get(GetCampusResponse.class))
                        .fromJson(campusJson);
                if (response != null) {
                    Pair<City, School> pair = parseCampus(response);
                    currentCity = pair.first;
                    currentSchool = pair.second;
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Turns a campus response into a City and a School without touching any field. For example,
     * hitType 1 with school and city fields gives an opened city plus the school. hitType 2 with
     * only city fields gives an opened city and no school. Any other hitType with city fields
     * gives a closed city. With no city fields, both are null.
     */
    private Pair<City, School> parseCampus(GetCampusResponse campusResponse) {
        City city = null;
        School school = null;
        List<School> schoolList = null;
        // A null or empty location list leaves schoolList null, so the city gets null rather than
        // an empty list.
        if (campusResponse.locationList != null) {
            for (GetCampusResponse.CampusLocation location : campusResponse.locationList) {
                if (schoolList == null) {
                    schoolList = new ArrayList<>();
                }
                schoolList.add(new School(location.locationFullCode, location.locationName));
            }
        }
        // hitType 1 with an empty school code or name falls through to the city-only branch, where
        // the city stays closed because hitType is not 2.
        if (campusResponse.hitType == 1 && !TextUtils.isEmpty(campusResponse.locationFullCode)
                && !TextUtils.isEmpty(campusResponse.locationName)) {
            // 在校园内
            school = new School(campusResponse.locationFullCode, campusResponse.locationName);
            // The city keeps this same list, so the reordering below changes the city's list too.
            city = new City(campusResponse.cityFullCode, campusResponse.cityName, schoolList);
            city.setOpened(true);
        } else if (!TextUtils.isEmpty(campusResponse.cityFullCode)
                && !TextUtils.isEmpty(campusResponse.cityName)) {
            // 仅命中城市
            city = new City(campusResponse.cityFullCode, campusResponse.cityName, schoolList);
            city.setOpened(campusResponse.hitType == 2);
        }
        // 保证第一个项目为当前学校
        if (school != null && city != null && schoolList != null) {
            // remove finds the school by code through School.equals: [X, S, Y] with school S
            // becomes [X, Y], then [S, X, Y]. If S is absent it is simply prepended.
            schoolList.remove(school);
            schoolList.add(0, school);
        }
        return new Pair<>(city, school);
    }

    /**
     * The context is used only by the call that builds the instance; later calls ignore it.
     */
    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Starts the client with active cleared, so the next fix reaches listeners but is neither
     * reported nor used for a campus lookup.
     */
    public void start() {
        setEnabled(false);
    }

    private void reportLocation(final double latitude,
                                final double longitude,
                                final String cityCode,
                                final String cityName) {
        // When offline the fix is dropped without clearing active, so the next fix tries again.
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            LogUtils.debug(TAG, "network is not available");
            return;
        }

        // The network calls run off the location callback thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Re-checked under the lock because an earlier worker may have cleared it: with
                // two fixes queued while active, the first reports and clears, and the second does
                // nothing.
                synchronized (active) {
                    if (active.get()) {
                        // report event for backend
                        LbsReportEvent event = LbsReportEvent.create(
                                String.valueOf(latitude),
                                String.valueOf(longitude),
                                cityCode,
                                cityName);
                        EventReporter.report(context, event);
                        try {
                            // The API takes longitude before latitude, the reverse of the event;
                            // the last argument is passed as given.
                            YLCallImpl<CommonResultResponse> call = deviceApi.reportCoordinate(
                                    String.valueOf(longitude),
                                    String.valueOf(latitude),
                                    cityCode,
                                    cityName,
                                    "1.1");
                            call.setAsync(true);
                            CommonResultResponse response = call.executeBody();
                            // The campus is fetched only when both code and result are 0, on this
                            // same worker thread and still under the lock.
                            if (response != null && response.code == 0 && response.result == 0) {
                                fetchCampus(latitude, longitude, cityCode, cityName);
                            }
                        } catch (IOException e) {
                        }
                        // Cleared after an IOException too, so a failed report is not retried
                        // until setEnabled(true) is called again.
                        active.set(false);
                    }
                }
            }
        });
    }

    /**
     * Same code: changed only when the opened flag differs. Different codes: changed only if
     * either city is opened, so closed A to closed B is no change. One side null: changed only if
     * the other is opened. Both null: no change.
     */
    private boolean isCityChanged(City a, City b) {
        if (a != null && b != null) {
            if (b.getLocationCode().equals(a.getLocationCode())) {
                return (b.isOpened() && !a.isOpened()) || (!b.isOpened() && a.isOpened());
            } else {
                return b.isOpened() || a.isOpened();
            }
        } else if (a != null || b != null) {
            if (a != null && a.isOpened()) {
                return true;
            } else if (b != null && b.isOpened()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changed when both exist with different codes or when exactly one is null; both null means no
     * change.
     */
    private boolean isSchoolChanged(School a, School b) {
        if (a != null && b != null) {
            return !b.getLocationCode().equals(a.getLocationCode());
        } else if (a != null || b != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the reporting worker thread. An IOException or a non-zero response code leaves the
     * state and the cache as they are.
     */
    private void fetchCampus(final double latitude,
                             final double longitude,
                             final String cityCode,
                             final String cityName) {
        try {
            YLCallImpl<GetCampusResponse> call = deviceApi.getCampus(
                    String.valueOf(longitude),
                    String.valueOf(latitude),
                    cityCode,
                    cityName);
            call.setAsync(true);
            GetCampusResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                Pair<City, School> pair = parseCampus(response);

                City city = pair.first;
                School school = pair.second;

                // Compared against the stored campus before anything is written.
                boolean cityChanged = isCityChanged(currentCity, city);
                boolean schoolChanged = isSchoolChanged(currentSchool, school);
                // With the homepage created, nothing is stored here. The result carries the raw
                // JSON and a flag that is true when either city or school changed, and the state
                // stays as it is until saveCampus is called.
                if (HomepageFragment.isCreated) {
                    boolean needShowTips = cityChanged || schoolChanged;
                    CampusResult result = new CampusResult(city, school, response.getJson(), needShowTips);
                    RxBus.getInstance().post(result);
                } else {
                    // Otherwise the new campus is stored at once, changed or not.
                    saveCampus(city, school, response.getJson());
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Fields are updated before the pair is posted, so subscribers that call getCurrentCity see
     * the new values; the raw JSON goes under the key the constructor reads.
     */
    public void saveCampus(City city, School school, String json) {
        currentCity = city;
        currentSchool = school;
        // save to cache
        ResponseCacheManager.getInstance(context).put("device.campus.get", json);
        CityCampusPair ccPair = new CityCampusPair(city, school);
        RxBus.getInstance().post(ccPair);
    }

    /**
     * Built once in the constructor and applied to the client before it is ever started.
     */
    private void setupLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 坐标类型：国测局经纬度坐标系 gcj02
        option.setCoorType("gcj02");
        // 需要地址描述
        option.setIsNeedAddress(true);
        // 使用GPS
        option.setOpenGps(true);
        option.setLocationNotify(false);
        // 需要返回位置描述
        option.setIsNeedLocationDescribe(true);
        // 需要返回定位的POI结果
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(true);
        option.setEnableSimulateGps(true);
        locationClient.setLocOption(option);
    }

    private ArrayList<LocationListener> copyListeners() {
        synchronized (listeners) {
            // Creates an independent copy of callbacks to avoid concurrent modification.
            return new ArrayList<>(listeners);
        }
    }

    public void setCallback(LocationInfo callback) {
        this.callback = callback;
    }

    public void addListener(LocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Sets the flag before starting so the coming fix sees it. Passing false does not stop a
     * running client, and an already started client is not restarted.
     */
    public void setEnabled(boolean enabled) {
        active.set(enabled);
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
        }
    }

    public void stop() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public void removeListener(LocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public City getCurrentCity() {
        return currentCity;
    }

    public School getCurrentSchool() {
        return currentSchool;
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

    /**
     * Each delivered fix is handled once, and the client is stopped at the end, so another fix
     * needs another start or setEnabled call.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }

        StringBuilder sb = new StringBuilder(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlongitude : ");
        sb.append(location.getLongitude());
        sb.append("\nlocType : ");
        sb.append(location.getLocTypeDescription());
        LogUtils.debug(TAG, sb.toString());

        // Listeners added after this snapshot miss this fix.
        ArrayList<LocationListener> list = copyListeners();
        // 61：GPS定位结果，65：定位缓存的结果，66：离线定位结果，161：网络定位结果
        if (location.getLocType() == 61 ||
                location.getLocType() == 65 ||
                location.getLocType() == 66 ||
                location.getLocType() == 161) {
            Address addr = location.getAddress();
            // Without an address the city code falls back to "0" and the name to empty.
            String cityCode = addr != null ? addr.cityCode : "0";
            String cityName = addr != null ? addr.city : "";
            LocationInfo info = new LocationInfo(location.getLatitude(), location.getLongitude(),
                    cityCode, cityName);
            // The report is only queued here; listeners are notified before it runs on the worker
            // thread.
            if (active.get()) {
                // report location info for backend
                reportLocation(info.getLatitude(), info.getLongitude(), info.getCityCode(), info.getCityName());
            }
            for (LocationListener l : list) {
                l.onLocationChanged(info);
            }
        } else {
            for (LocationListener l : list) {
                l.onLocationError(location.getLocType(), location.getLocTypeDescription());
            }
        }
        stop();
    }

    /**
     * Receivers of each fix; onLocationError gets the location type code and its description when
     * the type is not one of the accepted ones.
     */
    public interface LocationListener {
        /**
         * Called when receive a new location.
         */
        void onLocationChanged(LocationInfo location);

        void onLocationError(int code, String desc);
    }
}
