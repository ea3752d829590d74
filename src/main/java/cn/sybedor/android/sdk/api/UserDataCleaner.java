package cn.sybedor.android.sdk.api;

import cn.sybedor.android.sdk.exception.KscException;

/**
 * Removes the account's contacts, messages and call logs from the cloud.
 */
public final class UserDataCleaner {

    private UserDataCleaner() {
    }

    public static void clear(RemoteApi api) throws KscException, InterruptedException {
        if (api == null) {
            throw new KscException(500001, "Account not logined");
        }
        api.clearUserData();
    }
}
