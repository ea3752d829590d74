package cn.sybedor.android.utils;

/**
 * The schema of a table that a simple sub-provider serves (see SimpleSubProvider).
 */
public abstract class DataTableBuilder extends DataTableInfo {
    protected DataTableBuilder(String tableName) {
        super(tableName);
    }
}
