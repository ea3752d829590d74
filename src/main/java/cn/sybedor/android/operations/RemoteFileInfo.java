package cn.sybedor.android.operations;

/** An entry already in the upload's destination on the cloud drive. */
class RemoteFileInfo {
    final String path;
    final boolean isDir;
    final long size;

    RemoteFileInfo(String path, boolean isDir, long size) {
        this.path = path;
        this.isDir = isDir;
        this.size = size;
    }
}
