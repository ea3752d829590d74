package com.cyvolio.shortvideo.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SQL selection from clauses with '?' placeholders and their bound arguments. where()
 * joins clauses with AND, whereOr() with OR; each clause is kept in parentheses.
 */
public class SelectionBuilder {

    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder where(String clause, String... args) {
        return append(" AND ", clause, args);
    }

    public SelectionBuilder whereOr(String clause, String... args) {
        return append(" OR ", clause, args);
    }

    private SelectionBuilder append(String join, String clause, String... args) {
        if (TextUtils.isEmpty(clause)) {
            if (args != null && args.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (selection.length() > 0) {
            selection.append(join);
        }
        selection.append("(").append(clause).append(")");
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
