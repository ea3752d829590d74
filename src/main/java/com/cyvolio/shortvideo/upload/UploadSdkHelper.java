/*
 * Connects the app to the short-video SDK and launches its screens. initSdk sets the SDK up with
 * credentials, server environment, login and callbacks. The launch methods push the current login
 * before opening an SDK screen. SDK callbacks become app events posted on RxBus (upload progress,
 * upload result, draft load state) or calls into app services (event reporting, device id,
 * location). A phone-bind request that needs the bind screen is held in a static field until
 * notifyBindSuccess or notifyBindFail answers it once. Each launch method does nothing unless the
 * session is logged in and holds a user.
 */
package com.cyvolio.shortvideo.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sensetime.stmobile.model.ShotDraft;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.activity.PhoneNumLoginActivity;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.http.AppSecret;
import com.cyvolio.shortvideo.common.http.ServerUrls;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.location.LocationInfo;
import com.cyvolio.shortvideo.location.LocationManager;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.upload.event.UploadProgress;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.video.VideoUriItem;
import com.cyvolio.shortvideo.video.model.LoadState;
import com.cyvolio.shortvideolib.XlpsDeviceIdCallback;
import com.cyvolio.shortvideolib.XlpsExtrasParams;
import com.cyvolio.shortvideolib.XunleiLoadDraftCallback;
import com.cyvolio.shortvideolib.XunleiReportCallback;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkParams;
import com.cyvolio.shortvideolib.XunleiUploadListener;
import com.cyvolio.shortvideolib.XunleiUploadMission;
import com.cyvolio.shortvideolib.XunleiUploadProgressListener;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.location.gps.XlpsGps;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsCallback;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsError;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsResponseListener;
import com.cyvolio.shortvideolib.phone.XlpsBindPhoneCallback;
import com.cyvolio.shortvideolib.phone.XlpsPhoneCheckListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadSdkHelper {
    // Held while the phone binding screen is open, answered by notifyBindSuccess/notifyBindFail
    private static XlpsBindPhoneCallback pendingBindCallback;

    /**
     * Pushes the session user's id, token and secret key to the SDK, with an empty second
     * argument; it checks only that a user is held, not isLoggedIn, and does nothing when there is
     * none.
     */
    public static void syncLoginInfo() {
        UserInfo info = UserSession.getInstance().getUser();
        if (info != null) {
            XunleiShortVideoSdk.setLoginInfo(String.valueOf(info.getUid()), "", info.getToken(), info.getUserSecretKey());
        }
    }

    /**
     * Login is pushed again right before each launch so the SDK screen acts as the current user;
     * the method returns silently when logged out or when the user is null.
     */
    public static void startUpload(Activity activity) {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn()) return;
        UserInfo info = session.getUser();
        if (info != null) {
            XunleiShortVideoSdk.setLoginInfo(String.valueOf(info.getUid()), "", info.getToken(), info.getUserSecretKey());
            XunleiShortVideoSdk.startXunleiUploadActivity(activity);
        }
    }

    /**
     * Works like startUpload but preselects a music id and turns the star plan dialog off before
     * launching through startWithExtras.
     */
    public static void startUploadWithMusic(Activity activity, long musicId) {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn()) return;
        UserInfo info = session.getUser();
        if (info != null) {
            setStarPlanDialogState(false);
            XunleiShortVideoSdk.setLoginInfo(String.valueOf(info.getUid()), "", info.getToken(), info.getUserSecretKey());
            XlpsExtrasParams params = new XlpsExtrasParams();
            params.setMusicId(musicId);
            XunleiShortVideoSdk.startWithExtras(activity, params);
        }
    }

    public static void startUploadWithTopic(Activity activity, String topic) {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn()) return;
        UserInfo info = session.getUser();
        if (info != null) {
            setStarPlanDialogState(false);
            XunleiShortVideoSdk.setLoginInfo(String.valueOf(info.getUid()), "", info.getToken(), info.getUserSecretKey());
            XlpsExtrasParams params = new XlpsExtrasParams();
            // A null topic is passed to the SDK as an empty string.
            params.setTopic(topic != null ? topic : "");
            XunleiShortVideoSdk.startWithExtras(activity, params);
        }
    }

    /**
     * Runs in a fixed order: init with credentials and a video folder under AppConfig.appDir, then
     * network environment, login, beauty switch, and last the callbacks and the GPS provider.
     */
    public static void initSdk(Context context) {
        XunleiShortVideoSdk.initSdk(context, XunleiShortVideoSdkParams.buildInitParam(
                AppSecret.getAppId(context), AppSecret.getSecretKey(context), AppConfig.appDir + "/video"));

        // The SDK follows the same server environment as the app
        String baseUrl = ServerUrls.getBaseUrl();
        // The URLs are matched as exact strings: the test or pre base URL selects that SDK
        // environment, and any other URL, including one that differs only in its trailing slash,
        // falls back to RELEASE.
        if ("http://test.api.shortvideo.example/".equals(baseUrl)) {
            XunleiShortVideoSdk.switchNetWorkType(ApiConstant.SdkNetWork.TEST);
        } else if ("http://pre.api.shortvideo.example/".equals(baseUrl)) {
            XunleiShortVideoSdk.switchNetWorkType(ApiConstant.SdkNetWork.PRE);
        } else {
            XunleiShortVideoSdk.switchNetWorkType(ApiConstant.SdkNetWork.RELEASE);
        }

        XunleiShortVideoSdk.setCoverModuleEnable(false);

        UserSession session = UserSession.getInstance();
        // Unlike the launch methods, this does not null-check getUser, so it relies on a logged-in
        // session holding a user.
        if (session.isLoggedIn()) {
            XunleiShortVideoSdk.setLoginInfo(
                    String.valueOf(session.getUser().getUid()),
                    "", session.getUser().getToken(), session.getUser().getUserSecretKey());
        }
        XunleiShortVideoSdk.switchBeauty(true);
        // Both helpers capture the given context inside their callbacks, so it is used long after
        // initSdk returns.
        registerCallbacks(context);
        initLocation(context);
    }

    public static void setStarPlanDialogState(boolean show) {
        XunleiShortVideoSdk.setStarPlanDialogState(show);
    }

    /**
     * The two flags are copied unchanged into the LoadState, and only the first draft's first
     * video is attached. With a null or empty list the state is still posted, with video left
     * unset.
     */
    public static void loadDraft(final boolean isFinished, final boolean isLoading) {
        XunleiShortVideoSdk.loadSavedDraft(new XunleiLoadDraftCallback() {
            @Override
            public void onLoadComplete(List<ShotDraft> list) {
                LoadState loadState = new LoadState();
                loadState.isFinished = isFinished;
                loadState.isLoading = isLoading;
                if (list != null && !list.isEmpty()) {
                    String videoPath = list.get(0).getFirstVideoPath();
                    Uri videoUri = Uri.fromFile(new File(videoPath));
                    loadState.video = new VideoUriItem(videoUri);
                }
                RxBus.getInstance().post(loadState);
            }
        });
    }

    /**
     * Answers the held bind request once and clears it, so a second call, or a call with nothing
     * pending, does nothing.
     */
    public static void notifyBindSuccess() {
        if (pendingBindCallback != null) {
            pendingBindCallback.onBindSuccess();
            pendingBindCallback = null;
        }
    }

    /**
     * Opens the SDK draft screen with openDraftActivity; startDraft below uses the SDK's
     * startDraft call instead, behind the same login guard.
     */
    public static void openDraft(Activity activity) {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn()) return;
        UserInfo info = session.getUser();
        if (info != null) {
            XunleiShortVideoSdk.setLoginInfo(String.valueOf(info.getUid()), "", info.getToken(), info.getUserSecretKey());
            XunleiShortVideoSdk.openDraftActivity(activity);
        }
    }

    /**
     * Each SDK requestGPS adds a fresh one-shot listener to the shared LocationManager. The
     * listener removes itself after its first success or failure, so listeners do not pile up
     * across requests.
     */
    private static void initLocation(final Context context) {
        final LocationManager locationManager = LocationManager.getInstance(context);
        XunleiShortVideoSdk.setGpsCallback(new XlpsGpsCallback() {
            @Override
            public void requestGPS(final XlpsGpsResponseListener listener) {
                LocationManager.LocationListener locationListener = new LocationManager.LocationListener() {
                    @Override
                    public void onLocationError(int errCode, String errMsg) {
                        LogUtils.verbose("Youliao", "onLocationFailed errCode: " + errCode + " errMsg: " + errMsg);
                        XlpsGpsError gpsError = new XlpsGpsError();
                        gpsError.setErrorCode(errCode);
                        gpsError.setErrorMsg(errMsg);
                        // Removing itself after answering stops later location updates from
                        // reaching a request that is already answered.
                        listener.onFail(gpsError);
                        locationManager.removeListener(this);
                    }

                    @Override
                    public void onLocationChanged(LocationInfo locationInfo) {
                        // A null location or listener is ignored, and the listener stays
                        // registered to wait for a later update.
                        if (locationInfo != null && listener != null) {
                            LogUtils.verbose("Youliao", "city code: " + locationInfo.getCityCode() + " city name: " + locationInfo.getCityName() + " longitude: " + locationInfo.getLongitude() + " latitude: " + locationInfo.getLatitude());
                            XlpsGps gps = new XlpsGps();
                            try {
                                // The city code arrives as a string; a non-numeric one such as
                                // "10a" fails the request with code -1 instead of reporting a
                                // location.
                                gps.setCityInfo(Long.parseLong(locationInfo.getCityCode()), locationInfo.getCityName());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                XlpsGpsError gpsError = new XlpsGpsError();
                                gpsError.setErrorCode(-1);
                                gpsError.setErrorMsg("city code parse error!");
                                listener.onFail(gpsError);
                                locationManager.removeListener(this);
                                return;
                            }
                            gps.setGps(locationInfo.getLongitude(), locationInfo.getLatitude());
                            listener.onSuccess(gps);
                            locationManager.removeListener(this);
                        }
                    }
                };
                // The listener is added before start so it is in place when results begin. When
                // permission is lacking it is removed at once and the SDK gets code -2.
                locationManager.addListener(locationListener);
                // Neither coarse nor fine location may be denied before the location service is
                // started.
                if (!PermissionHelper.isPermissionDenied(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !PermissionHelper.isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    locationManager.start();
                } else {
                    LogUtils.verbose("Youliao", "location permission lacked!");
                    XlpsGpsError gpsError = new XlpsGpsError();
                    gpsError.setErrorCode(-2);
                    gpsError.setErrorMsg("location permission lacked!");
                    listener.onFail(gpsError);
                    locationManager.removeListener(locationListener);
                }
            }
        });
    }

    public static void notifyBindFail() {
        if (pendingBindCallback != null) {
            pendingBindCallback.onBindFail();
            pendingBindCallback = null;
        }
    }

    public static void startDraft(Activity activity) {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn()) return;
        UserInfo info = session.getUser();
        if (info != null) {
            XunleiShortVideoSdk.setLoginInfo(String.valueOf(info.getUid()), "", info.getToken(), info.getUserSecretKey());
            XunleiShortVideoSdk.startDraft(activity);
        }
    }

    /**
     * Registers five SDK hooks, each closing over the context passed to initSdk.
     */
    private static void registerCallbacks(final Context context) {
        XunleiShortVideoSdk.registerDeviceIdCallback(new XlpsDeviceIdCallback() {
            @Override
            public String getDeviceId() {
                // Without phone-state permission the SDK gets null instead of a device id.
                if (PermissionHelper.isPermissionDenied(context, Manifest.permission.READ_PHONE_STATE)) {
                    return null;
                }
                return DeviceIdUtils.getDeviceId(context);
            }
        });

        XunleiShortVideoSdk.registerPhoneCheckListener(new XlpsPhoneCheckListener() {
            @Override
            public void checkPhone(Activity activity, XlpsBindPhoneCallback bindPhoneCallback) {
                // The check passes at once when the user already has a phone number, or when
                // binding was skipped and the configuration does not require it. Otherwise the
                // callback is held and the bind screen opens with "upload" and request code 0.
                if (UserSession.getInstance().hasPhoneNum()) {
                    bindPhoneCallback.onBindSuccess();
                } else if (PrefsHelper.isSkipBindPhone() && !ConfigureManager.isBindRequired(context)) {
                    bindPhoneCallback.onBindSuccess();
                } else {
                    // This overwrites any earlier unanswered request, and whoever handles the bind
                    // screen's result must call notifyBindSuccess or notifyBindFail to release it.
                    pendingBindCallback = bindPhoneCallback;
                    PhoneNumLoginActivity.startBindForResult(activity, "upload", 0);
                }
            }
        });

        XunleiShortVideoSdk.registerUploadProgressListener(new XunleiUploadProgressListener() {
            @Override
            public void uploadProgress(XunleiUploadMission mission) {
                LogUtils.verbose("XunleiUploadMission", "xunleiUploadMission code " + mission.mProgress);
                // Progress from the mission is forwarded unchanged to any RxBus subscriber.
                UploadProgress uploadProgress = new UploadProgress();
                uploadProgress.progress = mission.mProgress;
                RxBus.getInstance().post(uploadProgress);
            }
        });

        XunleiShortVideoSdk.registerReportCallback(new XunleiReportCallback() {
            @Override
            public void onReport(String eventId, Map<String, String> props) {
                // Props are copied into a new HashMap, so null or empty props give an empty map
                // rather than null.
                HashMap<String, String> reportProps = new HashMap<>();
                if (props != null && props.size() > 0) {
                    for (Map.Entry<String, String> entry : props.entrySet()) {
                        reportProps.put(entry.getKey(), entry.getValue());
                    }
                }
                EventReporter.report(context, eventId, reportProps);
            }

            // Pause and resume use the context the SDK passes in, which shadows the captured one.
            @Override
            public void onActivityPause(Context context) {
                EventReporter.onPause(context);
            }

            @Override
            public void onActivityResume(Context context) {
                EventReporter.onResume(context);
            }
        });

        XunleiShortVideoSdk.registerUploadListener(new XunleiUploadListener() {
            @Override
            public void onMissionCreate(XunleiUploadMission mission) {
            }

            @Override
            public void onComplete(XunleiUploadMission mission) {
                LogUtils.verbose("XunleiUploadMission", "xunleiUploadMission code " + mission.mStatusCode);
                UploadResult result = new UploadResult();
                // Status 0 counts as a successful upload and bumps the session's upload count.
                // 10001, 10003 and 10006 pass through, and any other code is reported as 10003, so
                // 42 becomes 10003.
                if (mission.mStatusCode == 0) {
                    UserSession.getInstance().incrementUploadCount();
                    result.statusCode = 0;
                } else if (mission.mStatusCode == 10003) {
                    result.statusCode = 10003;
                } else if (mission.mStatusCode == 10001) {
                    result.statusCode = 10001;
                } else if (mission.mStatusCode == 10006) {
                    result.statusCode = 10006;
                } else {
                    result.statusCode = 10003;
                }
                // The mission id is copied for every outcome so subscribers can match the result
                // to its upload.
                result.missionId = mission.mMissionId;
                RxBus.getInstance().post(result);
            }
        });
    }
}
