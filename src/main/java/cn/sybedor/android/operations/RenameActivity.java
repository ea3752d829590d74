/*
 * Renames one remote file within its folder. onCreate loads the names already in the parent
 * folder, and once they arrive, dialog 1 shows an edit box with the current name, with its buttons
 * wired to RenameConfirmListener and RenameCancelListener. When onServiceReady is called with
 * state 1, the file service moves the file to the new name, and finishWithResult reports the
 * outcome through a toast, a directory refresh and a result intent.
 */
package cn.sybedor.android.operations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.filebrowser.DirectoryRefresher;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.widget.DialogBuilder;

import java.io.File;
import java.util.HashMap;

public class RenameActivity extends OperationBaseActivity {
    private static final String TAG = "CopyActivity";

    private static final String ARG_PATH = "path";

    private String path;
    /**
     * Names in the parent folder, set by onExistingFilesLoaded before dialog 1 is shown, so they
     * are available once the dialog exists.
     */
    HashMap existingNames;

    public static Intent createIntent(final Context context,
                                      final String sourcePath) {
        Intent intent = new Intent(context, RenameActivity.class);
        intent.putExtra(ARG_PATH, sourcePath);
        return intent;
    }
    
    /**
     * The result intent carries destPath as INTENT_EXTRA_DEST_PATH together with the original
     * path, and both paths are refreshed. The code is RESULT_OK on success or 3 on failure.
     */
    private void finishWithResult(boolean succeed, final String destPath) {
        dismissProgress(TAG);
        showToast(succeed ? R.string.toast_rename_succeed :
                R.string.toast_rename_failed, Toast.LENGTH_SHORT);
        Intent intent = new Intent();
        intent.putExtra(OpenRemoteFileActivity.INTENT_EXTRA_DEST_PATH, 
                destPath);
        intent.putExtra(ARG_PATH, path);
        Looper mServiceLooper = SybedorApplication.getInstance()
                .getWorkerThread().getLooper();
        new DirectoryRefresher(this, getAccount(), mServiceLooper)
            .refresh(path, destPath);
        setResult(succeed ? RESULT_OK : 3, intent);
        finish();
    }

    final void cancelRename() {
        setResult(RESULT_CANCELED);
        finish();
    }

    final void postRename(String name) {
        // The rename is posted to the activity's handler as a RenameRunnable instead of running in
        // the caller.
        getHandler().post(new RenameRunnable(this, name));
    }

    @Override
    protected void onExistingFilesLoaded(HashMap existingNames) {
        this.existingNames = existingNames;
        // The rename dialog opens only after the folder names are loaded.
        showDialog(1);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        path = intent.getStringExtra(ARG_PATH);
        // Starts the flow by loading the parent folder's names; the dialog appears in
        // onExistingFilesLoaded.
        loadExistingFiles(TAG, new File(path).getParent());
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
        case 1:
            DialogBuilder builder = new DialogBuilder(this);
            
            View view = LayoutInflater.from(builder.getContext())
                            .inflate(R.layout.panel_dlg_edittext, null);
            EditText et = (EditText) view.findViewById(android.R.id.edit);
            String nameStr = new File(path).getName();
            et.setText(nameStr);
            
            // Selects the name up to its last dot, so typing replaces the base and keeps the
            // extension: "photo.jpg" selects "photo", "README" selects all of it, and ".env"
            // selects nothing.
            int extPot = nameStr.lastIndexOf(".");
            et.setSelection(0, extPot < 0 ? nameStr.length() : extPot);
            et.addTextChangedListener(new NameTextWatcher(et));
            
            dialog = builder.setTitle(R.string.dlg_title_rename)
                            .setView(view)
                            .setPositiveButton(R.string.btn_ok,
                                    new RenameConfirmListener(this, et))
                            .setNegativeButton(R.string.btn_cancel,
                                    new RenameCancelListener(this))
                            .setCancelable(false)
                            .create();
            // Keeps the soft keyboard visible as soon as the dialog opens.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }
    
    @Override
    public void onServiceReady(ServiceProvider provider,
            final int state, final Object... args) {
        switch (state) {
        // args[0] is the new name, and it is resolved against the original parent folder. Success
        // means the result carries no error. An exception here is logged, and the activity
        // finishes as a failure.
        case 1:
            try {
                IFileOperService mFileOperService = 
                        provider.getService(IFileOperService.class);
                String parentPath = new File(path).getParent();
                final String name = (String) args[0];
                // For example, path /docs/a.txt and the name b.txt give /docs/b.txt.
                final String absolutePath = new File(parentPath, name)
                        .getAbsolutePath();
                
                mFileOperService.move(getAccount(), 
                        path, 
                        absolutePath, 
                        new ICallback.Stub() {
                    @Override
                    public void done(Result result) {
                        finishWithResult(result.getError() == null, 
                                absolutePath);
                    }
                });
            } catch (Exception e) {
                Logger.d(TAG, "doRename", e);
                // The original path is passed as destPath when the call throws, so the refresh and
                // the result both name the unchanged file.
                finishWithResult(false, path);
            }
            break; 
        default:
            break;
        }
    }
}
