package com.duanqu.qupai.effect;

import android.app.Activity;

import com.duanqu.qupai.engine.session.VideoSessionClient;

/** Opens the editor for the project file at projectJsonPath. */
public final class EditorServiceFactory {

    private EditorServiceFactory() {
    }

    /** A null config takes the default one. */
    public static EditorService getEditService(Activity activity, VideoSessionClient sessionClient,
                                               EditorUIConfig config, String projectJsonPath) {
        return new EditorServiceImpl(activity, sessionClient, config, projectJsonPath);
    }
}
