package cn.sybedor.android.provider.picture;

/**
 * Remote picture columns plus "local_id" and "local_path".
 */
public interface Pictures$PictureColumns extends Pictures$RemotePictureColumns {
    public static final String LOCAL_ID = "local_id";
    public static final String LOCAL_PATH = "local_path";
}
