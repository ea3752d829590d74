/*
 * Central static configuration for the video SDK: fixed encoding, size and duration constants,
 * device-model checks that choose bit rates and the recorder mode, and builders for storage paths.
 * Nearly every path builder starts from getRecorderPath(), so a directory accepted by
 * setRecorderPath() moves all of them. Most builders also create their directory on each call.
 * Device checks that feed static final fields run only once, when the class is first loaded. App
 * id, secret key and device id are plain static slots that setters fill and getters read back.
 */
package com.cyvolio.shortvideolib;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;

import java.io.File;

public class SdkConfig {

    public static boolean DEBUG = false;

    public static final String SERVER_TYPE = "release";

    public static final String SDK_VERSION = "3.7";

    public static final String ST_VERSION = "4.7.0";

    public static final String QINIU_VERSION = "7.2.1";

    public static final String REPORT_LOCATION_VERSION = "1.1";

    // 为了防止本地文件名重复，本地id以字符串的形式加入到covergcid中，由于网络gcid每次都不一样, 所以用这个区别网络gcid
    public static final String COVER_GCID_PREFIX = "user_vf_";

    public static final int FRAME_RATE = 25;

    public static final int API_LIMIT = 17;

    public static final int VIDEO_WIDTH = 540;
    public static final int VIDEO_HEITH = 960;
    // 录制的 最小时长
    public static final int VIDEO_MIN_DURATION = 3000;

    //使用微影录制视频的分帧大小和比特率
    public static final int RECORDER_WIDETH = 720;
    public static final int RECORDER_HEIGHT = 1280;
    /**
     * Each of these three is evaluated once at class load. The matched branch exactly doubles
     * BIT_RATE (2097152 to 4194304), but raises BIT_RATE2 only by a third (6291456 to 8388608) and
     * RECORD_BIT_RATE by an eighth (16777216 to 18874368).
     */
    public static final int BIT_RATE = needAdvanceBitRate() ? 4194304 : 2097152;
    public static final int BIT_RATE2 = needAdvanceBitRate() ? 8388608 : 6291456;
    public static final int RECORD_BIT_RATE = needAdvanceBitRate() ? 18874368 : 16777216;

    public static final int DISPLAY_IMAGE_COUNT = 6;
    public static final int DIY_IMG_HEIGHT = 329;
    public static final int DIY_IMG_WIDTH = 311;
    public static final String DIY_CONFIG = "diy.json";
    /**
     * Not final, so other code can reassign these limits at runtime; both values are milliseconds.
     */
    public static int VIDEO_MAX_DURATION = 18 * 1000; //最大连拍时长间隔 18 秒
    public static int VIDEO_RECORDER_DURATON = 60 * 1000; //最大录制时长 60秒

    /**
     * Resolved once at class load. DEFAULT_SAVE_PATH below becomes ROOT_DIR/video and is the
     * fallback for every path builder.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "youliao";
     private static final String DEFAULT_SAVE_PATH = ROOT_DIR + File.separator + "video";
    /**
     * Both start with a separator, so callers append them straight to the recorder path, e.g.
     * <recorder> + /log.
     */
    private static final String DEFAULT_LOG_PATH = File.separator + "log";
    private static final String DEFAULT_MUSIC_SAVE_PATH = File.separator + "music";

    private static final String TEMP_VIDEO_DIR = "temp_videos";

    /**
     * Stays null until setRecorderPath() accepts a directory; while it is null or empty, the
     * default path is used.
     */
    private static String sSavePath;
    private static String sAppId = "";
    private static String sSecretKey = "";
    private final static String TEMP_EFFECT_VIDEO = "temp_effect_video.mp4";
    private final static String TEMP_EFFECT_OUT_VIDEO = "temp_effect_out_video.mp4";
    public static final String WATER_PATH = "watermark";
    /** The watermark image put on exported videos (first image of the assets' watermark folder). */
    public static final String WATER_MARK_PATH = "assets://" + WATER_PATH + "/xlps_watermark.png";
    public static final String FILTER_PATH = "xlps_filters";
    public static int DEFAULT_INDEX = 1;

