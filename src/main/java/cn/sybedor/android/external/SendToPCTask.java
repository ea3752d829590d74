package cn.sybedor.android.external;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;
import cn.sybedor.android.p2p.P2pSendActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes the files another app shared to "send to PC" (ACTION_SEND or ACTION_SEND_MULTIPLE with
 * EXTRA_STREAM), resolves them to local paths off the main thread and hands them to the phone-to-PC
 * send screen. The sharing screen is finished either way.
 */
class SendToPCTask extends AsyncTask<Void, Void, ArrayList<String>> {

    private final SendToPCActivity activity;

    SendToPCTask(SendToPCActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        return resolveSharedPaths(activity.getActivityContext(), activity.getIntent());
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        Context context = activity.getActivityContext();
        if (paths.isEmpty()) {
            Toast.makeText(context, R.string.toast_unsupport_usage, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, P2pSendActivity.class);
            intent.putExtra("RESULT_SELECTED", paths.toArray(new String[paths.size()]));
            intent.putExtra("account", activity.getAccount());
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** Local paths of the existing files an ACTION_SEND(_MULTIPLE) intent carries. */
    static ArrayList<String> resolveSharedPaths(Context context, Intent intent) {
        ArrayList<String> paths = new ArrayList<String>();
        if (intent == null) {
            return paths;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable p : streams) {
                    if (p instanceof Uri) {
                        uris.add((Uri) p);
                    }
                }
            }
        } else {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                uris.add((Uri) stream);
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
        }
        ContentResolver resolver = context.getContentResolver();
        for (Uri uri : uris) {
            String path = null;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor c = null;
                try {
                    c = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA},
                            null, null, null);
                    if (c != null && c.moveToFirst()) {
                        path = c.getString(0);
                    }
                } catch (RuntimeException e) {
                    path = null;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            if (!TextUtils.isEmpty(path) && new File(path).isFile() && !paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }
}
