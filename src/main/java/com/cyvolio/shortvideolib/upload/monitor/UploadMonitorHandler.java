package com.cyvolio.shortvideolib.upload.monitor;

/**
 * Handler of the upload reports of one upload mission (its id is the key); it registers with
 * the UploadMonitorManager on start() and leaves on stop().
 */
public abstract class UploadMonitorHandler extends MonitorHandler<String> {

    public UploadMonitorHandler(String missionId) {
        super(missionId);
    }

    @Override
    public MonitorManager getManager() {
        return UploadMonitorManager.getInstance();
    }
}
