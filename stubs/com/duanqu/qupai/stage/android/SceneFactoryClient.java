/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.android;

import android.content.Context;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.stage.SceneFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The scene factory's client for a session: finds asset contents in the repository and reads
 * overlay descriptions ("config.json" in the overlay's folder; "assets://" names the app assets)
 * and MV shader files.
 */
public class SceneFactoryClient implements SceneFactory.Client {
    protected final Context context;
    protected final AssetRepository repository;
    protected final JSONSupport json;

    public SceneFactoryClient(Context context, AssetRepository repository, JSONSupport json) {
        this.context = context;
        this.repository = repository;
        this.json = json;
    }

    @Override
    public com.duanqu.qupai.stage.resource.MVTemplate readShaderMV(String path) {
        String text = readConfig(path);
        if (text == null) {
            return null;
        }
        try {
            return json.readValue(text, com.duanqu.qupai.stage.resource.MVTemplate.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The config.json text of a resource folder ("assets://", "file://" or a path), or null. */
    private String readConfig(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in;
            if (uri.startsWith("assets://")) {
                in = context.getAssets().open(uri.substring("assets://".length()) + "/config.json");
            } else {
                String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
                File file = new File(path);
                in = new FileInputStream(file.isDirectory() ? new File(file, "config.json") : file);
            }
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String resolveAsset(AssetID id) {
        AssetInfo info = repository == null ? null : repository.resolveAsset(id);
        if (info == null || info.getContentURIString() == null) {
            return null;
        }
        String uri = info.getContentURIString();
        return uri.contains("://") ? uri : "file://" + uri;
    }

    @Override
    public DynamicImage readDIYAnimation(String uri) {
        String text = readConfig(uri);
        if (text == null) {
            return null;
        }
        try {
            return json.readValue(text, DynamicImage.class);
        } catch (Exception e) {
            return null;
        }
    }
}
