package cn.sybedor.android.app.trans;

/**
 * Runs on the list's thread once the sha1 of a remote file is known: the rows are bound again so
 * the row of that file asks for its server thumbnail.
 */
class Sha1UpdateTask implements Runnable {

    private final TransAdapter adapter;
    private final String path;
    private final String sha1;

    Sha1UpdateTask(TransAdapter adapter, String path, String sha1) {
        this.adapter = adapter;
        this.path = path;
        this.sha1 = sha1;
    }

    @Override
    public void run() {
        if (sha1 != null && path != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
