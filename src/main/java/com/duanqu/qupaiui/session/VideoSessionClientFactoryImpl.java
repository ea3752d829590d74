package com.duanqu.qupaiui.session;

import android.content.Context;

import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupaiui.QupaiSDK;

/** Hands out the app's one session client, as QupaiSDK configures it; no HTTP client is needed. */
public class VideoSessionClientFactoryImpl implements SessionClientFactory {

    @Override
    public VideoSessionClient createSessionClient(Context context, Object httpClient) {
        return QupaiSDK.getVideoSessionClient(context);
    }
}
