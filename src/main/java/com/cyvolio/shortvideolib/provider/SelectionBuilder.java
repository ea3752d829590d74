package com.cyvolio.shortvideolib.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a query's selection and its bound arguments piece by piece: where() joins a clause
 * with AND, whereOr() with OR; each clause is put in brackets, and its "?" values are kept as
 * selectionArgs in the same order.
 */
public class SelectionBuilder {

    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder where(String selection, String... selectionArgs) {
        return append(" AND ", selection, selectionArgs);
    }

    public SelectionBuilder whereOr(String selection, String... selectionArgs) {
        return append(" OR ", selection, selectionArgs);
    }

    private SelectionBuilder append(String joiner, String selection, String[] selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(joiner);
        }
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public SelectionBuilder reset() {
        mSelection.setLength(0);
        mSelectionArgs.clear();
        return this;
    }

    /** The selection so far, or null when nothing was added (all rows). */
    public String getSelection() {
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    @Override
    public String toString() {
        return "SelectionBuilder[selection=" + getSelection() + ", selectionArgs="
                + Arrays.toString(getSelectionArgs()) + "]";
    }
}
