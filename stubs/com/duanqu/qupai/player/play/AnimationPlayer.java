/* Stand-in for the closed Qupai video SDK (animation player), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.player.play;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the frame of an overlay animation for a time: frames are (start ms, picture); the
 * animation plays between its play start and end, looping over its default duration.
 */
public class AnimationPlayer {

    /** Where the video is: the animation follows this time when given. */
    public interface VideoPlay {
        long getTime();
    }

    private final List<Long> frameTimes = new ArrayList<>();
    private final List<String> frames = new ArrayList<>();
    protected long defaultDuration;
    protected long playStart;
    protected long playEnd;

    public void addFrameList(long time, String pic) {
        frameTimes.add(time);
        frames.add(pic);
    }

    public void setDefaltDuration(long duration) {
        defaultDuration = duration;
    }

    public void setPlayTime(long start, long end) {
        playStart = start;
        playEnd = end;
    }

    /** The picture shown at a video time, or null outside the play range or without frames. */
    public String frameAt(long videoTime) {
        if (frames.isEmpty() || videoTime < playStart || (playEnd > playStart && videoTime > playEnd)) {
            return null;
        }
        long t = videoTime - playStart;
        if (defaultDuration > 0) {
            t %= defaultDuration;
        }
        String pic = frames.get(0);
        for (int i = 0; i < frames.size(); i++) {
            if (frameTimes.get(i) <= t) {
                pic = frames.get(i);
            }
        }
        return pic;
    }
}
