/*
 * Gets a remote file onto the device and then either opens it or hands its local path back to the
 * caller. onCreate sends image files that should be opened straight to an image viewer. For
 * everything else it runs a preparation step in the background, and onServiceReady then compares
 * the remote SHA-1 with an indexed local copy, or looks for any local file with the same hash to
 * copy. When no usable local copy exists, a row is inserted or reused in the transfer provider,
 * and a broadcast receiver follows that row's id until it completes or fails. Provider updates and
 * file copies run through a Handler on the application's worker thread, while dialogs and the
 * network check go back to the UI thread.
 */
package cn.sybedor.android.operations;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.DialogArgsBuilder;
import cn.sybedor.android.app.DialogCallbacks;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.filebrowser.DirectoryRefresher;
import cn.sybedor.android.imageview.KpImageViewActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.FileTypeDefine;
import cn.sybedor.android.provider.KssFile;
import cn.sybedor.android.provider.Trans;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.TransProvider;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.ILocalIndexService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.service.impl.transport.TransportParams;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.util.TimeFormatter;
import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.widget.AlertDialog;
import cn.sybedor.android.widget.DialogBuilder;

import java.io.File;
import java.util.HashMap;

/**
 * Result codes set here are RESULT_OK with INTENT_EXTRA_DEST_PATH, RESULT_CANCELED, and 3 from
 * onDownloadFailed.
 */
public class OpenRemoteFileActivity extends OperationBaseActivity implements DialogCallbacks{

    private static final String TAG = "OpenRemoteFileActivity";

    private static final String ARG_PATH = "path";

    /**
     * Message codes for the worker-thread handler. They are sent from dialog clicks, service
     * callbacks, onDownloadFailed and onExistingFilesLoaded, and dispatched in
     * handler.handleMessage.
     */
    private static final int MSG_ENQUEUE = 1001;

    private static final int MSG_CANCEL = 1002;

    private static final int MSG_UPLOAD_LOCAL = 1003;

    private static final int MSG_NAMES_LOADED = 1004;

    private static final int MSG_DOWNLOAD_IN_BACKGROUND = 1005;


    /**
     * 开启本地文件,用来区分是否需要打开本地文件。
     */
    public static final String INTENT_EXTRA_OPEN_LOCAL = "extra_is_open_local";
    /**
     * 下载的目标路径
     */
    public static final String INTENT_EXTRA_DEST_PATH = "extra_dest_path";
    /**
     * 可以为后台传输服务存入一些附加的信息。
     */
    public static final String INTENT_EXTRA_TRANS_EXTRA = "extra_trans_extra";

    /**
     * Progress value carried in the progress dialog's arguments; prepareDialog treats a missing or
     * negative value as indeterminate.
     */
    private static final String ARG_PROGRESS = "extra_progress";

    /**
     * Confirmation shown on a mobile network before a transfer starts; its title, message and
     * buttons come from onBuildDialogFragment rather than createDialog.
     */
    private static final String TAG_OPEN_IN_WIFI = "dlg:open_in_3g";

    /**
     * Shown when the local file's SHA-1 differs from the remote one; it offers to download the
     * remote copy, upload the local one as a numbered copy, or open the local file.
     */
    private static final String TAG_CONFLICT = "dlg:open_file_conflict";

    /**
     * Non-cancelable progress dialog shown once a transfer row is ready; its positive button moves
     * the download to the background and its negative button cancels it.
     */
    private static final String TAG_OPEN_PROGRESS = "dlg:open_progress";

    /**
     * 必须要有的参数：下载的原始路径
     */
    String sourcePath;
    /**
     * 下载的目标路径
     */
    String destPath;
    /**
     * Row id of the transfer in TransProvider. It is set only by startOrUpdateTrans, and it is
     * used both by the receiver to pick out this transfer's broadcasts and by the cancel and
     * background updates to address the row.
     */
    private long transId;
    /**
     * 远程的文件
     */
    KssFile remoteFile;
    /**
     * 是否开启已下载本地文件，用来区分是否需要打开本地文件。
     */
    private boolean openLocal;
    /**
     * Names already in the remote parent folder, filled by onExistingFilesLoaded; saveAsCopy
     * checks candidate names against its keys.
     */
    private HashMap existingNames;
    /**
     * Extra text for the transfer row, taken from INTENT_EXTRA_TRANS_EXTRA. startOrUpdateTrans may
     * replace a null value with the immediate tag, and enqueueTransfer stores whatever value it
     * holds at that point.
     */
    private String extraTrans;

