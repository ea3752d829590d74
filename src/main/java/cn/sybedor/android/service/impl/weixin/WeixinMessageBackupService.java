/*
 * Backs up a media folder on external storage, plus an exported message-data archive, to a user's
 * cloud drive, and restores them, reporting progress through one registered IWeixinCallback.
 * startBackup and startRetrieve only check that the service is idle and start a worker thread.
 * doBackupWeixin and doWeixinRetrieve move mCurrentState through a data phase and a transfer
 * phase, and end in WEIXIN_SERVICE_FINISH. A backup uploads, in order, the scanned media files, a
 * .size manifest of the uploaded paths, the archive and a .tag marker. A restore downloads that
 * manifest and fetches each path in it. Backup history is read from the .tag files under
 * /.klive/weixin, and deleting a record first renames its tag to .delete.
 */
package cn.sybedor.android.service.impl.weixin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.sdk.FileFields;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.sdk.exception.ExceptionHelper;
import cn.sybedor.android.sdk.exception.KscException;
import cn.sybedor.android.sdk.exception.KscRuntimeException;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IWeixinCallback;
import cn.sybedor.android.service.aidl.IWeixinMessageBackupService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.aidl.WeixinMessageRecord;
import cn.sybedor.android.service.aidl.WeixinResult;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.utils.CloudPaths;
import cn.sybedor.android.utils.FileDigest;
import cn.sybedor.android.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the AIDL stub returned by getBinder and as a ServiceComponent whose lifecycle methods
 * register and unregister account events. All task state sits in instance fields that binder calls
 * and the worker thread both read.
 */
public class WeixinMessageBackupService extends IWeixinMessageBackupService.Stub implements ServiceComponent {

    private static final String LOG_TAG = "WeixinMessageService";

    /**
     * Evaluated once when the class loads, so the storage path is fixed for the life of the
     * process.
     */
    private static final String SDCARD_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Root of the scanned media tree. Backup and restore both map local paths under it to the
     * cloud directory by swapping this prefix.
     */
    private static final String WEIXIN_MEDIA_DIR = SDCARD_DIR + "/tencent/MicroMsg";

    /**
     * Values of mCurrentState. start requests are accepted only in FINISH.
     */
    public static final int WEIXIN_SERVICE_FINISH = 0;
    public static final int WEIXIN_SERVICE_BACKUP = 1;
    public static final int WEIXIN_SERVICE_RETRIEVE = 2;
    public static final int WEIXIN_SERVICE_BACKUP_DATA = 3;
    public static final int WEIXIN_SERVICE_RETRIEVE_DATA = 4;
    public static final String PREF_NAME = "service_weixin_message";
    /**
     * Prefix of the per-name preference key that holds the time of the last completed backup.
     */
    private static final String PREF_KEY_LATEST_WORKING = "weixin_backup_latest_time.";
    
    /**
     * Bare entry names skipped at any depth of the scan. A matching directory drops its whole
     * subtree, so a folder named crash anywhere below the media root is left out.
     */
    private static final Set sIngoreFiles;
    
    /**
     * 精简模式下需要备份的媒体子目录
     */
    private static final Set sBackupSimplifyFiles;
    
    static {
        sIngoreFiles = new LinkedHashSet();
        sIngoreFiles.add("watchdog");
        sIngoreFiles.add("locallog");
        sIngoreFiles.add("wallet");
        sIngoreFiles.add("crash");
        sIngoreFiles.add("xlog");
        sIngoreFiles.add("sns");
        sIngoreFiles.add("avatar");
        sIngoreFiles.add("emoji");
        sIngoreFiles.add("openapi");
        
        // Matched by isSimplifyDir against the second path segment below the media root, not
        // against an entry's own name.
        sBackupSimplifyFiles = new LinkedHashSet();
        sBackupSimplifyFiles.add("voice");
        sBackupSimplifyFiles.add("voice2");
    }

    /**
     * Number of retries after the first failed attempt, so one upload gets at most four tries.
     */
    private static final int RETRY_TIMES = 3;
    private final KscService mService;
    private final KscAccountService mAccountService;
    private final SharedPreferences mPreferences;

    /**
     * Cache filled by reloadWeixinMessageRecords and passed to the loadBackupMessageRecords
     * callback. It is created in onCreate, cleared on logout and set to null in onDestroy.
     */
    private ArrayList mRecords;

    /**
     * 当前服务状态，服务默认状态为WEIXIN_SERVICE_FINISH。备份时先为
     * WEIXIN_SERVICE_BACKUP_DATA（导出数据），上传文件时为WEIXIN_SERVICE_BACKUP；
     * 恢复时下载文件为WEIXIN_SERVICE_RETRIEVE，还原数据为WEIXIN_SERVICE_RETRIEVE_DATA；
     * 结束后回到状态WEIXIN_SERVICE_FINISH。
     */
    int mCurrentState = WEIXIN_SERVICE_FINISH;
    /**
     * 通知监听器类
     */
    volatile IWeixinCallback mCallback = null;
    /**
     * 任务完成数量
     */
    int mCurTaskCount = 0;
    /**
     * 任务总数
     */
    int mTotalTaskCount = 0;

    /**
     * 最近一次备份错误
     */
    private Throwable mTaskThrowable = null;
    /**
     * 最近一次备份错误码
     */
    private int mErrorCode = 0;
    /**
     * 微信备份模式
     */
    
    public static final int BACKUP_MODE_ALL = 0;
    /**
     * Any mode value other than SIMPLIFY makes scanFileList take every file that is not ignored.
     */
    public static final int BACKUP_MODE_SIMPLIFY = 1;
    /**
     * Defaults to simplified mode: until setBackupMode changes it, only files under voice or
     * voice2 folders are taken from the media tree.
     */
    private int mBackupMode = BACKUP_MODE_SIMPLIFY;

