package cn.sybedor.android.service.impl.telephony.model;

import android.text.TextUtils;

/**
 * A phone account contacts belong to: its name, type and data set.
 */
public class ContactAccount {
    public final String accountName;
    public final String accountType;
    public final String dataSet;

    public ContactAccount(String accountName, String accountType, String dataSet) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.dataSet = dataSet;
    }

    /**
     * The id the cloud knows a contact of this account by: the account, then the contact's data
     * digest (or, without one, the hash of its data), joined with '|'.
     */
    public String getSourceId(String dataInfo, String hash) {
        StringBuilder sb = new StringBuilder();
        sb.append(accountType == null ? "" : accountType).append('|')
                .append(accountName == null ? "" : accountName).append('|')
                .append(dataSet == null ? "" : dataSet).append('|');
        if (!TextUtils.isEmpty(hash)) {
            sb.append(hash);
        } else if (dataInfo != null) {
            sb.append(Integer.toHexString(dataInfo.hashCode()));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactAccount)) {
            return false;
        }
        ContactAccount a = (ContactAccount) o;
        return TextUtils.equals(accountName, a.accountName) && TextUtils.equals(accountType, a.accountType)
                && TextUtils.equals(dataSet, a.dataSet);
    }

    @Override
    public int hashCode() {
        return (accountName + "|" + accountType + "|" + dataSet).hashCode();
    }
}
