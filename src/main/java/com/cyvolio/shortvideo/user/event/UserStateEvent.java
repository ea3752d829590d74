package com.cyvolio.shortvideo.user.event;

/**
 * A change of the user's state: 1 a new chat message, 2 chat messages read.
 */
public class UserStateEvent {
    public final int state;

    public UserStateEvent(int state) {
        this.state = state;
    }
}
