package cn.sybedor.android.tools;

import android.content.Context;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.IoUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The function switches a channel build ships with, read once from the asset
 * "config/functions.json": an object of nodes by name, each with "enabled" and its values, e.g.
 * {"func_premiere": {"enabled": true, "sleepTime": 3000, "logoPath": "premiere/logo.png"}}.
 * A build without the asset has no nodes, so every function keeps its default.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String ASSET_PATH = "config/functions.json";
    /** Node that hides the "check for a new version" button of the about screen. */
    private static final String NODE_HIDE_CHECK_VERSION = "func_hide_check_version";

    private static ConfigManager sInstance;

    private final HashMap<String, ConfigNode> mNodes = new HashMap<String, ConfigNode>();

    private ConfigManager(Context context) {
        load(context);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigManager(context.getApplicationContext() == null
                    ? context : context.getApplicationContext());
        }
        return sInstance;
    }

    public static boolean isCheckVersionHidden(Context context) {
        ConfigNode node = getInstance(context).getNode(NODE_HIDE_CHECK_VERSION);
        return node != null && node.isEnabled();
    }

    private void load(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET_PATH);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            for (java.util.Iterator<String> it = root.keys(); it.hasNext();) {
                String name = it.next();
                mNodes.put(name, new ConfigNode(name, root.optJSONObject(name)));
            }
        } catch (Exception e) {
            Logger.d(TAG, "No function config in assets/" + ASSET_PATH, e);
        } finally {
            IoUtils.safeClose(TAG, in);
        }
    }

    /** The node of that name, null when the build has none. */
    public ConfigNode getNode(String name) {
        return mNodes.get(name);
    }
}
