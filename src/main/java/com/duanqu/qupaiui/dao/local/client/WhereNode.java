package com.duanqu.qupaiui.dao.local.client;

import java.util.List;

/**
 * A WHERE clause as a tree: a leaf holds one condition (item); an inner node joins its left and
 * right parts with its relation. The SQL has "?" for every value, collected in order into args.
 */
public class WhereNode {
    public WhereItem<?> item;
    public ConditionRelation relation;
    public WhereNode left;
    public WhereNode right;

    /** The clause text, appending the values to args; null for an empty tree. */
    public String toSql(List<String> args) {
        if (item != null) {
            if (!item.column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new IllegalArgumentException("bad column " + item.column);
            }
            args.add(String.valueOf(item.value));
            return item.column + " " + item.condition.sql + " ?";
        }
        String l = left == null ? null : left.toSql(args);
        String r = right == null ? null : right.toSql(args);
        if (l == null) {
            return r;
        }
        if (r == null) {
            return l;
        }
        ConditionRelation rel = relation == null ? ConditionRelation.AND : relation;
        return "(" + l + ") " + rel.sql + " (" + r + ")";
    }
}
