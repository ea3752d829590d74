package com.cyvolio.shortvideo.prize.event;

import com.cyvolio.shortvideo.api.prize.PrizeResponse;

/**
 * The result of a prize draw: success when the request went through; result 0 won, 1 no win,
 * -1 failed; prize holds what was won; newer tells a new user's draw.
 */
public class PrizeEvent {
    public boolean success;
    public int result;
    public PrizeResponse prize;
    public boolean newer;
}
