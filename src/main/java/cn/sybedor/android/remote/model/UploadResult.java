package cn.sybedor.android.remote.model;

import java.util.Map;

/**
 * The server's answer to an upload: the file's id, its SHA-1 and its revision.
 */
public class UploadResult {
    public final String fileId;
    public final String sha1;
    public final String rev;

    public UploadResult(String fileId, String sha1, String rev) {
        this.fileId = fileId;
        this.sha1 = sha1;
        this.rev = rev;
    }

    public static UploadResult fromMap(Map map) {
        Object id = map.get("file_id");
        Object sha1 = map.get("sha1");
        Object rev = map.get("rev");
        return new UploadResult(id == null ? null : String.valueOf(id),
                sha1 == null ? null : String.valueOf(sha1), rev == null ? null : String.valueOf(rev));
    }
}
