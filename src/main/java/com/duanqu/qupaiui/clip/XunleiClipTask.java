/*
 * Wraps one QupaiImportTask that trims, scales and center-crops an input video into a new Qupai
 * project. The constructor sets up a session client and workspace and fills the default trim and
 * output size into ClipInfo. startTask creates the project, computes scale and crop so the source
 * covers the even output size, then starts the import. Progress, errors and completion go to the
 * XunleiClipListener along with the optional ShortVideo. On completion, getOutputUri adds the
 * output file as a clip, saves the project and passes its URI on.
 */
package com.duanqu.qupaiui.clip;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.importsdk.QupaiImportListener;
import com.duanqu.qupai.importsdk.QupaiImportTask;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.video.third.QupaiVideoWorkspace;

public class XunleiClipTask {

    private Context mContext;
    private VideoSessionClient mSessionClient;
    private WorkspaceClient mWorkspaceClient;
    private XunleiClipListener mClipListener;
    private ClipInfo mClipInfo;
    private ProjectConnection mProjectConnection;
    private ShortVideo mShortVideo;
    /**
     * Import parameters: trim holds the start and end given to setTrimPoint, and outputSize holds
     * width then height.
     */
    public static class ClipInfo {
        public String inputPath;
        public String outputPath;
        public int[] outputSize;
        public long[] trim;
        public long duration;
    }

    public XunleiClipTask(ClipInfo info, ShortVideo shortVideo, XunleiClipListener xunleiClipListener) {
        // The context is taken from XunleiShortVideoSdkImpl, not from the caller.
        mContext = XunleiShortVideoSdkImpl.getApplicationContext();
        mSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(mContext, null);
        mWorkspaceClient  = new QupaiVideoWorkspace(mContext, mSessionClient.getJSONSupport(), mSessionClient.getProjectOptions());
        mClipListener = xunleiClipListener;
        this.mClipInfo = info;
        this.mShortVideo = shortVideo;
        // The default trim spans the duration times 1000; for example, 3000 gives {0, 3,000,000}.
        // The passed ClipInfo is changed in place.
        if (info.trim == null) {
            info.trim = new long[]{0L, this.mClipInfo.duration * 1000};
        }
        if (info.outputSize == null) {
            // The default output size is 360x640.
            info.outputSize = new int[]{360, 640};
        }
    }

    /**
     * Created in startTask. It stays null if startTask removes an existing project instead, and
     * cancel then does nothing.
     */
    private QupaiImportTask task;

    /**
     * 添加裁剪后的片段并保存工程
     *
     * @return 工程的Uri
     */
    private Uri getOutputUri() {
        Uri videoUri;
        Clip newclip = new Clip();
        newclip.setPath(mClipInfo.outputPath);
        Matrix mMatrix = new Matrix();
        // The clip takes the project canvas size, which startTask set to the even output size.
        int canvasWidth = mProjectConnection.getProject().getCanvasWidth();
        int canvasHeight = mProjectConnection.getProject().getCanvasHeight();
        newclip.width = canvasWidth;
        newclip.height = canvasHeight;
        // A 0-degree rotation about the canvas center leaves the matrix as identity.
        mMatrix.postRotate(0, canvasWidth / 2, canvasHeight / 2);
        // getVideoDuration is divided by 1000 before it is passed to setDurationMilli.
        newclip.setDurationMilli(task.getVideoDuration() / 1000);
        newclip.setDisplayMatrix(mMatrix);
        mProjectConnection.addClip(newclip);
        // Saves in EDITOR mode before reading the URI, so the returned project URI refers to a
        // saved project that holds the new clip.
        mProjectConnection.saveProject(UIMode.EDITOR);
        videoUri = mProjectConnection.getProjectUri();
        Log.i("wang.log", "uri: " + videoUri);
        return videoUri;
    }

    public void cancel() {
        if (task != null)
            task.cancel();
    }

