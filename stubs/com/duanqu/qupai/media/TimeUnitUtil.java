/* Stand-in for the closed Qupai video SDK (media), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.media;

public final class TimeUnitUtil {
    private TimeUnitUtil() {
    }

    public static float nanosToMilliseconds(long nanos) {
        return nanos / 1000000f;
    }

    public static float nanosToSeconds(long nanos) {
        return nanos / 1000000000f;
    }

    public static long secondsToNanos(float seconds) {
        return (long) (seconds * 1000000000L);
    }
}
