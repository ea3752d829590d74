package com.duanqu.qupaiui.dao.local.database;

import com.duanqu.qupaiui.dao.local.client.ConditionRelation;
import com.duanqu.qupaiui.dao.local.client.Conditions;
import com.duanqu.qupaiui.dao.local.client.WhereItem;
import com.duanqu.qupaiui.dao.local.client.WhereNode;
import com.duanqu.qupaiui.editor.VideoEditResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static VideoEditResources row(long id, int type, int recommend, int local) {
        VideoEditResources r = new VideoEditResources();
        r.ID = id;
        r.resourceType = type;
        r.recommend = recommend;
        r.isLocal = local;
        r.name = "res" + id;
        return r;
    }

    @Test
    public void storesRowsAndFindsThemByConditionTrees() {
        DBHelper<VideoEditResources> helper = new DBHelper<>(RuntimeEnvironment.getApplication());
        helper.insert(row(1, 7, 1, 1));
        helper.insert(row(2, 7, 2, 1));
        helper.insert(row(3, 7, 1, 0));
        helper.insert(row(4, 3, 1, 1));

        // downloaded MVs that are not recommendation placeholders
        WhereNode type = new WhereNode();
        type.item = new WhereItem<Integer>("resourceType", 7);
        WhereNode notRecommended = new WhereNode();
        notRecommended.item = new WhereItem<Integer>(Conditions.NE, "recommend", 2);
        WhereNode local = new WhereNode();
        local.item = new WhereItem<Integer>("isLocal", 1);
        WhereNode left = new WhereNode();
        left.relation = ConditionRelation.AND;
        left.left = type;
        left.right = notRecommended;
        WhereNode root = new WhereNode();
        root.relation = ConditionRelation.AND;
        root.left = left;
        root.right = local;

        List<VideoEditResources> rows = helper.query(VideoEditResources.class, new String[]{"ID"}, root,
                null, null, null, null, null, false);
        assertEquals(1, rows.size());
        assertEquals(1L, rows.get(0).ID);
        assertNull(rows.get(0).name);

        Map<String, Object> where = new HashMap<>();
        where.put("ID", 4L);
        where.put("resourceType", 3);
        assertEquals("res4", helper.queryForWhere(VideoEditResources.class, where).name);
        where.put("resourceType", 9);
        assertNull(helper.queryForWhere(VideoEditResources.class, where));
    }
}
