/*
 * Creates a new folder inside a given parent folder after suggesting a name that is not already
 * taken there. onCreate loads the parent's existing names, and their arrival opens the name dialog
 * with a free default. onServiceReady then asks the file service to make the folder. It finishes
 * with a toast and a result that carries the new path.
 */
package cn.sybedor.android.operations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.widget.DialogBuilder;

import java.io.File;
import java.util.HashMap;

public class CreateFolderActivity extends OperationBaseActivity {
    
    private String destFolder;
    HashMap existingFiles;
    
    /**
     * Throws NullPointerException for a null or empty parent, so onCreate can rely on destFolder
     * being set.
     */
    public static Intent createIntent(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("Dest folder can't be null");
        }
        Intent intent = new Intent(context, CreateFolderActivity.class);
        intent.putExtra("extra_dest_folder", path);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        destFolder = intent.getStringExtra("extra_dest_folder");
        // The dialog waits for this load, because the default name depends on what already exists.
        loadFileInfo("CreateFolderActivity", destFolder);
    }

    @Override
    protected void onExistingFilesLoaded(HashMap l) {
        // Kept for the dialog's uniqueness loop; a null map skips that loop and the plain default
        // is used.
        existingFiles = l;
        showDialog(1);
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 1:
                DialogBuilder content = new DialogBuilder(this);
                View createFolderView = LayoutInflater.from(content.getContext())
                        .inflate(R.layout.panel_dlg_edittext, null);
                EditText editText = (EditText) createFolderView.findViewById(
                        android.R.id.edit);
                editText.addTextChangedListener(new NameTextWatcher(editText));
                String newFolder = getString(R.string.dlg_title_new_folder);
                int flag = 1;
                // Each attempt rebuilds from the base name: with "New folder" and "New folder(1)"
                // taken, flag goes 1 then 2 and the default becomes "New folder(2)", not "New
                // folder(1)(2)".
                String rightName = newFolder;
                // append "(n)" until the name is not taken in the folder
                while(existingFiles != null && existingFiles.containsKey(rightName)) {
                    rightName = new StringBuilder().append(newFolder).append("(")
                            .append(flag++).append(")").toString();
                }
                editText.setText(rightName);
                // The whole name is selected so that typing replaces it at once.
                editText.setSelection(0, rightName.length());
                
                content.setTitle(R.string.dlg_title_new_folder)
                .setView(createFolderView)
                .setPositiveButton(R.string.btn_ok, new FolderConfirmListener(this, editText))
                .setNegativeButton(R.string.btn_cancel, new FolderCancelListener(this));
                dialog = content.create();
                // Not cancelable, so only the OK or Cancel listener can close it.
                dialog.setCancelable(false);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            default:
                dialog = super.onCreateDialog(id, args);
        }
        
        return dialog;
    }
    
    final void postNameCheck(String s) {
        getHandler().post(new FolderNameCheckTask(this, s));
    }
    
    final void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    /**
     * A toast is shown for both outcomes; failure uses result code 3, which differs from the
     * RESULT_CANCELED set by cancel().
     */
    private void showResult(boolean success, String destPath) {
        showToast(success ? R.string.toast_create_folder_succeed 
                : R.string.toast_create_folder_failed, Toast.LENGTH_SHORT);
        
        Intent intent = new Intent();
        intent.putExtra("extra_dest_path", destPath);
        setResult(success ? Activity.RESULT_OK : 3, intent);
        
        finish();
    }
    
    @Override
    public void onServiceReady(ServiceProvider sp, int id, Object... args) {
        IFileOperService service = sp.getService(
                IFileOperService.class);
        // args[0] is the entered name, resolved against destFolder, so "Photos" under "/docs"
        // becomes "/docs/Photos".
        String folderName = (String) args[0];
        final String destPath = new File(destFolder, folderName).getAbsolutePath();
        try {
            // The outcome arrives in the callback, which dismisses the progress and treats a
            // result without an error as success; an exception while making the call reports
            // failure at once with the same path.
            service.mkdirs(getAccount(), destPath, 
                    new ICallback.Stub() {
                        
                        @Override
                        public void done(Result result) throws RemoteException {
                            dismissProgress("CreateFolderActivity");
                            showResult(result.getError() == null, destPath);
                        }
                    });
        } catch (Exception e) {
            dismissProgress("CreateFolderActivity");
            showResult(false, destPath);
        }
    }

}
