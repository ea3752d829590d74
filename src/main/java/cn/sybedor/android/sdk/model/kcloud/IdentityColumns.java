package cn.sybedor.android.sdk.model.kcloud;

import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Identity;

/**
 * The data columns of an identity row, which the platform has since API 14.
 */
final class IdentityColumns {
    static final String IDENTITY = Identity.IDENTITY;
    static final String NAMESPACE = Identity.NAMESPACE;

    private IdentityColumns() {
    }

    static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