    public static final String FEEDBACK_URL = "http://shortvideo-feedback.example/feedback.html";


    public static final boolean isRecorderNeedBuffer = isRecorderUseBuffer();

    private static String sDeviceId = "";


    /**
     * Ensures the picture directory exists and returns the zip path inside it, e.g.
     * <recorder>/picture/diy.zip; the zip itself is not created.
     */
    public static String getDiyZipPath(){
        String savePath=getRecorderPath()+File.separator+ "picture"+File.separator;
        File file=new File(savePath);
        if(!file.exists()||!file.isDirectory()){
            file.mkdirs();
        }
        return savePath+"diy.zip";
    }


    public static String getDiyDirPath(){
        String savePath=getRecorderPath()+File.separator+ "picture"+File.separator+"diy";
        File file=new File(savePath);
        if(!file.exists()||!file.isDirectory()){
            file.mkdirs();
        }
        return savePath;
    }

    public static String getDiyConfigPath(){
        return getDiyDirPath()+File.separator+"diy.json";
    }

    /**
     * Creates picture/diy/lian/ if needed and returns the fixed first image name, lian_000.png,
     * inside it.
     */
    public static String getDiyImagePath(){
        String savePath=getRecorderPath()+File.separator+ "picture"+File.separator+"diy"+File.separator+"lian"+File.separator;
        File file=new File(savePath);
        if(!file.exists()||!file.isDirectory()){
            file.mkdirs();
        }
        savePath+="lian_000.png";
        return savePath;
    }

    /**
     * getTempConverDir() ends with a separator, so the result is
     * <recorder>/picture/tempcover/preview_covers/, also with a trailing separator.
     */
    public static String getTempPreviewCoversDir(){
        String dir = SdkConfig.getTempConverDir() + "preview_covers" + File.separator;
        FileUtil.createDirIfNoExisted(dir);
        return dir;
    }

    /**
     * Falls back to DEFAULT_SAVE_PATH for both a null and an empty path, and creates nothing
     * itself.
     */
    public static String getRecorderPath() {
        String path = sSavePath;
        if (TextUtils.isEmpty(path))
            path = DEFAULT_SAVE_PATH;
        return path;
    }

