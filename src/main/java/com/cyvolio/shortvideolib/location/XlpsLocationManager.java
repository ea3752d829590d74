/*
 * Provides one shared manager that gets a GPS fix through a pluggable callback, reports the
 * coordinate to a server and fetches a paged list of nearby universities. Every result reaches
 * listeners through a Handler. Network work runs on a cached pool thread, and each outcome is
 * wrapped in a Pair of payload and listener, then posted as a message, so listeners are called on
 * the Handler's thread rather than the worker thread. Successful location results become the
 * last-known info and are kept in a short recent history that can be looked up by exact
 * coordinates. getLocationGps fails unless setGpsCallback has supplied a callback.
 */
package com.cyvolio.shortvideolib.location;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.common.pair.Pair;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.location.gps.XlpsGps;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsCallback;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsError;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsResponseListener;
import com.cyvolio.shortvideolib.location.network.XlpsLocationError;
import com.cyvolio.shortvideolib.location.network.reportcoordinate.XlpsLocationReportRequest;
import com.cyvolio.shortvideolib.location.network.reportcoordinate.XlpsLocationReportResponse;
import com.cyvolio.shortvideolib.location.network.universityinfo.XlpsUnversityInfoRequest;
import com.cyvolio.shortvideolib.location.network.universityinfo.XlpsUnversityInfoResponse;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XlpsLocationManager {
    /**
     * Message types: MSG_GPS_CALLBACK routes a GPS fix or error to handleGpsCallback, and
     * MSG_LOCATION_CALLBACK routes location results to callbackRequestLocation.
     */
    private static final int MSG_GPS_CALLBACK = 0;
    private static final int MSG_LOCATION_CALLBACK = 1;

    public enum From {
        EDIT_PAGE,
        RECORD_PAGE,
        MUSIC_PAGE
    }

    private static XlpsLocationManager sManager;
    private XlpsGpsCallback mGpsCallback;
    private XlpsGps mLastGps;
    /**
     * Set on each successful location result and cleared on each failure; both happen on the
     * Handler's thread in callbackRequestLocation.
     */
    private XlpsLocationInfo mLastLocationInfo;
    private Handler mHandler;
    private ExecutorService mPool;
    /**
     * Recent location results, oldest first, capped at HISTORY_LOCATION_LIMIT entries and unique
     * by exact latitude and longitude.
     */
    private ArrayList<XlpsLocationInfo> mHistLocationInfoList;
    /**
     * The report endpoint's JSON must carry this value under REPORT_REQUEST_RESULT for the report
     * to count as successful; a missing field reads as -1 and fails.
     */
    private final static int REPORT_REQUEST_OK = 0;
    private final static String REPORT_REQUEST_RESULT = "result";
    /**
     * Page size sent with each university-list request.
     */
    private final int UNIT_UNIVERISITY_REQUEST_LIMIT = 10;
    private final static int HISTORY_LOCATION_LIMIT = 5;

    private XlpsLocationManager() {
        // A no-argument Handler binds to the Looper of the thread that constructs it, which is the
        // thread that first calls getInstance, so all listener callbacks run there; that thread
        // must have a Looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_GPS_CALLBACK) {
                    handleGpsCallback(msg);
                } else if (msg.what == MSG_LOCATION_CALLBACK) {
                    callbackRequestLocation(msg);
                }
            }
        };

        mHistLocationInfoList = new ArrayList<XlpsLocationInfo>();
    }

    /**
     * Keeps the history as a small most-recent list. An entry with the same exact coordinates is
     * removed and the new info appended, so a repeat moves to the end without growing the list.
     * For a new coordinate with 5 entries already held, index 0 (the oldest) is dropped first, so
     * the size stays 5.
     */
    private void addToHistoryLocationInfo(XlpsLocationInfo info) {
        if (mHistLocationInfoList == null) {
            mHistLocationInfoList = new ArrayList<XlpsLocationInfo>();
        }
        // Assumes info and every stored entry carry a GPS object, since both are dereferenced
        // without checks.
        XlpsGps curGps = info.getGps();
        boolean exist = false;
        for (int i = 0; i < mHistLocationInfoList.size(); i++) {
            XlpsGps gps = mHistLocationInfoList.get(i).getGps();
            if (gps.getLatitude() == curGps.getLatitude() &&
                    gps.getLongitude() == curGps.getLongitude()) {
                mHistLocationInfoList.remove(i);
                exist = true;
                break;
            }
        }
        if (!exist) {
            if (mHistLocationInfoList.size() > 0 && mHistLocationInfoList.size() >= HISTORY_LOCATION_LIMIT) {
                mHistLocationInfoList.remove(0);
            }
        }
        mHistLocationInfoList.add(info);
    }

    /**
     * Dispatches by the type of the Pair's payload: an XlpsLocationError means failure, a Boolean
     * is the has-more flag for paging, and anything else is taken as an XlpsLocationInfo. Messages
     * with a missing payload or listener are dropped without notice.
     */
    private void callbackRequestLocation(Message msg) {
        Pair pair = (Pair) msg.obj;
        if (pair == null || pair.second == null || pair.first == null) {
            return;
        }
        XlpsLocationListener listener = (XlpsLocationListener) pair.second;
        if (pair.first instanceof XlpsLocationError) {
            // A failure clears the last-known info, so getLastLocationInfo returns null until the
            // next success.
            mLastLocationInfo = null;
            listener.onFail((XlpsLocationError) pair.first);
        } else if (pair.first instanceof Boolean) {
            listener.hasMoreLocation((Boolean) pair.first);
        } else {
            // Recorded before notifying, so the listener already sees the new info through
            // getLastLocationInfo and getLocationInfo(gps).
            mLastLocationInfo = (XlpsLocationInfo) pair.first;
            addToHistoryLocationInfo(mLastLocationInfo);
            listener.onSuccess(mLastLocationInfo);
        }
    }

    /**
     * 定位单例
     */
    public static XlpsLocationManager getInstance() {
        // Created lazily; the second null check inside the lock stops two threads that both saw
        // null from building two instances.
        if (sManager == null) {
            synchronized (XlpsLocationManager.class) {
                if (sManager == null) {
                    sManager = new XlpsLocationManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Routes a posted GPS outcome to the caller's original listener; payloads of any other type
     * are ignored.
     */
    private void handleGpsCallback(Message msg) {
        Pair pair = (Pair) msg.obj;
        if (pair == null || pair.second == null || pair.first == null) {
            return;
        }
        if (pair.first instanceof XlpsGps) {
            ((XlpsGpsResponseListener) pair.second).onSuccess((XlpsGps) pair.first);
        } else if (pair.first instanceof XlpsGpsError) {
            ((XlpsGpsResponseListener) pair.second).onFail((XlpsGpsError) pair.first);
        }
    }

    /**
     * The three notify helpers only post; the listener is called later, when the Handler processes
     * the message.
     */
    private void notifyRequestLocationFail(XlpsLocationListener listener, XlpsLocationError error) {
        Pair pair = new Pair(
                error, listener);
        sendMsg(MSG_LOCATION_CALLBACK, pair);
    }

    private void notifyRequestLocationNoMore(XlpsLocationListener listener, boolean hasMore) {
        Pair pair = new Pair(
                Boolean.valueOf(hasMore), listener);
        sendMsg(MSG_LOCATION_CALLBACK, pair);
    }

    private void notifyRequestLocationSuccess(XlpsLocationListener listener, XlpsLocationInfo info) {
        Pair pair = new Pair(
                info, listener);
        sendMsg(MSG_LOCATION_CALLBACK, pair);
    }

    /**
     * Runs on a pool thread. Posts the coordinate and city to the report endpoint and returns true
     * only when a response arrives, its status is OK and the JSON result field equals
     * REPORT_REQUEST_OK. Each false return has already posted exactly one failure to the listener.
     */
    private boolean requestReportCoordinate(XlpsGps gps, XlpsLocationListener listener) {

        String urlString = ApiConstant.getBaseMcpApiUrl() + "api/device/coordinate/report";
        Log.i("xlps_location", "url =" + urlString);
        XlpsLocationReportRequest request = new XlpsLocationReportRequest(urlString);
        request.lat = gps.getLatitude();
        request.lng = gps.getLongitude();
        request.cityCode = gps.getCityCode();
        request.cityName = gps.getCityName();

        XlpsLocationReportResponse response = (XlpsLocationReportResponse) request.performConnect();
        if (response == null) {
            // A null response carries no server status, so the error holds no response code.
            XlpsLocationError error = new XlpsLocationError(1);
            notifyRequestLocationFail(listener, error);
            return false;
        }
        if (!response.isResponseOk()) {
            XlpsLocationError error = new XlpsLocationError(0);
            error.setCode(response.getResponseCode());
            notifyRequestLocationFail(listener, error);
            return false;
        }
        Log.i("xlps_location", "report coordinate result=" + response.getResult());
        try {
            JSONObject rootObject = new JSONObject(response.getResult());
            int reportResult = rootObject.optInt(REPORT_REQUEST_RESULT, -1);
            if (reportResult != REPORT_REQUEST_OK) {
                XlpsLocationError error = new XlpsLocationError(0);
                error.setMsg("server report coordinate failed");
                notifyRequestLocationFail(listener, error);
                return false;
            }
        } catch (JSONException e) {
            XlpsLocationError error = new XlpsLocationError(0);
            error.setMsg(e.getMessage());
            notifyRequestLocationFail(listener, error);
            return false;
        }

        return true;
    }

    /**
     * Fetches one page of nearby universities at index and, on success, posts two messages in
     * order: the parsed XlpsLocationInfo, then the hasMore flag. Returns false after posting one
     * failure if the request, the status or the JSON parsing fails.
     */
    private boolean requestUniversityInfoInner(XlpsGps gps, XlpsLocationListener listener, int index) {

        String urlString = ApiConstant.getBaseMcpApiUrl() + "api/device/university/list";
        XlpsUnversityInfoRequest request = new XlpsUnversityInfoRequest(urlString);
        request.index = index;
        request.cityCode = gps.getCityCode();
        request.cityName = gps.getCityName();
        request.lat = gps.getLatitude();
        request.lng = gps.getLongitude();
        request.pageSize = UNIT_UNIVERISITY_REQUEST_LIMIT;
        XlpsUnversityInfoResponse response = (XlpsUnversityInfoResponse) request.performConnect();
        if (response == null) {
            XlpsLocationError error = new XlpsLocationError(1);
            notifyRequestLocationFail(listener, error);
            return false;
        }
        if (!response.isResponseOk()) {
            XlpsLocationError error = new XlpsLocationError(1);
            error.setCode(response.getResponseCode());
            notifyRequestLocationFail(listener, error);
            return false;
        }
        Log.i("xlps_location", "request university info result=" + response.getResult());
        // Declared outside the try so the catch block can tell whether the body parsed, in which
        // case a server error code may be present.
        JSONObject rootObject = null;
        try {
            rootObject = new JSONObject(response.getResult());
            XlpsLocationInfo info = new XlpsLocationInfo();
            info.setGps(gps);
            // Missing fields fall back to defaults: an empty city name and code -1, and -1 for
            // each university's distance, coordinates and code, which
            // XlpsUniversity.isValidUniversity treats as invalid.
            String cityName = rootObject.optString("cityName", "");
            info.setCity(rootObject.optLong("cityCode", -1), cityName);
            List<XlpsUniversity> universities = new ArrayList<XlpsUniversity>();
            // getJSONArray throws JSONException when universityList is absent, which lands in the
            // catch block with rootObject already set.
            JSONArray universityJsonArray = rootObject.getJSONArray("universityList");
            if (universityJsonArray != null) {
                for (int i = 0; i < universityJsonArray.length(); i++) {
                    JSONObject jsonItem = universityJsonArray.getJSONObject(i);
                    XlpsUniversity item = new XlpsUniversity();
                    item.setDistance(jsonItem.optDouble("distance", -1));
                    double latitude = jsonItem.optDouble("lat", -1);
                    double longitude = jsonItem.optDouble("lng", -1);
                    int locationCode = jsonItem.optInt("locationCode", -1);
                    String locationName = jsonItem.optString("locationName", "");
                    // setGps takes longitude first, then latitude.
                    item.setGps(longitude, latitude);
                    item.setLocation(locationCode, locationName);
                    universities.add(item);
                }
            }
            info.setUniversities(universities);
            // Success is posted before the has-more flag to the same Handler, so the listener
            // receives onSuccess and then hasMoreLocation.
            notifyRequestLocationSuccess(listener, info);
            // An absent hasMore defaults to true.
            boolean hasMore = rootObject.optBoolean("hasMore", true);
            notifyRequestLocationNoMore(listener, hasMore);
        } catch (JSONException e) {
            XlpsLocationError error = new XlpsLocationError(1);
            // A body that parsed as JSON but failed later is checked for code 93000, which is
            // reported with that code and a fixed message; any other parse failure reports the
            // exception's message.
            if (rootObject != null) {
                int code = rootObject.optInt("code");
                if (code == 93000) {
                    error.setCode(code);
                    error.setMsg("coordinate of current user not exist.");
                    notifyRequestLocationFail(listener, error);
                    return false;
                }
            }
            error.setMsg(e.getMessage());
            notifyRequestLocationFail(listener, error);
            return false;
        }
        return true;
    }

    /**
     * Can be called from any thread; Handler.sendMessage queues the message for the Handler's
     * thread.
     */
    private void sendMsg(int msgType, Pair pair) {
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = pair;
        mHandler.sendMessage(msg);
    }

    public XlpsLocationInfo getLastLocationInfo() {
        return mLastLocationInfo;
    }

    /**
     * 获取GPS信息，结果在主线程回调
     */
    public void getLocationGps(final XlpsGpsResponseListener listener, From from) {
        // Wraps the caller's listener so results from the GPS callback, which may arrive on any
        // thread, are re-posted through the Handler.
        XlpsGpsResponseListener gpsResponseListener = new XlpsGpsResponseListener() {
            @Override
            public void onSuccess(XlpsGps gps) {
                Pair pair = new Pair(
                        gps, listener);
                sendMsg(MSG_GPS_CALLBACK, pair);
            }

            @Override
            public void onFail(XlpsGpsError error) {
                Pair pair = new Pair(
                        error, listener);
                sendMsg(MSG_GPS_CALLBACK, pair);
            }
        };
        // Without a GPS callback the request fails at once, but the failure still goes through the
        // Handler, so the listener is not called synchronously from here.
        if (mGpsCallback != null) {
            mGpsCallback.requestGPS(gpsResponseListener);
        } else {
            gpsResponseListener.onFail(new XlpsGpsError());
        }
    }

    /**
     * Looks up the history by exact double equality of latitude and longitude and returns null
     * when no entry matches, including a coordinate that differs only by rounding.
     */
    public XlpsLocationInfo getLocationInfo(XlpsGps gps) {
        if (mHistLocationInfoList != null) {
            for (XlpsLocationInfo item : mHistLocationInfoList) {
                XlpsGps itemGps = item.getGps();
                if (itemGps.getLatitude() == gps.getLatitude() &&
                        itemGps.getLongitude() == gps.getLongitude()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 根据GPS请求定位信息
     */
    public void getLocationInfo(final XlpsGps gps, final XlpsLocationListener listener) {
        // The pool is fetched on first use and then shared with requestUniversityInfo.
        if (mPool == null) {
            mPool = ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 0);
        }
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                // Universities are requested only after the coordinate report succeeds; this first
                // request passes index -1, and later pages go through requestUniversityInfo.
                if (requestReportCoordinate(gps, listener)) {
                    requestUniversityInfoInner(gps, listener, -1);
                }
            }
        });
    }

    /**
     * Returns a fixed coordinate and city for testing, without any GPS or network call.
     */
    public XlpsGps getTestGps() {
        return new XlpsGps(116.355113, 40.010055, 131L, "北京市");
    }

    /**
     * Builds a canned result without network access: 14 universities numbered 1 to 14 with codes
     * 10 to 140 and coordinates (i, i), plus one with a long name, code 1001 and coordinates (100,
     * 100).
     */
    public XlpsLocationInfo getTestLocationInfo(XlpsGps gps) {
        XlpsLocationInfo info = new XlpsLocationInfo();
        info.setGps(gps);
        List<XlpsUniversity> universities = new ArrayList<XlpsUniversity>();
        for (int i = 1; i < 15; i++) {
            XlpsUniversity item = new XlpsUniversity();
            item.setLocation(i * 10, "大学" + i);
            item.setGps(i, i);
            universities.add(item);
        }
        XlpsUniversity item = new XlpsUniversity();
        item.setGps(100, 100);
        item.setLocation(1001, "大学大学大学大学大学");
        universities.add(item);
        info.setUniversities(universities);
        info.setCity(131L, "北京市");
        return info;
    }

    /**
     * Fetches a further page at the given index on the pool thread and skips the coordinate
     * report; results arrive through the listener in the same way as for getLocationInfo.
     */
    public void requestUniversityInfo(final XlpsGps gps, final XlpsLocationListener listener, final int index) {
        if (mPool == null) {
            mPool = ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 0);
        }
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                requestUniversityInfoInner(gps, listener, index);
            }
        });
    }

    /**
     * Supplies the GPS provider used by getLocationGps; passing null makes later requests fail.
     */
    public void setGpsCallback(XlpsGpsCallback callback) {
        mGpsCallback = callback;
    }

    protected void update(XlpsGps gps) {
        mLastGps = gps;
    }
}
