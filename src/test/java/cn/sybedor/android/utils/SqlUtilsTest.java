package cn.sybedor.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlUtilsTest {

    @Test
    public void joinsSelectionsAndSkipsEmptyParts() {
        assertEquals("(a=?) AND (b=?)", SqlUtils.and("a=?", null, "", "b=?"));
        assertEquals("a=?", SqlUtils.andJoin("a=?", null));
        assertNull(SqlUtils.or(null, ""));
        assertEquals("path=? AND type=?", SqlUtils.whereAllEquals(new String[] {"path", "type"})
                .replace("(", "").replace(")", ""));
    }

    @Test
    public void writesValuesAsEscapedLiteralsAndLeavesOutNulls() {
        assertEquals("4,5,'it''s'", SqlUtils.joinValues(4, null, 5, "it's"));
        assertEquals("state NOT IN ( 4,5 )",
                SqlUtils.format("%s NOT IN ( %s )", new String[] {"state", SqlUtils.join(4, 5)}));
        assertArrayEquals(new String[] {"a", "b"}, SqlUtils.joinArgs(new String[][] {null, {"a"}, {"b"}}));
        assertNull(SqlUtils.joinArgs(new String[][] {null, null}));
    }

    @Test
    public void likePrefixEscapesTheWildcardsOfThePath() {
        assertEquals("path LIKE '/a\\_b/100\\%%' ESCAPE '\\'", SqlUtils.likePrefix("path", "/a_b/100%"));
    }
}