    /**
     * 创造一个打开远程文件的intent。
     * @param sourcePath 要下载的路径
     * @param destPath 下载的目标路径,如果不设置，将会下载到配置中放文件的地方。
     * @param extraTrans 可以为后台传输服务存入一些附加的信息。
     * @param openLocal 是否需要打开下载的本地文件
     * @param extras 其他一些自己处理的自定义数据。
     */
    public static Intent createIntent(final Context context,
            final String sourcePath,
            String destPath,
            String extraTrans,
            boolean openLocal,
            Bundle extras) {
        
        // Null and empty paths both throw here, before any intent is built.
        if (TextUtils.isEmpty(sourcePath)) {
            throw new NullPointerException("Download path can't be empty");
        }
        
        Intent intent = new Intent(context, OpenRemoteFileActivity.class);
        intent.putExtra(ARG_PATH, sourcePath);
        intent.putExtra(INTENT_EXTRA_DEST_PATH, destPath);
        intent.putExtra(INTENT_EXTRA_OPEN_LOCAL, openLocal);
        // Caller extras are merged after the three fixed extras, so a caller key with the same
        // name overrides the path, destination or openLocal value.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The transfer extra is added only when non-empty, so onCreate reads null both for an
        // empty string and for none.
        if (!TextUtils.isEmpty(extraTrans)) {
            intent.putExtra(INTENT_EXTRA_TRANS_EXTRA, extraTrans);
        }
        return intent;
    }
    
    private void showProgress(int progress) {
        // Wraps the value so prepareDialog can read it back from the dialog's arguments;
        // createDialog builds the progress view only when arguments exist.
        Bundle arg = new Bundle();
        arg.putInt(ARG_PROGRESS, progress);
        showDialogFragment(TAG_OPEN_PROGRESS, arg);
    }
    
    private void checkRemoteSha1(ServiceProvider provider) {
        ILocalIndexService mLIService = provider
                .getService(ILocalIndexService.class);
        try {
            // Asks the local index for the SHA-1 it holds for sourcePath and compares it in the
            // callback with the remote entry's sha1. No local hash queues a transfer, equal hashes
            // open or return the existing file, and different hashes let the user choose in the
            // conflict dialog.
            mLIService.getSha1(getAccount(), sourcePath, 
                    new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    String remoteSha1 = remoteFile.getString(
                            "sha1");
                    String localSha1 = (String) result.getResult();
                    if (TextUtils.isEmpty(localSha1)) {
                        handler.sendEmptyMessage(MSG_ENQUEUE);
                    } else if (TextUtils.equals(localSha1, remoteSha1)){
                        openLocalOrReturn();
                    } else {
                        // Dialog work is posted to the UI thread, since this binder callback may
                        // be delivered on another thread.
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                showDialogFragment(TAG_CONFLICT);
                            }
                            
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Any failure in the lookup, including the remote call, ends the activity through the
            // failure path.
            Logger.e(TAG, "check file error", e);
            onDownloadFailed();
        }
    }
    
    private void checkLocalFile(ServiceProvider provider) {
        ILocalIndexService mLIService = provider
                .getService(ILocalIndexService.class);
        try {
            String remoteSha1 = remoteFile.getString(
                    "sha1");
            // Looks for any local file indexed under the remote SHA-1. When one exists,
            // downloadTask copies it to destPath instead of downloading again.
            String path = mLIService.find(getAccount(), 
                    remoteSha1);
            if (TextUtils.isEmpty(path)) {
                dismissProgress(TAG);
                handler.sendEmptyMessage(MSG_ENQUEUE);
            } else {
                downloadTask.execute(path);
            }
        } catch (Exception e) {
            Logger.e(TAG, "check local error", e);

            dismissProgress(TAG);
            onDownloadFailed();
        }
    }
    
    /**
     * Copies an already indexed local file to destPath off the UI thread, then opens or returns it
     * on success. Being a single AsyncTask instance, it can be executed only once, so
     * checkLocalFile can use it once per activity.
     */
    AsyncTask<String, Integer, Boolean> downloadTask = 
            new AsyncTask<String, Integer, Boolean>() {
        String tempFullPath;
        
        @Override
        protected Boolean doInBackground(final String... params) {
            tempFullPath = params[0];
            File tempFile = new File(tempFullPath);
            return FileUtils.copyFile(tempFile, new File(destPath));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                openLocalOrReturn();
            } else {
                onDownloadFailed();
            }
        }
        
    };
    
