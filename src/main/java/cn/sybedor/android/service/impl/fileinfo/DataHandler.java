package cn.sybedor.android.service.impl.fileinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.ConfigFactory;

import java.util.List;
import java.util.Map;

/**
 * Writes file metadata into the file provider on the database-writer looper, through the
 * provider's own calls ("mkdir", "newfile", "delete" ...): the folder listings and delta entries
 * of the sync tasks, and the file actions and cleans of the service.
 */
class DataHandler extends Handler {
    private static final String LOG_TAG = "FileInfoDataHandler";

    private int mPending;

    DataHandler(Looper looper) {
        super(looper);
    }

    /** Queues a write, at the front of the queue when first is set. */
    void post(final Runnable task, boolean first) {
        synchronized (this) {
            mPending++;
        }
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.e(LOG_TAG, "Write failed", e);
                } finally {
                    synchronized (DataHandler.this) {
                        mPending--;
                    }
                }
            }
        };
        boolean posted = first ? postAtFrontOfQueue(wrapper) : post(wrapper);
        if (!posted) {
            synchronized (this) {
                mPending--;
            }
            throw new IllegalStateException("The writer looper has quit");
        }
    }

    synchronized boolean isBusy() {
        return mPending > 0;
    }

    /**
     * A folder listing (SybedorFile) or the delta entries (a List of Maps) of a task, or the Uri of
     * what it synced once it ended, which is broadcast ("DB_SYNC") after the writes before it.
     */
    void onTaskData(final SyncTask task, final Object data) {
        final ContentResolver resolver = task.mService.mResolver;
        post(new Runnable() {
            @Override
            public void run() {
                if (data instanceof Uri) {
                    Context context = task.mService.mService;
                    Intent synced = new Intent(ConfigFactory.getConfig(context).getAction("DB_SYNC"));
                    synced.setDataAndType((Uri) data, "vnd.android.cursor.dir/" + BaseDataProvider.getAuthority() + ".file");
                    context.sendBroadcast(synced);
                } else if (data instanceof SybedorFile) {
                    SybedorFile folder = (SybedorFile) data;
                    write(resolver, folder);
                    if (folder.getChildren() != null) {
                        for (SybedorFile child : folder.getChildren()) {
                            write(resolver, child);
                        }
                    }
                } else if (data instanceof List) {
                    for (Object entry : (List) data) {
                        if (!(entry instanceof Map)) {
                            continue;
                        }
                        Map map = (Map) entry;
                        Object deleted = map.get("is_deleted");
                        if (Boolean.TRUE.equals(deleted) || "true".equals(String.valueOf(deleted))) {
                            call(resolver, "delete", String.valueOf(map.get("path")), null);
                        } else {
                            write(resolver, new SybedorFile(map));
                        }
                    }
                }
            }
        }, false);
    }

    static Bundle call(ContentResolver resolver, String method, String arg, Bundle extras) {
        return BaseDataProvider.call(resolver, BaseDataProvider.getCallUri(), method, arg, extras);
    }

    private static void write(ContentResolver resolver, SybedorFile file) {
        if (file.isDirectory()) {
            call(resolver, "mkdir", file.path, null);
        } else {
            Bundle args = new Bundle();
            args.putString("file_id", file.file_id);
            args.putString("path", file.path);
            args.putLong("size", file.size);
            args.putString("sha1", file.sha1);
            args.putLong("modify_time", file.modify_time == null ? 0 : file.modify_time.getTime());
            args.putLong("create_time", file.create_time == null ? 0 : file.create_time.getTime());
            args.putString("rev", file.rev);
            call(resolver, "newfile", null, args);
        }
    }
}
