package com.duanqu.qupaiui.dao.local.client;

/** How two conditions join. */
public enum ConditionRelation {
    AND("AND"),
    OR("OR");

    public final String sql;

    ConditionRelation(String sql) {
        this.sql = sql;
    }
}
