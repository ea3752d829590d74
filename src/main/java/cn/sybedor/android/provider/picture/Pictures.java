package cn.sybedor.android.provider.picture;

/**
 * Holds only the nested column-name interfaces for the picture tables.
 */
public class Pictures {
}
