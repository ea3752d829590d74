// Stand-in for the Xiaomi push SDK's server choice (SDK not served).
package com.xiaomi.mipush.sdk;

public class Constants {
    private static boolean official;

    /** Selects the official push servers (which the stand-in never reaches). */
    public static void useOfficial() {
        official = true;
    }

    public static boolean isOfficial() {
        return official;
    }
}
