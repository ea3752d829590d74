package com.cyvolio.shortvideo.activity;

/**
 * Publishes the external video in the background: the server fetches and uploads it from its
 * link, so the request carries the play url, source and text.
 */
class UploadTask implements Runnable {

    private final VideoPublishActivity activity;
    private final String topic;

    UploadTask(VideoPublishActivity activity, String topic) {
        this.activity = activity;
        this.topic = topic;
    }

    @Override
    public void run() {
        activity.sendExternalPublish(activity.externalVideo, topic);
    }
}
