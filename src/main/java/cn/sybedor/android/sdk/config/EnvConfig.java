package cn.sybedor.android.sdk.config;

import cn.sybedor.android.utils.DebugFlags;

/**
 * Which server environment the cloud API talks to. The address of the API is read from the
 * system property "sybedor.api.base" (set with "adb shell setprop"); none is built in, so without
 * it the API answers that the network can't be reached.
 */
public final class EnvConfig {

    /** Whether the alternate (test) environment and its app credentials are used. */
    public static boolean alternateEnv = DebugFlags.getBoolean("sybedor.api.alternate", false);

    /** A base no host can have (RFC 2606), used while no server is configured. */
    static final String UNCONFIGURED_BASE = "https://api.sybedor.invalid/";

    private EnvConfig() {
    }

    /** The base address of the API, ending with "/". */
    public static String getApiBase() {
        String base = DebugFlags.getString("sybedor.api.base", UNCONFIGURED_BASE);
        return base.endsWith("/") ? base : base + "/";
    }
}
