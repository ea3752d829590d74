package cn.sybedor.android.sdk.exception;

import android.content.res.Resources;

import cn.sybedor.android.R;

/**
 * The user-facing text of an error code.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String getMessage(Resources res, int code) {
        return res.getString(getMessageId(code));
    }

    static int getMessageId(int code) {
        switch (code) {
        case ErrorCode.NOT_LOGIN:
        case 240106:
            return R.string.ksc_err_not_login;
        case ErrorCode.NETWORK:
            return R.string.ksc_err_network;
        case ErrorCode.TIMEOUT:
            return R.string.ksc_err_timeout;
        case ErrorCode.SERVER:
        case ErrorCode.BAD_RESPONSE:
            return R.string.ksc_err_server;
        case ErrorCode.INTERRUPTED:
            return R.string.ksc_err_interrupted;
        case ErrorCode.VERIFY_FAILED:
            return R.string.ksc_err_verify_failed;
        case ErrorCode.BAD_IMAGE:
            return R.string.ksc_err_bad_image;
        case ErrorCode.FILE_NOT_FOUND:
        case 240401:
            return R.string.ksc_err_file_not_found;
        case ErrorCode.NO_SPACE:
            return R.string.ksc_err_no_space;
        case ErrorCode.SDCARD_INVALID:
            return R.string.ksc_err_sdcard_invalid;
        case ErrorCode.LOCAL_IO:
            return R.string.ksc_err_local_io;
        case 220203:
            return R.string.ksc_err_login_failed;
        case 220010:
            return R.string.ksc_err_no_cloud_space;
        case 220015:
            return R.string.ksc_err_file_too_large;
        default:
            return R.string.ksc_err_unknown;
        }
    }
}
