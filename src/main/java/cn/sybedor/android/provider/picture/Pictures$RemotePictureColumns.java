package cn.sybedor.android.provider.picture;

/**
 * PATH here is also "path", the same value as LocalPictureColumns.PATH.
 */
public interface Pictures$RemotePictureColumns extends Pictures$BasicPictureColumns {
    public static final String FILE_ID = "fid";
    public static final String OP_VER = "opver";
    
    public static final String PATH = "path";
    public static final String DEPTH = "depth";
}
