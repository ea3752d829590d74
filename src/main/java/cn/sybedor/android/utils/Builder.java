package cn.sybedor.android.utils;

/**
 * The schema of a table a helper keeps outside the providers.
 */
public abstract class Builder extends DataTableInfo {
    protected Builder(String tableName) {
        super(tableName);
    }
}
