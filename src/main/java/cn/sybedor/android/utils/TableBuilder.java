package cn.sybedor.android.utils;

/**
 * The schema of a table a service keeps for itself.
 */
public abstract class TableBuilder extends DataTableInfo {
    protected TableBuilder(String tableName) {
        super(tableName);
    }
}
