package cn.sybedor.android.provider.picture;

public interface Pictures$PictureViewColumns extends Pictures$GeoColumns, Pictures$PictureColumns {
    /**
     * Redeclared so the simple name GEO_CODE is not ambiguous between the two parents.
     */
    public static final String GEO_CODE = "geo";
}
