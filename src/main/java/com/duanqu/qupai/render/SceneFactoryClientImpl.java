package com.duanqu.qupai.render;

import android.content.Context;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.stage.android.SceneFactoryClient;

/** The scene client for resources outside any repository (downloaded MV and music packs). */
public class SceneFactoryClientImpl extends SceneFactoryClient {

    public SceneFactoryClientImpl(Context context, JSONSupport json) {
        super(context, null, json);
    }
}
