package cn.sybedor.android.sdk.model.kcloud;

import java.util.Comparator;

/**
 * Orders contact data rows by kind, the primary row of a kind first, then by their values.
 */
class ContactDataComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        ContactData l = (ContactData) a;
        ContactData r = (ContactData) b;
        int c = compareText(l.getMimeType(), r.getMimeType());
        if (c != 0) {
            return c;
        }
        if (l.primary != r.primary) {
            return l.primary > r.primary ? -1 : 1;
        }
        return compareText(l.toString(), r.toString());
    }

    private static int compareText(String l, String r) {
        if (l == null) {
            return r == null ? 0 : -1;
        }
        return r == null ? 1 : l.compareTo(r);
    }
}