    /**
     * Reached on the UI thread through MSG_ENQUEUE. An invalid account cancels at once. On a
     * mobile network the user is asked first, and the prompt's positive button then calls
     * startOrUpdateTrans, just as other networks do directly.
     */
    final void startDownloadWithNetworkCheck() {
        if (!AccountCheckHelper.checkAccount(this,
                getSupportFragmentManager(), getAccount())) {
            finishCanceled();
            return;
        }
        
        boolean isIn3G = NetworkUtils.isMobileNetwork(this);
        if (isIn3G) {
            showDialogFragment(TAG_OPEN_IN_WIFI);
        } else {
            startOrUpdateTrans();
        }
    }
    
    /**
     * Marks the transfer's destination as cancelled and closes with RESULT_CANCELED; it is reached
     * from the progress dialog's negative button via MSG_CANCEL with arg1 0.
     */
    final void markDestCancelled() {
        updateDestCancelled();
        finishCanceled();
    }

    private void updateDestCancelled() {
        ContentValues values = new ContentValues();
        // dest_state 5 is written to the row in transId; startOrUpdateTrans writes 0 when it
        // reuses a row.
        values.put("dest_state", 5);
        getContentResolver().update(
                ContentUris.withAppendedId(TransProvider.getContentUri(), transId),
                values, null, null);
    }
    
    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * MSG_CANCEL carries arg1 1 so the worker only updates the row; markDestCancelled would also
     * set RESULT_CANCELED and finish a second time.
     */
    final void onDownloadFailed() {
        handler.obtainMessage(MSG_CANCEL, 1, 0).sendToTarget();
        
        dismissDialogFragment(TAG_OPEN_PROGRESS);
        showToast(R.string.toast_download_failed);
        setResult(3);
        finish();
    }
    
