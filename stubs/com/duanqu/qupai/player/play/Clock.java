/* Stand-in for the closed Qupai video SDK (animation player), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.player.play;

/** A time source for animations, in milliseconds. */
public interface Clock {
    long getTime();
}
