/*
 * Copies one source file into a folder the user picks, then reports the outcome to the caller. The
 * source comes from the "path" extra. The destination is the chosen folder joined with the
 * source's name, and it is passed in, restored after recreation, or chosen from a picker that
 * offers the source's own folder and the root. Once the destination folder's existing names arrive
 * in onExistingFilesLoaded, a name check task is posted, and this class builds the rename dialog
 * that goes with it. The service request in onServiceReady starts the copy, and its callback
 * finishes through showResult.
 */
package cn.sybedor.android.operations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.picker.PickerBuilder;
import cn.sybedor.android.service.RootPath;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;
import cn.sybedor.android.widget.DialogBuilder;

import java.io.File;
import java.util.HashMap;

public class CopyActivity extends OperationBaseActivity {
    
    /**
     * Set once in onCreate from the "path" extra; every later step reads it, so it must be
     * non-null before onPathSelected or the rename dialog run.
     */
    private String sourcePath;
    String destPath;
    HashMap existingFiles;
    
    @Override
    public void onPathSelected(String path) {
        // The copy keeps the source's name: picking "/backup" for source "/docs/a.txt" gives
        // destPath "/backup/a.txt", while existing names are loaded for the chosen folder itself.
        String name = new File(sourcePath).getName();
        destPath = new File(path, name).getPath();
        loadFileInfo("CopyActivity", path);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("path");
        // A saved state takes priority over the intent extra, so a recreated activity resumes with
        // the destination that onSaveInstanceState stored.
        if (savedInstanceState == null) {
            destPath = intent.getStringExtra("extra_dest_path");
        } else {
            destPath = savedInstanceState.getString("extra_dest_path");
        }
        
        // A known destination skips the picker and loads its parent folder's names right away; the
        // picker is offered only on a fresh start, so a recreated activity with no destination
        // starts nothing here.
        if (!TextUtils.isEmpty(destPath)) {
            loadFileInfo("CopyActivity", new File(destPath).getParent());
        } else if (savedInstanceState == null){
            String parent = new File(sourcePath).getParent();
            String copyTitle = getString(R.string.btn_copy_here);
            showPathChoice(copyTitle, new String[]{PickerBuilder.buildItem(parent, 0),
                    PickerBuilder.buildItem(RootPath.ROOT_PATH, -1)});
        }
    }
    
    final void postNameCheck(String name){
        getHandler().post(new CopyNameCheckTask(this, name));
    }

    @Override
    protected void onExistingFilesLoaded(HashMap result) {
        // Start check
        existingFiles = result;
        // The check starts with the destination's own name, which is the source's name unless a
        // different full path came in.
        String destName = new File(destPath).getName();
        postNameCheck(destName);
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 100:  
                DialogBuilder content = new DialogBuilder(this);
                View renameView = LayoutInflater.from(content.getContext())
                        .inflate(R.layout.dialog_rename, null);
                EditText editText = (EditText) renameView
                        .findViewById(android.R.id.edit);
                TextView hint = (TextView) renameView.findViewById(R.id.message);
                hint.setText(R.string.dlg_msg_already_exist_file_rename);
                editText.addTextChangedListener(new NameTextWatcher(editText));
                // The field is prefilled with the source's name and the cursor is placed before
                // the last dot so the base name can be edited: "report.pdf" puts it at 6, while
                // "README" has no dot and puts it at the end.
                String copyName = new File(sourcePath).getName();
                editText.setText(copyName);
                int cursor = copyName.lastIndexOf(".");
                if (cursor < 0) cursor = copyName.length();
                editText.setSelection(cursor);
                
                content.setTitle(R.string.dlg_title_copy)
                .setView(renameView)
                .setPositiveButton(R.string.btn_ok, new CopyConfirmListener(this, editText))
                .setNegativeButton(R.string.btn_cancel, new CopyCancelListener(this));
                dialog = content.create();
                // Not cancelable, so only the OK or Cancel listener can close the dialog.
                dialog.setCancelable(false);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return dialog;
            default:
                dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            default:
                super.onPrepareDialog(id, dialog, args);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can skip the picker after recreation.
        outState.putString("extra_dest_path", destPath);
    }
    
    final void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    /**
     * Failure uses the custom result code 3 rather than RESULT_CANCELED, which cancel() uses, so
     * the caller can tell a failed copy from a user cancel; both paths are returned either way.
     */
    private void showResult(boolean success, String destPath) {
        if (success) {
            showToast(R.string.toast_copy_succeed, Toast.LENGTH_SHORT);
        }
        
        Intent intent = new Intent();
        intent.putExtra("extra_dest_path", destPath);
        intent.putExtra("path", sourcePath);
        setResult(success ? Activity.RESULT_OK : 3, intent);
        
        finish();
    }
    
    @Override
    public void onServiceReady(ServiceProvider sp, int id, final Object... args) {
        try {
            switch(id) {
                case 1:
                    IFileOperService service = sp.getService(
                            IFileOperService.class);
                    // args[0] carries the full destination path of this request, and the callback
                    // reports that value rather than the destPath field.
                    final String s = (String) args[0];
                    service.copy(getAccount(), sourcePath, s, 
                            new ICallback.Stub() {
                        
                        @Override
                        public void done(Result result) throws RemoteException {
                            // The progress is dismissed before finishing, and a result with no
                            // error counts as success.
                            dismissProgress("CopyActivity");
                            showResult(result.getError() == null, s);
                        }
                    });
                    break;
            }
        } catch (Exception err) {
            // A failure while getting the service or starting the copy dismisses the progress,
            // logs it and finishes with the failure result.
            dismissProgress("CopyActivity");
            Logger.d("CopyActivity", "doRename", err);
            // This branch reports the destPath field, since the requested path may not have been
            // read yet.
            showResult(false, destPath);
        }
    }

}
