package cn.sybedor.android.provider.contact;

import android.net.Uri;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;

/**
 * The Uri told when the contacts of an account change in the cloud data (empty account: any).
 */
public final class ContactChangeUris {
    private ContactChangeUris() {
    }

    public static Uri getUri(String account) {
        Uri.Builder b = Uri.withAppendedPath(BaseDataProvider.getContentUri(), "contact_change").buildUpon();
        if (!TextUtils.isEmpty(account)) {
            b.appendPath(account);
        }
        return b.build();
    }
}
