/*
 * Deletes a list of paths one at a time through the file service and reports which ones succeeded,
 * failed or were left undone. onCreate checks the account, restores progress after recreation and
 * then either asks for confirmation or starts at once. processNext shows the progress dialog and
 * requests the service. Each delete callback records the outcome, advances index and calls
 * processNext again until the list is done. stopAndReport ends the run early by setting canceled
 * and returning the paths not yet reached.
 */
package cn.sybedor.android.operations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.filebrowser.DirectoryRefresher;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.util.AccountCheckHelper;
import cn.sybedor.android.widget.DialogBuilder;

import java.util.ArrayList;

public class DeleteFileActivity extends OperationBaseActivity {
    
    /**
     * Read from the intent with a default of true, so a caller that omits the extra still gets the
     * confirmation dialog.
     */
    private boolean confirmRequired;

    ArrayList paths;
    /**
     * Both lists may be replaced by the restored ones; onCreate puts back empty lists when the
     * saved state had none.
     */
    ArrayList failedPaths = new ArrayList();
    ArrayList succeededPaths = new ArrayList();
    
    private boolean canceled = false;
    /**
     * Position of the next path to delete; every path before it has been added to one of the two
     * result lists.
     */
    int index = 0;
    
    /**
     * Rejects a null context or a null or empty list with NullPointerException.
     */
    public static Intent createIntent(Context context, ArrayList paths, 
            boolean needConfirm) {
        if (context == null) {
            throw new NullPointerException("Context can't be null ");
        }
        if (paths == null || paths.size() == 0) {
            throw new NullPointerException("Paths can't be empty ");
        }
        Intent intent = new Intent(context, DeleteFileActivity.class);
        intent.putStringArrayListExtra("extra_paths", paths);
        intent.putExtra("extra_is_confrim", needConfirm);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before anything else; a failed check ends with RESULT_CANCELED and deletes
        // nothing.
        if (!AccountCheckHelper.checkAccount(this, getSupportFragmentManager(), getAccount())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Restoring index and both lists lets a recreated activity continue from the next
        // undeleted path instead of starting over; paths is always reread from the intent.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("extra_index", 0);
            failedPaths = savedInstanceState.getStringArrayList("extra_failed");
            succeededPaths = savedInstanceState.getStringArrayList("extra_succeed");
        }
        Intent intent = getIntent();
        paths = intent.getStringArrayListExtra("extra_paths");
        confirmRequired = intent.getBooleanExtra("extra_is_confrim", true);
        if (failedPaths == null) failedPaths = new ArrayList();
        if (succeededPaths == null) succeededPaths = new ArrayList();
        
        // Guards against intents not built by createIntent; such a run ends with result code 3.
        if (paths == null || paths.size() < 1) {
            setResult(3);
            finish();
            return;
        }
        if (confirmRequired) {
            showDialog(1);
        } else {
            processNext();
        }
    }
    
    /**
     * canceled makes any later processNext return at once, so a delete already in flight can still
     * finish and be recorded, but no new one starts. The remaining paths are returned from index
     * on: with 5 paths and index 2, paths 2, 3 and 4 go under "extra_canceled".
     */
    final void stopAndReport() {
        canceled = true;

        Intent intent = new Intent();
        if (failedPaths.size() > 0) {
            intent.putExtra("extra_failed", failedPaths);
        }
        if (succeededPaths.size() > 0) {
            intent.putExtra("extra_succeed", succeededPaths);
        }
        if (index < paths.size()) {
            ArrayList leftList = new ArrayList();
            for (int i = index; i < paths.size(); i++) {
                leftList.add(paths.get(i));
            }
            intent.putExtra("extra_canceled", leftList);
        }
        setResult(RESULT_CANCELED, intent);
        finish();
    }
    
