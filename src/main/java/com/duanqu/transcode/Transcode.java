package com.duanqu.transcode;

/**
 * 视频裁剪编码接口
 */
public class Transcode {

    /** 裁剪回调接口 */
    public interface TranscodeCallback {

        /**
         * 完成事件
         *
         * @param used_msc 裁剪时间
         */
        void onComplete(long used_msc);

        /**
         * 错误事件
         * @param code 错误码
         */
        void onError(int code);

        /**
         * 进度事件
         *
         * @param prog 裁剪进度
         */
        void onProgress(int prog);

        /**
         * 片段完成事件
         *
         * @param index 片段序号
         */
        void onPartComplete(int index);
    }

    /**
     * Native handle from nativeCreate in the constructor; every other call passes it unchanged.
     */
    long jniHandle = 0;
    private native long nativeCreate();
    private static native int nativeAddElement(long handle, String path);
    private static native int nativeAddParamElement(long handle, String path,
                                                    long start_time, long start_trim,
                                                    long end_trim, int width, int height,
                                                    int vRateNum, int vRateDen);
    private static native int nativeInit(long handle, int width, int height,
                                         int bit_rate, int vRateNum, int vRateDen,
                                         String watermark_path, String output);
    private static native void nativeStart(long handle);
    private static native void nativeCancel(long handle);
    private native void nativeRelase(long handle);

    /**
     * Counts only elements the native side accepted, i.e. calls that returned 0; init relies on it
     * being above zero.
     */
    int partCount;

    TranscodeCallback callback = null;

    public Transcode() {
        jniHandle = nativeCreate();
    }

    /**
     * 添加片段
     * @param path 片段路径
     * @return 是否添加成功
     */
    public int addElement(String path) {
        int ret = nativeAddElement(jniHandle, path) ;

        // Only a return of 0 counts as success, so a rejected path never raises partCount.
        if(ret == 0)
            ++partCount;

        return ret;
    }

    /**
     * 添加片段
     * @param path 片段
     * @param start_time 起始偏移
     * @param start_trim 片段时间起始点
     * @param end_trim 片段时间终点
     * @return 是否添加成功
     */
    public int setElementParam(String path, long start_time,
                               long start_trim, long end_trim,int width, int height, int numerator,int denominator) {
        int ret = nativeAddParamElement(jniHandle, path, start_time, start_trim, end_trim, width,height,numerator,denominator);

        // Same rule as addElement: only a 0 return is counted.
        if(ret == 0)
            ++partCount;

        return ret;
    }

    /**
     * 初始化
     * @param width 宽度
     * @param height 高度
     * @param bit_rate 比特率
     * @param vRateNum 帧率 分子
     * @param vRateDen 帧率 分母
     * @param watermark_path 水印路径 "/mnt/sdcard/a.png"
     * @param output 输出文件路径 "/mnt/sdcard/output.mp4"
     * @return 没有片段时返回 -1，否则返回底层初始化结果
     */
    public int init(int width, int height, int bit_rate,
                    int vRateNum, int vRateDen,
                    String  watermark_path, String output) {
        // With no accepted element, init returns -1 without calling into the native layer.
        if(partCount <= 0) {
            return -1;
        }
        int ret =  nativeInit(jniHandle, width, height, bit_rate, vRateNum, vRateDen, watermark_path, output);
        return ret;
    }


    /**
     * 开始裁剪
     */
    public void start() {
        nativeStart(jniHandle);
    }

    /**
     * 取消
     */
    public void cancel() {
        nativeCancel(jniHandle);
    }

    /**
     * 释放
     */
    public void release() {
        nativeRelase(jniHandle);
    }

    /**
     * 设置回调接口
     * @param cb 回调接口
     */
    public void setCallback(TranscodeCallback cb) {
        // May be replaced or set to null at any time; with null, the forwarding methods below drop
        // events.
        this.callback = cb;
    }

    /* called from jni */
    public void onComplete(long used_msc) {
        if(null != this.callback) {
            this.callback.onComplete(used_msc);
        }
    }

    /* called from jni */
    public void onProgress(int prog) {
        if(null != this.callback) {
            this.callback.onProgress(prog);
        }
    }

    /* called from jni */
    public void onPartComplete(int index) {
        if(null != this.callback) {
            this.callback.onPartComplete(index);
        }
    }

    /* called from jni */
    public void onError(int code) {
        if(null != this.callback) {
            this.callback.onError(code);
        }
    }
}
