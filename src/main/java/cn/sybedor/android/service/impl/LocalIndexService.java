/*
 * Keeps a content-provider index from absolute file paths to size, modification time and SHA-1,
 * and answers hash lookups in both directions for files under an account's save directory.
 * Hashing, indexing and file or account events are posted as messages to the handler named mName
 * and run in handleMessage. fetchSha1 and find run on the caller's thread, and when a file looks
 * changed they queue a re-index instead of hashing. A file counts as unchanged when its length
 * matches and its lastModified is within 1000 ms of the stored time.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.LocalIndex;
import cn.sybedor.android.provider.LocalIndexProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.ILocalIndexService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.Sha1Cache;
import cn.sybedor.android.utils.Sha1Utils;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalIndexService extends AbsKscSubService {
    private static final String LOG_TAG = "LocalIndexService";

    private static final int MSG_RECEIVE_EVENT = 0;
    private static final int MSG_ADD_NEW = 1;
    private static final int MSG_GET_SHA1 = 2;

    /**
     * Binder entry points: getSha1 and addToIndex queue work and return at once, while fetchSha1
     * and find block the caller and answer from the index.
     */
    private final ILocalIndexService.Stub mStub = new ILocalIndexService.Stub() {

        @Override
        public void getSha1(String account, String path, ICallback callback) {
            LocalIndexService.this.getHandler(mName).obtainMessage(
                    MSG_GET_SHA1,
                    new Sha1Request(LocalIndexService.this, account, path, callback))
                    .sendToTarget();

        }

        @Override
        public void addToIndex(String path) {
            LocalIndexService.this.addToIndex(path);
        }

        @Override
        public String fetchSha1(String account, String path) {
            return LocalIndexService.this.fetchSha1(account, path);
        }

        @Override
        public String find(String account, String sha1) {
            return LocalIndexService.this.find(account, sha1, null);
        }
    };

    /**
     * Holds rows last seen for each absolute path; getSha1 and fetchSha1 store here, while
     * fileDeleted and a changed fetchSha1 evict.
     */
    private final Sha1Cache mCache = new Sha1Cache(500);

    public LocalIndexService(KscService service) {
        super(service, "LocalIndex");

    }

    public static ArrayList createProvider(BaseDataProvider baseDataProvider,
            String databseName) {
        ArrayList result = new ArrayList(1);
        result.add(new LocalIndexProvider(baseDataProvider, databseName));
        return result;
    }

    public static String[] getDepends() {
        return new String[] { "account" };
    }

    @Override
    public IBinder getBinder() {
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mService.registerEventListener("KscService.MOUNT_STATE",
                this);

        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("IAccountService.CLEAN_DATA", this);
        mService.registerEventListener("IFileInfoService.MOVE", this);
        mService.registerEventListener("IFileInfoService.DELETE", this);
    }

    @Override
    public void onDestroy() {
        mService.unregisterEventListener("KscService.MOUNT_STATE", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("IAccountService.CLEAN_DATA", this);
        mService.unregisterEventListener("IFileInfoService.MOVE", this);
        mService.unregisterEventListener("IFileInfoService.DELETE", this);
        super.onDestroy();
    }

    /**
     * Takes an absolute path and queues it for doPut; the overload below resolves an
     * account-relative path first.
     */
    public void addToIndex(String path) {
        getHandler(mName).obtainMessage(MSG_ADD_NEW, path).sendToTarget();
    }

    public void addToIndex(String account, String path) {
        String result = mConfig.getSaveFile(account, path).getAbsolutePath();
        addToIndex(result);
    }

    /**
     * Returns the path of an indexed file whose SHA-1 equals sha1 and whose size and mtime still
     * match the disk, or null. With sParentPath set, it returns at once only on a row whose path
     * equals the resolved save file of sParentPath, and otherwise the last matching row seen.
     * Without sParentPath, the first matching row wins. Rows whose file exists but has drifted are
     * queued for re-indexing.
     */
    public String find(String account, String sha1, String sParentPath) {
        if (TextUtils.isEmpty(sha1))
            return null;
        String parentPath = !TextUtils.isEmpty(sParentPath) ? mConfig
                .getSaveFile(account, sParentPath).getAbsolutePath() : null;
        Cursor c = null;
        String result = null;
        String neededResult = null;
        try {
            c = mResolver.query(LocalIndex.getContentUri(), null, SqlUtils.buildEqualsSelection(
                    "sha1"), new String[] { sha1 }, null);
            // An empty cursor leaves isAfterLast true after moveToFirst, so the loop is skipped
            // and null comes back.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                LocalIndex proper = new LocalIndex(c);
                result = proper.getPath();
                File file = new File(result);
                boolean assureNoChange = file.exists() && file.isFile();
                if (assureNoChange) {
                    // Example: a stored size of 2048 and mtime of 10000, against a 2048-byte file
                    // modified at 10900, passes because the 900 ms gap is within 1000; a gap of
                    // 1500 fails.
                    if (file.length() == proper.getSize()
                            && Math.abs(proper.getModTime() - file
                                    .lastModified()) <= 1000) {
                        if (!TextUtils.isEmpty(parentPath)) {
                            if (TextUtils.equals(result, parentPath))
                                return result;
                            neededResult = result;
                        } else
                            return result;
                    } else {
                        getHandler(mName).obtainMessage(MSG_ADD_NEW, result)
                                .sendToTarget();
                    }
                }
                c.moveToNext();
            }
            result = neededResult;
            return result;
        } finally {
            IoUtils.closeCursor(LOG_TAG, c);
        }
    }

    /**
     * Runs on the handler thread via MSG_GET_SHA1. A missing or non-regular file calls back with a
     * null hash. Otherwise the hash is recomputed only when size or mtime drifted, and the row is
     * marked checked, committed and cached before its SHA-1 goes to the callback.
     */
    private void getSha1(String account, String path, ICallback callback) {
        File file = mConfig.getSaveFile(account, path);
        boolean isFile = file != null && file.exists() && file.isFile();
        if (isFile == false) {
            callback(callback, account, path, null);
            return;
        }
        String index = file.getAbsolutePath();
        // getByPath never returns null; for an unindexed path it yields a new row holding just the
        // path.
        LocalIndex proper = getByPath(index);
        boolean changed = false;
        long length = file.length();
        long modTime = file.lastModified();
        if (Math.abs(modTime - proper.getModTime()) > 1000
                || proper.getSize() != length) {
            changed = true;
        }
        if (changed) {
            proper.setSha1(Sha1Utils.getFileSha1(file));
            proper.setModTime(modTime);
            proper.setSize(length);
        }
        proper.setChecked();
        proper.commitChange(mResolver);
        mCache.put(index, proper);
        callback(callback, account, path, proper.getSha1());
    }

    /**
     * Caller-thread lookup that never hashes. When the file still matches its row, the stored
     * SHA-1 is returned and the row is cached. When it drifted, the cache entry is dropped, a
     * re-index is queued and null is returned, so null means either no file or not yet hashed.
     */
    final String fetchSha1(String account, String path) {
        File file = mConfig.getSaveFile(account, path);
        boolean isFile = file != null && file.exists() && file.isFile();
        if (isFile == false) {
            return null;
        }
        String index = file.getAbsolutePath();
        LocalIndex proper = getByPath(index);
        boolean changed = false;
        long length = file.length();
        long modTime = file.lastModified();
        if (Math.abs(modTime - proper.getModTime()) > 1000
                || proper.getSize() != length) {
            changed = true;
            proper.setModTime(modTime);
            proper.setSize(length);
        }
        if (changed) {
            mCache.remove(index);
            getHandler(mName).obtainMessage(MSG_ADD_NEW, index).sendToTarget();
            return null;
        }
        mCache.put(index, proper);
        return proper.getSha1();
    }

    /**
     * Moves the file on disk between the two account-relative paths without touching index rows; a
     * row for the old path then fails the exists check in find and is skipped.
     */
    private void fileMoved(String account, String oldPath, String newPath) {
        File old = mConfig.getSaveFile(account, oldPath);
        boolean isFile = old != null && old.exists();
        if (isFile == false) {
            return;
        }
        if (false == FileUtils.move(old, mConfig.getSaveFile(account,
                newPath))) {
            return;
        }
    }

    /**
     * Deletes the file on disk and, only if that succeeds, removes the rows
     * LocalIndex.deleteByPath reports for its absolute path. Each reported path is evicted from
     * mCache so getByPath cannot serve a stale row.
     */
    private void fileDeleted(String account, String path) {
        File file = mConfig.getSaveFile(account, path);
        boolean isFile = file != null && file.exists();
        if (isFile == false)
            return;
        if (FileUtils.delete(file)) {
            String[] listd = LocalIndex.deleteByPath(mResolver,
                    file.getAbsolutePath());
            if (listd != null) {
                for (String change : listd) {
                    mCache.remove(change);
                }
            }
        }
    }

    /**
     * Passes an empty relative path, so fileDeleted acts on whatever getSaveFile returns for the
     * account with no subpath.
     */
    private void cleanData(String account) {
        fileDeleted(account, "");
    }

    /**
     * Wraps the hash, or null, in a Result for the account with the original relative path in its
     * bundle; a failed remote callback is only logged.
     */
    private void callback(ICallback callback, String account, String path,
            String sha1) {
        if (callback != null) {
            Result result = new Result(account);
            result.setStringResult(sha1);
            result.getBundle().putString("IFileInfoService.PATH", path);
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Logger.d(LOG_TAG, "Failed callback in " + mName, e);
            }
        }
    }

    /**
     * Lookup order is mCache, then the resolver, then a new unsaved row with only the path set.
     */
    private LocalIndex getByPath(String path) {
        LocalIndex obj = (LocalIndex) mCache.get(path);
        if (obj == null)
            obj = LocalIndex.getByPath(mResolver, path);
        if (obj == null) {
            obj = new LocalIndex();
            obj.setPath(path);
        }
        return obj;
    }

    /**
     * Handler-thread indexing for MSG_ADD_NEW: it ignores empty paths and non-files, rehashes only
     * when size or mtime drifted, then commits. Unlike getSha1, it does not put the row into
     * mCache.
     */
    private void doPut(String path) {
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        boolean isFile = file != null && file.exists() && file.isFile();
        if (isFile == false)
            return;

        LocalIndex index = getByPath(path);

        boolean changed = false;
        long length = file.length();
        long modTime = file.lastModified();
        if (Math.abs(modTime - index.getModTime()) > 1000
                || index.getSize() != length) {
            changed = true;
        }
        if (changed) {
            index.setSha1(Sha1Utils.getFileSha1(file));
            index.setModTime(modTime);
            index.setSize(length);
        }
        index.setChecked();
        index.commitChange(mResolver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
        case MSG_GET_SHA1: {
            Sha1Request argObj = (Sha1Request) msg.obj;
            getSha1(argObj.account, argObj.path, argObj.callback);
            }
            break;
        case MSG_ADD_NEW: {
            doPut((String) msg.obj);
            }
            break;
        case MSG_RECEIVE_EVENT: {
            Intent event = (Intent) msg.obj;
            final String action = event.getAction();
            // Events that match none of the branches, such as KscService.MOUNT_STATE, arrive here
            // and are dropped.
            String account = event.getStringExtra("account");

            if (TextUtils.equals(action, "IFileInfoService.DELETE")) {
                fileDeleted(account,
                            event.getStringExtra("IFileInfoService.PATH"));
            } else if (TextUtils.equals(action, "IFileInfoService.MOVE")) {
                fileMoved(account, event.getStringExtra("IFileInfoService.PATH"),
                                event.getStringExtra("IFileInfoService.NEW_PATH"));
            } else if (TextUtils.equals(action, "IAccountService.DELETE")) {
                cleanData(account);
            }
            }
            break;
        default:
            result = super.handleMessage(msg);
            break;
        }
        return result;
    }

    @Override
    public void onReceiveEvent(ServiceComponent component, Intent event) {
        final String action = event.getAction();
        if (component == null || TextUtils.isEmpty(action))
            return;
        if (TextUtils.equals(action, "IAccountService.CLEAN_DATA")) {
            String account = event.getStringExtra("account");
            boolean clean = event.getBooleanExtra(
                    "IAccountService.CLEAR_DOWNLOADED", true);
            if (clean)
                cleanData(account);
        } else {
            getHandler(mName).obtainMessage(MSG_RECEIVE_EVENT,
                    new Intent(event)).sendToTarget();
        }
    }

}