    /**
     * A run with failures still finishes with RESULT_OK; the toast shows the failure count, and
     * the caller finds the failed paths under "extra_failed".
     */
    private void reportResult() {
        Intent intent = new Intent();
        if (failedPaths.size() > 0) {
            showToast(getString(R.string.toast_msg_delete_failed, failedPaths.size()), 
                    Toast.LENGTH_SHORT);
            intent.putExtra("extra_failed", failedPaths);
        } else {
            showToast(R.string.toast_delete_succeed, Toast.LENGTH_SHORT);
        }
        if (succeededPaths.size() > 0) {
            intent.putExtra("extra_succeed", succeededPaths);
        }
        
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 1: 
               dialog = new DialogBuilder(this).setTitle(R.string.dlg_title_delete)
                        .setMessage(getString(R.string.dlg_msg_delete_confirm))
                        .setPositiveButton(R.string.btn_ok, new DeleteConfirmListener(this))
                        .setNegativeButton(R.string.btn_cancel, new DeleteCancelListener(this))
                        .create();
                dialog.setCancelable(false);
                break;
            case 2:
                DialogBuilder content = new DialogBuilder(this);
                View view = LayoutInflater.from(content.getContext())
                .inflate(R.layout.dialog_operation_progress, null);
                TextView titleView = (TextView) view.findViewById(android.R.id.message);
                titleView.setText(R.string.dlg_msg_deleting);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
                // The maximum is the path count, so the bar counts completed deletes.
                progress.setMax(paths.size());
                
                content.setTitle(R.string.dlg_title_delete)
                .setView(view)
                .setPositiveButton(R.string.btn_stop, new DeleteStopListener(this));
                dialog = content.create();
                dialog.setCancelable(false);
                break;
            default:
                dialog = super.onCreateDialog(id, args);  
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id,Dialog dialog, Bundle args) {
        switch (id) {
            case 2:
                // processNext calls showDialog(2) before each delete, and Android runs
                // onPrepareDialog on every showDialog call, so the bar moves to index each time:
                // after 2 of 4 paths it shows 2/4.
                ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
                progress.setProgress(index);
                break;
            default:
                // ignore
        }
        super.onPrepareDialog(id, dialog, args);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("extra_failed", failedPaths);
        outState.putStringArrayList("extra_succeed", succeededPaths);
        outState.putInt("extra_index", index);
    }
    
    final void processNext() {
        if (canceled) return;
        // Reaching the end dismisses the progress dialog and reports. Otherwise the next delete
        // waits for the service through callAfterReady with request id 1.
        if (paths.size() <= index) {
            dismissDialog(2);
            reportResult();
        } else {
            showDialog(2);
            callAfterReady(1);
        }
    }

    @Override
    public void onServiceReady(ServiceProvider sp, int id, Object... args) {
        switch(id) {
            case 1:
                // The path is read at the current index, which stays the same until the callback
                // increments it, so the callback's paths.get(index) names this same path.
                final String path = (String) paths.get(index);
                IFileOperService service = sp.getService(
                        IFileOperService.class);
                try {
                    service.delete(getAccount(), path,
                            new ICallback.Stub() {
                        
                        @Override
                        public void done(Result result) throws RemoteException {
                            if (result.getError() != null) {
                                failedPaths.add(paths.get(index));
                            } else {
                                // A successful delete refreshes the path's listing on the
                                // application's worker thread looper before the path is counted as
                                // succeeded.
                                String key = (String) paths.get(index);
                                Looper looper = SybedorApplication.getInstance().
                                        getWorkerThread().getLooper();
                                DirectoryRefresher df = new DirectoryRefresher
                                        (DeleteFileActivity.this, getAccount(), looper);
                                df.refreshPath(key);
                                succeededPaths.add(key);
                            }
                            // Advancing and calling processNext only from the callback keeps the
                            // deletes strictly sequential.
                            index++;
                            processNext();
                        }
                    });
                } catch (RemoteException err) {
                    // A failed call counts the path as failed and moves on rather than stopping
                    // the run.
                    Logger.e("DeleteFileActivity", "doDelete", err);
                    failedPaths.add(path);
                    index++;
                    processNext();
                }
                break;
        }
    }
}
