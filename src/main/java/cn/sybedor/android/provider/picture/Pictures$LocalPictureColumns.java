package cn.sybedor.android.provider.picture;

/**
 * Local picture rows: the picture columns plus "path" and "remote_path".
 */
public interface Pictures$LocalPictureColumns extends Pictures$BasicPictureColumns {
    public static final String PATH = "path";
    
    public static final String REMOTE_PATH = "remote_path";
}
