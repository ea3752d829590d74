package com.duanqu.qupaiui.render;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.stage.android.SceneFactoryClient;

/** The editor's scene client: finds the session's assets (filters, MVs, overlays). */
public class SceneFactoryClientImpl extends SceneFactoryClient {

    public SceneFactoryClientImpl(Context context, AssetRepository repository, JSONSupport json) {
        super(context, repository, json);
    }
}
