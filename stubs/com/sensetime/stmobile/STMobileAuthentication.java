/* Stand-in for the SenseTime SDK's licence check (native, closed, not served). Like any licence-server stand-in it always refuses. */
package com.sensetime.stmobile;

import android.content.Context;

public class STMobileAuthentication {

    /** Error code of the SDK for an invalid licence. */
    public static final int ST_E_INVALID_AUTH = -13;

    /** Checks a licence's text for this app; always refused. */
    public static int checkLicense(Context context, String licenseText) {
        return ST_E_INVALID_AUTH;
    }
}
