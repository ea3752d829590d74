package cn.sybedor.android;

/**
 * The texts the web service answers a failed upload with (string resource ids).
 */
public final class ResponseCodes {
    public static final int respone_client_error = R.string.ksc_web_client_error;
    public static final int respone_sdcard_invaid = R.string.ksc_err_sdcard_invalid;
    public static final int respone_sdcard_low_space = R.string.ksc_err_no_space;
    public static final int respone_new_folder_fail = R.string.ksc_web_new_folder_fail;

    private ResponseCodes() {
    }
}
