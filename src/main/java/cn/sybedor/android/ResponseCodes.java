package cn.sybedor.android;

/**
 * Texts the middle layer shows or answers with (string resource ids): the web service's answers to
 * a failed upload, the authorize screen's progress.
 */
public final class ResponseCodes {
    public static final int respone_client_error = R.string.ksc_web_client_error;
    public static final int respone_sdcard_invaid = R.string.ksc_err_sdcard_invalid;
    public static final int respone_sdcard_low_space = R.string.ksc_err_no_space;
    public static final int respone_new_folder_fail = R.string.ksc_web_new_folder_fail;
    /** The progress text of the authorize screen. */
    public static final int middle_ware_authorizing_account = R.string.middle_ware_authorizing_account;

    private ResponseCodes() {
    }
}
