package com.duanqu.qupai.photo;

import com.duanqu.qupai.bean.PhotoModule;

import java.util.List;

/** Makes a movie of photos, each shown continuedTime seconds and faded into the next. */
public interface PhotoComposeTask {

    void addInputPaths(List<PhotoModule> photoList, int w, int h, String outPath, double continuedTime,
                       double transitionDuration);

    void setPhotoComposeCallback(PhotoComposeCallback callback);

    ReturnCode start();

    void stop();
}
