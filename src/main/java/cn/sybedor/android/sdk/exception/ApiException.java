package cn.sybedor.android.sdk.exception;

import android.content.res.Resources;

/**
 * An error of the cloud API with its numeric code. Codes read as: 2xxxxx the server refused the
 * request, 403xxx a local file or storage problem, 5xxxxx a failure on the client side.
 */
public interface ApiException {

    int getErrorCode();

    /** The message to show the user for this error. */
    String getReason(Resources res);

    /** The class name and code, with the detail when it is short. */
    String getSimpleMessage();
}