    public void startTask() {
        mProjectConnection = new ProjectConnection(mWorkspaceClient);
        mProjectConnection.addOnChangeListener(new ProjectConnection.OnChangeListener() {
            @Override
            public void onChange(ProjectConnection projectConnection, Project project) {
            }
        });
        // If the new connection already reports a project URI, that project is removed and nothing
        // is imported in this call; the listener is not called.
        if(mProjectConnection.getProjectUri() != null){
            mProjectConnection.removeProject();
        } else {
            final String inputPath = mClipInfo.inputPath;
            DebugLog.e("InputPath", "InputPath" + inputPath);
            final long[] trim = mClipInfo.trim;
            int width = mClipInfo.outputSize[0];
            int height = mClipInfo.outputSize[1];

            //奇数则减一，保持偶数
            if (width % 2 == 1) {
                // Odd sizes lose one pixel; for example, 541x961 becomes 540x960.
                width = width - 1;
            }
            if (height % 2 == 1) {
                height = height - 1;
            }
            //创建一个新的工程
            mProjectConnection.createNewProject(0,width , height);
            String outputPath = mClipInfo.outputPath;
            if (TextUtils.isEmpty(outputPath)) {
                // Without an outputPath, the project generates a new .mp4 file name. It is written
                // back so that getOutputUri adds the same file.
                outputPath = mProjectConnection.newFilename(".mp4");
            }
            mClipInfo.outputPath = outputPath;

            task = new QupaiImportTask(mContext);
            task.setInputPath(inputPath);
            task.setOutputPath(outputPath);
            // Fixed encoder settings: 25 fps, GOP 250 and a bitrate value of 600.
            task.setFps(25);
            task.setGop(250);
            task.setBps(600);

            int[] oriSize = task.getSize();
            int rotation = task.getRotation();
            task.setRotation(rotation);
            final long start = trim[0];
            final long end  = trim[1];
            task.setTrimPoint(start, end);
            int oriWidth, oriHeight;
            // At 90 or 270 degrees the source width and height are swapped, so the ratios compare
            // sizes in display orientation.
            if (rotation == 90 || rotation == 270) {
                oriWidth = oriSize[1];
                oriHeight = oriSize[0];
            } else {
                oriWidth = oriSize[0];
                oriHeight = oriSize[1];
            }
            // Dividing by the smaller of the two ratios makes the scaled frame at least as large
            // as the output on both axes, so a center crop fills it. For example, 1920x1080 to
            // 360x640 gives ratios 5.33 and 1.6875, so rate is 1.6875.
            float rateW = (float) oriWidth / width;
            float rateH = (float) oriHeight / height;

            //等比例缩放倍数
            float rate = rateW > rateH ? rateH : rateW;

            if(oriWidth > width && oriHeight > height) {//原始图片宽高都大于要产生的图片宽高
                // Continuing the example, 1920/1.6875 truncates to 1137 and 1080/1.6875 gives 640.
                // Rounding up to a multiple of 4 then makes 1140x640; values already aligned stay
                // as they are.
                int scaleWidth = (int) (oriWidth / rate);
                int scaleHeight = (int) (oriHeight / rate);

                //向上取4的整数倍
                if (scaleHeight % 4 != 0) {
                    int i = scaleHeight / 4;
                    scaleHeight = i * 4 + 4;
                }

                if (scaleWidth % 4 != 0) {
                    int i = scaleWidth / 4;
                    scaleWidth = i * 4 + 4;
                }

                task.setScale(scaleWidth, scaleHeight);

                //要偶数，如果是奇数也切掉
                int pointX = ((scaleWidth - width) / 2) % 2 == 1 ? ((scaleWidth - width) / 2) -1 : (scaleWidth - width) / 2;

                //要偶数，如果是奇数也切掉
                int pointY = ((scaleHeight - height) / 2) % 2 == 1 ? ((scaleHeight - height) / 2) - 1: (scaleHeight - height) / 2;

                // The offsets center the crop and are made even by dropping one. For 1140x640 to
                // 360x640, pointX is (1140-360)/2 = 390 and pointY is 0.
                task.setCropPoint(pointX, pointY);

            } else {//等比缩放，产生图片和原图宽高不一定相同,原图按比例缩放
                // Uses the same scale and rounding when the source is not larger on both axes,
                // which upscales it; here the centered offsets are used without being made even.
                int scaleWidth = (int) (oriWidth / rate);
                int scaleHeight = (int) (oriHeight / rate);

                //向上取4的整数倍
                if (scaleHeight % 4 != 0) {
                    int i = scaleHeight / 4;
                    scaleHeight = i * 4 + 4;
                }

                if (scaleWidth % 4 != 0) {
                    int i = scaleWidth / 4;
                    scaleWidth = i * 4 + 4;
                }

                task.setScale(scaleWidth, scaleHeight);

                int pointX = (scaleWidth - width) / 2;


                int pointY = (scaleHeight - height) / 2;

                task.setCropPoint(pointX, pointY);
            }
            // The final encoded size is the even output size; setScale and setCropPoint above
            // choose the region.
            task.setSize(width, height);

            task.setListener(new QupaiImportListener() {
                @Override
                public void onCompletion() {
                    // getOutputUri runs only here, after the import reports completion.
                    if (mClipListener != null)
                        mClipListener.onCompletion(mShortVideo,getOutputUri());
                    Log.i("wang.log.progress", "onCompletion ---- ");
                }

                @Override
                public void onError(QupaiImportTask.ReturnCode returnCode) {
                    if (mClipListener != null)
                        mClipListener.onError(mShortVideo,returnCode);
                }

                @Override
                public void onProgress(int i) {
                    if (mClipListener != null)
                        mClipListener.onProgress(mShortVideo, i);
                    Log.i("wang.log.progress", "progress----- " + i);
                }
            });
            QupaiImportTask.ReturnCode retCode = task.start();
            if (retCode == QupaiImportTask.ReturnCode.SUCCESS) {
            }
            // Return codes ordered after WARNING_UNKNOWN are reported to the listener as errors;
            // earlier codes, SUCCESS included, are not reported here.
            if(retCode.ordinal() > QupaiImportTask.ReturnCode.WARNING_UNKNOWN.ordinal()){
                if (mClipListener != null)
                    mClipListener.onError(mShortVideo,retCode);
            }
        }
    }


}
