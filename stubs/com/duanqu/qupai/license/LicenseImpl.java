/* Stand-in for the closed Qupai video SDK (licence: like any licence-server stand-in it always refuses), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.license;

import android.content.Context;

/**
 * The SDK licence, checked against the vendor's server. There is no server here: the check
 * always ends with the licence refused (invalid), and no function is licensed.
 */
public class LicenseImpl implements LicenseInterface {

    private static LicenseImpl sInstance;

    private final Context context;
    private LicenseType state = LicenseType.invalid;

    private LicenseImpl(Context context) {
        this.context = context;
    }

    public static synchronized LicenseImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LicenseImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void checkLicense() {
        state = LicenseType.invalid;
    }

    public boolean checkLicenseFunction(int function) {
        return false;
    }

    @Override
    public LicenseType isLicenseCompletion() {
        return state;
    }

    @Override
    public LicenseMessage getLicenseMessage() {
        return new LicenseMessage(state, "licence refused");
    }
}
