package cn.sybedor.android.sdk.model.kcloud;

import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;

/**
 * The data columns of a SIP address row, which the platform has since API 9.
 */
final class SipAddressColumns {
    static final String SIP_ADDRESS = SipAddress.SIP_ADDRESS;
    static final String TYPE = SipAddress.TYPE;
    static final String LABEL = SipAddress.LABEL;

    private SipAddressColumns() {
    }

    static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 9;
    }
}
