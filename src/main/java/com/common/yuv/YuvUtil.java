/*
 * Static Java entry points into the native library "yuv", which is loaded once when the class is
 * first initialized. Every method is native, so all of the pixel work happens in native code:
 * rotating, mirroring and converting image buffers between layouts. Each buffer is passed as a
 * byte array together with its stride, the number of bytes from the start of one row to the start
 * of the next, plus the frame width and height. The callers allocate the destination arrays and
 * size them for the output layout.
 */
package com.common.yuv;

public class YuvUtil {
    static {
        // If the library cannot be loaded, initializing the class fails with UnsatisfiedLinkError,
        // so no method here can be called.
        System.loadLibrary("yuv");
    }

    /**
     * Copies one plane from src into dst; mode is passed through to native code unchanged.
     */
    public static native void RotatePlane(byte[] src, int src_stride, byte[] dst,
                                          int dst_stride, int width, int height, int mode);

    public static native void mirrorPlane(byte[] src, int src_stride, byte[] dst,
                                          int dst_stride, int width, int height);
    /**
     * sample_size is the length of the input in bytes; the crop rectangle, rotation and fourcc are
     * passed to native code as they are.
     */
    public static native void convertToArgb(byte[] sample, int sample_size, byte[] dst_sample,
                                            int dst_sample_size, int width, int height, int crop_x,
                                            int crop_y, int crop_width, int crop_height, int rotate_degrees,
                                            int fourcc);
    /**
     * NV21 to ARGB
     */
    public static native void NV21ToARGB(byte[] src_y, int src_stride_y, byte[] src_vu,
                                         int src_stride_vu, byte[] dst_argb, int dst_stride_argb,
                                         int width, int height);

    /**
     * Writes the three planes into y, u and v, each with its own stride; the crop window is given
     * in terms of src_width and src_height.
     */
    public static native void convertToI420(byte[] sample, int sample_size, byte[] y, int y_stride,
                                            byte[] u, int u_stride, byte[] v, int v_stride, int crop_x, int crop_y,
                                            int src_width, int src_height, int crop_width, int crop_height,
                                            int rotation, int fourcc);
    /**
     * argb to I420
     */
    public static native void argbtoi420(byte[] src_argb, int src_stride_argb, byte[] dst_y,
                                         int dst_stride_y, byte[] dst_u, int dst_stride_u, byte[] dst_v,
                                         int dst_stride_v, int width, int height);

    /**
     * argb to rgba
     */
    public static native void argbTorgba(byte[] src_argb, int src_stride_argb, byte[] dst_rgba,
                                          int dst_stride_rgba, int width, int height);

    /**
     * The source has a Y plane and a UV plane and the output has three separate planes; mode is
     * passed through unchanged.
     */
    public static native void NV12ToI420Rotate(byte[] src_y, int src_stride_y, byte[] src_uv,
                                               int src_stride_uv, byte[] dst_y, int dst_stride_y, byte[] dst_u,
                                               int dst_stride_u, byte[] dst_v, int dst_stride_v, int width,
                                               int height, int mode);
}
