package cn.sybedor.android.operations;

/** Once the image to share is copied locally, offers the share channels for it. */
class ShowThumbRunnable implements Runnable {

    private final ShareImageActivity activity;
    private final String path;

    ShowThumbRunnable(ShareImageActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.showShareDialog(path);
        }
    }
}
