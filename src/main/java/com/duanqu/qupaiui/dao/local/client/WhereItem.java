package com.duanqu.qupaiui.dao.local.client;

/** One condition: column, comparison and value (equality when no comparison is given). */
public class WhereItem<T> {
    public final Conditions condition;
    public final String column;
    public final T value;

    public WhereItem(String column, T value) {
        this(Conditions.EQ, column, value);
    }

    public WhereItem(Conditions condition, String column, T value) {
        this.condition = condition;
        this.column = column;
        this.value = value;
    }
}
