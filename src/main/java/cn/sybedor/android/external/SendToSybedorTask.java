package cn.sybedor.android.external;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.operations.UploadFileActivity;

import java.util.ArrayList;

/**
 * Uploads the files another app shared into the cloud-drive folder the user picked (the task's
 * one argument). The shared items are resolved to local paths off the main thread; the upload
 * screen's result comes back to the sharing screen under request 1002.
 */
class SendToSybedorTask extends AsyncTask<String, Void, ArrayList<String>> {

    private static final int REQ_RESULT = 1002;

    private final SendToSybedorActivity activity;
    private String destFolder;

    SendToSybedorTask(SendToSybedorActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {
        destFolder = params.length > 0 ? params[0] : null;
        return SendToPCTask.resolveSharedPaths(activity.getActivityContext(),
                activity.getIntent());
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        Context context = activity.getActivityContext();
        if (paths.isEmpty() || destFolder == null) {
            Toast.makeText(context, R.string.toast_unsupport_usage, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        Intent intent = UploadFileActivity.createIntent(context, paths, destFolder, 0, 20, null);
        activity.startActivityForResult(intent, REQ_RESULT);
    }
}