    /**
     * Looks up the account sub-service once. getApi uses it for every cloud call, and getDepends
     * declares the same dependency.
     */
    public WeixinMessageBackupService(KscService service) {
        mService = service;
        mAccountService = (KscAccountService) mService.getSubService("account");
        mPreferences = PreferenceUtils.getPreferences(
                service, PREF_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public IBinder getBinder() {
        return this;
    }

    /**
     * 备份服务初始化实现
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        Logger.info(LOG_TAG, "onCreate");
        // Created here rather than in the constructor, so record loading works only between
        // onCreate and onDestroy.
        mRecords = new ArrayList();

        // All four account events are registered, but onReceiveEvent acts only on LOGOUT.
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("IAccountService.EXPIRED", this);

        // Resets any state left from an earlier lifecycle, so the first start request is accepted.
        mCurrentState = WEIXIN_SERVICE_FINISH;
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        Logger.info(LOG_TAG, "onStart");
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        mRecords.clear();
        mRecords = null;

        // Mirrors the registrations in onCreate, so no account events reach this component after
        // teardown.
        mService.unregisterEventListener("IAccountService.LOGINED", this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("IAccountService.EXPIRED", this);
    }

    /** {@inheritDoc} */
    @Override
    public void onEventSent(Intent intent) {

    }

    /** {@inheritDoc} */
    @Override
    public void onReceiveEvent(ServiceComponent from, Intent intent) {
        // Only a logout sent by another component clears the cached records. The other events are
        // ignored.
        if (from != null && "IAccountService.LOGOUT".equals(intent.getAction())) {
            mRecords.clear();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onReceiveAction(Intent intent) {

    }

    /**
     * 帮助方法，用于执行任务回调
     */
    private void callback(Result result, ICallback callback) {
        // A RemoteException here means the caller's binder has gone away. It is logged and
        // swallowed, so reporting a result never throws.
        if (null != callback) {
            try {
                callback.done(result);
            } catch (RemoteException exeption) {
                Logger.error(LOG_TAG,
                        "Failed on callback.", exeption);
            }
        }
    }

    /**
     * 帮助方法，用于回调通知错误信息
     * 
     * @param key
     *            错误信息Key
     * @param msg
     *            错误信息
     * @throws RemoteException
     */
    final void handleError(String key, String msg, int errorcode, int errorState)
            throws RemoteException {
        // Callers rejecting a start request pass the current state, so a running task keeps its
        // phase; the three-argument overload passes FINISH. An existing mTaskThrowable is kept, so
        // the first error of a task is the one reported, while mErrorCode always takes the newest
        // code.
        mCurrentState = errorState;
        if (null == mTaskThrowable) {
            mTaskThrowable = new Throwable(msg);
        }
        mErrorCode = errorcode;
        Logger.debug(LOG_TAG, "onError[" + key + "]" + ":" + msg + " " + errorcode);
        // With no listener, the error is only recorded, and getServiceStatus can still return it
        // later.
        if (null != mCallback) {
            WeixinResult result = new WeixinResult(key);
            result.setError(mTaskThrowable);
            result.setErrorCode(mErrorCode);
            mCallback.onError(result);
        }
    }

    /**
     * 帮助方法，用于回调通知错误信息
     * 
     * @param key
     *            错误信息Key
     * @param msg
     *            错误信息
     * @param errorcode
     *            错误信息码
     * @throws RemoteException
     */
    private void handleError(String key, String msg, int errorcode) throws RemoteException {
        handleError(key, msg, errorcode, WEIXIN_SERVICE_FINISH);
    }

    /**
     * 帮助方法，用于回调通知备份信息
     * 
     * @param curCount
     *            当前完成数量
     * @param totalCount
     *            总数量
     * @param localPath
     *            本地文件路径
     * @param remotePath
     *            对应云上路径
     * @throws RemoteException
     */
    private void handleProgress(String key, int curCount, int totalCount, String localPath,
            String remotePath) throws RemoteException {
        // Called once per processed entry. curCount is the number of entries done so far, so on a
        // full run the last call has curCount equal to totalCount.
        if (null != mCallback) {
            WeixinResult result = new WeixinResult(key);
            result.setTotalCount(totalCount);
            result.setAlreadyCount(curCount);
            result.setLocalFile(localPath);
            result.setRemoteFile(remotePath);
            mCallback.onTransport(result);
        }
    }

    /**
     * 帮助方法，用于回调通知备份完成
     * 
     * @param key
     *            回调key
     * @param userName
     *            账号名
     * @param modifyTag
     *            任务总数
     * @throws RemoteException
     */
    private void handleComplete(String key, String userName, int modifyTag, long time)
            throws RemoteException {
        // The time is saved only when a listener is registered and the key is backup, so restores
        // never change it.
        if (null != mCallback) {
            WeixinResult result = new WeixinResult(key);
            result.setTotalCount(modifyTag);
            if (key == "backup") {
                setLatestWorkingTime(userName, time);
            }
            Logger.debug(LOG_TAG, "onComplete tag time: " + time);
            mCallback.onComplete(result);
        }
    }

    /**
     * 帮助方法，从指定位置为源头，扫描当前目录下及所有子目录下文件列表，返回文件总大小。
     */
    private long scanFileList(ArrayList fileList, File dir, int level) {
        // Returns the byte total of the files it adds, and appends only file paths to fileList,
        // never directories. level is the depth below the starting directory: 0 is the media root,
        // 1 its direct children.
        if (dir == null || fileList == null)
            return 0;

        long totalLen = 0;
        String absPath = dir.getAbsolutePath();
        String curName = dir.getName();
        // In simplified mode, anything two or more levels deep is pruned unless its second segment
        // is voice or voice2. For example, MicroMsg/x/voice2 is entered, while MicroMsg/x/image is
        // skipped with its whole subtree.
        if ((level >= 2 && mBackupMode == BACKUP_MODE_SIMPLIFY) && !isSimplifyDir(absPath)) {
            return 0;
        }
        if (isInValidateFile(curName)) {
            return 0;
        }
        // Recurses into directories, and always into the start directory at level 0. listFiles
        // returns null for an unreadable folder, which then adds nothing.
        if (!dir.isFile() || level < 1) {
            File[] tmpList = dir.listFiles();
            if (null != tmpList) {
                // 遍历搜索子文件列表
                for (int i = 0, size = tmpList.length; i < size; ++i) {
                    totalLen += scanFileList(fileList, tmpList[i], level + 1);
                }
            }
        } else if (mBackupMode != BACKUP_MODE_SIMPLIFY || isSimplifyDir(absPath)) {
            // In simplified mode, files directly under the media root are not kept, because
            // isSimplifyDir needs at least two segments.
            fileList.add(absPath);
            totalLen += dir.length();
        }
        return totalLen;
    }

    private boolean isInValidateFile(String fileName) {
        // An empty name is never treated as ignored.
        if (TextUtils.isEmpty(fileName))
            return false;

        return sIngoreFiles.contains(fileName);
    }

    private boolean isSimplifyDir(String path) {
        // Removes the media-root prefix and splits the rest. For MEDIA/x/voice/a.amr the segments
        // are x, voice and a.amr, and the second one is checked. Paths outside the root, or with a
        // single segment, give false.
        if (TextUtils.isEmpty(path) || !path.startsWith(WEIXIN_MEDIA_DIR + "/"))
            return false;

        String[] relPaths = path.replace(WEIXIN_MEDIA_DIR + "/", "").split(File.separator);
        if (null == relPaths || relPaths.length < 2)
            return false;
        return sBackupSimplifyFiles.contains(relPaths[1]);
    }

    private void readLineFromFile(String path, ArrayList list) {
        // Appends each line of the file in order, read with the platform default charset. On a
        // read error the lines already read stay in the list. An empty path adds nothing, so a
        // restore without a manifest gets an empty list.
        if (TextUtils.isEmpty(path) || list == null)
            return;

        File f = new File(path);

        BufferedReader br = null;
        try {
            String line = null;
            br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(f)));
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException e) {
            Logger.debug(LOG_TAG, "read from file failed", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createFile(File f) throws IOException {
        // Parents are created first. createNewFile leaves an existing file as it is and only
        // returns false.
        createParent(f);
        f.createNewFile();
    }

    private void createParent(File f) {
        if (f == null)
            return;

        ArrayList dirList = new ArrayList();
        // Collects the missing ancestors from the nearest to the farthest, then creates them from
        // the top down.
        File pA = f.getParentFile();
        while (!pA.exists()) {
            dirList.add(pA.getAbsolutePath());
            pA = pA.getParentFile();
        }
        for (int i = dirList.size() - 1; i >= 0; --i) {
            File tmpDir = new File((String) dirList.get(i));
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
        }
    }

    private boolean isInsideDir(File file, String baseDir) {
        try {
            // Canonical paths resolve .. segments and symlinks before the comparison, so base/../x
            // is rejected. Appending the separator keeps a sibling such as /a/bc from matching the
            // base /a/b. Any I/O error counts as outside.
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void closeFileDescriptor(FileOutputStream out) {
        // A close error is logged and swallowed, so it cannot replace the result of the write.
        if (out != null) {
            try {
                out.close();
            } catch (IOException ie) {
                Logger.debug(LOG_TAG, "close file failed", ie);
            }
        }
    }

    /**
     * 备份函数
     */
    final void doBackupWeixin(String accountName, String userName, long userID)
            throws RemoteException {
        // Rejects the call while another task runs and reports it without changing that task's
        // phase.
        if (mCurrentState != WEIXIN_SERVICE_FINISH) {
            handleError("backup", "service state is not right", 1000004, mCurrentState);
            return;
        }
        // Cleared once the state check passes, so that handleError builds a fresh Throwable from
        // its message instead of reusing the previous task's error.
        mTaskThrowable = null;
        ArrayList backupFileList = new ArrayList();
        // The export step runs in BACKUP_DATA, which getServiceStatus and registerCallback report
        // under the backup key.
        mCurrentState = WEIXIN_SERVICE_BACKUP_DATA;
        // The export is written to a per-user base path named userID_userName. initBackupFiles
        // expects the same base path with .zip added.
        String userNameBackupToponPath = ActivitiesInfoParser.getBackupPath(
                mService, userID + "_" + userName);
        int retVal = ActivitiesInfoParser.saveMicroMsgData(mService,
                userNameBackupToponPath, new RemoteContactTable(this));
        // A nonzero export result is used as the error code as it is, and handleError ends the
        // task in FINISH.
        if (0 != retVal) {
            handleError("backup", "saveMicroMsgData failed", retVal);
            return;
        }

        long totalLen = initBackupFiles(backupFileList, userName, userID);

        // A negative length means initBackupFiles failed, and error 1000003 ends the task.
        if (totalLen < 0 || backupFileList.size() <= 0) {
            handleError("backup", "init backup files failed",
                    1000003);
            return;
        }
        // Set before the transfer so registerCallback can report a total. backupFilesToCloud sets
        // it again.
        mTotalTaskCount = backupFileList.size();

        Throwable throwable = null;
        int modifyTag = 0;
        boolean bComplete = false;
        try {
            mCurrentState = WEIXIN_SERVICE_BACKUP;
            backupFilesToCloud(accountName, backupFileList, userName, userID, totalLen);
            // Success needs every entry counted. An entry skipped for its prefix, or an early stop
            // on a missing file, leaves the counter short, and the run is reported as an error
            // even without an exception.
            bComplete = mCurTaskCount == mTotalTaskCount;
        } catch (final KscRuntimeException e) {
            throwable = e.getCause();
            // Backup error codes are 1000000 plus the SDK code, so SDK code 240106 becomes
            // 1240106. Interruptions and other exceptions use 1000000 alone.
            modifyTag = 1000000 + e.getErrorCode();
            Logger.debug(LOG_TAG, "KscRuntimeException, backup failed", e);
        } catch (final KscException e) {
            throwable = e.getCause();
            modifyTag = 1000000 + e.getErrorCode();
            Logger.debug(LOG_TAG, "KscException, backup failed", e);
        } catch (final InterruptedException e) {
            throwable = e.getCause();
            modifyTag = 1000000;
            Logger.debug(LOG_TAG, "KscException, backup failed", e);
        } catch (final Exception e) {
            throwable = e.getCause();
            modifyTag = 1000000;
            Logger.debug(LOG_TAG, "Exception, backup failed", e);
        } finally {
            // Resets the phase and the counters on every way out of the transfer, so a new task
            // can start even after an exception.
            mCurrentState = WEIXIN_SERVICE_FINISH;

            mCurTaskCount = 0;
            mTotalTaskCount = 0;
        }

        // Replaces the stored error with this run's cause, which may be null; handleError then
        // builds one from its message.
        mTaskThrowable = throwable;

        if (null != throwable || !bComplete) {
            handleError("backup", "Unkown error", modifyTag);
        } else {
            // The completion time is stored under the preference key built from accountName.
            handleComplete("backup", accountName, backupFileList.size(), System.currentTimeMillis());
        }
        // Runs once the transfer step is reached, whether it succeeded or not. The early returns
        // above skip it.
        ActivitiesInfoParser.cleanUp(mService);
    }

    /**
     * Uploads the list in order and counts each entry it maps to the cloud, updating the shared
     * counters that registerCallback and doBackupWeixin read.
     */
    private void backupFilesToCloud(String accountName, ArrayList backupFileList,
            String userName, long userID, long totalLen) throws RemoteException, KscException,
            InterruptedException {

        SybedorApi api = getApi(accountName);
        int taskCount = backupFileList.size();
        mCurTaskCount = 0;
        mTotalTaskCount = taskCount;

        String WEIXIN_CLOUD_DIR = CloudPaths.getCloudDir(mService, userID);
        String WEIXIN_BACKUP_DIR = ActivitiesInfoParser.getBackupRoot(mService) + "/"
                + userID + "_" + userName;
        // This local hides the class-level SDCARD_DIR. Here it is the media root, so media files
        // land under the cloud directory without the MicroMsg prefix.
        final String SDCARD_DIR = WEIXIN_MEDIA_DIR;
        // Rebuilt with the same totalLen that initBackupFiles used, so it equals the tag path at
        // the end of the list.
        String SYNC_TAG_PATH = generateBackupTag(userName, userID, totalLen);

        Iterator iter = backupFileList.iterator();
        while (iter.hasNext()) {
            String filePath = (String) iter.next();
            File file = new File(filePath);
            // A missing file ends the whole upload without an exception. Later entries, the tag
            // among them, are not sent, and the short count makes doBackupWeixin report an error.
            if (!file.exists()) {
                Logger.debug(LOG_TAG,
                        "ready file not exists:" + filePath);
                return;
            }
            String absFliePath = file.getAbsolutePath();

            // Entries under neither root are skipped and not counted.
            if (absFliePath.startsWith(SDCARD_DIR)
                    || absFliePath.startsWith(WEIXIN_BACKUP_DIR)) {
                String cloudPath = "";
                if (absFliePath.startsWith(WEIXIN_BACKUP_DIR)) {
                    // tag文件直接上传到备份根目录
                    if (TextUtils.equals(absFliePath, SYNC_TAG_PATH)) {
                        // For example, with backup dir /r/5_bob the tag /r/5_bob/a_b_1500.tag goes
                        // to /.klive/weixin/a_b_1500.tag, where the record methods look for tags.
                        // Other files keep their relative path below the user's cloud directory.
                        cloudPath = absFliePath.replace(WEIXIN_BACKUP_DIR,
                                "/.klive/weixin");
                    } else {
                        cloudPath = absFliePath.replace(WEIXIN_BACKUP_DIR,
                                WEIXIN_CLOUD_DIR);
                    }
                } else {
                    cloudPath = absFliePath.replace(SDCARD_DIR, WEIXIN_CLOUD_DIR);
                }
                Logger.debug(LOG_TAG,
                        "ready to upload file " + file.getAbsolutePath() + " to " + cloudPath);

                // The counter starts at 3, and a retry is allowed while the decremented value is
                // at least 0. Failures leave 2, 1, 0 and then -1, which gives at most four
                // attempts, five seconds apart. Non-retryable errors stop at once.
                AtomicInteger retry = new AtomicInteger(RETRY_TIMES);
                while (true) {
                    try {
                        // A directory entry creates the cloud folder instead of uploading content.
                        if (file.isDirectory()) {
                            api.createFolder(cloudPath);
                        } else {
                            api.upload(file, cloudPath, null);
                        }
                        break;
                    } catch (final Exception e) {
                        if (ExceptionHelper.isRetryable(e)
                                && retry.decrementAndGet() >= 0) {
                            Thread.sleep(5000);
                            continue;
                        }
                        // The last failure is wrapped in a KscException and thrown, which abandons
                        // the rest of the list.
                        throw KscException.newException(e, null);
                    }
                }
                // Counted only after success, so mCurTaskCount equals the number of entries
                // transferred.
                mCurTaskCount++;
                handleProgress("backup", mCurTaskCount, taskCount,
                        file.getAbsolutePath(), cloudPath);
            }
        }
    }
    
    /**
     * Builds the upload list and returns the byte total of the media files plus the archive, or -1
     * on any failure. The list order is media files, MMDataFiles.list, the .size manifest, the
     * archive, and the tag last.
     */
    private long initBackupFiles(ArrayList backupFileList, String userName, long userID){
        if (null == backupFileList) {
            return -1;
        }
        
        long totalLen = 0;    // 所有本地文件大小
        
        // 初始化扫描微信多媒体文件
        File weixinMediaDir = new File(WEIXIN_MEDIA_DIR);
        if (weixinMediaDir.exists()) {
            // Without the media root, the total starts at 0 and only the archive and the
            // bookkeeping files are backed up.
            totalLen = scanFileList(backupFileList, weixinMediaDir, 0);
        }

        Logger.debug(LOG_TAG, "scan media files count = "
                + backupFileList.size());
        String tmpBackupPath = ActivitiesInfoParser.getBackupPath(mService,
                userID + "_" + userName); // 数据压缩包路径（不含扩展名）
        // 备份数据压缩包
        File databaseFile = new File(tmpBackupPath + ".zip");
        // The archive is required. Without it no marker files are created and the backup fails.
        if (databaseFile.exists()) {
            totalLen += databaseFile.length();
        } else {
            Logger.debug(LOG_TAG, "databaseFile not found, "
                    + databaseFile.getAbsolutePath());
            return -1;
        }
        // The manifest is named after the total. For example, 1000 bytes of media plus a 500-byte
        // archive gives 1500.size, and the tag then ends in _1500.tag.
        String syncStateFile = ActivitiesInfoParser.getBackupRoot(mService) + "/" + userID + "_"
                + userName + "/" + totalLen + ".size";
        File syncFlagFile = new File(syncStateFile);
        String backupTag = generateBackupTag(userName, userID, totalLen);

        File syncTagFile = new File(backupTag);
        try {
            // createNewFile leaves an existing file unchanged. The manifest is rewritten below,
            // and a newly created tag is empty.
            syncFlagFile.createNewFile();
            syncTagFile.createNewFile();
        } catch (IOException e) {
            Logger.debug(LOG_TAG, "create failed", e);
            return -1;
        }

        backupFileList.add(ActivitiesInfoParser.getBackupRoot(mService) + "/"
                + userID + "_" + userName + "/MMDataFiles.list");
        backupFileList.add(syncFlagFile.getAbsolutePath()); // 记录所有备份文件路径的列表文件
        backupFileList.add(tmpBackupPath + ".zip"); // 备份数据压缩包
        
        FileOutputStream out = null;
        try {
            // Writes one path per line for every entry added so far, including the manifest's own
            // path but not the tag, which is appended only after this write. getAllRetrieveFiles
            // reads these lines back to drive the restore.
            StringBuffer builder = new StringBuffer();
            for (String s : (List<String>)backupFileList) {
                builder.append(s + "\n");
            }
            out = new FileOutputStream(syncFlagFile);
            // Encoded with the platform default charset, which readLineFromFile also uses when
            // reading it back.
            out.write(builder.toString().getBytes());
            out.flush();
        } catch (FileNotFoundException e) {
            Logger.debug(LOG_TAG, "write to syncStateFile failed", e);
            return -1;
        } catch (IOException e) {
            Logger.debug(LOG_TAG, "write to syncStateFile failed", e);
            return -1;
        } finally {
            closeFileDescriptor(out);
        }
        // Appending the tag last makes it the final upload. Any earlier failure throws out of the
        // loop, so the tag reaches the cloud only after every earlier entry was handled.
        backupFileList.add(backupTag);
        return totalLen;
    }

    /**
     * Restores in two phases. RETRIEVE downloads the entries listed in the cloud manifest, then
     * RETRIEVE_DATA calls restoreMicroMsgData with the userID_userName name. Only
     * KscRuntimeException, KscException and InterruptedException are mapped to error codes; other
     * exceptions propagate after the finally block resets the state.
     */
    protected void doWeixinRetrieve(String accountName, String originUserName, long userID)
            throws RemoteException {
        if (mCurrentState != WEIXIN_SERVICE_FINISH) {
            handleError("retrive", "service state is not right",
                    2000004, mCurrentState);
            return;
        }

        mTaskThrowable = null;
        mCurTaskCount = 0;
        int totalCount = 0;
        mCurrentState = WEIXIN_SERVICE_RETRIEVE;

        boolean bComplete = false;
        Throwable throwable = null;
        int modifyTag = 0;

        // The local folder uses the encoded name, while the cloud folder is resolved from the
        // original name.
        String userName = CloudPaths.encodeName(originUserName);
        String WEIXIN_BACKUP_DIR = ActivitiesInfoParser.getBackupRoot(mService) + "/"
                + userID + "_" + userName;
        final String WEIXIN_CLOUD_DIR = CloudPaths.getUserCloudDir(mService, originUserName, userID);

        File targetRoot = new File(WEIXIN_BACKUP_DIR);
        // Created up front so the manifest download into it can succeed.
        if (!targetRoot.exists()) {
            targetRoot.mkdirs();
        }
        ArrayList fileList = new ArrayList();
        try {
            SybedorApi api = getApi(accountName);
            // 从云上开始，获取目录中文件列表
            SybedorFile rootDir = api.getMetadata(WEIXIN_CLOUD_DIR);

            fileList.clear();
            // Fills fileList with path strings read from the manifest, not with SybedorFile
            // entries. An empty list skips the download loop.
            getAllRetrieveFiles(api, fileList, rootDir, WEIXIN_BACKUP_DIR, WEIXIN_CLOUD_DIR);

            int taskCount = fileList.size();
            totalCount = taskCount;
            mTotalTaskCount = totalCount;

            File localMediaDir = new File(WEIXIN_MEDIA_DIR);
            if (taskCount > 0 && !localMediaDir.exists()) {
                // 如果存在多媒体文件，就创建本地多媒体文件根目录
                localMediaDir.mkdirs();
            }

            SybedorFile doc = null;
            // 未下载的条目沿用上一次通知的路径
            String lastCloudPath = "";
            String localPath = "";
            boolean bDataFiles = false;
            for (String path : (ArrayList<String>) fileList) {
                File localFile = null;
                String cloudPath;
                String filePath;
                bDataFiles = false;
                String backupToponPath = ActivitiesInfoParser.getBackupRoot(mService) + "/" + userID + "_" + userName;
                // Manifest lines are absolute paths recorded at backup time. Paths under this
                // user's backup folder are data files and paths under the media root are media.
                // Any other path is kept as it is and is then checked against the media root.
                if (path.startsWith(backupToponPath)) {
                    bDataFiles = true;
                    cloudPath = path.replace(backupToponPath, WEIXIN_CLOUD_DIR);
                    filePath = path.replace(backupToponPath, ActivitiesInfoParser.getBackupRoot(mService) + "/" + userID + "_" + userName);
                } else if (path.startsWith(WEIXIN_MEDIA_DIR)) {
                    cloudPath = path.replace(WEIXIN_MEDIA_DIR, WEIXIN_CLOUD_DIR);
                    filePath = path;
                } else {
                    cloudPath = path;
                    filePath = path;
                }

                localFile = new File(filePath);
                // Skips manifest entries that resolve, after .. and symlinks, outside the folder
                // they would be written to. They still count toward progress, so the totals match.
                String baseDir = bDataFiles ? backupToponPath : WEIXIN_MEDIA_DIR;
                if (!isInsideDir(localFile, baseDir)) {
                    Logger.debug(LOG_TAG, "skip file outside backup folders: " + path);
                    mCurTaskCount++;
                    handleProgress("retrive", mCurTaskCount, totalCount, localPath, lastCloudPath);
                    continue;
                }

                // Metadata is fetched for every entry that passes the check, including ones whose
                // local copy turns out to match.
                doc = api.queryMetadata(cloudPath, false, -1, -1, -1, "",
                        FileFields.name);

                // Files from the backup dir are always downloaded. A media file is downloaded
                // when it is missing locally or its digest differs from the cloud copy.
                if (bDataFiles || !localFile.exists() || !FileDigest.sha1(localFile).equals(doc.sha1)) {
                    if (doc.isFile()) {
                        try {
                            createFile(localFile);
                            api.download(cloudPath, -1, localFile, false, null);
                            localPath = localFile.getAbsolutePath();
                        } catch (IOException eo) {
                            // A download IOException does not stop the loop. Its cause is kept in
                            // throwable, and the notice repeats the previous cloud path.
                            cloudPath = lastCloudPath;
                            throwable = eo.getCause();
                            eo.printStackTrace();
                        }
                    } else if(doc.isDirectory()) {
                        // Directory entries are created locally and reported with the path from
                        // the cloud metadata.
                        File tmpDir = new File(filePath);
                        cloudPath = doc.path;
                        tmpDir.mkdirs();
                        localPath = filePath;
                    } else {
                        cloudPath = lastCloudPath;
                    }
                }else{
                    cloudPath = lastCloudPath;
                }
                mCurTaskCount++;
                handleProgress("retrive", mCurTaskCount, totalCount, localPath, cloudPath);
                // Kept for the next notice, in case that entry is skipped or unchanged.
                lastCloudPath = cloudPath;
            }

            // The counters are zeroed for the data phase, so getServiceStatus reports 0 of 0 while
            // restoreMicroMsgData runs.
            mCurrentState = WEIXIN_SERVICE_RETRIEVE_DATA;

            // 开始恢复数据
            mCurTaskCount = 0;
            mTotalTaskCount = 0;
            int retVal = ActivitiesInfoParser.restoreMicroMsgData(mService,
                    userID + "_" + userName, new RemoteContactTable(this));

            // A nonzero restore result becomes the error code as it is, without the 2000000
            // offset.
            if (0 == retVal) {
                bComplete = true;
            } else {
                modifyTag = retVal;
            }
        } catch (final KscRuntimeException e) {
            throwable = e.getCause();
            // Restore error codes are 2000000 plus the SDK code.
            modifyTag = 2000000 + e.getErrorCode();
            Logger.debug(LOG_TAG,
                    "retrieve failed", e);
        } catch (final KscException e) {
            throwable = e.getCause();
            modifyTag = 2000000 + e.getErrorCode();
            Logger.debug(LOG_TAG,
                    "retrieve failed", e);
        } catch (final InterruptedException e) {
            throwable = e.getCause();
            modifyTag = 2000000;
            Logger.debug(LOG_TAG,
                    "retrieve failed", e);
        } finally {
            mCurrentState = WEIXIN_SERVICE_FINISH;
            // Compares the counters as they stand when the finally block runs, before they are
            // zeroed.
            bComplete = bComplete && (mCurTaskCount == mTotalTaskCount);
            mCurTaskCount = 0;
            mTotalTaskCount = 0;
        }

        mTaskThrowable = throwable;

        if (null != throwable || !bComplete) {
            handleError("retrive", "Unknow error", modifyTag);
        } else {
            // Reports the manifest entry count. The fourth argument is only logged, because the
            // time is stored for the backup key alone.
            handleComplete("retrive", accountName, totalCount, userID);
        }
        // Runs after both success and a mapped failure.
        ActivitiesInfoParser.cleanUp(mService);
    }

    /**
     * Depth-first, pre-order listing that adds each entry before its children. Children already
     * present in the metadata are used directly. Otherwise the folder's metadata is fetched once,
     * and if that fails the error is printed and the subtree left out.
     */
    public void getAllFiles(SybedorApi api, ArrayList fileList, SybedorFile dir) {
        if (dir == null)
            return;

        fileList.add(dir);
        if (dir.isDirectory()) {
            List childFiles = dir.getChildren();
            if (childFiles != null) {
                int count = childFiles.size();
                SybedorFile doc = null;
                for (int i = 0; i < count; i++) {
                    doc = (SybedorFile) childFiles.get(i);
                    getAllFiles(api, fileList, doc);
                }
            } else {
                try {
                    SybedorFile mEntry = api.getMetadata(dir.path);
                    if (mEntry != null) {
                        childFiles = mEntry.getChildren();
                        if (childFiles != null) {
                            int count = childFiles.size();
                            SybedorFile doc = null;
                            for (int i = 0; i < count; i++) {
                                doc = (SybedorFile) childFiles.get(i);
                                getAllFiles(api, fileList, doc);
                            }
                        }
                    }
                } catch (KscRuntimeException e) {
                    e.printStackTrace();
                } catch (KscException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks only at the direct children of the cloud root for a name ending in .size. It downloads
     * the first one that succeeds to the matching local path and reads its lines into fileList.
     */
    public void getAllRetrieveFiles(SybedorApi api, ArrayList fileList,
            SybedorFile dir, String localRoot, String remoteRoot) {
        if (dir == null || !dir.isDirectory())
            return;

        List childFiles = dir.getChildren();
        String localSyncFlagPath = "";
        if (childFiles != null) {
            int count = childFiles.size();
            SybedorFile doc = null;
            for (int i = 0; i < count; i++) {
                doc = (SybedorFile) childFiles.get(i);
                String path = doc.path;
                if (path.endsWith(".size")) {
                    try {
                        // For example, with remoteRoot /c/5 and localRoot /r/5_bob, /c/5/1500.size
                        // maps to /r/5_bob/1500.size. A name that resolves outside localRoot is
                        // skipped.
                        File f = new File(localRoot, path.replace(remoteRoot, ""));
                        if (!isInsideDir(f, localRoot)) {
                            continue;
                        }
                        // The path is recorded before the download, so after a failed download it
                        // still names the file just created, and the loop goes on to the next
                        // .size entry.
                        localSyncFlagPath = f.getAbsolutePath();
                        try {
                            createFile(f);
                        } catch (IOException eo) {
                            eo.printStackTrace();
                        }
                        api.download(path, -1, f, false, null);
                        // Stops at the first successful download, so when there are several .size
                        // files the first one listed is used.
                        break;
                    } catch (KscRuntimeException e) {
                        e.printStackTrace();
                    } catch (KscException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // fileList receives plain path strings, one per line of the .size file, not SybedorFile
        // entries.
        readLineFromFile(localSyncFlagPath, fileList);
    }

    /**
     * 获取远程目录下的文件列表
     * @param accountName
     * @param path
     * @return
     */
    private List getSybedorFileList(String accountName, String path) throws KscException {
        // Returns the children only when the path is a directory; otherwise null, which callers
        // treat as no records.
        SybedorFile doc = getSybedorFile(accountName, path);
        if (doc != null && doc.isDirectory()) {
            return doc.getChildren();
        }
        return null;
    }

    /**
     * 获取远程目录的备份文件数量
     * @param accountName
     * @return
     */
    private int getWeixinMessageRecordsCount(String accountName) throws KscException {
        // Counts every .tag file without the name parsing or the mediaSize filter used by
        // reloadWeixinMessageRecords, so the result can exceed the number of loaded records.
        int count = 0;
        List kuaiPandocs = getSybedorFileList(accountName, "/.klive/weixin");
        if (kuaiPandocs != null && kuaiPandocs.size() > 0) {
            for (SybedorFile tmpE : (List<SybedorFile> )kuaiPandocs) {
                if (tmpE.isFile() && tmpE.path.endsWith(".tag")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 从云端重新加载备份记录列表
     * @param accountName
     */
    private void reloadWeixinMessageRecords(String accountName) throws KscException {
        // Cleared first, so a failure partway through leaves only the records parsed before it.
        if (mRecords != null) {
            mRecords.clear();
        }
        List kuaiPandocs = getSybedorFileList(accountName, "/.klive/weixin");

        if (kuaiPandocs != null && kuaiPandocs.size() > 0) {

            WeixinMessageRecord record = null;
            String[] info = null;

            for (SybedorFile tmpE : (List<SybedorFile>)kuaiPandocs) {
                if (tmpE.isFile() && tmpE.path.endsWith(".tag")) {
                    String displayName = "";
                    String secondaryPath = "";
                    int modifyTag = 0;
                    long userID = 0;
                    long mediaSize = 0;
                    // 文件名格式：account&modifyTag_displayName&userName&secondaryPath_userID_mediaSize.tag
                    info = tmpE.name.replaceAll("\\.tag$", "").split("&", 4); // 以“&”作为分割符分割字符串
                    // Names with fewer than four &-separated parts are ignored, and the limit of 4
                    // keeps any further & inside the last part. For example,
                    // A&3_Disp&User&Sec_42_1500.tag gives modifyTag 3, displayName Disp, userName
                    // User, secondaryPath Sec, userID 42 and mediaSize 1500.
                    if (null != info && info.length == 4) {    
                        String account = info[0];
                        String modifyInfo = info[1];
                        if (!TextUtils.isEmpty(modifyInfo)) {
                            String[] modify = modifyInfo.split("_",2);
                            // A non-numeric modifyTag, or a part without _, throws out of the
                            // whole reload, and loadBackupMessageRecords passes that error to its
                            // callback.
                            modifyTag = Integer.valueOf(modify[0]);
                            displayName = modify[1];
                        }
                        String userName = info[2];
                        String cloudInfo = info[3];
                        if (!TextUtils.isEmpty(cloudInfo)) {
                            // The limit of 3 keeps any further _ inside the size part. Fewer than
                            // three parts throws.
                            String[] cloudModify = cloudInfo.split("_",3);
                            secondaryPath = cloudModify[0];
                            userID = Long.valueOf(cloudModify[1]);
                            mediaSize = Long.valueOf(cloudModify[2]);
                        }
                        
                        // The record's cloud path is rebuilt from the parsed parts, while the
                        // tag's own path is stored separately for deletion.
                        String cloudPath = "/.klive/weixin/"+account+"&"+modifyTag+"/"+displayName+"&"+userName+"&"+secondaryPath+"/"+userID;
                        // Tags whose size part is 0 produce no record.
                        if(mediaSize > 0 && !cloudPath.equals("/.klive/weixin///")){
                            record = new WeixinMessageRecord(account, modifyTag,
                                secondaryPath, userName, displayName, userID, mediaSize,cloudPath, tmpE.path);
                            mRecords.add(record);
                        }
                        
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getBackupStatus() {
        return mCurrentState;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setBackupMode(int mode) {
        // Takes effect at the next scan. Any int is stored, and any value other than SIMPLIFY acts
        // as full mode.
        mBackupMode = mode;
    }
    
    /** {@inheritDoc} */
    @Override
    public int getBackupMode() {
        return mBackupMode;
    }

    @Override
    public void startBackup(String accountName, String userName, long userID)
            throws RemoteException {
        // Only the idle check happens here. The call returns as soon as the worker thread has been
        // started.
        if (mCurrentState != WEIXIN_SERVICE_FINISH) {
            handleError("backup", "service is running backup",
                    1000004, mCurrentState);
            return;
        }
        Thread thread = new Thread(new ArticlesParser(
                this, accountName, userName, userID));
        thread.start();
    }

    /** {@inheritDoc} */
    @Override
    public void startRetrieve(String accountName, String userName,
            long userID) throws RemoteException {
        if (mCurrentState != WEIXIN_SERVICE_FINISH) {
            // Reports a busy service under the backup key, with the restore code 2000004.
            handleError("backup", "service is running backup",
                    2000004, mCurrentState);
            return;
        }
        Thread thread = new Thread(
                new AuthorizeTokenInfoParser(this, accountName, userName,
                        userID));
        thread.start();
    }

    /** {@inheritDoc} */
    @Override
    public long needKeepService() {
        return 0;
    }

    /**
     * 注册监听器
     * 
     * @param callback
     *            注册监听器的引用
     */
    @Override
    public void registerCallback(IWeixinCallback callback)
            throws RemoteException {
        // Only one listener is kept, so a new registration replaces the previous one.
        mCallback = callback;

        // 如果当前服务在工作，注册时先给界面发送信息
        if (null != mCallback && null == mTaskThrowable
                && WEIXIN_SERVICE_FINISH != mCurrentState) {
            WeixinResult rs = null;
            // BACKUP and BACKUP_DATA are both reported under backup, and the two restore phases
            // under retrive.
            if (WEIXIN_SERVICE_BACKUP == mCurrentState
                    || WEIXIN_SERVICE_BACKUP_DATA == mCurrentState) {
                rs = new WeixinResult("backup");
            } else {
                rs = new WeixinResult("retrive");
            }
            rs.setAlreadyCount(mCurTaskCount);
            rs.setTotalCount(mTotalTaskCount);
            rs.setStatus(mCurrentState);
            mCallback.onTransport(rs);
        }
    }

    /**
     * 返回service当前通知内容，用于给UI通知刷新
     */
    @Override
    public WeixinResult getServiceStatus() {
        WeixinResult result = null;

        // Progress counts are set only in the two data phases, and an unknown state returns null.
        // A recorded error is attached in every named state, FINISH included, so the last failure
        // stays visible until the next task clears it.
        switch (mCurrentState) {
            case WEIXIN_SERVICE_FINISH:
                result = new WeixinResult();
                result.setStatus(mCurrentState);
                break;
            case WEIXIN_SERVICE_BACKUP:
                result = new WeixinResult("backup");
                result.setStatus(mCurrentState);
                break;
            case WEIXIN_SERVICE_RETRIEVE:
                result = new WeixinResult("retrive");
                result.setStatus(mCurrentState);
                break;
            case WEIXIN_SERVICE_BACKUP_DATA:
                result = new WeixinResult("backup");
                if (null == mTaskThrowable) {
                    result.setAlreadyCount(mCurTaskCount);
                    result.setTotalCount(mTotalTaskCount);
                }
                result.setStatus(mCurrentState);
                break;
            case WEIXIN_SERVICE_RETRIEVE_DATA:
                result = new WeixinResult("retrive");
                if (null == mTaskThrowable) {
                    result.setAlreadyCount(mCurTaskCount);
                    result.setTotalCount(mTotalTaskCount);
                }
                result.setStatus(mCurrentState);
                break;
            default:
                break;
        }

        if (result != null && null != mTaskThrowable) {
            result.setError(mTaskThrowable);
            result.setErrorCode(mErrorCode);
        }
        return result;
    }

    /**
     * 解除注册监听接口
     */
    @Override
    public void unregisterCallback() {
        mCallback = null;
    }

    /**
     * 删除备份历史记录
     */
    @Override
    public void removeBackupMessageRecords(String accountName, WeixinMessageRecord record,
            ICallback callback) {
        // The Result keeps the caller's spelling of the account name. The lower-cased form is used
        // only for the API lookups.
        Result result = new Result(accountName);
        accountName = accountName == null ? null : accountName.toLowerCase();
        Throwable taskError = null;
        SybedorApi api = null;
        try {
            api = getApi(accountName);
            if (api == null) {
                taskError = new KscRuntimeException(500001, "Account not login");
            } else {
                if (record != null) {
                    // 将记录的tag文件重命名为.delete标记
                    String weixinMessagePath = record.getTagPath();
                    // For example, .../x_y_1500.tag becomes .../x_y_1500.delete. A KscException
                    // with code 240401 is ignored here and in the deletes below, while any other
                    // code aborts the call and is reported.
                    String logDel = weixinMessagePath.replaceAll("\\.tag$", ".delete");
                    try {
                        api.move(weixinMessagePath, logDel);
                    } catch (KscException e) {
                        if(e.getErrorCode() != 240401){
                            throw e;
                        }
                    }
                }
                
                // Every .delete marker found is processed, not only the one just made, so markers
                // left by an earlier failed call are tried again.
                List toDeletePaths = getSybedorFileList(accountName, "/.klive/weixin");
                if (toDeletePaths != null && toDeletePaths.size() > 0) {
                    for (Iterator iterator = toDeletePaths.iterator(); iterator
                            .hasNext();) {
                        SybedorFile tmpE = (SybedorFile) iterator.next();
                        if (tmpE.isFile() && tmpE.path.endsWith(".delete")) {
                            // For example, /.klive/weixin/x_y_1500.delete becomes
                            // /.klive/weixin/x/y/1500 once underscores turn into slashes. Cutting
                            // at the last slash gives /.klive/weixin/x/y, the folder that is
                            // deleted.
                            String tmpPath = tmpE.path.replaceAll("\\.delete$", "")
                                    .replaceAll("_", "/");
                            final String cloudPath = tmpPath.substring(0,
                                    tmpPath.lastIndexOf("/"));
                            try {
                                api.delete(cloudPath, false);
                            } catch (KscException e) {
                                if(e.getErrorCode() != 240401){
                                    throw e;
                                }
                            }

                            try {
                                // The marker is removed last, so if the folder delete fails with
                                // another code the marker stays for the next sweep.
                                api.delete(tmpE.path, false);
                            } catch (KscException e) {
                                if(e.getErrorCode() != 240401){
                                    throw e;
                                }
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interruption is reported at once and the method returns.
            result.setError(e);
            Logger.warn(LOG_TAG,
                    "remove weixin record meet error", e);
            callback(result, callback);
            return;
        } catch (Throwable e) {
            // Any other failure, including the login error from getApi, is reported through the
            // callback below.
            taskError = e;
        }

        if (taskError != null) {
            result.setError(taskError);
            Logger.warn(LOG_TAG,
                    "remove weixin record meet error", taskError);
        }

        callback(result, callback);
    }

    /**
     * 加载备份历史记录
     */
    @Override
    public void loadBackupMessageRecords(String accountName, ICallback callback) {
        Result result = new Result(accountName);
        try {
            // 加载所有备份的微信记录存储在微信目录列表
            reloadWeixinMessageRecords(accountName);
            // Sorted by the reverse of the records' natural order before being handed over.
            Collections.sort(mRecords, Collections.reverseOrder());
            result.setParcelableListResult(mRecords);
        } catch (final Throwable e) {
            result.setError(e);
        } finally {
            // Runs in finally, so the caller hears back on both success and failure.
            callback(result, callback);
        }
    }

    public static ArrayList createProvider(BaseDataProvider provider,String path) {
        return null;
    }

    /**
     * 获取云端备份记录数量
     */
    @Override
    public int getBackupMessageRecordsCount(String accountName) {
        int count = 0;
        try {
            // Any failure is logged and reported as a count of 0.
            count = getWeixinMessageRecordsCount(accountName);
        } catch (final Throwable e) {
            Logger.error(LOG_TAG, "weixin record error",e);
        }
        return count;
    }

    /**
     * 生成本地备份目录下的tag文件路径
     * 
     * @param userName
     * @param userID
     * @param totalLen
     * @return
     */
    private String generateBackupTag(String userName, long userID, long totalLen) {
        // Turns the user's cloud directory into a file name: the /.klive/weixin/ prefix is dropped
        // and the remaining slashes become underscores. For example, the cloud dir
        // /.klive/weixin/a/b with totalLen 1500, userID 5 and user bob gives
        // backupRoot/5_bob/a_b_1500.tag.
        String cloudPath = CloudPaths.getCloudDir(mService, userID)
                .replace("/.klive/weixin" + File.separator, "").replace("/", "_");
        return ActivitiesInfoParser.getBackupRoot(mService) + "/" + userID + "_"
                + userName + "/" + cloudPath + "_" + totalLen
                + ".tag";
    }

    private SybedorFile getSybedorFile(String accountName, String path) throws KscException {
        // Turns an interrupted metadata call into a KscException with ErrorCode.INTERRUPTED, so
        // callers handle a single checked type.
        SybedorApi client = getApi(accountName);
        try {
            return client.getMetadata(path);
        } catch (InterruptedException e) {
            throw new KscException(cn.sybedor.android.sdk.exception.ErrorCode.INTERRUPTED, e);
        }
    }

    private SybedorApi getApi(String accountName) throws KscException {
        // Throws error 240106 when the account has no unexpired client, so callers never receive
        // null.
        SybedorApi client = mAccountService.getUnexpiredApi(accountName);
        if (client == null)
            throw new KscException(240106,
                    "account not logined:" + accountName.intern());
        return client;
    }

    /**
     * 获取当前最后一次工作时间
     */
    @Override
    public long getLastBackupTime(String userName) {
        // Returns 0 when nothing has been stored for this name.
        return mPreferences.getLong(PREF_KEY_LATEST_WORKING + userName, 0);
    }

    /**
     * 保存当前最后一次工作时间
     */
    private void setLatestWorkingTime(String userName, long time) {
        // commit writes synchronously on the calling thread.
        mPreferences.edit().putLong(PREF_KEY_LATEST_WORKING + userName, time)
                .commit();
    }

    public static String[] getDepends() {
        // Names the account sub-service that the constructor looks up.
        return new String[] { "account" };
    }
}
