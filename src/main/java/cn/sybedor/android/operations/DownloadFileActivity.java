/*
 * Queues download tasks in the transfer provider for a list of remote paths, with a destination
 * folder, network type, priority and optional extras. onCreate reads these values and fills a
 * default destination from the config when none is given. It also loads existence info for the
 * first path's folder and listens for sync broadcasts until onDestroy. onExistingFilesLoaded
 * removes paths whose names already exist and runs DownloadCheckTask; when none exist, it checks
 * the account and runs DownloadStartTask. enqueueTasks updates matching open transfer rows,
 * bulk-inserts the rest and returns the inserted count, which finishWithCount hands back to the
 * caller.
 */
package cn.sybedor.android.operations;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.provider.FileProvider;
import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.provider.TransProvider;
import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.utils.SqlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadFileActivity extends OperationBaseActivity {
    
    /**
     * When the intent gives no destination, onCreate fills this from the config, so it is set once
     * onCreate has run.
     */
    private String destPath;
    private int netType;
    private int priority;
    private String transExtra;
    private Bundle extraData;
    
    ArrayList paths;
    ArrayList existingPaths;
    
    private final BroadcastReceiver syncReceiver = new DownloadSyncReceiver(this);

    /**
     * Only priorities 0, 10, 20 and 30 and network types 0 and 10 pass; anything else throws
     * IllegalArgumentException, and a null or empty list throws NullPointerException.
     */
    public static Intent createIntent(Context context, ArrayList paths, 
            String destPath, int netType, int priority, String transExtra) {
        if (paths == null || paths.size() == 0) {
            throw new NullPointerException("Download paths can't be empty");
        }
        switch (priority) {
            case 0:
            case 10:
            case 20:
            case 30:
                break;
            default:
                throw new IllegalArgumentException("Priority is illegal");
        }
        switch (netType) {
            case 0:
            case 10:
                break;
            default:
                throw new IllegalArgumentException("Priority is illegal");
        }
        
        Intent intent = new Intent(context, DownloadFileActivity.class);
        intent.putExtra("extra_net_type", netType);
        intent.putExtra("extra_priority", priority);
        intent.putExtra("extra_paths", paths);
        intent.putExtra("extra_dest_path", destPath);
        if (!TextUtils.isEmpty(transExtra)) {
            intent.putExtra("extra_trans_extra", transExtra);
        }
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        paths = intent.getStringArrayListExtra("extra_paths");
        // Intents without these extras fall back to network type 10 and priority 20.
        netType = intent.getIntExtra("extra_net_type", 10);
        destPath = intent.getStringExtra("extra_dest_path");
        priority = intent.getIntExtra("extra_priority", 20);
        transExtra = intent.getStringExtra("extra_trans_extra");
        extraData = intent.getBundleExtra("extra_data");
        // With no destination, the config's save location for the first path's parent folder is
        // used: for a first path of "/a/x.doc" the folder "/a" is resolved for the current
        // account.
        if (destPath == null) {
            Config config = ConfigFactory.getConfig(this);
            String key = (String) paths.get(0);
            String destFolder = new File(key).getParent();
            File destFile = config.getSaveFile(getAccount(), destFolder);
            destPath = destFile.getAbsolutePath();
        }
        // Existence info is loaded only for the first path's parent folder, and
        // onExistingFilesLoaded matches every path against it by file name.
        loadFileInfoDirectly("DownlaodFileActivity", new File((String) paths.get(0)).getParent(), false);
        
        IntentFilter syncFilter = FileProvider.getSyncBroadcastFilter(this);
        registerReceiver(syncReceiver, syncFilter);
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(syncReceiver);
        super.onDestroy();
    }
    
    final void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * When extraData has EXTRA_self_handle_result set to true, the bundle is handed back and no
     * toast is shown; the task count is returned either way.
     */
    final void finishWithCount(int count) {
        Intent intent = new Intent();
        intent.putExtra("extra_task_count", count);
        boolean selfHandle = (extraData != null && extraData.getBoolean("EXTRA_self_handle_result"));
        if (selfHandle) {
            intent.putExtra("extra_data", extraData);
        }
        setResult(RESULT_OK, intent);
        
        if (!selfHandle) {
            showToast(R.string.toast_add_download_task_succeed, Toast.LENGTH_SHORT);
        }
        
        finish();
    }
    
    /**
     * Returns only the number of inserted rows; rows that were only updated are not counted.
     */
    final int enqueueTasks() {
        ContentResolver resolver = getContentResolver();
        
        // unfinished download tasks, keyed by "from:to"
        SparseArray holders = new SparseArray();
        // Selects download rows (type 1) whose state is neither 4 nor 5; only these can be reused
        // instead of inserting a new row.
        String transSelection = SqlUtils.and(
                SqlUtils.whereEquals("type", 
                        (Object) String.valueOf(1)),
                SqlUtils.whereFormat("%s NOT IN ( %s )", 
                        new String[]{"state",
                        SqlUtils.joinValues(Integer.valueOf(4), 
                                Integer.valueOf(5))}));
        Cursor cursor = null;
        try {
            cursor = resolver.query(TransProvider.getContentUri(), 
                    new String[]{"_id", "state", "net_type", "_from", "_to", "extras", "priority"},
                    transSelection, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                TransItem item = new TransItem(cursor);
                StringBuffer buff = new StringBuffer();
                // Rows are keyed by the hash of "from:to", for example
                // "/a/x.doc:/sd/x.doc".hashCode(), which is the same key built below for each new
                // row.
                int key = buff.append(item.getString("_from"))
                        .append(":")
                        .append(item.getString("_to"))
                        .toString().hashCode();
                holders.put(key, item);
            }
        } finally {
            IoUtils.closeQuietly("DownlaodFileActivity", cursor);
        }

        ContentValues[] cvs = buildContentValues();
       
        // existing tasks are updated in place, only new ones get inserted
        ArrayList filterList = new ArrayList();
        int count = cvs.length;
        // With no open rows, every built row is inserted unchanged.
        if (holders.size() > 0) {
            for (int i = 0; i < count; i++) {
                ContentValues cv = cvs[i];
                StringBuffer buff = new StringBuffer();
                int key = buff.append(cv.getAsString("_from"))
                        .append(":")
                        .append(cv.getAsString("_to"))
                        .toString().hashCode();
                TransItem item = (TransItem) holders.get(key);
                if (item != null) {
                    item.setInt("net_type", netType);
                    // This changes the field itself, so later rows in the loop also get the empty
                    // string.
                    if (transExtra == null) {
                        transExtra = "";
                    }
                    item.setString("extras", transExtra);
                    // A stored priority of 0 is kept; any other stored priority is replaced with
                    // the requested one.
                    if (item.getInt("priority") != 0) {
                        item.setInt("priority", priority);
                    }
                    // Rows not in state 1 get dest_state reset to 0.
                    if (item.getInt("state") != 1) {
                        item.setInt("dest_state", 0);
                    }
                    // Only changed columns are written, and only when something changed.
                    if (item.needCommitChange()) {
                        ContentValues temp = item.getUncommitedValues(false);
                        resolver.update(item.getUri(), temp, null, null);
                    }
                } else {
                    filterList.add(cv);
                }
            }
            // From here, cvs holds only rows with no matching open task.
            cvs = new ContentValues[filterList.size()];
            filterList.toArray(cvs);
        }
        int result = 0;
        if (cvs.length > 0) {
            result = getContentResolver().bulkInsert(
                    TransProvider.getContentUri(), cvs);
        }
        // Code 2 is saved for the account only when at least one row was inserted.
        if (result > 0) {
            CodeTimeStore.save(this, getAccount(), 2);
        }
        return result;
    }
    
    private ContentValues[] buildContentValues() {
        int count = paths.size();
        String account = getAccount();
        Config config = ConfigFactory.getConfig(this);
        ContentValues[] cvs = new ContentValues[count];
        // This reads the intent rather than the field, because onCreate fills destPath even when
        // the caller gave none. A given folder receives each file under its own name; otherwise
        // the config picks a save location for each path.
        boolean destGiven = getIntent().getStringExtra("extra_dest_path") != null;
        for (int i = 0; i < count; i++) {
            String from = (String) paths.get(i);
            File destFile = destGiven
                    ? new File(destPath, new File(from).getName())
                    : config.getSaveFile(account, from);
            
            ContentValues cv = new ContentValues();
            cv.put("account", account);
            cv.put("type", Integer.valueOf(1));
            cv.put("_from", from);
            cv.put("_to", destFile.getAbsolutePath());
            // A value of -1 leaves the column out of the row.
            if (netType != -1) {
                cv.put("net_type", Integer.valueOf(netType));
            }
            if (priority != -1) {
                cv.put("priority", Integer.valueOf(priority));
            }
            if (!TextUtils.isEmpty(transExtra)) {
                cv.put("extras", transExtra);
            }
            cvs[i] = cv;
        }
        return cvs;
    }
    
    /**
     * Shows a progress indicator and runs the check task on the paths that are left.
     */
    private void checkExistingFiles() {
        showProgress("DownlaodFileActivity", R.string.progress_checking_exist_files);
        new DownloadCheckTask(this).execute(new String[0]);
    }
    
    @Override
    protected void onExistingFilesLoaded(HashMap result) {
        existingPaths = new ArrayList();
        boolean containsKlive = false;
        // Paths are matched by file name, so "/a/x.doc" matches an entry keyed "x.doc", and only
        // entries marked exists count.
        for (String path : (ArrayList<String>) paths) {
            ExistFileInfo info = (ExistFileInfo) result.get(new File(path).getName());
            if (info != null && info.exists) {
                // "/.klive" is dropped from the list instead of being reported as existing
                if (TextUtils.equals("/.klive", path)) {
                    containsKlive = true;
                    continue;
                }
                existingPaths.add(path);
            }
        }
        if (containsKlive) {
            paths.remove("/.klive");
        }
        // With no name conflicts left, the account must pass its check before the start task runs;
        // otherwise the screen finishes as canceled.
        if (existingPaths.size() <= 0) {
            if (!AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
                cancel();
                return;
            }
            new DownloadStartTask(this).execute(new String[0]);
        } else {
            // Conflicting paths are taken out of the list before the check task runs.
            paths.removeAll(existingPaths);
            checkExistingFiles();
        }
    }
}
