package cn.sybedor.android.sdk.api;

/**
 * What names the other account a sign-in goes through.
 */
public interface LoginExtra {
    /** The name the API gives that kind of sign-in. */
    String getLoginType();
}
