package cn.sybedor.android.service.impl;

import android.database.Cursor;

import cn.sybedor.android.provider.TransItem;
import cn.sybedor.android.utils.NetworkUtils;

import java.util.ArrayList;

/** The page queries of the transport service's queues. */
final class TransQueries {

    private TransQueries() {
    }

    /**
     * Rows matching the selection for the signed-in accounts, by _order, at most maxSize; with
     * netCheck and no Wi-Fi only the rows whose net_type accepts any network
     * (KscTransportService.WHERE_ALL_NET_ACCEPT). Null when no account is signed in.
     */
    static Cursor query(KscTransportService service, String selection, boolean netCheck, int maxSize) {
        String[] accounts = service.mAccountService == null ? null
                : service.mAccountService.getLoginedAccounts(true);
        if (accounts == null || accounts.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder(selection).append(" AND account IN (");
        ArrayList<String> args = new ArrayList<String>();
        for (int i = 0; i < accounts.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(accounts[i]);
        }
        where.append(")");
        if (netCheck && !NetworkUtils.isWifiConnected(service.mService)) {
            where.append(" AND net_type IN (");
            int[] accept = KscTransportService.WHERE_ALL_NET_ACCEPT;
            for (int i = 0; i < accept.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(accept[i]));
            }
            where.append(")");
        }
        return service.mResolver.query(TransItem.getContentUri(), null, where.toString(),
                args.toArray(new String[args.size()]), "_order ASC, _id ASC LIMIT " + maxSize);
    }
}
