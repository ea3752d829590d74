/*
 * Queues remote file operations (copy, move, delete, mkdirs, document conversion, sharing, sync,
 * download links and metadata) that arrive through the binder interface, to be run on a handler
 * bound to the service's API looper. Each public request packs its arguments into a Message
 * Bundle, stores the Message in mActionMap under a rising id, posts a MSG_ID_NEXT wake-up and
 * returns that id. nextAction hands stored messages back in id order, and doAction dispatches on
 * msg.what to the matching _do method, fills a Result and reports it through the caller's
 * ICallback. mCurrentId, mRunningId and mCanceledId are guarded by the object lock, so
 * cancelAction can drop a queued request, interrupt a running one or flag one that has been taken
 * but not yet started. Events from the account sub-service clear the per-account document cache or
 * add its size to a running total.
 */
package cn.sybedor.android.service.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.sdk.ConvertType;
import cn.sybedor.android.sdk.SortType;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.api.ShareAccess;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.KscRuntimeException;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IAccountService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.IProgressListener;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.ZipUtils;
import cn.sybedor.android.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Serves as both the binder stub returned by getBinder and a component that receives events from
 * the host service.
 */
public class KscFileOperService extends IFileOperService.Stub implements
        ServiceComponent {

    /**
     * MSG_ID_NEXT is only a wake-up for the handler; the other ids go in msg.what and select the
     * branch in doAction.
     */
    private static final int MSG_ID_NEXT = 0;
    private static final int MSG_ID_COPY = 1;
    private static final int MSG_ID_MOVE = 2;
    private static final int MSG_ID_DELETE = 3;
    private static final int MSG_ID_MKDIRS = 4;
    private static final int MSG_ID_DOCUMENT_VIEW = 5;
    private static final int MSG_ID_SHARE_TO = 6;
    private static final int MSG_ID_SHARE_LINK = 7;
    private static final int MSG_ID_SYNC_FILE = 8;
    private static final int MSG_ID_DOWNLOAD_LINK = 9;
    private static final int MSG_ID_METADATA = 10;

    /**
     * Bundle keys for request arguments; EXTRA_ACCESS_CODE is also reused as a key in the
     * share-link Result.
     */
    private static final String EXTRA_ACCESS_CODE = "access_code";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_CONV_TYPE = "conv_type";

    private static final String LOG_TAG = "KscActionService";
    /**
     * Folder under the app directory that holds converted documents, with one subfolder per
     * account.
     */
    private static final String DOCUMENT_SUB_PATH = "document_cache";

    private final KscService mService;
    /**
     * Maps action id to its pending Message; an entry is removed when nextAction takes it or
     * cancelAction drops it.
     */
    private final SparseArray mActionMap;
    /**
     * Id most recently taken by nextAction; it only moves forward.
     */
    private int mCurrentId;
    /**
     * Last id handed out by addAction.
     */
    private int mLatestId;
    /**
     * Id that was taken but flagged before it ran; doAction checks it just before starting the
     * operation.
     */
    private int mCanceledId;
    /**
     * Id whose operation is executing, or -1 between operations; cancelAction uses it to decide
     * whether to interrupt.
     */
    private int mRunningId;
    /**
     * Created lazily by getHandler on first use.
     */
    private Handler mHandler;

    public KscFileOperService(KscService service) {
        mService = service;
        mActionMap = new SparseArray();
    }

    @Override
    public void onCreate() {
        // Starting at -1 makes the first id 0 in addAction and makes nextAction's pre-increment
        // look up 0 first.
        mCurrentId = -1;
        mCanceledId = -1;
        mLatestId = -1;
        mRunningId = -1;

        // These four account events are handled in onReceiveEvent; onDestroy must unregister the
        // same four.
        mService.registerEventListener("IAccountService.GET_DATA_SIZE",
                this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("IAccountService.CLEAN_DATA", this);
        mService.registerEventListener(
                "IAccountService.SPACE_CHANGED", this);
    }

    @Override
    public void onDestroy() {
        mService.unregisterEventListener(
                "IAccountService.GET_DATA_SIZE", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("IAccountService.CLEAN_DATA",
                this);
        mService.unregisterEventListener(
                "IAccountService.SPACE_CHANGED", this);
    }

    /**
     * getApi and accountExpired both look up the "account" sub-service, so that service has to
     * exist.
     */
    public static String[] getDepends() {
        return new String[] {
                "account"
        };
    }

    @Override
    public void onReceiveEvent(ServiceComponent dispatcher,
            Intent event) {
        // Events with no dispatcher are ignored; only events from the account service are handled
        // below.
        if (dispatcher == null) return;

        String action = event.getAction();
        if (dispatcher instanceof IAccountService) {
            String account = event.getStringExtra("account");
            if (TextUtils.equals(action, "IAccountService.CLEAN_DATA")
                    || TextUtils.equals(action, "IAccountService.DELETE")) {
                // Both clearing data and deleting the account wipe this account's document cache
                // and the webview caches.
                cleanDocument(account);
            } else if (TextUtils.equals(action,
                    "IAccountService.GET_DATA_SIZE")) {
                // Adds this component's usage to the total carried in the event, with a negative
                // or missing total treated as 0. For example, an incoming 1000 plus 500 local
                // bytes is written back as 1500.
                long size = Math.max(0L, event.getLongExtra(
                        "IAccountService.SIZE", 0L));
                size += computeUserDataSize(account);
                event.putExtra("IAccountService.SIZE", size);
            }
        }
    }

    @Override
    public void onReceiveAction(Intent event) {
        // Do nothing.
    }

    @Override
    public void onEventSent(Intent event) {
        // Do nothing.
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public IBinder getBinder() {
        return this;
    }

    @Override
    public long needKeepService() {
        // Returns 0 when no request is queued and -1 otherwise.
        return isEmpty() ? 0L : -1;
    }

    @Override
    public int copy(String account, String from, String to, ICallback callback)
            throws RemoteException {
        // The callback becomes msg.obj and the arguments go in the data Bundle; doAction reads
        // both. The other single-callback requests below follow the same pattern.
        Message msg = getHandler().obtainMessage(MSG_ID_COPY, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_TO, to);
        return addAction(msg);
    }

    @Override
    public int move(String account, String from, String to, ICallback callback)
            throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_MOVE, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_TO, to);
        return addAction(msg);
    }

    @Override
    public int delete(String account, String from, ICallback callback)
            throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_DELETE, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        return addAction(msg);
    }

    @Override
    public int mkdirs(String account, String from, ICallback callback)
            throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_MKDIRS, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        return addAction(msg);
    }

    @Override
    public int documentView(String account, String type, String from,
            ICallback callback, IProgressListener progressListener)
            throws RemoteException {

        // Document view wraps the callback in an ActionPayload so that doAction can also reach the
        // progress listener and the interrupt handler.
        ActionPayload payload = new ActionPayload(this);
        payload.mCallback = callback;
        payload.mProgressListener = progressListener;
        // Runs from doAction only when this request ends with InterruptedException.
        payload.mInterruptedHandler = new InterruptCallback(this, account, from);

        Message msg = getHandler().obtainMessage(MSG_ID_DOCUMENT_VIEW,
                payload);
        Bundle data = msg.getData();
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_CONV_TYPE, type);
        data.putString("account", account);
        return addAction(msg);
    }

    @Override
    public int shareTo(String account, String from, String to,
            ICallback callback) throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_SHARE_TO, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_TO, to);
        return addAction(msg);
    }

    @Override
    public int shareLink(String account, String from, String name,
            String password,
            ICallback callback) throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_SHARE_LINK, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        // The password is stored under EXTRA_ACCESS_CODE and the display name under EXTRA_NAME.
        data.putString(EXTRA_ACCESS_CODE, password);
        data.putString(EXTRA_NAME, name);
        return addAction(msg);
    }

    @Override
    public int syncFile(String account, String from, ICallback callback)
            throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_SYNC_FILE, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        return addAction(msg);
    }

    @Override
    public int generateDownlondLink(String account, String from,
            ICallback callback) throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_DOWNLOAD_LINK,
                callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        data.putString(EXTRA_FROM, from);
        return addAction(msg);
    }

    @Override
    public int metadata(String account, String source, String target,
            ICallback callback)
            throws RemoteException {
        Message msg = getHandler().obtainMessage(MSG_ID_METADATA, callback);
        Bundle data = msg.getData();
        data.putString("account", account);
        // Source and target reuse the from and to keys, and _doMetadata receives them in that
        // order.
        data.putString(EXTRA_FROM, source);
        data.putString(EXTRA_TO, target);
        return addAction(msg);
    }

    @Override
    public synchronized boolean cancelAction(int id) throws RemoteException {
        Message message = (Message) mActionMap.get(id);
        boolean canceled = message != null;
        if (canceled) {
            mActionMap.remove(id);
            message.recycle();
        } else if (id == mRunningId){
            try {
                // Interrupts the thread of the handler's looper; any Throwable from this is
                // swallowed, and the method still returns false.
                getHandler().getLooper().getThread().interrupt();
            } catch (Throwable e) {
                // Do nothing.
            }
        } else if (id == mCurrentId) {
            // doAction sees this match under the same lock and throws InterruptedException instead
            // of running the operation.
            mCanceledId = id;
        }
        return canceled;
    }

    /**
     * Ids rise by one per request: after onCreate the first request gets 0, the next 1, and so on.
     */
    private int addAction(Message message) {
        int id;
        synchronized (this) {
            id = ++mLatestId;
            mActionMap.put(id, message);
        }
        Handler handler = getHandler();
        // Removing before sending keeps at most one MSG_ID_NEXT pending, so a burst of requests
        // produces a single wake-up.
        handler.removeMessages(MSG_ID_NEXT);
        handler.sendEmptyMessage(MSG_ID_NEXT);
        return id;
    }

    private synchronized Handler getHandler() {
        if (mHandler == null) {
            // The looper comes from the host service, so all messages are handled on that looper's
            // thread.
            mHandler = new ApiHandler(this, mService.getApiLooper());
        }
        return mHandler;
    }

    /**
     * Idle means nothing is left in the map.
     */
    private synchronized boolean isEmpty() {
        return mActionMap.size() <= 0;
    }

    /**
     * Skips over ids whose entries were canceled: if 0, 1 and 2 were queued and 1 was canceled,
     * the call after taking 0 tries 1, finds nothing, then returns 2. It returns null once the map
     * is empty, and mCurrentId stays at the last id tried.
     */
    final synchronized Message nextAction() {
        Message message = null;
        while (message == null) {
            if (mActionMap.size() <= 0) break;
            message = (Message) mActionMap.get(++mCurrentId);
            mActionMap.remove(mCurrentId);
        }
        return message;
    }

    /**
     * Runs one request and reports it. On a token-expiry error it refreshes the token and retries
     * once, with isRecovery set to true for the retry.
     */
    final Result doAction(Message msg, boolean isRecovery) {
        // peekData returns null when no Bundle was ever attached, which is treated as a bad
        // request.
        Bundle data = msg == null ? null : msg.peekData();
        if (data == null) {
            throw new IllegalArgumentException("Invalid params.");
        }

        String account = data.getString("account");
        String from = data.getString(EXTRA_FROM);
        String to = data.getString(EXTRA_TO);

        if (TextUtils.isEmpty(account))
            throw new IllegalArgumentException(
                    "account should not be empty.");

        Result result = new Result(account);
        ICallback callback = null;
        IProgressListener listener = null;
        InterruptHandler interruptedHandler = null;
        // A document-view request carries an ActionPayload, and every other request carries a bare
        // ICallback.
        Object callbackObj = msg.obj;
        if (callbackObj instanceof ActionPayload) {
            callback = ((ActionPayload) msg.obj).mCallback;
            listener = ((ActionPayload) msg.obj).mProgressListener;
            interruptedHandler = ((ActionPayload) msg.obj).mInterruptedHandler;
        } else if (callbackObj instanceof ICallback) {
            callback = (ICallback) msg.obj;
        }

        SybedorApi api = getApi(account);

        try {
            if (api == null) throw new KscRuntimeException(
                    500001, "Miss valid API, please login again!");
            // The cancel check and the setting of mRunningId share the lock with cancelAction, so
            // a cancel lands either before the start, as the flag, or after it, as an interrupt.
            synchronized (this) {
                if (mCanceledId == mCurrentId) throw new InterruptedException();
                mRunningId = mCurrentId;
            }

            // A msg.what with no matching case does nothing, and the Result is reported unchanged.
            switch (msg.what) {
                case MSG_ID_COPY:
                    assertParams(from, to);
                    _doCopy(api, account, from, to, result);
                    break;
                case MSG_ID_MOVE:
                    assertParams(from, to);
                    _doMove(api, account, from, to, result);
                    break;
                case MSG_ID_DELETE:
                    assertParams(from);
                    _doDelete(api, account, from, result);
                    break;
                case MSG_ID_MKDIRS:
                    assertParams(from);
                    doMkdir(api, account, from, result);
                    break;
                case MSG_ID_DOCUMENT_VIEW: {
                    String type = data.getString(EXTRA_CONV_TYPE);
                    assertParams(from, type);
                    _doDocumentView(api, account, type, from, listener, result);
                    break;
                }
                case MSG_ID_SHARE_TO:
                    assertParams(from, to);
                    _doShareTo(api, account, from, to, result);
                    break;
                case MSG_ID_SHARE_LINK: {
                    assertParams(from);
                    String password = data.getString(EXTRA_ACCESS_CODE);
                    String name = data.getString(EXTRA_NAME);
                    _doShareLink(api, account, from, name, password, result);
                    break;
                }
                case MSG_ID_SYNC_FILE:
                    from = data.getString(EXTRA_FROM);
                    _doSyncFile(api, account, from, result);
                    break;
                case MSG_ID_DOWNLOAD_LINK:
                    from = data.getString(EXTRA_FROM);
                    assertParams(from);
                    _doGenerateDownloadLink(api, account, from, result);
                    break;
                case MSG_ID_METADATA: {
                    assertParams(from);
                    _doMetadata(api, account, from, to, result);
                    break;
                }
            }

            // Cleared on both the success path and the failure path, so a later cancelAction for
            // this id does not interrupt the next action.
            synchronized (this) {
                mRunningId = -1;
            }
        } catch (Throwable e) {
            synchronized (this) {
                mRunningId = -1;
            }
            Logger.e(LOG_TAG, "Meet exception when handle action.", e);
            result.setError(e);

            if (e instanceof InterruptedException
                    && interruptedHandler != null) {
                interruptedHandler.onInterrupted();
            }

            // 240106: the access token is no longer valid
            if ((e instanceof ApiException)
                    && ((ApiException) e).getErrorCode() == 240106) {
                // A second expiry during the retry, or a failed refresh, marks the account as
                // expired instead of retrying again.
                if (isRecovery) {
                    accountExpired(account);
                } else {
                    try {
                        api.refreshToken();
                        // The retry reports to the callback itself, and its Result is returned at
                        // once, so the callback gets exactly one done call.
                        return doAction(msg, true);
                    } catch (Throwable ue) {
                        accountExpired(account);
                    }
                }
            }
        }

        if (callback != null) {
            try {
                // A failed remote call to the caller is only logged; the Result is still returned.
                callback.done(result);
            } catch (RemoteException e) {
                Logger.e(LOG_TAG, "Unscheduled exception.", e);
            }
        }
        return result;
    }

    /**
     * Rejects any null or empty argument; with no arguments it passes.
     */
    private static void assertParams(String... args) {
        if (args == null || args.length <= 0) return;
        for (String string : args) {
            if (TextUtils.isEmpty(string))
                throw new IllegalArgumentException("Invalid params.");
        }
    }

    private SybedorApi getApi(String account) {
        return ((KscAccountService) mService
                .getSubService("account"))
                .getApi(account);
    }

    private void accountExpired(String account) {
        ((KscAccountService) mService
                .getSubService("account"))
                .authExpired(account);
    }

    /**
     * The MKDIR event is sent only after the remote call returns without throwing, so the path in
     * the event already exists remotely.
     */
    void doMkdir(SybedorApi api, String account, String remotePath, Result result)
            throws KscException, InterruptedException {
        api.mkdirs(remotePath);

        Intent mkdirs = new Intent("IFileInfoService.MKDIR");
        mkdirs.putExtra("account", account);
        mkdirs.putExtra("IFileInfoService.PATH", remotePath);
        mService.syncSendEvent(this, mkdirs);
    }

    private void _doCopy(SybedorApi api, String account, String from,
            String to, Result result)
            throws KscException, InterruptedException {
        // The destination is converted once, and the same converted path is used for the remote
        // copy and the COPY event, so both refer to the same target.
        String stablePath = KssFile.getStablePath(to);
        api.copy(from, stablePath);

        Intent copy = new Intent("IFileInfoService.COPY");
        copy.putExtra("account", account);
        copy.putExtra("IFileInfoService.PATH", from);
        copy.putExtra("IFileInfoService.NEW_PATH", stablePath);
        mService.syncSendEvent(this, copy);
    }

    private void _doMove(SybedorApi api, String account, String from, String to,
            Result result)
            throws KscException, InterruptedException {
        // Same as copy, but the event is MOVE, so listeners treat the old path as gone.
        String stablePath = KssFile.getStablePath(to);
        api.move(from, stablePath);

        Intent copy = new Intent("IFileInfoService.MOVE");
        copy.putExtra("account", account);
        copy.putExtra("IFileInfoService.PATH", from);
        copy.putExtra("IFileInfoService.NEW_PATH", stablePath);
        mService.syncSendEvent(this, copy);
    }

    private void _doDelete(SybedorApi api, String account, String file,
            Result result)
            throws KscException, InterruptedException {
        api.delete(file, true);

        Intent delete = new Intent("IFileInfoService.DELETE");
        delete.putExtra("account", account);
        delete.putExtra("IFileInfoService.PATH", file);
        mService.syncSendEvent(this, delete);
    }

    private void _doShareTo(SybedorApi api, String account, String file,
            String to, Result result)
            throws KscException, InterruptedException {
        // Shares with write access and returns the resulting URI as the string result.
        String uri = api.shareTo(file, to, ShareAccess.write);

        result.setStringResult(uri);
    }

    private void _doShareLink(SybedorApi api, String account, String file,
            String name, String password,
            Result result)
            throws KscException, InterruptedException {
        String link = api.shareLink(file, password);

        Bundle data = result.getBundle();
        // Each key is written only when its value is non-empty, so callers must allow url or
        // access_code to be missing.
        if (!TextUtils.isEmpty(link)) data.putString("url", link);
        if (!TextUtils.isEmpty(password)) data.putString(EXTRA_ACCESS_CODE,
                password);
    }

    private void _doDocumentView(SybedorApi api, String account, String type,
            String file, IProgressListener listener, Result result)
            throws KscException, InterruptedException {

        // The download goes to a zip named after the remote path's hash inside this account's
        // cache folder, for example document_cache/<account>/123.zip, so repeated views of one
        // file reuse the same name.
        File localFile = getDocumentPath(account);
        String localPath = localFile.getAbsolutePath()
                + "/" + file.hashCode() + ".zip";

        // Progress is relayed to the caller's listener through a ProgressForwarder while the
        // conversion downloads.
        api.convertDocument(KssFile.makeRequestPath(mService.getContentResolver(), file),
                ConvertType.fromValue(type), true, localPath,
                new ProgressForwarder(this, listener));

        // Unzip errors are only logged, so the Result then has no PATH. If the archive holds no
        // .html file, PATH is stored as null.
        try {
            localPath = unzip(localPath);
            Bundle extra = new Bundle();
            extra.putString("IFileInfoService.PATH", localPath);
            result.getBundle().putAll(extra);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "_doDocumentView", e);
        }
    }

    private void _doSyncFile(SybedorApi api, String account, String file,
            Result result)
            throws KscException, InterruptedException {
        // The value returned by the sync call becomes the long result.
        long filetime = api.syncFile(file);
        result.setLongResult(filetime);
    }

    private void _doGenerateDownloadLink(SybedorApi api, String account,
            String file,
            Result result)
            throws KscException, InterruptedException {
        String link = api.getDownloadLink(file);
        Bundle data = result.getBundle();
        if (!TextUtils.isEmpty(link)) data.putString("url", link);
    }

    private void _doMetadata(SybedorApi api, String account, String local_path,
            String cloud_path, Result result)
            throws KscException, InterruptedException {
        // Metadata for the first path always goes under FILE_1; the second path is listed and
        // stored under FILE_2 only when it is non-empty.
        SybedorFile metadata = api.getMetadata(local_path);
        Bundle data = result.getBundle();
        data.putParcelable("IFileInfoService.METADATA_INFO_FILE_1", metadata);
        if (!TextUtils.isEmpty(cloud_path)) {
            SybedorFile cloudMetadata = api.listMetadata(cloud_path, false, -1, -1, -1, "", SortType.name);
            data.putParcelable("IFileInfoService.METADATA_INFO_FILE_2", cloudMetadata);
        }
    }

    /**
     * Tries getAppDir with true, then with false, and sets mode 0775 (rwxrwxr-x) on whichever
     * directory it gets. It returns null when both attempts fail.
     */
    final File getDocumentPath(String account) {
        String subpath = new File(DOCUMENT_SUB_PATH, account).getPath();
        File path = FileUtils.getAppDir(mService, subpath, true);
        if (path == null) {
            path = FileUtils.getAppDir(mService, subpath, false);
        }
        if (path != null) FileUtils.chmod(path.getAbsolutePath(), "0775");
        return path;
    }

    /**
     * Synchronized so a wipe does not overlap the other locked sections that touch shared state.
     */
    private synchronized void cleanDocument(String account) {
        File path = getDocumentPath(account);
        FileUtils.delete(path);

        File cache = mService.getCacheDir();
        FileUtils.delete(new File(cache, "webviewCache"));
        FileUtils.delete(new File(cache, "webviewCacheChromium"));
        FileUtils.delete(new File(cache, "webviewCacheChromiumStaging"));
    }

    /**
     * Sums the entries of the account's document folder plus the three webview cache folders; a
     * null folder or a failed listing adds nothing.
     */
    private long computeUserDataSize(String account) {
        File document = getDocumentPath(account);

        long size = 0L;
        File[] files = document == null ? null : document.listFiles();
        if (files != null) {
            for (File file : files) {
                size += FileUtils.getSize(file);
            }
        }
        File cache = mService.getCacheDir();
        size += FileUtils.getSize(new File(cache, "webviewCache"));
        size += FileUtils.getSize(new File(cache, "webviewCacheChromium"));
        size += FileUtils.getSize(new File(cache, "webviewCacheChromiumStaging"));
        return size;
    }

    /**
     * Extracts next to the archive and returns the first .html entry found: for .../123.zip it
     * extracts into .../123 and returns .../123/page.html, or null if no entry ends in .html. The
     * path must contain a dot, since the name is cut at the last one.
     */
    private static String unzip(String path) throws IOException {
        String outFile = path.substring(0, path.lastIndexOf("."));
        ZipUtils.unzip(new File(path), outFile);
        File outDir = new File(outFile);

        String[] files = outDir.list();
        if (files != null) {
            for (String file : files)
                if (file.endsWith(".html")) {
                    return outFile + "/" + file;
                }
        }
        return null;
    }
}
