package com.cyvolio.shortvideolib.upload;

/**
 * Posted on the EventBus by FileUploadService as a published video's upload goes on: the
 * mission id, where it stands, and the percent done (-1 when unknown).
 */
public class PublishStateEvent {

    public enum State {
        PUBLISHING, SUCCESS, FAILURE, FAILURE_BLACKLIST, EXTERNAL_SUCCESS, EXTERNAL_FAILURE
    }

    public final long id;
    public final State state;
    public final int progress;

    public PublishStateEvent(long id, State state, int progress) {
        this.id = id;
        this.state = state;
        this.progress = progress;
    }
}
