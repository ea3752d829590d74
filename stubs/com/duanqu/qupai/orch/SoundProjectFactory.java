/* Stand-in for the closed Qupai video SDK (orchestration), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.orch;

/** Builds the sound mix description (JSON) of a project. */
public class SoundProjectFactory {

    public static class SoundOptions {
        public float primaryAudioWeight = 1f;
        public boolean silence;
        public long durationNano;
    }
}
