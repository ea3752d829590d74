/* Stand-in for the closed Qupai video SDK (project model), whose engine is native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.project;

import java.util.ArrayList;
import java.util.List;

/** A sequence of clips played one after the other. */
public class Track {
    public String id;
    private float volume = 1f;
    private final ArrayList<Clip> clipList = new ArrayList<>();

    public void addClip(Clip clip) {
        clipList.add(clip);
    }

    public Clip getClip(int index) {
        return clipList.get(index);
    }

    public List<Clip> getClipList() {
        return clipList;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** The sum of the clips' durations. */
    public long getDurationNano() {
        long total = 0;
        for (Clip clip : clipList) {
            total += clip.getDurationNano();
        }
        return total;
    }
}
