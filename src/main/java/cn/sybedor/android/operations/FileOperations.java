package cn.sybedor.android.operations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the file operation screens of this package with the intents they expect: share, delete,
 * download, open, merge of duplicate images, and the download of a single remote file.
 */
public final class FileOperations {

    private FileOperations() {
    }

    /** The intent of ShareToActivity for the text (and link) on the channel. */
    public static Intent createShareIntent(Context context, String url, String content,
            ShareChannel channel, boolean isImage) {
        return ShareToActivity.createIntent(context, url, content, channel, isImage);
    }

    /** Shares the text on the channel; the result comes back under the request code. */
    public static void share(Activity activity, int requestCode, String url, String content,
            ShareChannel channel) {
        activity.startActivityForResult(createShareIntent(activity, url, content, channel, false),
                requestCode);
    }

    /** Shares the text on the channel with no result expected. */
    public static void share(Activity activity, String url, String content, ShareChannel channel) {
        activity.startActivity(createShareIntent(activity, url, content, channel, false));
    }

    /** Offers the share channels for the image at the path. */
    public static void share(Activity activity, String path) {
        if (!TextUtils.isEmpty(path)) {
            activity.startActivity(ShareImageActivity.createIntent(activity, path));
        }
    }

    /** Shares a link (or only the text, for a null link) with the result under the request code. */
    public static void startShareActivity(Activity activity, int requestCode, String url,
            String content, ShareChannel channel) {
        share(activity, requestCode, url, content, channel);
    }

    /** Asks for confirmation, then deletes the paths. */
    public static void delete(Activity activity, ArrayList paths) {
        if (paths != null && paths.size() > 0) {
            activity.startActivity(DeleteFileActivity.createIntent(activity, paths, true));
        }
    }

    /** Queues the download of the paths into the folder (null: the account's save folder). */
    public static void download(Activity activity, ArrayList paths, String destPath, int netType,
            int priority, String transExtra) {
        if (paths != null && paths.size() > 0) {
            activity.startActivity(DownloadFileActivity.createIntent(activity, paths, destPath,
                    netType, priority, transExtra));
        }
    }

    /**
     * The intent of OpenRemoteFileActivity that downloads the remote file (to destPath, or the
     * save folder for null) and returns its local path; with openLocal it also opens it.
     */
    public static Intent createDownloadIntent(Context context, String remotePath,
            boolean openLocal, String destPath) {
        return OpenRemoteFileActivity.createIntent(context, remotePath, destPath, null, openLocal,
                null);
    }

    /** Opens a local file with the application that handles its type. */
    public static boolean openFile(Context context, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        File file = new File(localPath);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that deletes the duplicate images at the paths (the merge of a group of
     * duplicates keeps one copy), asking first unless told not to.
     */
    public static Intent buildMergeIntent(Context context, ArrayList paths, boolean needConfirm) {
        return DeleteFileActivity.createIntent(context, paths, needConfirm);
    }
}
