package com.cyvolio.shortvideo.provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SelectionBuilderTest {

    @Test
    public void groupsOrClausesInsideAndClausesKeepingArgumentOrder() {
        SelectionBuilder or = new SelectionBuilder();
        or.whereOr("P like ?", "a").whereOr("P like ?", "b");
        SelectionBuilder sb = new SelectionBuilder();
        sb.where(or.getSelection(), or.getSelectionArgs());
        sb.where("S <= ?", "10");
        sb.where(null);
        assertEquals("((P like ?) OR (P like ?)) AND (S <= ?)", sb.getSelection());
        assertArrayEquals(new String[]{"a", "b", "10"}, sb.getSelectionArgs());
    }

    @Test(expected = IllegalArgumentException.class)
    public void argumentsWithoutAClauseAreRefused() {
        new SelectionBuilder().where("", "x");
    }
}
