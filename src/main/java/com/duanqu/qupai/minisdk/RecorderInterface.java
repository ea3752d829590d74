package com.duanqu.qupai.minisdk;

/**
 * The recorder view's contract: set-up (size, rate, paths, camera), the record cycle (start,
 * pause, resume, stop to a video or to a project json) and the live switches (beauty, light,
 * zoom, focus). Every call answers a {@link ReturnCode}; codes up to
 * {@link ReturnCode#WARNING_UNKNOWN} mean the call went through.
 */
public interface RecorderInterface {

    /** Results in order: success, then warnings, then errors. */
    enum ReturnCode {
        SUCCESS,
        WARNING_BPSTOHIGH,
        WARNING_BPSTOLOW,
        WARNING_FPSTOHIGH,
        WARNING_FPSTOLOW,
        WARNING_PAUSEVIDEORECORD,
        WARNING_VIEWVIDEORATIONOTMATCH,
        WARNING_UNKNOWN,
        ERROR_CALLSHOWMULTIPLES,
        ERROR_CALLSTARTMULTIPLES,
        ERROR_DEVICEWITHOUTLIGHT,
        ERROR_FILECREATEFAILED,
        ERROR_FRONTCAMERAWITHOUTLIGHT,
        ERROR_INFOCUSFAILED,
        ERROR_LICENSEFAILED,
        ERROR_NEGATIVEVIDEOBPS,
        ERROR_NEGATIVEVIDEOFPS,
        ERROR_NEGATIVEVIDEOGOP,
        ERROR_OPENCAMERAFAILED,
        ERROR_RECORDNOTPAUSE,
        ERROR_RECORDNOTRESUME,
        ERROR_RECORDNOTSTART,
        ERROR_SETARGTOQUIK,
        ERROR_SHOWVIDEOPARAM,
        ERROR_STARTRECORDWITHOUTSHOW,
        ERROR_THEARGSSHOULDSETAFTERSHOW,
        ERROR_THEARGSSHOULDSETBEFORESHOW,
        ERROR_THEARGSSHOULDSETBEFORESTART,
        ERROR_VIDEOENCODEPARAM,
        ERROR_WAITFORLASTPART,
        ERROR_WITHOUTPAUSE,
        ERROR_WITHOUTSTART,
        ERROR_UNKNOWN;

        /** Whether the call went through (success or a warning). */
        public boolean isSuccess() {
            return ordinal() <= WARNING_UNKNOWN.ordinal();
        }
    }

    enum QupaiSwitch {
        OPEN,
        CLOSE
    }

    /** Where the recorder is in its cycle; the -ING states are the transitions. */
    enum QupaiStatus {
        STOP,
        RECORDING,
        PAUSEING,
        PAUSE,
        STOPING
    }

    enum CameraId {
        BACKCAMERA,
        FRONTCAMERA
    }

    boolean isFrontCamera();

    ReturnCode setRotation(int rotate);

    QupaiSwitch getBeautyStatus();

    long getDuration();

    ReturnCode setFps(int fps);

    ReturnCode setGop(int gop);

    ReturnCode switchZoom(QupaiSwitch qupaiSwitch);

    ReturnCode setFormat(String format);

    ReturnCode setManualFocuse(QupaiSwitch qupaiSwitch);

    ReturnCode setOutputPath(String path);

    QupaiStatus getRecordStatus();

    ReturnCode setVideoSize(int imageW, int imageH);

    ReturnCode setPngPath(String path);

    ReturnCode setDefaultFoucsImage(int animId, int imageId);

    ReturnCode switchDebug(QupaiSwitch qupaiSwitch);

    ReturnCode setTempPath(String path);

    ReturnCode selectAudioEncoder(String encoder);

    ReturnCode setBps(int bps);

    ReturnCode setDefualtCamera(CameraId id);

    ReturnCode changeCamera();

    ReturnCode deletePart(int index);

    void setSurfaceVisibility(int value);

    ReturnCode onResume();

    ReturnCode onPause();

    void onDestroy();

    int getPartCount();

    ReturnCode startRecord();

    ReturnCode resumeRecord();

    ReturnCode pauseRecord();

    ReturnCode stopRecordToVideo();

    ReturnCode stopRecordToJson();

    ReturnCode switchBeauty(QupaiSwitch qupaiSwitch);

    ReturnCode setBeautyParam(float smoothness, float bright, float red);

    ReturnCode switchLight(QupaiSwitch qupaiSwitch);
}
