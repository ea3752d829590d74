package com.duanqu.qupaiui.dao.local.client;

/** How a column is compared with a value. */
public enum Conditions {
    EQ("="),
    NE("<>"),
    GT(">"),
    GE(">="),
    LT("<"),
    LE("<="),
    LIKE("LIKE");

    public final String sql;

    Conditions(String sql) {
        this.sql = sql;
    }
}