    public static String getTempConverDir() {
        String path = getRecorderPath() + File.separator + "picture" + File.separator + "tempcover" + File.separator;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The model string is upper-cased, matched by substring, and the first match wins. Two listed
     * models need the buffer. In the one vendor family checked, API level 23 or higher turns the
     * buffer off before any model is tested; below that level a few named models are off and the
     * rest are on. Every other device is off.
     */
    private static boolean isRecorderUseBuffer() {
        boolean needBuffer = false;
        String s = DeviceUtils.getDeviceModel();
        DebugLog.i("wang.log.record","mode: "+s);
        String upperS = s.toUpperCase();
        if(upperS.contains("HONOR 9")){
            needBuffer = true;
        }else if(upperS.contains("HUAWEI RIO-AL00")){
            needBuffer = true;
        }else if(upperS.contains("OPPO")){
           if(Build.VERSION.SDK_INT>=23){
               needBuffer = false;
           }else if(upperS.contains("A59S")){
               needBuffer = false;
           }else if(upperS.contains("A59M")) {
               needBuffer = false;
           }else if(upperS.contains("A37M")) {
               needBuffer = false;
           }else if(upperS.contains("OPPO R7")){
               needBuffer = true;
            }else if(upperS.contains("OPPO R8")){
               needBuffer = true;
            }else if(upperS.contains("OPPO R9")) {
               needBuffer = false;
           }else{
               needBuffer = true;
           }
        }else{
            needBuffer = false;
        }
        return needBuffer;
    }

    //部分设备硬编码码率需要提高一倍
    private static boolean needAdvanceBitRate(){
        return DeviceUtils.getDeviceModel().contains("OPPO") ;

    }

    public static boolean needCloseBeauty() {
        String mode = android.os.Build.MODEL;
        String br = android.os.Build.BRAND;
        String upperMode=mode.toUpperCase();
        return upperMode.contains("OPPO R7SM");
    }

    /**
     * Returns false only when both the model and the brand match; a device matching just one of
     * them gets true.
     */
    public static boolean useYuvDetect(){
        String mode = android.os.Build.MODEL;
        String br = android.os.Build.BRAND;
        DebugLog.i("wang.log.device","  model: "+mode+"  brand: "+br);
        if((mode.toUpperCase().contains("PRO 6"))
                &&(br.toUpperCase().contains("MEIZU"))){
            return false;
        }
        return true;
    }

    /**
     * Package-private, so only classes in this package can set the credentials; until then both
     * getters return empty strings.
     */
    static void setAppIdAndSecretKey(String appId, String secretKey) {
        sAppId = appId;
        sSecretKey = secretKey;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getSecretKey() {
        return sSecretKey;
    }

    /**
     * Both temp effect files sit in <recorder>/temp_videos, which getTempVideoPath() creates on
     * each call, and their names are fixed, so every effect run uses the same two paths.
     */
    public static String getTempEffectVideoPath() {
        return getTempVideoPath() + File.separator + TEMP_EFFECT_VIDEO;
    }

    public static String getTempEffectOutVideoPath() {
        return getTempVideoPath() + File.separator + TEMP_EFFECT_OUT_VIDEO;
    }

    private static String getTempVideoPath() {
        String path = getRecorderPath() + File.separator + TEMP_VIDEO_DIR;
        FileUtil.createDirIfNoExisted(path);
        return path;
    }

    public static String getWaterDir() {
        String path = getRecorderPath() + File.separator + WATER_PATH;
        FileUtil.createDirIfNoExisted(path);
        return path;
    }

    /**
     * Kept in the app's internal files directory rather than the recorder path, with SDK_VERSION
     * as the last folder, e.g. files/xlps_filters/3.7, so a version change gives a fresh
     * directory.
     */
    public static String getFiltersPath() {
        String filePath = XunleiShortVideoSdkImpl.getApplicationContext().getFilesDir() + File.separator + FILTER_PATH + File.separator + SDK_VERSION;
        FileUtil.createDirIfNoExisted(filePath);
        return filePath;
    }

    /**
     * Unlike most builders, the music, action and log paths are returned without creating their
     * directories.
     */
    public static String getMusicPath() {
        return getRecorderPath() + DEFAULT_MUSIC_SAVE_PATH;
    }

    public static String getActionPath() {
        return getRecorderPath() + File.separator + "action";
    }

    public static String getSDkLogDir() {
        return getRecorderPath() + DEFAULT_LOG_PATH;
    }

    public static String getXLmediaSdkLogPath(){
        return getSDkLogDir() + File.separator + "xlmediaLog.txt";
    }


    /**
     * Null or empty input is ignored. An existing path is accepted unless it is a regular file,
     * and a missing one only if mkdirs() succeeds. On rejection the previous path stays in use.
     */
    public static void setRecorderPath(String path){
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            boolean isValidate = false;
            if(file==null) {
                isValidate = false;
            }else if(file.exists()){
                isValidate = !file.isFile();
            }else{
                isValidate = file.mkdirs();
            }
            if(isValidate){
                sSavePath = path;
            }
        }
    }

    public static String getDeviceId(){
        return sDeviceId;
    }

    public static void setDeviceId(String deviceId){
        sDeviceId = deviceId;
    }

    /**
     * Defaults to DCIM/Camera. On the first DeviceUtils match, when DCIM is missing, /sdcard/ in
     * the path is replaced by /sdcard-ext/, which changes nothing if the path lacks /sdcard/. On
     * the second match, a folder in the storage root is used instead. A failed mkdirs() is not
     * reported.
     */
    public static String getThumbVideoDir() {
        String path = "";
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (DeviceUtils.isZte()) {
            if (folder.exists()) {
                path = folder + File.separator + "Camera";
            } else {
                folder = new File(folder.getPath().replace("/sdcard/", "/sdcard-ext/"));
                path = folder + File.separator + "Camera";
            }
        }else if(DeviceUtils.isViVO() ){
            folder = Environment.getExternalStorageDirectory();
            path = folder + File.separator + "相机";
        }else{
            path = folder + File.separator + "Camera";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}