    private void returnDestPath() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DEST_PATH, destPath);
        setResult(RESULT_OK, intent);
        
        finish();
    }
    
    private void startOrUpdateTrans() {
        // Matches an earlier transfer for the same source and destination whose state is neither 4
        // nor 5. Repeated opens therefore reuse one row instead of inserting duplicates, and only
        // the first match is used.
        String selection = SqlUtils.and(
                SqlUtils.equalTo("_from", sourcePath),
                SqlUtils.equalTo("_to", destPath),
                SqlUtils.format("%s NOT IN ( %s )",
                        new String[] {
                                "state",
                                SqlUtils.joinValues(4, 5)}));

        Cursor c = null;
        TransItem item;
        try {
            c = getContentResolver().query(
                    TransProvider.getContentUri(),
                    new String[] {
                            "_id",
                            "_from",
                            "_to",
                            "extras",
                            "priority"
                    }, selection, null, null);
            
            if (c != null && c.moveToFirst()) {
                item = new TransItem(c);
            } else {
                item = null;
            }
        } finally {
            IoUtils.closeQuietly(TAG, c);
        }
        
        // Network type is 0 on a mobile network and 10 otherwise; enqueueTransfer uses the same
        // rule.
        int netType = NetworkUtils.isMobileNetwork(this) ? 0 : 10;
        
        // A new row gets priority 0, and its extras always include tag_trans_immedialely. For
        // example, extraTrans "x" adds both "x" and the tag, an extraTrans that already contains
        // the tag adds it once, and no extraTrans adds only the tag.
        if (item == null) {
            TransportParams builder = new TransportParams(getAccount(), false,
            		sourcePath);
            builder.setNetType(netType);
            builder.setPriority(0);
            if (!TextUtils.isEmpty(extraTrans)) {
                builder.addExtra("extras", extraTrans);
                if (!extraTrans.contains("tag_trans_immedialely")) {
                    builder.addExtra("extras", "tag_trans_immedialely");
                }
            } else {
                builder.addExtra("extras", "tag_trans_immedialely");
            }
            
            ContentValues values = builder.build(destPath);
            Uri inserted = getContentResolver().insert(
                    TransProvider.getContentUri(),
                    values);
            // The inserted row's id becomes transId so the receiver can match this transfer's
            // broadcasts.
            transId = ContentUris.parseId(inserted);
        } else {
            // For a reused row, its id becomes transId, and its net type, priority and extras are
            // rewritten with the current settings.
            transId = ContentUris.parseId(item.getUri());
            item.setInt("net_type",	netType);
            item.setInt("priority", 0);
            
            // dest_state goes back to 0 for every state except 1, so a row earlier marked 5 by a
            // cancel is cleared; for state 1 it is left as it is.
            if (item.getState() != 1) {
                item.setInt("dest_state", 0);
            }
            
            // An existing row's extras are replaced by extraTrans alone, with the tag used only
            // when extraTrans is null. The field itself is changed, and enqueueTransfer later sees
            // the new value.
            if (extraTrans == null) {
            	extraTrans = "tag_trans_immedialely";
            }
            item.setString("extras", extraTrans);
            
            // The update is sent only when TransItem reports uncommitted changes, and it writes
            // just those values.
            if (item.needCommitChange()) {
                ContentValues values = item.getUncommitedValues(false);
                getContentResolver().update(
                        item.getUri(),
                        values, null, null);
            }
        }

        // The progress dialog starts as a determinate bar at 0.
        showProgress(0);
    }
    
    /**
     * Runs on the worker thread after the progress dialog's background button, and always ends
     * with RESULT_CANCELED; the transfer row itself is not cancelled here.
     */
    final void resetPendingTrans() {
        String selection = SqlUtils.and(
                SqlUtils.equalTo("account", getAccount()),
                SqlUtils.equalTo("priority", 20),
                SqlUtils.equalTo("_from", sourcePath),
                SqlUtils.equalTo("_to", destPath),
                SqlUtils.format("%s NOT IN ( %s )",
                        new String[] {
                                "state",
                                SqlUtils.joinValues(4, 5)}));
        
        Cursor c = null;
        int count;
        try {
            c = getContentResolver().query(
                    TransProvider.getContentUri(), 
                    new String[] {"_id"}, 
                    selection, null, null);
            // A null cursor gives -1, which the check below treats like no match.
            count = c != null ? c.getCount() : -1;
        } finally {
            IoUtils.closeQuietly(TAG, c);
        }

        // With no matching row, this transfer gets priority 20 and empty extras, which removes
        // tag_trans_immedialely. If a matching row already exists, this row keeps priority 0.
        if (count <= 0) {
            ContentValues values = new ContentValues();
            values.put("priority", 20);
            values.put("extras", "");
            getContentResolver().update(
                    ContentUris.withAppendedId(
                            TransProvider.getContentUri(), transId), 
                            values, 
                            null, 
                            null);
        }
        finishCanceled();
    }
    
    /**
     * Runs on the worker thread after the remote folder's names are loaded. It keeps the
     * conflicting local file, copies it under the first free numbered name, and queues that copy
     * for transfer into the source's remote folder, so neither version is overwritten.
     */
    final void saveAsCopy() {
        File conflictFile = new File(destPath);
        String name = conflictFile.getName();
        String folder = conflictFile.getParent();
        
        // Splits at the last dot: "report.doc" gives base "report" and ext ".doc", "notes" gives
        // ext "", and ".profile" gives an empty base, so its first candidate is "(1).profile".
        int extPot = name.lastIndexOf(".");
        String ext;
        if (extPot >= 0) {
            ext = name.substring(extPot);
        } else {
            ext = "";
        }
        String baseName = name.substring(0, extPot >= 0 ? extPot : name.length());
        
        File newDestFile;
        // Counts up from 1 until a name is free both remotely (existingNames) and locally; for
        // example, with "report(1).doc" taken, the result is "report(2).doc". existingNames must
        // already be set before this runs.
        for (int i = 1; ; i++) {
            name = baseName + "(" + i + ")" + ext;
            newDestFile = new File(folder, name);
            if (existingNames.containsKey(name) || newDestFile.exists()) {
                continue;
            }
            break;
        }
        
        if (FileUtils.copyFile(conflictFile, newDestFile)) {
            String newDestPath = newDestFile.getAbsolutePath();
            // The remote target keeps the source's parent folder and takes the new numbered name.
            String tempName = new File(sourcePath).getParent();
            String newSourcePath = new File(tempName, name).getAbsolutePath();
            // Arguments go to enqueueTransfer as (from, to): the new local copy is the source and
            // the new remote path is the target.
            enqueueTransfer(newDestPath, newSourcePath);
        } else {
            // If the copy fails, the activity finishes with no result set.
            finish();
        }
    }
    
    /**
     * Inserts a fresh row with type 0 and priority 20 rather than reusing one, then closes.
     * transId is not updated, so the receiver does not follow this transfer.
     */
    private void enqueueTransfer(String from, String to) {
        ContentValues values = new ContentValues();
        values.put("account", getAccount());
        values.put("type", 0);
        values.put("_from", from);
        values.put("_to", to);
        values.put("net_type", NetworkUtils.isMobileNetwork(this) ? 0 : 10);
        if (extraTrans != null) {
            values.put("extras", extraTrans);
        }
        values.put("priority", 20);
        
        getContentResolver().insert(TransProvider.getContentUri(), values);
        finish();
    }
    
    /**
     * openLocal only controls whether FileOperations.openFile runs; either way the caller gets
     * RESULT_OK with destPath.
     */
    final void openLocalOrReturn() {
        if (openLocal) {
            FileOperations.openFile(this, destPath);
        }
        returnDestPath();
    }

    /**
     * The handler is bound to the application's worker-thread Looper, so handleMessage runs off
     * the UI thread. Cases that need the UI, such as the network check, hop back with
     * runOnUiThread.
     */
    Handler handler = 
        new Handler(SybedorApplication.getInstance().getWorkerThread().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ENQUEUE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadWithNetworkCheck();
                    }
                });
                break;
            case MSG_CANCEL:
                // arg1 1 comes from onDownloadFailed, which finishes by itself; any other value,
                // as sent by the progress dialog's cancel button, finishes through
                // markDestCancelled.
                if (msg.arg1 == 1) {
                    updateDestCancelled();
                } else {
                    markDestCancelled();
                }
                break;
            case MSG_UPLOAD_LOCAL:
                // 先取得远程目录中已有的文件名，再另存为副本上传
                loadExistingFiles(TAG, new File(sourcePath).getParent());
                break;
            case MSG_NAMES_LOADED:
                saveAsCopy();
                break;
            case MSG_DOWNLOAD_IN_BACKGROUND:
                resetPendingTrans();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Takes the text after the last dot, so "a/b.png" gives "png", and returns true only when the
     * first type id that FileTypeDefine returns for it is 0. A path without a dot is never
     * previewable.
     */
    private boolean isPreviewable(String filePath) {
        boolean urb = false;
        int pot = filePath.lastIndexOf('.');
        if (pot >= 0) {
            String ext = filePath.substring(pot + 1);
            int[] matchIds = FileTypeDefine.getDefine().getType(ext);
            // 类型 0 为图片
            if (matchIds.length > 0
                    && matchIds[0] == 0) {
                urb = true;
            }
        }
        return urb;
    }
    
    @Override
    public AlertDialog createDialog(DialogFragment dialog, Bundle savedState) {
        // Returns null for any tag other than the progress and conflict dialogs, or when the
        // dialog has no arguments.
        AlertDialog result = null;
        String tag = dialog.getTag();
        Bundle args = dialog.getArguments();
        DialogBuilder builder = new DialogBuilder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        if(TextUtils.equals(tag, TAG_OPEN_PROGRESS) 
                && args != null) {
            View view = inflater.inflate(
            						R.layout.dialog_operation_progress, 
            						null);
            result = builder.setView(view)
                    		.setPositiveButton(
                    			R.string.btn_background_download, 
                    			dialog)
                    		.setNegativeButton(R.string.btn_cancel, dialog)
                    		.create();
            // Non-cancelable, so the progress dialog is left through its buttons rather than
            // through onCancel.
            dialog.setCancelable(false);
        }
        
        if(TextUtils.equals(tag, TAG_CONFLICT) 
                && args != null){
            View view = inflater.inflate(R.layout.dialog_conflict, null);
            
            // The three buttons are handled by onClick(View), which dismisses this dialog before
            // acting.
            setupOnClick(view, R.id.btn_download_remote);
            setupOnClick(view, R.id.btn_upload_local);
            setupOnClick(view, R.id.btn_open_local);

            TextView textView = (TextView) view.findViewById(R.id.local_info);
            long modifiedLocal = new File(destPath).lastModified();
            String timeStr = TimeFormatter.format(modifiedLocal);
            String msg = getString(R.string.msg_local_file_modify_time, 
                    timeStr);
            textView.setText(msg);
            
            long modifiedRemote = remoteFile.getTime("modify_time");
            textView = (TextView) view.findViewById(R.id.remote_info);
            timeStr = TimeFormatter.format(modifiedRemote);
            msg = getString(R.string.msg_remote_file_modify_time, timeStr);
            textView.setText(msg);
            
            // Only one "newer" marker stays visible: the local one when the local file is strictly
            // newer, otherwise the remote one. Equal times therefore mark the remote copy as
            // newer.
            if (modifiedLocal > modifiedRemote) {
                view.findViewById(R.id.tag_remote_new)
                        .setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tag_local_new)
                        .setVisibility(View.GONE);
            }
            
            result = builder
                    	.setView(view)
                    	.setTitle(R.string.dlg_title_file_conflict)
                    	.create();
            // Cancelling the conflict dialog reaches onCancel and finishes as cancelled.
            dialog.setCancelable(true);
        }
        
        return result;
    }

    @Override
    protected void onExistingFilesLoaded(HashMap existingNames) {
        this.existingNames = existingNames;
        handler.obtainMessage(MSG_NAMES_LOADED).sendToTarget();
    }
    
    @Override
    public boolean prepareDialog(
    		DialogFragment dialog, 
    		AlertDialog content,
            Bundle savedState) {
        boolean result = false;
        String tag = dialog.getTag();
        Bundle args = dialog.getArguments();
        if(TextUtils.equals(tag, TAG_OPEN_PROGRESS) 
                && args != null) {
            // Defaults to -1 when absent, so a negative value shows an indeterminate bar, while
            // showProgress(0) gives a determinate bar at 0.
            int progress = args.getInt(ARG_PROGRESS, -1);
            ProgressBar pb = (ProgressBar) content.getContentView()
            							.findViewById(R.id.progress);
            if (progress < 0) {
                pb.setIndeterminate(true);
            } else {
                pb.setIndeterminate(false);
                pb.setProgress(progress);
            }
            result = true;
        }
        
        // The conflict dialog is reported as prepared without changes; other tags return false.
        if(TextUtils.equals(tag, TAG_CONFLICT))
            result = true;
        return result;
    }

    /**
     * Follows transfer progress and state broadcasts for the current account and acts only on
     * those for transId. COMPLETED opens or returns the file, and a negative state other than
     * DOWNLOADING counts as a failure. Any other state is ignored, which leaves the progress
     * dialog up.
     */
    private final BroadcastReceiver transReceiver = 
    		new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConfigFactory.getConfig(OpenRemoteFileActivity.this)
            		.getAction("TRANS_PROCESS").equals(action)
            		|| 
            		ConfigFactory.getConfig(OpenRemoteFileActivity.this)
            		.getAction("TRANS_STATE_CHANGED")
            				.equals(action)) {
                String acc = intent.getStringExtra(
                		TransProvider.TransConstants.ARG_ACCOUNT);
                // Broadcasts for other accounts are dropped before the Trans extra is read.
                if (!TextUtils.equals(acc, getAccount())) {
                    return;
                }

                Trans trans = intent
                        .getParcelableExtra(TransProvider.TransConstants.ARG_TRANS);
                 if (transId == trans.getId()) {
                     if (trans.getState() == Trans.State.COMPLETED) {
                         openLocalOrReturn();
                     } else if (trans.getState() < 0 
                             && trans.getState() != Trans.State.DOWNLOADING) {
                         onDownloadFailed();
                     }
                 }
            }
        }
    };
    
    /**
     * Called in onCreate before either branch, so the unconditional unregisterReceiver in
     * onDestroy always has a registration to match.
     */
    protected void registerTransReceiver() {
        IntentFilter filter = new IntentFilter(ConfigFactory.getConfig(this)
        			.getAction("TRANS_PROCESS"));
        filter.addAction(ConfigFactory.getConfig(this)
        		.getAction("TRANS_STATE_CHANGED"));
        registerReceiver(transReceiver, filter);
    }
    
    @Override
    public boolean shouldCreateDialog(DialogFragment dialog, 
    		Bundle savedStateArgs) {
        String tag = dialog.getTag();
        // Only these two tags are built by createDialog; the mobile-network prompt is set up in
        // onBuildDialogFragment.
        return TextUtils.equals(tag, TAG_OPEN_PROGRESS)
                 || TextUtils.equals(tag, TAG_CONFLICT);
    }
    
    @Override
    protected Bundle onBuildDialogFragment(String tag) {
        // Other tags get an empty Bundle rather than null.
        Bundle result = new Bundle();
    
        if (TextUtils.equals(tag, TAG_OPEN_IN_WIFI)) {
            result = new DialogArgsBuilder(this)
                    .setTitle(R.string.dlg_title_download_to_open)
                    .setMessage(R.string.dlg_msg_download_to_open_not_in_wifi)
                    .setPositiveButton(R.string.btn_ok)
                    .setNegativeButton(R.string.btn_cancel)
                    .setCancelable(true)
                    .build();
        }
        
        return result;
    }
    
    @Override
    public void onCancel(DialogFragment dialog) {
        // Cancelling any cancelable dialog here, either the mobile-network prompt or the conflict
        // dialog, ends the activity as cancelled.
        finishCanceled();
    }
    
    @Override
    protected void onClick(View v) {
        // The conflict dialog is dismissed before any of its buttons is acted on.
        dismissDialogFragment(TAG_CONFLICT);
        switch(v.getId()){
        case R.id.btn_upload_local:
            // Upload and download go through the worker handler. Upload first loads the remote
            // folder's names, and download re-runs the network check and starts a transfer to
            // destPath.
            handler.obtainMessage(MSG_UPLOAD_LOCAL).sendToTarget();
            break;
        case R.id.btn_download_remote:
            handler.obtainMessage(MSG_ENQUEUE).sendToTarget();
            break;
        case R.id.btn_open_local:
            openLocalOrReturn();
            break;
        }
    }
    
    @Override
    public void onClick(DialogFragment dialog, int which) {
        String tag = dialog.getTag();
        if(TextUtils.equals(tag, TAG_OPEN_PROGRESS)){
        	// Background sends MSG_DOWNLOAD_IN_BACKGROUND, which adjusts priority and closes
        	// without cancelling. Cancel sends MSG_CANCEL with arg1 0, which marks the row
        	// cancelled and finishes.
        	if (which == DialogInterface.BUTTON_POSITIVE) {
                handler.obtainMessage(MSG_DOWNLOAD_IN_BACKGROUND).sendToTarget();
            } 
        	if(which == DialogInterface.BUTTON_NEGATIVE){
        		handler.obtainMessage(MSG_CANCEL).sendToTarget();
        	}
        } else if(TextUtils.equals(tag, TAG_OPEN_IN_WIFI)){
        	// Positive on the mobile-network prompt starts the transfer anyway; negative closes as
        	// cancelled.
        	if(which == DialogInterface.BUTTON_POSITIVE){
        		startOrUpdateTrans();
        	}
        	if(which == DialogInterface.BUTTON_NEGATIVE){
        		finishCanceled();
        	}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent iq = getIntent();
        sourcePath = iq.getStringExtra(ARG_PATH);
        extraTrans = iq.getStringExtra(INTENT_EXTRA_TRANS_EXTRA);
        destPath = iq.getStringExtra(INTENT_EXTRA_DEST_PATH);
        // openLocal defaults to true when the extra is missing.
        openLocal = iq.getBooleanExtra(INTENT_EXTRA_OPEN_LOCAL, true);

        registerTransReceiver();
        // Images that should be opened skip the download here: the source folder is refreshed, the
        // viewer gets all original extras plus the path, and this activity finishes.
        if (isPreviewable(sourcePath) && openLocal) {
            // 图片直接启动KpImageViewActivity进行预览
            Looper mServiceLooper = SybedorApplication.getInstance()
                    .getWorkerThread().getLooper();
            new DirectoryRefresher(this, getAccount(), mServiceLooper)
                .refresh(sourcePath);
            Intent intent = new Intent(this, KpImageViewActivity.class);
            intent.putExtras(iq.getExtras());
            intent.putExtra(ARG_PATH, sourcePath);
            startActivity(intent);
            finish();
        } else {
            // With no destination given, the configured save location for this account and source
            // path is used; later copies and transfers all write to this path.
            if (TextUtils.isEmpty(destPath)) {
                destPath = ConfigFactory.getConfig(this)
                        .getSaveFile(getAccount(), sourcePath)
                        .getAbsolutePath();
            }
            // Preparation runs off the UI thread with the worker Looper. A false result, including
            // one from any exception, leads to onDownloadFailed on the UI thread, and on success
            // this task does nothing further.
            new AsyncTask<String, Void, Boolean>() {
				
				@Override
				protected void onPostExecute(Boolean result) {
					if (!result) {
						onDownloadFailed();
					}
				}
				
				@Override
				protected Boolean doInBackground(String... params) {
					try {
						Looper looper = 
				                SybedorApplication.getInstance().getWorkerThread().getLooper();
				        // Lowers the AsyncTask thread to one step below normal priority.
				        Thread.currentThread().setPriority(
				                Thread.NORM_PRIORITY - 1);
				        ConfigFactory.PreCreateFileOperation operation =
				                ConfigFactory.createPreCreateFileOperation(
				                OpenRemoteFileActivity.this, 
				                looper,
				                getAccount(), sourcePath, false);
				        operation.process();
				        // Only RESULT_SUCCESSED counts as success; any other result code is a
				        // failure.
				        return operation.getResult() ==
				                ConfigFactory.RESULT_SUCCESSED;
					} catch (Exception e) {
						Logger.e(TAG, "prepare file error", e);
						return false;
					}
				}
            	
            }.execute();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(transReceiver);
        super.onDestroy();
    }

    @Override
    public void onServiceReady(ServiceProvider provider,
            final int state, final Object... args) {
        // The request comes with the remote file's entry that the preparation read.
        remoteFile = (KssFile) args[0];
        // State 200 compares hashes with the indexed local copy of sourcePath, and 210 looks for
        // any local file with the remote hash. Other states only store remoteFile.
        switch (state) {
        case 200:
            checkRemoteSha1(provider);
            break;
        case 210:
            checkLocalFile(provider);
            break;
        default:
            break;
        }
    }
}
