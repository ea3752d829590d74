/* Stand-in for the closed Qupai video SDK (hardware recorder), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.camera;

/** A hardware-encoder recorder the Recorder may be handed; the stand-in has no encoder behind it. */
public class MediaCodecRecorder {
}
