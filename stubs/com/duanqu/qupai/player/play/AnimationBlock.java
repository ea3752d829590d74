/* Stand-in for the closed Qupai video SDK (animation player), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.player.play;

/** A block of an animation (ms): its place and the range it may be stretched to. */
public class AnimationBlock {
    public final long begin;
    public final long end;
    public final long min;
    public final long max;
    public final int shrink;

    public AnimationBlock(long begin, long end, long min, long max, int shrink) {
        this.begin = begin;
        this.end = end;
        this.min = min;
        this.max = max;
        this.shrink = shrink;
    }
}
