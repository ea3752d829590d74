/*
 * Opens the remote picker in single-choice folder mode, starting at a path built from
 * RootPath.ROOT. A single chosen folder path is handed to uploadTask, and the activity stays open
 * after that. Any other pick result closes it. A later REQ_RESULT result shows the upload tip when
 * it is RESULT_OK and finishes in every case. Any unknown request code also finishes.
 */
package cn.sybedor.android.external;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.picker.PickerBuilder;
import cn.sybedor.android.picker.PickerMode;
import cn.sybedor.android.picker.PickerSource;
import cn.sybedor.android.service.RootPath;

/**
 * Asks for one remote folder, then runs SendToSybedorTask with that folder path.
 */
public class SendToSybedorActivity extends KpBasicActivity {

    /**
     * REQ_UPNOTE identifies the folder-picker result and REQ_RESULT the upload-result step.
     */
    private static final int REQ_UPNOTE = 1001;
    private static final int REQ_RESULT = 1002;

    AsyncTask uploadTask = new SendToSybedorTask(this);

    @Override
    protected int getContainerViewId() {
        return 0;
    }

    @Override
    public boolean isNeedLock() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PickerBuilder buildr = new PickerBuilder(this, PickerSource.REMOTE);
        buildr.setMode(PickerMode.FOLDER);
        buildr.setSingleChoice(true);
        buildr.setPaths(new String[] { PickerBuilder.buildPath(RootPath.ROOT, -1) });
        startActivityForResult(buildr.build(), REQ_UPNOTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQ_UPNOTE:
            handleSelectResult(resultCode, data);
            break;

        case REQ_RESULT:
            handleUploadResult(resultCode, data);
            break;

        default:
            finish();
            break;
        }
    }

    private void handleSelectResult(int resultCode, Intent data) {
        boolean bFinish = true;

        if (resultCode == RESULT_OK && data != null) {
            // Starts empty rather than null. Either way, TextUtils.isEmpty treats a missing or
            // multi-item selection as no path.
            String filePath = "";
            String[] fileList = data.getStringArrayExtra("RESULT_SELECTED");
            if (fileList != null && fileList.length == 1) {
                filePath = fileList[0];
            }
            if (!TextUtils.isEmpty(filePath)) {
                if (uploadTask != null) {
                    // The chosen folder path is the task's only argument.
                    uploadTask.execute(new String[] { filePath });
                }
                bFinish = false;
            }
        }

        if (bFinish) {
            finish();
        }
    }

    private void handleUploadResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showToast(R.string.tip_downloaded_upload);
        }
        finish();
    }

    final Context getActivityContext() {
        return this;
    }
}
