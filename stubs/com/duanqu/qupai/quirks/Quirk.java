/* Stand-in for the closed Qupai video SDK (device quirks), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.quirks;

/** Per-device settings the SDK knows of. */
public enum Quirk {
    CAMERA_COLOR_RANGE
}
