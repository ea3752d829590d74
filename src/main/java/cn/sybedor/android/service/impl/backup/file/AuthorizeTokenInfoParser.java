package cn.sybedor.android.service.impl.backup.file;

import android.text.TextUtils;

import cn.sybedor.android.utils.FileLocation;

/**
 * A backup group a scanned file falls in: the account, the entry name, the entry location that
 * holds the file and the entry's name type. Equal tokens are kept once in the scan's set.
 */
class AuthorizeTokenInfoParser {

    final String account;
    final String name;
    final FileLocation location;
    final int nameType;

    AuthorizeTokenInfoParser(String account, String name, FileLocation location, int nameType) {
        this.account = account;
        this.name = name;
        this.location = location;
        this.nameType = nameType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AuthorizeTokenInfoParser)) {
            return false;
        }
        AuthorizeTokenInfoParser t = (AuthorizeTokenInfoParser) o;
        return TextUtils.equals(account, t.account) && TextUtils.equals(name, t.name)
                && nameType == t.nameType
                && (location == null ? t.location == null : location.equals(t.location));
    }

    @Override
    public int hashCode() {
        int h = account == null ? 0 : account.hashCode();
        h = h * 31 + (name == null ? 0 : name.hashCode());
        h = h * 31 + (location == null ? 0 : location.hashCode());
        return h * 31 + nameType;
    }
}
