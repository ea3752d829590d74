package cn.sybedor.android.sdk.oauth;

/**
 * What an app may reach of the user's cloud: all of it, or only its own app folder.
 */
public enum AccessType {
    SYBEDOR("sybedor"),
    APP_FOLDER("app_folder");

    private final String mRoot;

    AccessType(String root) {
        mRoot = root;
    }

    /** The name of the root in the API's paths. */
    public String getRoot() {
        return mRoot;
    }

    /** The type of a root name (or of an enum name); SYBEDOR for anything else. */
    public static AccessType fromString(String root) {
        for (AccessType t : values()) {
            if (t.mRoot.equalsIgnoreCase(root) || t.name().equalsIgnoreCase(root)) {
                return t;
            }
        }
        return SYBEDOR;
    }

    @Override
    public String toString() {
        return mRoot;
    }
}
