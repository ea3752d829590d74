/*
 * Holds camera and encoding settings for a recording and picks a camera preview size. The
 * constructor opens each camera once to read its supported preview sizes. checkParam then takes
 * the list for the selected facing and chooses the size that covers the wanted image with the
 * least total excess, storing it in cameraW and cameraH. Setters do not rerun checkParam, so the
 * chosen size reflects the settings at the last checkParam call.
 */
package com.duanqu.qupai.minisdk.record;

import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.duanqu.qupai.minisdk.util.DebugUtil;

import java.util.List;

public class VideoParam {
    
    private static final String TAG = "VideoParam";
    /**
     * The preview size chosen by the last checkParam call, or null when no size fit.
     */
    private Camera.Size size;
    
    /**
     * These defaults are kept until checkParam finds a fitting size.
     */
    private int cameraW=640,cameraH=480;
    /**
     * Each stays null when its camera could not be opened in initParam, and setFrontCamera or
     * setBackCamera then refuses it.
     */
    Camera.Parameters frontCp=null,backCp=null;
    List<Camera.Size> frontSize=null,backSize=null;
    /**
     * Set to 0 by setBackCamera and 1 by setFrontCamera.
     */
    private int cameraId = 0;
    private boolean facingFront = false;
    private String lightMode = Camera.Parameters.FLASH_MODE_OFF;
    private int imageW = 480;
    private int imageH = 640;
    private int bps = 600*1000;
    private int fps = 25;
    /**
     * Computed once from the default fps (25 × 10 = 250); setVideoFps does not update it.
     */
    public int gop = fps*10;// i帧间隔
    private int rotate=0;
    private long startTime = 0;

    private String videoFormat = "mp4";
    
    private String output = "/sdcard/0.mp4";

    
    public VideoParam(){
        initParam();
        checkParam();
    }
    
    
    /**
     * Returns -1 when the selected facing has no size list, -2 when no size is large enough, and 0
     * once a size is stored.
     */
    public int checkParam(){
        List<Camera.Size> size_list = null;
        if(isFrontCamera())
        	size_list=frontSize;
        else
        	size_list=backSize;
        
        if(size_list == null){
            return -1;
        }
        
        int wantW,wantH;
        
        // At 0 or 180 degrees the wanted width is imageH and the height is imageW, so the default
        // 480x640 image needs at least 640x480.
        if(rotate == 0 || rotate == 180){
            wantW = imageH;
            wantH = imageW;
        }
        else{
        	wantW = imageW;
        	wantH = imageH;
        }
        
        int diff = 10000;
        this.size = null;
        
        for(Camera.Size size : size_list){
            
            if(size.width < wantW || size.height < wantH)
                continue;
            // Excess is always measured against imageH by imageW, whatever the rotation. With
            // default settings, 640x480 scores 0 and 1280x720 scores 640 + 240 = 880, so 640x480
            // wins. Because of <=, the later size wins a tie. A size whose excess is over the
            // starting 10000 is never chosen.
            int diffNew = (size.width-imageH)+(size.height-imageW);
            if(diffNew<=diff){
                diff = diffNew;
                cameraW =size.width;
                cameraH = size.height;
                this.size=size;
            }
        }
        // Here size is the field, since the loop variable is out of scope; null means no size fit.
        if(size == null){
            return -2;
        }
        DebugUtil.logE(TAG,"use camerasize is size.width"+size.width+"size.height"+size.height);
        
        return 0;
    }
    
    
    public void closeLight(){
        lightMode = Camera.Parameters.FLASH_MODE_OFF;
    }

    
    
    public int getBps(){
        return bps;
    }
    
    
    
    /**
     * Returns 90 when windowManager is null. Otherwise it combines the camera's mounting
     * orientation with the display rotation. For a back camera at 90 with display rotation 0, the
     * result is 90. For a front camera at 270 with rotation 0, (270 + 0) % 360 = 270, then (360 −
     * 270) % 360 = 90.
     */
    public int getCameraDisplayOrientation(WindowManager windowManager,int cam_id) {
        if (windowManager == null)
            return 90;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        
        android.hardware.Camera.getCameraInfo(cam_id, info);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        int degrees = 0;

        switch (rotation) {
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        DebugUtil.logI("DANG", "camera display rotate is " + result);
        return result;
    }

    
    public int getCameraH(){
        return cameraH;
    }

    public int getCameraId(){
        return cameraId;
    }
    
    public int getCameraW(){
        return cameraW;
    }

    public int getFps(){
        return this.fps;
    }


    
    public int getImageH(){
        return imageH;
    }
    
    public int getImageW(){
        return imageW;
    }
    
    public String getLightMode(){
        return lightMode;
    }
    
    public String getLocalOutput(){
        return output;
    }
    
    public int getRotate(){
        return rotate;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public String getVideoFormat(){
        return videoFormat;
    }
    
    public int getVideoGop(){
        return gop;
    }
    
    public int getVideoH(){
        
        // At 90 or 270 degrees the dimensions swap, so a 480x640 image gives a video 640 wide and
        // 480 tall.
        if(rotate == 90 || rotate == 270){
            return imageW;
        }
        else{
            return imageH;
        }
    }

    public int getVideoW(){
        if(rotate == 90 || rotate == 270){
            return imageH;
        }
        else{
            return imageW;
        }
    }
    
    /**
     * Returns -1 when the device reports no cameras and 0 otherwise, even if opening a camera
     * fails. Each camera is released right after its parameters are read.
     */
    public int initParam(){
        int camera_num = Camera.getNumberOfCameras();
        if(camera_num < 1)
            return -1;

        try{
        	Camera frontCamera=Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
	        frontCp=frontCamera.getParameters();
	        frontSize=frontCp.getSupportedPreviewSizes();
	        frontCamera.release();
        }catch(Exception e){
        	DebugUtil.logE(TAG, "open front camera failed");
        }
        
        try{
        Camera backCamera=Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        backCp=backCamera.getParameters();
        backSize=backCp.getSupportedPreviewSizes();
        backCamera.release();
        }catch(Exception e){
        	DebugUtil.logE(TAG, "open back  camera failed   " );
        }

        
        return 0;
    }


    public boolean isFrontCamera(){
        return facingFront;
    }
    
    public void openLight(){
        lightMode = Camera.Parameters.FLASH_MODE_TORCH;
    }

    /**
     * <p>
     * 设置摄像头
     * </p>
     */
    public int setBackCamera(){
    	if(this.backCp==null){
    		return -1;
    	}
        facingFront = false;
        cameraId = 0;
        return 0;
    }
    
    public void setBps(int bps2){
        
        this.bps = bps2;
    }

    
    public int setFrontCamera(){
    	if(this.frontCp==null){
    		return -1;
    	}
        facingFront = true;
        cameraId = 1;
        return 0;
    }

    public void setImageH(int h) {
        this.imageH = h;
    }

    public void setImageW(int w) {
        this.imageW = w;
    }

    public void setLocalOutput(String out_path){
          this.output = out_path;
    }
    
    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setStartTime(long clock) {
        this.startTime = clock;
    }

    public void setVideoFormat(String format){
        // Only "mov" and "mp4" are accepted; any other value is ignored, and null throws.
        if(format.equals("mov") || format.equals("mp4")){
            this.videoFormat = format;
        }
    }
    
    public int setVideoFps(int fps){

        // Frame rates above 30 are rejected with -1; lower or zero values are stored as given.
        if (fps > 30)
            return -1;

        this.fps =fps;

        return 0;
        
    }
    
    public void setVideoGop(int g){
        this.gop = g;
    }



}
