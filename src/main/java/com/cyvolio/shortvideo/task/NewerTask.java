package com.cyvolio.shortvideo.task;

/**
 * A one-time task for new users, whose reward is claimed once.
 */
public class NewerTask extends TaskInfo {
    private boolean rewarded;

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
